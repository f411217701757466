package gpc.myweb.hinet.net.PopupVideo;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
    final PopupPlayerService service;

    CloseClickListener(PopupPlayerService playerservice) {
        service = playerservice;
    }

    @Override
    public final void onClick(View view) {
        // The close button: the lock is cleared before the window quits.
        service.locked = false;
        // quit is static and acts on the service passed in; this listener keeps no state of its
        // own.
        PopupPlayerService.quit(service);
    }
}
