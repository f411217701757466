package gpc.myweb.hinet.net.PopupVideo;

import android.view.View;

/**
 * Cycles scaleMode through 0, 1, 2; for example 2 becomes 0.
 */
final class ModeClickListener implements View.OnClickListener
{
	final PopupPlayerService service;

	ModeClickListener(PopupPlayerService service)
	{
		this.service = service;
	}

	@Override
	public final void onClick(View view)
	{
		service.resetAutoHide();
		service.scaleMode++;
		service.scaleMode %= 3;
		if (service.swDecodeVideo)
		{
			service.playerCore.setScaleMode(service.scaleMode, service.videoSizeX, service.videoSizeY);
		} else
		{
			service.playerCore.setScaleMode(service.scaleMode, service.videoSizeX, service.videoSizeY);
			service.playerCore.setLayoutSize(service.layoutWidth, service.layoutHeight);
		}
		service.refreshControls();
	}
}
