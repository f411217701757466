package gpc.myweb.hinet.net.PopupVideo;

import android.content.DialogInterface;

/**
 * Maps choice 0, 1 and 2 to retry limits 2, 9 and 3. Any other index keeps the old limit. The
 * settings are then saved and the service is stopped.
 */
final class ModeChoiceListener implements DialogInterface.OnClickListener {
    final PopupPlayerService service;
    ModeChoiceListener(PopupPlayerService outer){
        service = outer;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if(which==0)       service.maxRetries = 2;
        else if(which==1)  service.maxRetries = 9;
        else if(which==2)  service.maxRetries = 3;

        service.saveMediaSettings();
        service.stopPlaybackAndService();
    }
}
