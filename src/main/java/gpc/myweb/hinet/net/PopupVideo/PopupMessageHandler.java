/*
 * Dispatches the popup player's messages by their what code and reads and changes the shared
 * fields of PopupPlayerService. The cases hide panels, resume at startPosition, refresh progress,
 * play a resolved stream or web page, replay the path, handle taps and handle media keys. Other
 * classes post these codes, for example 100 from the seek bar listener; codes with no case do
 * nothing. Any exception inside a case is printed and the message is dropped.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import java.net.URLDecoder;

// 訊息處理函式
final class PopupMessageHandler extends Handler {
	PopupMessageHandler(PopupPlayerService ser) {
		this.service = ser;
	}

	@Override
	public final void handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case 2: // 隱藏控制面板
				// Panels hide only while video is playing; when paused or audio-only they stay
				// shown.
				if (service.mpc.isPlaying() && !service.audioOnly) {
					service.controlPanel.setVisibility(View.GONE);
					service.titlePanel.setVisibility(View.GONE);
				}
				break;
			case 10: // 恢復播放位置
				// Shows the player at the frame size, clears the paused state, then seeks to the
				// saved position and starts.
				service.mpc.setVisibility(View.VISIBLE);
				service.mpc.setLayoutSize(service.frameWidth, service.frameHeight);
				PopupPlayerService.setPausedState(service, false);
				service.mpc.seekTo(service.startPosition);
				service.mpc.start();
				service.mpc.refreshLayout();
				break;
			case 11: // 此時要隱藏按鈕
				service.lockPanel.setVisibility(View.GONE);
				break;
			case 22:
				service.frameText.setVisibility(View.GONE);
				break;
			case 67:
				Toast.makeText(service.serviceRef, R.string.license, Toast.LENGTH_LONG).show();
				PopupPlayerService.quit(service);
				break;
			case 100:
				try {
					// A failing refresh stops the service's timer instead of reaching the outer
					// catch.
					PopupPlayerService.refreshProgress(service);
				} catch (Exception e) {
					service.stopTimer();
				}
				break;
			case 66:
				PopupPlayerService.clearYouTubeMode(service);
				String parseUrl = (String) msg.obj;
				// While youtubeLoading is set, the resolved URL is played directly; otherwise it
				// goes through openWebPlayer with the title shown.
				if (service.youtubeLoading) {
					if (parseUrl == null) {
						Log.w("gpc", "cannot find the url");
					} else {
						// The decoded URL is kept in path, so later replays through codes 99 and
						// 150 use the same stream.
						service.path = URLDecoder.decode((String) msg.obj);
						PopupPlayerService.playWebPath(service, service.path); // 開始播放
					}
				} else {
					service.timingText.setText(service.title);
					service.timingText2.setText(service.youtubeUrl);
					PopupPlayerService.openWebPlayer(service, parseUrl);
				}
				break;
			case 99:
				// Codes 99 and 150 both replay service.path, with the two boolean arguments
				// swapped.
				PopupPlayerService.playPath(service, service.path, false, true);
				break;
			case 150:
				PopupPlayerService.playPath(service, service.path, true, false);
				break;
			case 151:
				// Resumes from startPosition without reloading the source.
				service.mpc.seekTo(service.startPosition);
				PopupPlayerService.setPausedState(service, false);
				break;
			case 582:
				service.subtitleIndex = -1;
				break;
			case 402:
				// One tap (or a non-floating window) toggles the panels; more than one tap switches
				// the popup mode. The counter is reset to 0 afterward.
				if (service.tapCount == 1 || service.noFloating) {
					// Without a web view the native player's control and title panels are toggled;
					// with one, only the title panel is.
					if (service.webView == null) {
						// In tap-to-pause mode the tap toggles playback through setPausedState;
						// the panels are shown only when playback was running.
						if (service.tapToPause) {
							if (service.mpc != null && !service.mpc.isPlaying()) {
								service.controlPanel.setVisibility(View.GONE);
								service.titlePanel.setVisibility(View.GONE);
								PopupPlayerService.setPausedState(service, false);
							} else {
								service.brightnessSlideView.setBackgroundColor(Color.TRANSPARENT);
								service.seekSlideView.setBackgroundColor(Color.TRANSPARENT);
								service.volumeSlideView.setBackgroundColor(Color.TRANSPARENT);
								service.changeSizeView.setBackgroundColor(Color.TRANSPARENT);
								service.frameText.setVisibility(View.GONE);
								service.controlPanel.setVisibility(View.VISIBLE);
								service.titlePanel.setVisibility(View.VISIBLE);
								service.titlePanel.bringToFront();
								PopupPlayerService.setPausedState(service, true);
							}
						} else {
							// Without tap-to-pause, a tap only flips panel visibility, judged by
							// the title panel.
							if (service.titlePanel.getVisibility() == View.VISIBLE) {
								service.controlPanel.setVisibility(View.GONE);
								service.titlePanel.setVisibility(View.GONE);
							} else {
								// Before the panels are shown, the gesture areas' backgrounds are
								// cleared and the frame text is hidden.
								service.brightnessSlideView.setBackgroundColor(Color.TRANSPARENT);
								service.seekSlideView.setBackgroundColor(Color.TRANSPARENT);
								service.volumeSlideView.setBackgroundColor(Color.TRANSPARENT);
								service.changeSizeView.setBackgroundColor(Color.TRANSPARENT);
								service.frameText.setVisibility(View.GONE);
								service.controlPanel.setVisibility(View.VISIBLE);
								service.titlePanel.setVisibility(View.VISIBLE);
								service.titlePanel.bringToFront();
							}
						}
					} else {
						// The control panel is left as it is here.
						if (service.titlePanel.getVisibility() == View.VISIBLE) {
							service.titlePanel.setVisibility(View.GONE);
						} else {
							service.brightnessSlideView.setBackgroundColor(Color.TRANSPARENT);
							service.seekSlideView.setBackgroundColor(Color.TRANSPARENT);
							service.volumeSlideView.setBackgroundColor(Color.TRANSPARENT);
							service.changeSizeView.setBackgroundColor(Color.TRANSPARENT);
							service.frameText.setVisibility(View.GONE);
							service.titlePanel.setVisibility(View.VISIBLE);
							service.titlePanel.bringToFront();
						}
					}
				} else if (service.tapCount > 1) {
					// Reached with two or more taps in floating mode; with a count of 0 only the
					// reset below runs.
					PopupPlayerService.toggleFullscreen(service);
				}
				// Reset so that the next gesture counts from zero.
				service.tapCount = 0;
				break;
			case 888:
				if (service.fullscreen) { // 全螢幕時鍵盤無效
				} else {
					// arg1 holds the media button's KeyEvent key code.
					switch (msg.arg1) { // 收到鍵盤訊息, 這裡是keycode
					case KeyEvent.KEYCODE_MEDIA_NEXT: // 下一首
						// In repeat mode 3 the next key calls shuffleTrack instead of nextTrack.
						if (service.repeatMode == 3) {
							PopupPlayerService.shuffleTrack(service);
						} else {
							PopupPlayerService.nextTrack(service);
						}
						break;
					case KeyEvent.KEYCODE_MEDIA_PREVIOUS: // 上一首
						PopupPlayerService.playPrevious(service);
						break;
					case KeyEvent.KEYCODE_MEDIA_REWIND: // 單次快退3秒
						service.scheduleToolbarHide();
						service.refreshSubtitleSoon(); // 跳轉影格之後, 判斷字幕是否要顯示
						// Example: from 10000 ms this seeks to 7000.
						service.mpc.seekTo(service.mpc.getCurrentPosition() - 3000); // 往回 3000
						PopupPlayerService.refreshProgress(service);
						break;
					case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD: // 單次快轉3秒
						service.scheduleToolbarHide();
						service.refreshSubtitleSoon(); // 跳轉影格之後, 判斷字幕是否要顯示
						service.mpc.seekTo(service.mpc.getCurrentPosition() + 3000);
						PopupPlayerService.refreshProgress(service);
						break;
					case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: // combo media key (play pause)
					case KeyEvent.KEYCODE_MEDIA_PLAY:
					case KeyEvent.KEYCODE_MEDIA_PAUSE:
						// All three play and pause keys toggle from the current state, so a PLAY
						// key also pauses a playing video.
						if (service.mpc.isPlaying()) {
							PopupPlayerService.setPausedState(service, true);
						} else {
							PopupPlayerService.setPausedState(service, false);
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
