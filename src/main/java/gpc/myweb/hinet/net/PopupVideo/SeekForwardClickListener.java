/*
 * Jumps 6000 ms forward from the current position, restarts the toolbar hide delay and refreshes
 * the progress display; unlike the back button, it requests no subtitle refresh.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.view.View;

final class SeekForwardClickListener implements View.OnClickListener {
    final PopupPlayerService service;

    SeekForwardClickListener(PopupPlayerService playerservice) {
        service = playerservice;
    }

    @Override
    public final void onClick(View view) {

        service.scheduleToolbarHide();
        service.mpc.seekTo(service.mpc.getCurrentPosition() + 6000);
        PopupPlayerService.refreshProgress(service);
    }
}
