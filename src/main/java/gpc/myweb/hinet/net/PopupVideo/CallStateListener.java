/*
 * Reacts to phone call state. Any non-idle state leaves fullscreen (or quits when noFloating is
 * set) or pauses the popup. Idle resumes playback only when pausedForCall shows the pause came
 * from a call.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public final class CallStateListener extends PhoneStateListener {
    final PopupPlayerService service;
    public CallStateListener(PopupPlayerService playerService){
        service = playerService;
    }
    @Override
    public final void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        if(state==TelephonyManager.CALL_STATE_IDLE){
            if(service.pausedForCall)
                PopupPlayerService.setPausedState(service, false);
            // pausedForCall is cleared on idle whether or not playback was resumed.
            service.pausedForCall = false;
        }else{
            if(service.fullscreen){
                if(service.noFloating){
                    PopupPlayerService.quit(service);
                }else{
                    PopupPlayerService.toggleFullscreen(service);
                }
            }else{
                if(service.mpc!=null && service.mpc.isPlaying()){
                    // This is set only while playing, so a call during a user pause does not start
                    // playback when the call ends.
                    service.pausedForCall = true;
                }
                PopupPlayerService.setPausedState(service, true);
            }
        }
    }
}
