/*
 * Sets the subtitle delay from a seek bar and keeps the panels from hiding while it is dragged.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.widget.SeekBar;

// 字幕延遲調整
final class SubtitleDelaySeekBarListener implements SeekBar.OnSeekBarChangeListener {
	SubtitleDelaySeekBarListener(PopupPlayerService ser) {
		this.service = ser;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {
			service.refreshSubtitleSoon();
			// Progress 360 means no delay and each step adds 500, e.g. 362 gives 1000 and 358
			// gives -1000.
			service.mSubDelay = ((progress - 360) * 500);
			PopupPlayerService.showSubtitleDelayPanel(service);
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		service.handler.removeMessages(2);
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		service.scheduleToolbarHide(); // 停止拖曳後, 開始計時, 時間到就隱藏
	}

	final PopupPlayerService service;
}
