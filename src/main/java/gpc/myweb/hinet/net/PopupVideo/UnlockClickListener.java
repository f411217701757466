package gpc.myweb.hinet.net.PopupVideo;

import android.view.View;

final class UnlockClickListener implements View.OnClickListener {
    final PopupPlayerService service;

    UnlockClickListener(PopupPlayerService playerservice) {
        service = playerservice;
    }

    @Override
    public final void onClick(View view) {
        // Cleared before unlocking, so touches are no longer routed to the lock panel.
        service.stopRequested = false;
        PopupPlayerService.unlockControls(service);
    }
}
