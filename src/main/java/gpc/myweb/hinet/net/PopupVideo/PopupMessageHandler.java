package gpc.myweb.hinet.net.PopupVideo;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.net.URLDecoder;

// 訊息處理函式
final class PopupMessageHandler extends Handler {
	/**
	 * Handles UI message codes posted from the service and its helper threads.
	 */
	PopupMessageHandler(PopupPlayerService ser) {
		this.service = ser;
	}

	@Override
	public final void handleMessage(Message msg) {
		// Any exception in a case is swallowed, so a failed step leaves the UI partly updated.
		try {
			switch (msg.what) {
			case 2: // 隱藏控制面板
				// Audio-only files keep the panels visible.
				if (service.playerCore.isPlaying() && !service.audioOnlyFile) {
					service.controlPanel.setVisibility(View.GONE);
					service.titlePanel.setVisibility(View.GONE);
				}
				break;
			case 10: // 恢復播放位置
				// setVisibility(0) is View.VISIBLE.
				service.playerCore.setVisibility(0);
				service.playerCore.setLayoutSize(service.layoutWidth, service.layoutHeight);
				service.showController(false);
				service.playerCore.seekTo(service.resumePosition);
				service.playerCore.resumePlayback();
				service.playerCore.finishResume();
				break;
			case 11: // 此時要隱藏按鈕
				service.lockPanel.setVisibility(View.GONE);
				break;
			case 22:
				service.infoPanel.setVisibility(View.GONE);
				break;
			case 67:
				Toast.makeText(service.serviceRef, R.string.license, Toast.LENGTH_LONG).show();
				service.closePlayer();
				break;
			case 100:
				try {
					service.resetFlashMenu();
				} catch (Exception e) {
					// If refreshing the controls fails, the progress timer is stopped so it does
					// not keep firing.
					service.cancelProgressTimer();
				}
				break;
			case 66:
				service.restoreFlash();
				String parseUrl = (String) msg.obj;
				// While youtubeLoading is set, the resolved URL is played directly; otherwise it
				// goes through loadYoutubeLink with the title shown.
				if (service.youtubeLoading) {
					if (parseUrl == null) {
						Log.w("gpc", "cannot find the url");
					} else {
						// Decodes msg.obj, which is the same value as parseUrl.
						service.currentPath = URLDecoder.decode((String) msg.obj);
						service.startPlay(service.currentPath); // 開始播放
					}
				} else {
					service.timingText.setText(service.displayName);
					service.timingText2.setText(service.originalYoutubeUrl);
					service.loadYoutubeLink(parseUrl);
				}
				break;
			case 99:
				service.startPlay(service.currentPath, false, true);
				break;
			case 150:
				service.startPlay(service.currentPath, true, false);
				break;
			case 151:
				service.playerCore.seekTo(service.resumePosition);
				service.showController(false);
				break;
			case 582:
				// An index of -1 clears the current subtitle selection.
				service.subtitleIndex = -1;
				break;
			case 402:
				// Group 1 means a single tap (or a non-floating window) and toggles the panels; a
				// value above 1 switches the popup mode. The counter is reset to 0 afterward.
				if (service.currentGroup == 1 || service.noFloating) {
					if (service.webView == null) {
						// In tap-to-pause mode the tap toggles playback through showController;
						// the panels are shown only when playback was running.
						if (service.tapToPause) {
							if (service.playerCore != null && !service.playerCore.isPlaying()) {
								service.controlPanel.setVisibility(View.GONE);
								service.titlePanel.setVisibility(View.GONE);
								service.showController(false);
							} else {
								service.brightnessSlideView.setBackgroundColor(Color.TRANSPARENT);
								service.seekSlideView.setBackgroundColor(Color.TRANSPARENT);
								service.volumeSlideView.setBackgroundColor(Color.TRANSPARENT);
								service.changeSizeView.setBackgroundColor(Color.TRANSPARENT);
								service.infoPanel.setVisibility(View.GONE);
								service.controlPanel.setVisibility(View.VISIBLE);
								service.titlePanel.setVisibility(View.VISIBLE);
								service.titlePanel.bringToFront();
								service.showController(true);
							}
						} else {
							if (service.titlePanel.getVisibility() == View.VISIBLE) {
								service.controlPanel.setVisibility(View.GONE);
								service.titlePanel.setVisibility(View.GONE);
							} else {
								service.brightnessSlideView.setBackgroundColor(Color.TRANSPARENT);
								service.seekSlideView.setBackgroundColor(Color.TRANSPARENT);
								service.volumeSlideView.setBackgroundColor(Color.TRANSPARENT);
								service.changeSizeView.setBackgroundColor(Color.TRANSPARENT);
								service.infoPanel.setVisibility(View.GONE);
								service.controlPanel.setVisibility(View.VISIBLE);
								service.titlePanel.setVisibility(View.VISIBLE);
								service.titlePanel.bringToFront();
							}
						}
					} else {
						if (service.titlePanel.getVisibility() == View.VISIBLE) {
							service.titlePanel.setVisibility(View.GONE);
						} else {
							service.brightnessSlideView.setBackgroundColor(Color.TRANSPARENT);
							service.seekSlideView.setBackgroundColor(Color.TRANSPARENT);
							service.volumeSlideView.setBackgroundColor(Color.TRANSPARENT);
							service.changeSizeView.setBackgroundColor(Color.TRANSPARENT);
							service.infoPanel.setVisibility(View.GONE);
							service.titlePanel.setVisibility(View.VISIBLE);
							service.titlePanel.bringToFront();
						}
					}
				} else if (service.currentGroup > 1) {
					service.nextPopupMode();
				}
				service.currentGroup = 0;
				break;
			case 888:
				if (service.fullscreenMode) { // 全螢幕時鍵盤無效
				} else {
					// arg1 holds an Android KeyEvent keycode: 87 next, 88 previous, 89 rewind, 90
					// fast forward, and 85, 126, 127 play or pause.
					switch (msg.arg1) { // 收到鍵盤訊息, 這裡是keycode
					case 87: // 下一首
						// Repeat mode 3 picks the next file at random.
						if (service.repeatMode == 3) {
							service.nextRandomFile();
						} else {
							service.nextFile();
						}
						break;
					case 88: // 上一首
						service.prevFile();
						break;
					case 89: // 單次快退3秒
						service.resetAutoHide();
						service.scheduleSubtitleRefresh(); // 跳轉影格之後, 判斷字幕是否要顯示
						// The seek can go below zero near the start; the value is not clamped
						// here.
						int newPos89 = service.playerCore.getCurrentPosition() - 3000; // 往回 3000
						service.playerCore.seekTo(newPos89);
						service.resetFlashMenu();
						break;
					case 90: // 單次快轉3秒
						service.resetAutoHide();
						service.scheduleSubtitleRefresh(); // 跳轉影格之後, 判斷字幕是否要顯示
						int newPos90 = service.playerCore.getCurrentPosition() + 3000;
						service.playerCore.seekTo(newPos90);
						service.resetFlashMenu();
						break;
					case 85: // combo media key (play pause)
					case 126:
					case 127:
						if (service.playerCore.isPlaying()) {
							service.showController(true);
						} else {
							service.showController(false);
						}
						break;
					} // end of switch(keycode...
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	} // end handleMessage

	final PopupPlayerService service;
}
