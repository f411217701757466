package gpc.myweb.hinet.net.PopupVideo;

import android.content.DialogInterface;

/**
 * Cancelling the dialog only restarts the auto-hide timer.
 */
final class StopOnCancelListener4 implements DialogInterface.OnCancelListener {
    final PopupPlayerService service;
    StopOnCancelListener4(PopupPlayerService outer){
        service = outer;
    }
    @Override
    public final void onCancel(DialogInterface dialog) {
        service.scheduleToolbarHide();
    }
}
