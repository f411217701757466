package gpc.myweb.hinet.net.PopupVideo;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import java.util.List;

/**
 * Receives the popup player's broadcasts and routes each action to the owning service. Actions
 * that end in a window id reach only the service whose windowId matches.
 */
final class PlayerActionReceiver extends BroadcastReceiver {
    final PopupPlayerService service;
    PlayerActionReceiver(PopupPlayerService outer){
        service = outer;
    }
    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The MOVE_TOP action carries this window's id, so every other popup window ignores it.
        // When bringing the window forward fails, the audio is muted.
        if (action.equals("gpc.myweb.hinet.net.PopupVideo.MOVE_TOP" + service.windowId)) {
            if (!service.bringWindowToTop()) {
                service.muteAudio();
            }
        } else if (action.equals("gpc.myweb.hinet.net.PopupVideo.MUTE")) {
            // The controls refresh on every MUTE broadcast, even when auto-switching is turned
            // off.
            service.refreshControls();
            if (!service.autoSwitchEnabled) return;
            // The last entry in openWindowIds counts as the top window. When the list is empty, 0
            // is used.
            int topId = PopupPlayerService.openWindowIds.size() > 0
                    ? (int) PopupPlayerService.openWindowIds.get(PopupPlayerService.openWindowIds.size() - 1) : 0;
            // Windows that are not on top drop their volume boost to 0 and their speed back to
            // 1.0.
            if (topId != service.windowId && service.playerCore != null) {
                service.playerCore.setVolumeBoost(0, service.audioChannel);
                service.playbackSpeed = 1.0f;
            }
        } else if (action.equals("gpc.myweb.hinet.net.PopupPlayer.HOME_PRESS")) {
            // Home presses are handled only while the popup view exists and is visible.
            if (service.popupRoot != null && service.popupRoot.getVisibility() == View.VISIBLE) {
                if (service.noFloating) {
                    service.stopPlaybackAndService();
                    return;
                }
                if (!service.fullscreenMode) return;
                try {
                    // Only the first entry returned by getRunningTasks is read. Any failure here,
                    // including an empty list, ends in the catch below.
                    List<ActivityManager.RunningTaskInfo> taskInfo = service.activityManager.getRunningTasks(2);
                    ComponentName topActivity = taskInfo.get(0).topActivity;
                    if (!topActivity.getPackageName().equals(service.serviceRef.getPackageName())) {
                        if (service.playerCore.isPlaying()) {
                            // The position is saved only while playing, so a paused player keeps
                            // its earlier resumePosition.
                            service.resumePosition = service.playerCore.getCurrentPosition();
                        }
                        Dummy.dismissDummy();
                        service.fullscreenMode = false;
                        service.restartLayout();
                        service.stopRequested = false;
                        service.applyScale();
                    }
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }
        } else if (action.equals("gpc.myweb.hinet.net.PopupVideo.UPnP_MediaControl")) {
            String upnpId = intent.getStringExtra("id");
            String command = intent.getStringExtra("cmd");
            // The command runs only when the current media id is non-empty and equals the id in
            // the broadcast. A null id in the intent never matches.
            String currentMedia = service.playerCore.getMediaId();
            if (currentMedia != null && currentMedia.length() > 0 && currentMedia.equals(upnpId)) {
                service.mediaControllerAction(command);
            }
        } else if (action.equals("gpc.myweb.hinet.net.PopupVideo.UPnP_BeControl")) {
            String filename = intent.getStringExtra("filename");
            // The tag must be exactly "upnp_be_control" followed by the filename. A missing
            // filename becomes the text "null".
            if (service.upnpTag != null && service.upnpTag.equals("upnp_be_control" + filename)) {
                String command = intent.getStringExtra("cmd");
                service.mediaControllerAction(command);
            }
        } else if (action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
            service.pauseAndQuit(true);
        } else if (!action.equals("android.intent.action.HEADSET_PLUG")) {
            if (action.equals(Intent.ACTION_SCREEN_OFF) && !service.audioOnlyFile && !service.keepPlay) {
                service.backgroundHold = true;
                if (service.playerCore != null) {
                    // layoutDirty remembers whether playback was running at screen-off, so
                    // screen-on resumes only in that case.
                    service.layoutDirty = service.playerCore.isPlaying();
                }
                service.pauseAndQuit(true);
            } else if (action.equals(Intent.ACTION_SCREEN_ON) && !service.audioOnlyFile && !service.keepPlay) {
                service.backgroundHold = false;
                if (service.layoutDirty) {
                    service.pauseAndQuit(false);
                }
            } else if (action.equals("gpc.myweb.hinet.net.PopupPlayer.DummyCreate")) {
                // The view is re-added only when the player is not held for the background and a
                // dummy is shown.
                if (!service.backgroundHold && service.dummyShown) {
                    service.resetFields();
                    if (service.windowParams != null) {
                        try {
                            service.windowManager.addView(service.popupRoot, service.windowParams);
                        } catch (Exception err) {
                            err.printStackTrace();
                        }
                        service.showCasualMessage(service.currentPath, false, true);
                    }
                }
            } else if (action.equals("gpc.myweb.hinet.net.PopupPlayer.Show" + service.windowId)) {
                service.showControls();
            } else if (action.equals("gpc.myweb.hinet.net.PopupPlayer.BackKey")) {
                try {
                    // The check requires stopRequested to be true already and then sets it to true
                    // again. The lock panel is shown, the controls are hidden, and message 11 is
                    // rescheduled for 1.5 s later, replacing any pending one.
                    if (service.playerCore.isPlaying() && service.fullscreenMode && service.stopRequested) {
                        service.lockIcon.setBackgroundResource(R.drawable.square2);
                        service.lockIcon.setImageResource(R.drawable.lock);
                        service.lockPanel.setVisibility(View.VISIBLE);
                        service.stopRequested = true;
                        service.controlPanel.setVisibility(View.GONE);
                        service.titlePanel.setVisibility(View.GONE);
                        service.messageHandler.removeMessages(11);
                        Message msg = service.messageHandler.obtainMessage(11);
                        service.messageHandler.sendMessageDelayed(msg, 1500);
                    } else if (service.fullscreenMode) {
                        if (service.playerCore.isPlaying()) {
                            service.pauseAndQuit(true);
                            // The window is marked inactive after pausing. A player that is not
                            // playing stops the whole service instead.
                            PopupPlayerService.windowActive[service.windowId] = false;
                        } else {
                            service.stopPlaybackAndService();
                        }
                    }
                } catch (Exception err) {
                    err.printStackTrace();
                }
            } else if (action.equals("gpc.myweb.hinet.net.PopupPlayer.MenuKey")) {
                try {
                    // A missing keyCode gives 0, which matches no case and does nothing.
                    int code = intent.getIntExtra("keyCode", 0);
                    switch (code) {
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                        case KeyEvent.KEYCODE_MEDIA_REWIND:
                            service.resetAutoHide();
                            service.scheduleSubtitleRefresh();
                            // Seeks by 6000 ms. For example, position 4000 becomes -2000, which is
                            // handed to seekTo without clamping.
                            service.playerCore.seekTo(service.playerCore.getCurrentPosition() - 6000);
                            service.displaySeekOffset();
                            break;
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                        case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                            service.resetAutoHide();
                            service.scheduleSubtitleRefresh();
                            service.playerCore.seekTo(service.playerCore.getCurrentPosition() + 6000);
                            service.displaySeekOffset();
                            break;
                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                            // Repeat mode 3 picks a random video instead of the next one.
                            if (service.repeatMode == 3) {
                                service.playRandomVideo();
                            } else {
                                service.playNextVideo();
                            }
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                            service.playPreviousVideo();
                            break;
                        case KeyEvent.KEYCODE_SPACE:
                        case KeyEvent.KEYCODE_ENTER:
                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                        case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            if (service.playerCore.isPlaying()) {
                                service.pauseAndQuit(true);
                            } else {
                                service.pauseAndQuit(false);
                            }
                            break;
                        case KeyEvent.KEYCODE_MENU:
                            if (service.playerCore.isPlaying() && service.fullscreenMode) {
                                // A second MENU press while locked completes the presentation. The
                                // first press locks and arms message 11 the same way the BackKey
                                // branch does.
                                if (service.stopRequested) {
                                    service.completePresentation();
                                } else {
                                    service.lockIcon.setBackgroundResource(R.drawable.square2);
                                    service.lockIcon.setImageResource(R.drawable.lock);
                                    service.lockPanel.setVisibility(View.VISIBLE);
                                    service.stopRequested = true;
                                    service.controlPanel.setVisibility(View.GONE);
                                    service.titlePanel.setVisibility(View.GONE);
                                    service.messageHandler.removeMessages(11);
                                    Message msg2 = service.messageHandler.obtainMessage(11);
                                    service.messageHandler.sendMessageDelayed(msg2, 1500);
                                }
                            } else {
                                service.stopRequested = false;
                                service.lockPanel.setVisibility(View.GONE);
                            }
                            break;
                    }
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }
        }
    }
}
