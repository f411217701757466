/*
 * Cancels the pending handler message 2, which PopupTouchListener posts after mLayoutTimer ms on
 * each release, then hands over to minimize.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.view.View;

final class MinimizeClickListener implements View.OnClickListener {
    final PopupPlayerService service;

    MinimizeClickListener(PopupPlayerService playerservice) {
        service = playerservice;
    }

    @Override
    public final void onClick(View view) {
        service.handler.removeMessages(2);
        PopupPlayerService.minimize(service);
    }
}
