package gpc.myweb.hinet.net.PopupVideo;

import android.view.View;

/**
 * Long press opens subtitles if inactive, then either hides the secondary seek panel or switches
 * replay mode.
 */
final class SubtitleLongClickListener implements View.OnLongClickListener
{
	final PopupPlayerService service;

	SubtitleLongClickListener(PopupPlayerService service)
	{
		this.service = service;
	}

	@Override
	public final boolean onLongClick(View view)
	{
		if (!service.subtitleOn)
		{
			PopupPlayerService.showSubtitleChooser(service);
		}
		if (service.seekPanel2.getVisibility() == View.VISIBLE)
		{
			service.seekPanel2.setVisibility(View.GONE);
			service.scheduleToolbarHide();
		}
		else
		{
			// Clears pending message 2 before the mode switch so a queued message does not act on
			// the old mode.
			service.handler.removeMessages(2);
			PopupPlayerService.showSubtitleDelayPanel(service);
		}
		return true;
	}
}
