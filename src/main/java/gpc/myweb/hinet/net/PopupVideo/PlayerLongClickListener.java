package gpc.myweb.hinet.net.PopupVideo;

import android.view.View;

/**
 * Long press opens subtitles if inactive, then either hides the secondary seek panel or switches
 * replay mode.
 */
final class PlayerLongClickListener implements View.OnLongClickListener
{
	final PopupPlayerService service;

	PlayerLongClickListener(PopupPlayerService service)
	{
		this.service = service;
	}

	@Override
	public final boolean onLongClick(View view)
	{
		if (!service.subtitleActive)
		{
			service.popupSubtitle();
		}
		if (service.seekBar2Panel.getVisibility() == View.VISIBLE)
		{
			service.seekBar2Panel.setVisibility(View.GONE);
			service.resetAutoHide();
		}
		else
		{
			// Clears pending message 2 before the mode switch so a queued message does not act on
			// the old mode.
			service.messageHandler.removeMessages(2);
			service.switchReplayMode();
		}
		return true;
	}
}
