package gpc.myweb.hinet.net.PopupVideo;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public final class CallStateListener extends PhoneStateListener {
    final PopupPlayerService service;
    public CallStateListener(PopupPlayerService outer){
        service = outer;
    }
    @Override
    public final void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        if(state==TelephonyManager.CALL_STATE_IDLE){
            if(service.webPageLoaded)
                service.pauseAndQuit(false);
            service.webPageLoaded = false;
        }else{
            // During a call, fullscreen either stops the service when floating is off or shrinks
            // to the popup. Otherwise playback pauses.
            if(service.fullscreenMode){
                if(service.noFloating){
                    service.stopPlaybackAndService();
                }else{
                    service.changeLayoutForPopup();
                }
            }else{
                if(service.playerCore!=null && service.playerCore.isPlaying()){
                    service.webPageLoaded = true;
                }
                service.pauseAndQuit(true);
            }
        }
    }
}
