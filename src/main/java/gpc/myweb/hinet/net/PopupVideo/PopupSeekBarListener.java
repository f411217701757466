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
			if (fromUser && service.playerCore != null) {
				service.scheduleSubtitleRefresh();
				// Only user drags seek the player; programmatic progress updates fall through.
				service.playerCore.seekTo(progress);
				// Message 100 refreshes the controls without waiting for the timer.
				Message m = service.messageHandler.obtainMessage(100);
				service.messageHandler.sendMessage(m); // 立即更新
			}
		} catch (Exception e) {
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		// Message 2 is the auto-hide; cancelling it keeps the panel visible while the user drags.
		service.messageHandler.removeMessages(2);
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		service.resetAutoHide(); // 停止拖曳後, 開始計時, 時間到就隱藏
		// Remembers the dragged position so a later restart can resume from it.
		service.resumePosition = service.playerCore.getCurrentPosition();
		service.showController(false);
	}

	final PopupPlayerService service;
}
