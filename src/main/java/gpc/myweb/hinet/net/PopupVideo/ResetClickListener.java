package gpc.myweb.hinet.net.PopupVideo;

import android.view.View;

final class ResetClickListener implements View.OnClickListener {
    final PopupPlayerService service;

    ResetClickListener(PopupPlayerService playerservice) {
        service = playerservice;
    }

    @Override
    public final void onClick(View view) {
        // Delegates entirely to the service; this listener keeps no state of its own.
        PopupPlayerService.resetView(service);
    }
}
