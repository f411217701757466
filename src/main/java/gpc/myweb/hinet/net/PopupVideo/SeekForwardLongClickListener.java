package gpc.myweb.hinet.net.PopupVideo;

import android.view.View;

final class SeekForwardLongClickListener implements View.OnLongClickListener {
    final PopupPlayerService service;

    SeekForwardLongClickListener(PopupPlayerService playerservice) {
        service = playerservice;
    }

    @Override
    public final boolean onLongClick(View view) {
        service.scheduleToolbarHide();
        // Long press jumps by the configurable skip instead of the fixed 6 s.
        service.mpc.seekTo(service.mpc.getCurrentPosition() + service.skip);
        PopupPlayerService.refreshProgress(service);
        return true;
    }
}
