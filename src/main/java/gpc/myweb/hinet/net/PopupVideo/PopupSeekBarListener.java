/*
 * Links the progress seek bar to the player. A user drag seeks and posts code 100 for an immediate
 * progress refresh. Touching the bar cancels the pending panel hide (code 2), and letting go
 * reschedules it, saves the position and resumes playback.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.os.Message;
import android.widget.SeekBar;

//影格跳轉控制
final class PopupSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	PopupSeekBarListener(PopupPlayerService ser) {
		this.service = ser;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		try {
			// Only user drags seek; progress changes made by code are ignored.
			if (fromUser && service.mpc != null) {
				service.refreshSubtitleSoon();
				service.mpc.seekTo(progress);
				Message m = service.handler.obtainMessage(100);
				service.handler.sendMessage(m); // 立即更新
			}
		} catch (Exception e) {
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		service.handler.removeMessages(2);
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		service.scheduleToolbarHide(); // 停止拖曳後, 開始計時, 時間到就隱藏
		service.startPosition = service.mpc.getCurrentPosition();
		PopupPlayerService.setPausedState(service, false);
	}

	final PopupPlayerService service;
}
