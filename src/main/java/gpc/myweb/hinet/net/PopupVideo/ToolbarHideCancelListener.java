/*
 * When a dialog is cancelled, for example by the back key, calls scheduleToolbarHide so the
 * toolbar hide is set up again.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.content.DialogInterface;

final class ToolbarHideCancelListener implements DialogInterface.OnCancelListener {
    final PopupPlayerService service;
    ToolbarHideCancelListener(PopupPlayerService playerService){
        service = playerService;
    }
    @Override
    public final void onCancel(DialogInterface dialog) {
        service.scheduleToolbarHide();
    }
}
