package gpc.myweb.hinet.net.PopupVideo;

import android.view.View;

final class SeekForwardLongClickListener implements View.OnLongClickListener {
    final PopupPlayerService service;

    SeekForwardLongClickListener(PopupPlayerService playerservice) {
        service = playerservice;
    }

    @Override
    public final boolean onLongClick(View view) {
        service.resetAutoHide();
        // Long press jumps by the configurable skipInterval instead of the fixed 6 s.
        service.playerCore.seekTo(service.playerCore.getCurrentPosition() + service.skipInterval);
        PopupPlayerService.refreshSeekProgress(service);
        return true;
    }
}
