package gpc.myweb.hinet.net.PopupVideo;

import android.view.View;

/**
 * Long press on the subtitle button opens the subtitle chooser while subtitles are off, then
 * hides the subtitle delay panel if it shows, or shows it.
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
		// Opening the chooser above does not stop this toggle, so both can happen in one long
		// press.
		if (service.seekPanel2.getVisibility() == View.VISIBLE)
		{
			service.seekPanel2.setVisibility(View.GONE);
			service.scheduleToolbarHide();
		}
		else
		{
			// Clears pending message 2 so a queued hide does not act while the delay panel
			// opens.
			service.handler.removeMessages(2);
			PopupPlayerService.showSubtitleDelayPanel(service);
		}
		// Returning true consumes the press, so no plain click follows it.
		return true;
	}
}
