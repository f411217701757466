/*
 * Resets the subtitle delay to 0 and shows the delay panel. Subtitles are refreshed soon only when
 * the old delay was positive, not when it was negative.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.view.View;

// delay click listener
final class SubtitleDelayClickListener implements View.OnClickListener {
	SubtitleDelayClickListener(PopupPlayerService ser) {
		this.service = ser;
	}

	@Override
	public final void onClick(View v) {
		if (service.mSubDelay > 0) {
			service.refreshSubtitleSoon();
		}
		service.mSubDelay = 0; // 恢復預設的延遲值
		PopupPlayerService.showSubtitleDelayPanel(service);
	}

	final PopupPlayerService service;
}
