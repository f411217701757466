package gpc.myweb.hinet.net.PopupVideo;

import android.view.View;

final class LockClickListener implements View.OnClickListener {
    final PopupPlayerService service;

    LockClickListener(PopupPlayerService playerservice) {
        service = playerservice;
    }

    @Override
    public final void onClick(View view) {
        // Locking is done by the service; UnlockClickListener clears stopRequested again.
        PopupPlayerService.lockControls(service);
    }
}
