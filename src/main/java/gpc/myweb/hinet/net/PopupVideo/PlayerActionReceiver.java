/*
 * Applies broadcasts to one popup player service: window ordering, mute, home, back and menu keys,
 * UPnP remote commands, noisy audio, screen off and on, and deferred window attach. Some branches
 * read the static windowStack and activeWindows that every popup service shares. Most state
 * changes go through PopupPlayerService's static helpers or the service's lock, fullscreen and
 * pause fields. The BackKey and MENU branches both arm handler message 11 after 1.5 s.
 */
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
 * that end in a window id reach only the service whose windowIndex matches.
 */
final class PlayerActionReceiver extends BroadcastReceiver {
    final PopupPlayerService service;
    PlayerActionReceiver(PopupPlayerService playerService){
        service = playerService;
    }
    @Override
    public final void onReceive(Context context, Intent intent) {
        // The action is compared against each known string in turn and the first match wins; an
        // unmatched action, including HEADSET_PLUG, does nothing.
        String action = intent.getAction();
        // The MOVE_TOP action carries this window's id, so every other popup window ignores it.
        // When no move is made, the window's audio settings are applied again.
        if (action.equals("gpc.myweb.hinet.net.PopupVideo.MOVE_TOP" + service.windowIndex)) {
            if (!service.moveToTop()) {
                service.applyAudioSettings();
            }
        } else if (action.equals("gpc.myweb.hinet.net.PopupVideo.MUTE")) {
            // Buttons are refreshed for every service that receives MUTE, before the autoSwitch
            // check.
            service.updateButtons();
            if (!service.autoSwitch) return;
            // The last entry in windowStack counts as the top window. When the list is empty, 0
            // is used.
            int topId = PopupPlayerService.windowStack.size() > 0
                    ? (int) PopupPlayerService.windowStack.get(PopupPlayerService.windowStack.size() - 1) : 0;
            // For example, with windowStack [0, 2] the top id is 2, so service 0 resets its volume
            // boost to 0 and playSpeed to 1.0 while service 2 keeps its settings. playSpeed is
            // only stored here, not passed to the player.
            if (topId != service.windowIndex && service.mpc != null) {
                service.mpc.setVolumeBoost(0, service.audioMode);
                service.playSpeed = 1.0f;
            }
        } else if (action.equals("gpc.myweb.hinet.net.PopupPlayer.HOME_PRESS")) {
            // Home is handled only while the popup root is visible. With noFloating set the popup
            // quits; otherwise only a fullscreen popup reacts.
            if (service.popupRoot != null && service.popupRoot.getVisibility() == View.VISIBLE) {
                if (service.noFloating) {
                    PopupPlayerService.quit(service);
                    return;
                }
                if (!service.fullscreen) return;
                try {
                    // getRunningTasks lists the most recent task first, so index 0 is the
                    // foreground task. Fullscreen is left only when that task belongs to another
                    // package.
                    List<ActivityManager.RunningTaskInfo> taskInfo = service.activityManager.getRunningTasks(2);
                    ComponentName topActivity = taskInfo.get(0).topActivity;
                    if (!topActivity.getPackageName().equals(service.serviceRef.getPackageName())) {
                        if (service.mpc.isPlaying()) {
                            // The position is saved only while playing, so a paused player keeps
                            // its earlier startPosition.
                            service.startPosition = service.mpc.getCurrentPosition();
                        }
                        Dummy.notifyDummyHandler();
                        service.fullscreen = false;
                        service.relayout();
                        service.locked = false;
                        service.applyScale();
                    }
                } catch (Exception err) {
                    // Any failure, such as an empty task list, is logged, and steps already done
                    // stay done.
                    err.printStackTrace();
                }
            }
        } else if (action.equals("gpc.myweb.hinet.net.PopupVideo.UPnP_MediaControl")) {
            String upnpId = intent.getStringExtra("id");
            String command = intent.getStringExtra("cmd");
            String currentMedia = service.mpc.getMediaId();
            // Commands apply only when the player's current media id is non-empty and equals the
            // intent's id, so other windows ignore them.
            if (currentMedia != null && currentMedia.length() > 0 && currentMedia.equals(upnpId)) {
                PopupPlayerService.handleRemoteCommand(service, command);
            }
        } else if (action.equals("gpc.myweb.hinet.net.PopupVideo.UPnP_BeControl")) {
            String filename = intent.getStringExtra("filename");
            // The expected id is "upnp_be_control" followed by the file name, for example
            // "upnp_be_controlclip.mp4" for filename "clip.mp4".
            if (service.upnpID != null && service.upnpID.equals("upnp_be_control" + filename)) {
                String command = intent.getStringExtra("cmd");
                PopupPlayerService.handleRemoteCommand(service, command);
            }
        } else if (action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
            // Becoming noisy, for example when headphones are unplugged, pauses with no later
            // automatic resume.
            PopupPlayerService.setPausedState(service, true);
        } else if (!action.equals("android.intent.action.HEADSET_PLUG")) {
            // Screen events are skipped in audio-only or keepPlay mode, so playback then continues
            // with the screen off.
            if (action.equals(Intent.ACTION_SCREEN_OFF) && !service.audioOnly && !service.keepPlay) {
                service.screenOff = true;
                if (service.mpc != null) {
                    // playingAtScreenOff remembers whether playback was running at screen-off, so
                    // screen-on resumes only in that case.
                    service.playingAtScreenOff = service.mpc.isPlaying();
                }
                PopupPlayerService.setPausedState(service, true);
            } else if (action.equals(Intent.ACTION_SCREEN_ON) && !service.audioOnly && !service.keepPlay) {
                service.screenOff = false;
                // playingAtScreenOff is not reset here and keeps its value until the next
                // screen-off.
                if (service.playingAtScreenOff) {
                    PopupPlayerService.setPausedState(service, false);
                }
            } else if (action.equals("gpc.myweb.hinet.net.PopupPlayer.DummyCreate")) {
                // The attach waits while the screen is off. The view is added and path played only
                // when param is set.
                if (!service.screenOff && service.deferAttach) {
                    PopupPlayerService.clearDeferAttach(service);
                    if (service.param != null) {
                        try {
                            service.wm.addView(service.popupRoot, service.param);
                        } catch (Exception err) {
                            err.printStackTrace();
                        }
                        // An addView failure is only logged, and playback of path still starts.
                        PopupPlayerService.playPath(service, service.path, false, true);
                    }
                }
            } else if (action.equals("gpc.myweb.hinet.net.PopupPlayer.Show" + service.windowIndex)) {
                // Like MOVE_TOP, Show carries the window index, so only this window responds.
                service.showWindow();
            } else if (action.equals("gpc.myweb.hinet.net.PopupPlayer.BackKey")) {
                try {
                    // The check requires locked to be true already and then sets it to true
                    // again. The lock panel is shown, the controls are hidden, and message 11 is
                    // rescheduled for 1.5 s later, replacing any pending one.
                    if (service.mpc.isPlaying() && service.fullscreen && service.locked) {
                        service.lockIcon.setBackgroundResource(R.drawable.square2);
                        service.lockIcon.setImageResource(R.drawable.lock);
                        service.lockPanel.setVisibility(View.VISIBLE);
                        service.locked = true;
                        service.controlPanel.setVisibility(View.GONE);
                        service.titlePanel.setVisibility(View.GONE);
                        service.handler.removeMessages(11);
                        Message msg = service.handler.obtainMessage(11);
                        service.handler.sendMessageDelayed(msg, 1500);
                    } else if (service.fullscreen) {
                        // A back press in fullscreen while playing pauses and marks this window
                        // inactive in activeWindows. A later press, now paused, quits.
                        if (service.mpc.isPlaying()) {
                            PopupPlayerService.setPausedState(service, true);
                            PopupPlayerService.activeWindows[service.windowIndex] = false;
                        } else {
                            PopupPlayerService.quit(service);
                        }
                    }
                } catch (Exception err) {
                    err.printStackTrace();
                }
            } else if (action.equals("gpc.myweb.hinet.net.PopupPlayer.MenuKey")) {
                try {
                    // A missing keyCode defaults to 0, which matches no case, so nothing happens.
                    int code = intent.getIntExtra("keyCode", 0);
                    switch (code) {
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                        case KeyEvent.KEYCODE_MEDIA_REWIND:
                            service.scheduleToolbarHide();
                            service.refreshSubtitleSoon();
                            // Seeks 6000 ms back; for example from 10000 ms it goes to 4000. Near
                            // the start the target can fall below 0 and is passed as is.
                            service.mpc.seekTo(service.mpc.getCurrentPosition() - 6000);
                            PopupPlayerService.refreshProgress(service);
                            break;
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                        case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                            service.scheduleToolbarHide();
                            service.refreshSubtitleSoon();
                            service.mpc.seekTo(service.mpc.getCurrentPosition() + 6000);
                            PopupPlayerService.refreshProgress(service);
                            break;
                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                            // repeatMode 3 makes next pick a shuffled track rather than the
                            // following one.
                            if (service.repeatMode == 3) {
                                PopupPlayerService.shuffleTrack(service);
                            } else {
                                PopupPlayerService.nextTrack(service);
                            }
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                            PopupPlayerService.playPrevious(service);
                            break;
                        case KeyEvent.KEYCODE_SPACE:
                        case KeyEvent.KEYCODE_ENTER:
                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                        case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            // Every play or pause key toggles on isPlaying, so separate PLAY and
                            // PAUSE keys both act as toggles.
                            if (service.mpc.isPlaying()) {
                                PopupPlayerService.setPausedState(service, true);
                            } else {
                                PopupPlayerService.setPausedState(service, false);
                            }
                            break;
                        case KeyEvent.KEYCODE_MENU:
                            if (service.mpc.isPlaying() && service.fullscreen) {
                                // A MENU press while locked unlocks and shows the unlock icon. A
                                // press while unlocked locks and arms message 11 the same way the
                                // BackKey branch does.
                                if (service.locked) {
                                    PopupPlayerService.showUnlockIcon(service);
                                } else {
                                    service.lockIcon.setBackgroundResource(R.drawable.square2);
                                    service.lockIcon.setImageResource(R.drawable.lock);
                                    service.lockPanel.setVisibility(View.VISIBLE);
                                    service.locked = true;
                                    service.controlPanel.setVisibility(View.GONE);
                                    service.titlePanel.setVisibility(View.GONE);
                                    service.handler.removeMessages(11);
                                    Message msg2 = service.handler.obtainMessage(11);
                                    service.handler.sendMessageDelayed(msg2, 1500);
                                }
                            } else {
                                // Outside playing fullscreen, MENU always clears the lock and
                                // hides the lock panel.
                                service.locked = false;
                                service.lockPanel.setVisibility(View.GONE);
                            }
                            break;
                    }
                } catch (Exception err) {
                    // Any exception in key handling, for example from a null player, is logged and
                    // the key is dropped.
                    err.printStackTrace();
                }
            }
        }
    }
}
