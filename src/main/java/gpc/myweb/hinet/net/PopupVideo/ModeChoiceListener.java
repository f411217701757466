package gpc.myweb.hinet.net.PopupVideo;

import android.content.DialogInterface;

/**
 * Maps choice 0, 1 and 2 to decoders 2, 9 and 3 for the restart. Any other index keeps the old one. The
 * restart is asked for and the service stops; onDestroy starts it again with that decoder.
 */
final class ModeChoiceListener implements DialogInterface.OnClickListener {
    final PopupPlayerService service;
    ModeChoiceListener(PopupPlayerService playerService){
        service = playerService;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if(which==0)       service.restartDecoder = 2;
        else if(which==1)  service.restartDecoder = 9;
        else if(which==2)  service.restartDecoder = 3;

        PopupPlayerService.requestRestart(service);
        PopupPlayerService.quit(service);
    }
}
