package gpc.myweb.hinet.net.PopupVideo;

import android.content.DialogInterface;

/**
 * Cancelling the dialog only restarts the auto-hide timer.
 */
final class StopOnCancelListener2 implements DialogInterface.OnCancelListener {
    final PopupPlayerService service;
    StopOnCancelListener2(PopupPlayerService outer){
        service = outer;
    }
    @Override
    public final void onCancel(DialogInterface dialog) {
        service.scheduleToolbarHide();
    }
}
