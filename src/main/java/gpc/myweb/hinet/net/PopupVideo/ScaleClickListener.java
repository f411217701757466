/*
 * Handles the scale button: restarts the toolbar hide timer, advances the scale mode, applies it
 * to mpc from the source size and refreshes the buttons.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.view.View;

/**
 * Cycles mVideoSize through 0, 1, 2; for example 2 becomes 0.
 */
final class ScaleClickListener implements View.OnClickListener
{
	final PopupPlayerService service;

	ScaleClickListener(PopupPlayerService service)
	{
		this.service = service;
	}

	@Override
	public final void onClick(View view)
	{
		service.scheduleToolbarHide();
		service.mVideoSize++;
		service.mVideoSize %= 3;
		if (service.softwareVideo)
		{
			service.mpc.setScaleMode(service.mVideoSize, service.sourceWidth, service.sourceHeight);
		} else
		{
			service.mpc.setScaleMode(service.mVideoSize, service.sourceWidth, service.sourceHeight);
			service.mpc.setLayoutSize(service.frameWidth, service.frameHeight);
		}
		service.updateButtons();
	}
}
