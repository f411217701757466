/*
 * Routes every touch on the popup player's views through one onTouch. A locked player only shows
 * its lock panel. The brightness, seek, volume and resize strips each run their own down, move and
 * up steps, and the window surfaces drag the popup or count taps. On ACTION_DOWN each gesture
 * stores its base (downX, downY, volumeStart, slideStartPosition, startPosition, touchStartX/Y) in
 * fields of the shared PopupPlayerService, and each later move computes from that base instead of
 * adding up steps. Seek and resize pause playback on down and resume it on up, and frameText is
 * the overlay that every gesture shares for its hints.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import gpc.myweb.hinet.net.TaskManager.MediaFileUtils;

/**
 * Holds only the service; all gesture state lives in service fields, so a gesture on one view
 * reuses the same downX/downY fields as the others.
 */
final class PopupTouchListener implements View.OnTouchListener {
    final PopupPlayerService service;

    PopupTouchListener(PopupPlayerService playerservice) {
        service = playerservice;
    }

    /**
     * Returns true only when a branch runs to its end, which consumes the event. It returns false
     * on the early exits, for audio-only seek or resize touches, for the lower webView area, and
     * when a call throws, because handled is set after each branch's last call.
     */
    @Override
    public final boolean onTouch(View view, MotionEvent motionevent) {
        boolean handled = false;
        try {
            // Outside touches, and any touch for which moveToTop() returns true, are left
            // unhandled and go no further.
            if (motionevent.getAction() == MotionEvent.ACTION_OUTSIDE || service.moveToTop()) {
                return handled;
            }

            // 锁定状态下只处理锁定按钮的显示
            if (service.locked) {
                // While locked, each release reposts message 11 for 1500 ms later, removing a
                // pending one first so the delay restarts on every release; down and move show the
                // lock panel instead.
                if (motionevent.getAction() == MotionEvent.ACTION_UP) {
                    service.handler.removeMessages(11);
                    Message msg = service.handler.obtainMessage(11);
                    service.handler.sendMessageDelayed(msg, 1500L);
                } else {
                    service.lockIcon.setBackgroundResource(R.drawable.square2);
                    service.lockIcon.setImageResource(R.drawable.lock);
                    service.lockPanel.setVisibility(View.VISIBLE);
                }
                handled = true;
            } else if (view == service.brightnessSlideView) {
                // 按下时：记录初始 Y 坐标
                if (motionevent.getAction() == MotionEvent.ACTION_DOWN) {
                    service.downY = motionevent.getRawY();
                    // 窗口亮度有效时取窗口亮度，否则读取系统亮度
                    if (service.backlight != -1 &&
                            service.param.screenBrightness != -1.0F) {
                        // Example: a window level of 0.5F gives backlight 127. A backlight of -1,
                        // saved by an earlier release, always falls back to getSystemBrightness,
                        // even when the window has a level.
                        service.backlight = (int) (255 * service.param.screenBrightness);
                    } else {
                        service.backlight = service.getSystemBrightness();
                    }

                    // 显示百分比，例如 "亮度 62 %"
                    service.frameText.setBackgroundResource(R.drawable.square2);
                    // Integer percent, e.g. backlight 158 gives 158*100/255 = 61 %.
                    int percent = (service.backlight * 100) / 255;
                    service.frameText.setText(service.serviceRef.getString(R.string.brightness) + " " + percent + " %");
                    service.frameText.setVisibility(View.VISIBLE);

                } else if (motionevent.getAction() == MotionEvent.ACTION_MOVE) {
                    // A positive deltaY means the finger moved up from downY, which raises the
                    // brightness.
                    int deltaY = (int) (service.downY - motionevent.getRawY());
                    int layoutTop = (int) (service.mLayoutPx * service.density);
                    // Integer math against the usable height below the layout top. With 500 px
                    // usable, a 100 px upward drag gives 100*255/2/500 = 25, so the full height
                    // spans about half of 0 to 255. A 1 px drag gives 0 and changes nothing.
                    int brightnessChange = deltaY * 255 * 1 / 2 / (service.frameHeight - layoutTop);
                    if (brightnessChange != 0) {
                        int newBrightness = service.backlight + brightnessChange;
                        // Clamps the level to 10..255, so a drag never dims the window below 10.
                        if (newBrightness < 10) newBrightness = 10;
                        else if (newBrightness > 255) newBrightness = 255;
                        PopupPlayerService.changeBacklight(service, newBrightness);

                        // 显示百分比
                        int percent = (newBrightness * 100) / 255;
                        service.frameText.setBackgroundResource(R.drawable.square2);
                        service.frameText.setText(service.serviceRef.getString(R.string.brightness) + " " + percent + " %");
                        service.frameText.setVisibility(View.VISIBLE);
                    }

                } else if (motionevent.getAction() == MotionEvent.ACTION_UP) {
                    // Reads back what changeBacklight applied so the next drag and the saved
                    // preference start from it; a window still at the default level (-1) keeps -1.
                    service.backlight = service.param.screenBrightness == -1.0F ? -1
                            : (int) (255 * service.param.screenBrightness);
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(service.serviceRef);
                    SharedPreferences.Editor editor = prefs.edit();
                    // The level is stored under original_backlight on every release; commit()
                    // writes it synchronously before the overlay hides.
                    editor.putInt("original_backlight", service.backlight);
                    editor.commit();

                    // 松开时隐藏文本框
                    service.frameText.setBackgroundColor(Color.TRANSPARENT);
                    service.brightnessSlideView.setBackgroundColor(Color.TRANSPARENT);
                    service.frameText.setVisibility(View.GONE);
                }
                handled = true;
            } else if (view == service.seekSlideView) {
                // For audio-only playback the seek strip does nothing and leaves the touch
                // unhandled.
                if (service.audioOnly) return false;

                // 隐藏播放控制面板
                if (service.controlPanel.getVisibility() == View.VISIBLE) {
                    // The control and title panels are hidden on every seek event, not only on
                    // down.
                    service.controlPanel.setVisibility(View.GONE);
                    service.titlePanel.setVisibility(View.GONE);
                }

                if (motionevent.getAction() == MotionEvent.ACTION_DOWN) {
                    // 按下时记录初始 X
                    service.downX = motionevent.getRawX();
                    service.seekSlideView.setBackgroundColor(Color.TRANSPARENT);
                    service.frameText.setBackgroundResource(R.drawable.square2);
                    service.frameText.setVisibility(View.VISIBLE);
                    service.frameText.setText(R.string.slide_to_seek);
                    // 记录当前播放位置
                    service.slideStartPosition = service.mpc.getCurrentPosition();
                    // Playback stays paused for the whole drag and resumes only on ACTION_UP.
                    PopupPlayerService.setPausedState(service, true);
                    // 重设预设 slideSeekRange
                    service.slideSeekRange = service.mpc.getDuration() / 8;
                    service.slideSeekRange = service.skip;

                } else if (motionevent.getAction() == MotionEvent.ACTION_MOVE) {
                    // 移动时计算当前 X 偏移
                    service.slideDeltaX = (int) (motionevent.getRawX() - service.downX);

                    // 按比例换算并限制在 ±1000 以内
                    int scaledOffset = service.slideDeltaX * 1000 / service.dragLimit;
                    // Example: with dragLimit 400 and slideDeltaX 200, the scaled offset is
                    // 200*1000/400 = 500; a 600 px drag gives 1500, which is clamped to 1000. The
                    // offset is then computed in int math before it becomes a float: with
                    // slideSeekRange 60000, 500*60000/2000 = 15000 ms, and a full ±1000 reaches
                    // ±slideSeekRange/2.
                    if (scaledOffset > 1000) scaledOffset = 1000;
                    else if (scaledOffset < -1000) scaledOffset = -1000;

                    // 换算为偏移毫秒数
                    float offsetMillis = scaledOffset * service.slideSeekRange / 2000;

                    // A subtitle refresh is requested on every move, before any seek.
                    service.refreshSubtitleSoon();

                    // 播放位置：基准 slideStartPosition + 偏差
                    if (offsetMillis >= 1000.0F || offsetMillis <= -1000.0F) {
                        // 足以影响 ±1s
                        int seekTo = (int) (service.slideStartPosition + offsetMillis);
                        // The seek bar's max is both the upper clamp and the total shown.
                        int maxProgress = service.seekBar.getMax();
                        // 钳制到 [0, maxProgress]
                        if (seekTo < 0) {
                            // Clamping also rewrites offsetMillis to the jump that actually
                            // happens. For example, dragging back past the start from 4000 ms
                            // gives an offset of -4000, which shows as a 4-second back step.
                            offsetMillis = -1 * service.slideStartPosition;
                            seekTo = 0;
                        } else if (seekTo > maxProgress) {
                            offsetMillis = maxProgress - service.slideStartPosition;
                            seekTo = maxProgress;
                        }

                        // Text layout: position / total; a newline, the remaining time and a \r
                        // marker; then a newline and the forward or back step. The first \n and
                        // the \r bound the two smaller spans set below.
                        String currentPosStr = MediaFileUtils.formatDuration((long) seekTo);
                        String totalStr = MediaFileUtils.formatDuration((long) (maxProgress));
                        // 显示剩余时间
                        String remainStr = "\n" + service.serviceRef.getString(R.string.remain_time)
                                + " " + MediaFileUtils.formatDuration((long) (maxProgress - seekTo))
                                + "\r";
                        String displayText = currentPosStr + " / " + totalStr + remainStr;

                        service.frameText.setBackgroundResource(R.drawable.square2);
                        // Only a positive offset counts as forward. The back text shows a signed
                        // number, e.g. -15 for -15000 ms, because (int) offsetMillis / 1000 keeps
                        // the sign and truncates toward zero.
                        if (offsetMillis > 0) {
                            displayText += "\n" + service.serviceRef.getString(R.string.player_ff)
                                    + " : " + ((int) offsetMillis / 1000) + " "
                                    + service.serviceRef.getString(R.string.sec);
                        } else {
                            displayText += "\n" + service.serviceRef.getString(R.string.player_bb)
                                    + " : " + ((int) offsetMillis / 1000) + " "
                                    + service.serviceRef.getString(R.string.sec);
                        }
                        // 设置大小文字混合效果
                        SpannableString spanText = new SpannableString(displayText);
                        // The remaining-time line, from after the first \n up to the \r, is drawn
                        // at 0.6 size; the first line keeps full size.
                        spanText.setSpan(new RelativeSizeSpan(0.6f),
                                displayText.indexOf("\n") + 1,
                                displayText.indexOf("\r"),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // Everything after the \r, which is the newline and the step line, is
                        // drawn at 0.8 size.
                        spanText.setSpan(new RelativeSizeSpan(0.8f),
                                displayText.indexOf("\r") + 1,
                                displayText.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        service.frameText.setText(spanText);
                        // Each move seeks to slideStartPosition plus the offset, so dragging back
                        // toward the start point undoes the jump.
                        service.mpc.seekTo(seekTo);

                    } else {
                        // 偏差太小，仅提示 “拖动进度条”
                        service.frameText.setText(R.string.slide_to_seek);
                        // With less than one second of offset the position returns to
                        // slideStartPosition, so a drag that ends near its start leaves playback
                        // where it was.
                        service.mpc.seekTo(service.slideStartPosition);
                    }
                } else if (motionevent.getAction() == MotionEvent.ACTION_UP) {
                    // 松手时，清除偏差值并隐藏提示
                    service.slideDeltaX = 0;
                    service.frameText.setBackgroundColor(Color.TRANSPARENT);
                    service.seekSlideView.setBackgroundColor(Color.TRANSPARENT);
                    service.frameText.setVisibility(View.GONE);
                    // After the jump subtitleIndex is cleared to -1, the same value
                    // PreviousClickListener sets after seeking to 0.
                    service.subtitleIndex = -1;
                    // Resumes the playback paused on ACTION_DOWN.
                    PopupPlayerService.setPausedState(service, false);
                }
                handled = true;
            } else if (view == service.volumeSlideView) {
                // 按下
                if (motionevent.getAction() == MotionEvent.ACTION_DOWN) {
                    int currentVol = service.am.getStreamVolume(AudioManager.STREAM_MUSIC);
                    int maxVol = service.am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    // A zero maximum is replaced by 15 so that the percent below never divides by
                    // zero.
                    if (maxVol == 0) maxVol = 15;

                    // 记录初始 Y 坐标
                    service.downY = motionevent.getRawY();
                    // volumeStart is the base that every move adds to, so the volume follows the
                    // total drag distance.
                    service.volumeStart = currentVol;

                    // 显示“音量 N %”
                    service.frameText.setBackgroundResource(R.drawable.square2);
                    int volPercent = (currentVol * 100) / maxVol;
                    service.frameText.setText(service.serviceRef.getString(R.string.player_volume_slide)
                            + " " + volPercent + " %");
                    service.frameText.setVisibility(View.VISIBLE);

                } else if (motionevent.getAction() == MotionEvent.ACTION_MOVE) {
                    // Upward drags give a positive deltaY and raise the volume.
                    int deltaY = (int) (service.downY - motionevent.getRawY());
                    int maxVol = service.am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    int layoutTop = (int) (service.mLayoutPx * service.density);
                    // The full usable height spans maxVol+1 steps, measured from the volume at
                    // touch down (volumeStart).
                    int volumeDelta = deltaY * (maxVol + 1) / (service.frameHeight - layoutTop);

                    // Example: maxVol 15, a usable height of 480 px and a 120 px upward drag give
                    // 120*16/480 = 4, so changeVolume gets volumeStart + 4.
                    if (volumeDelta != 0) {
                        if (volumeDelta > 0) {
                            // Only when raising the volume are the ringer set to normal and the
                            // music stream unmuted, so the new level is not silenced.
                            service.am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                            service.am.setStreamMute(AudioManager.STREAM_MUSIC, false);
                        }
                        PopupPlayerService.changeVolume(service, volumeDelta + service.volumeStart);
                        // The percent comes from the stream volume read back after the change, not
                        // from the requested value.
                        int newVol = service.am.getStreamVolume(AudioManager.STREAM_MUSIC);

                        // 显示百分比
                        int newPercent = (newVol * 100) / maxVol;
                        service.frameText.setBackgroundResource(R.drawable.square2);
                        service.frameText.setText(service.serviceRef.getString(R.string.player_volume_slide)
                                + " " + newPercent + " %");
                    }

                } else if (motionevent.getAction() == MotionEvent.ACTION_UP) {
                    service.frameText.setBackgroundColor(Color.TRANSPARENT);
                    service.volumeSlideView.setBackgroundColor(Color.TRANSPARENT);
                    service.frameText.setVisibility(View.GONE);
                }
                handled = true;
            } else if (view == service.changeSizeView) {
                // As with seeking, audio-only playback leaves resize touches unhandled.
                if (service.audioOnly) return false;

                // 隐藏播放控制面板
                if (service.controlPanel.getVisibility() == View.VISIBLE) {
                    // Without a webView, a touch while the controls show shows the toolbar hint
                    // and stops handling.
                    if (service.webView == null) {
                        PopupPlayerService.showToolbarHint(service);
                        return false;
                    }
                    // Reached only when a webView exists: the panel is hidden and the touch goes
                    // on to the resize steps, where noFloating can still stop it while consuming
                    // the event.
                    service.controlPanel.setVisibility(View.GONE);
                }

                // 禁止拖动时直接返回
                if (service.noFloating) return true;

                if (motionevent.getAction() == MotionEvent.ACTION_DOWN) {
                    // 初始触碰点
                    service.touchStartX = (int) motionevent.getRawX();
                    service.touchStartY = (int) motionevent.getRawY();

                    // 显示拖动提示背景
                    service.changeSizeView.setBackgroundResource(R.drawable.spinner_ab_focused_holo_dark);
                    service.frameText.setBackgroundResource(R.drawable.grid_pressed);
                    service.frameText.setText(R.string.video_move_hint);
                    service.frameText.setVisibility(View.VISIBLE);

                    // dragging stays false until a move passes the dead zone; on ACTION_UP it
                    // decides whether the new size is kept.
                    service.dragging = false;
                    // 记录当前播放位置
                    service.startPosition = service.mpc.getCurrentPosition();
                    // Playback is paused during the resize and resumes on release from
                    // startPosition.
                    PopupPlayerService.setPausedState(service, true);

                } else if (motionevent.getAction() == MotionEvent.ACTION_MOVE) {
                    // 如果已显示控制面板，不处理移动
                    if (service.controlPanel.getVisibility() == View.VISIBLE) return true;

                    // 计算偏移量
                    int deltaX = (int) (motionevent.getRawX() - service.touchStartX);
                    int deltaY = (int) (motionevent.getRawY() - service.touchStartY);
                    // The size is the frame size plus the total offset from the touch start, so
                    // each move recomputes from frameWidth/frameHeight instead of adding to the
                    // last move.
                    int newWidth = service.frameWidth + deltaX;
                    int newHeight = service.frameHeight + deltaY;

                    // 最小尺寸
                    int minHeight = 60;
                    int minWidth = 90;
                    // A 10 px dead zone, measured as |dx|+|dy|, keeps a plain tap from resizing.
                    if (Math.abs(deltaX) + Math.abs(deltaY) > 10) {
                        // With noLimit the minimum is 90x60 px; otherwise it is 250x160 scaled by
                        // density, e.g. 500x320 px at density 2.
                        if (service.noLimit) {
                            if (newHeight < minHeight) newHeight = minHeight;
                            if (newWidth  < minWidth)  newWidth  = minWidth;
                        } else {
                            // 按屏幕密度换算的最小尺寸
                            if (newHeight < 160.0F * service.density)
                                newHeight = (int) (160.0F * service.density);
                            if (newWidth < 250.0F * service.density)
                                newWidth  = (int) (250.0F * service.density);
                        }
                        service.dragging = true;

                        // Each qualifying move sets the frame's new size as fresh LinearLayout
                        // params.
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(newWidth, newHeight);
                        service.videoFrame.setLayoutParams(lp);
                        service.videoFrame.invalidate();
                        // Hides the player surface while resizing; layoutWindow or
                        // playPath bring it back after release.
                        service.mpc.setVisibility(View.GONE);
                    }

                } else if (motionevent.getAction() == MotionEvent.ACTION_UP) {
                    service.changeSizeView.setBackgroundColor(Color.TRANSPARENT);
                    // On release the position returns to the startPosition recorded on down, then
                    // scaling is applied and playback resumes.
                    service.mpc.seekTo(service.startPosition);
                    service.applyScale();
                    PopupPlayerService.setPausedState(service, false);

                    // 尺寸已改变时记录新尺寸并重新布局
                    if (service.dragging) {
                        // A finished resize leaves fullscreen and stores the frame's measured size
                        // as videoWidth/videoHeight.
                        service.fullscreen = false;
                        service.videoWidth = service.videoFrame.getWidth();
                        service.videoHeight = service.videoFrame.getHeight();
                        service.popupRoot.setVisibility(View.GONE);
                        // popupRoot is hidden first. On sdk 4 or lower the path is replayed
                        // through playPath; otherwise layoutWindow is called.
                        if (service.sdk <= 4)
                            PopupPlayerService.playPath(service, service.path, true, false);
                        else
                            service.layoutWindow();
                    }
                }
                handled = true;
            } else if (view == service.popupRoot || view == service.controlPanel
                    || (view == service.webView && service.webView != null)) {

                // 特定区域不处理
                if (view == service.webView &&
                        motionevent.getY() > 40.0F * service.density) {
                    // On the webView only the top 40 dp drag the window; touches below it are left
                    // unhandled for the web view itself.
                    return false;
                }

                // 记录按下时的坐标差
                if (motionevent.getAction() == MotionEvent.ACTION_DOWN) {
                    // offsetX/offsetY keep the grab point fixed inside the window, so the window
                    // follows the finger without jumping.
                    service.offsetX = (int) (motionevent.getRawX() - service.windowX);
                    service.offsetY = (int) (motionevent.getRawY() - service.windowY);
                    service.downX = motionevent.getRawX();
                    service.downY = motionevent.getRawY();
                    service.moveCount = 0;
                }

                // 非全屏时，根据移动实时更新坐标
                if (!service.fullscreen) {
                    // windowX/windowY follow the finger on every action when not fullscreen, but
                    // within this listener they take effect only through updatePosition.
                    service.windowX = motionevent.getRawX() - service.offsetX;
                    service.windowY = motionevent.getRawY() - service.offsetY;
                }

                // 移动阈值累积
                if (motionevent.getAction() == MotionEvent.ACTION_MOVE) {
                    // Distance is measured from the down point, not from the previous event, as
                    // |dx|+|dy|.
                    float dx = Math.abs(service.downX - motionevent.getRawX());
                    float dy = Math.abs(service.downY - motionevent.getRawY());
                    // moveCount counts move events past 12 px; any nonzero count means drag, not
                    // tap.
                    if (dx + dy > 12.0F) {
                        ++service.moveCount;
                    }
                    // 若移动超过阈值，立即确保窗口不越界
                    if (service.moveCount > 0) {
                        // Until moveCount is nonzero the window stays put, so small jitter during
                        // a tap doesn't shift it.
                        service.updatePosition();
                    }

                } else if (motionevent.getAction() == MotionEvent.ACTION_UP) {
                    // 取消待触发的消息
                    service.handler.removeMessages(2);

                    // 未移动时按点击处理，延迟 250ms 发送消息
                    if (service.videoHeight != 1 && service.moveCount == 0 && !service.audioOnly) {
                        // Each tap adds to tapCount. Removing message 402 before posting it
                        // restarts the 250 ms wait, so taps less than 250 ms apart end in one
                        // message, with tapCount holding their number.
                        ++service.tapCount;
                        service.handler.removeMessages(402);
                        Message autoMsg = service.handler.obtainMessage(402);
                        service.handler.sendMessageDelayed(autoMsg, 250L);
                    } else {
                        // 确保松开后窗口也不会越界
                        service.updatePosition();
                    }

                    // 重置自动隐藏计时器
                    Message hideMsg = service.handler.obtainMessage(2);
                    // Message 2 was removed at the start of the release and is posted again here
                    // after mLayoutTimer ms, so each release restarts that delay;
                    // MinimizeClickListener removes it as well.
                    service.handler.sendMessageDelayed(hideMsg, service.mLayoutTimer);
                }
                handled = true;
            }
        } catch (Exception e) {
            // 捕获所有异常，防止应用崩溃
            e.printStackTrace();
        }

        return handled;
    }
}
