package gpc.myweb.hinet.net.PopupVideo;

import android.view.View;

final class SeekForwardClickListener implements View.OnClickListener {
    final PopupPlayerService service;

    SeekForwardClickListener(PopupPlayerService playerservice) {
        service = playerservice;
    }

    @Override
    public final void onClick(View view) {

        service.resetAutoHide();
        // A short press jumps 6 s; no clamp to duration is applied here.
        service.playerCore.seekTo(service.playerCore.getCurrentPosition() + 6000);
        PopupPlayerService.refreshSeekProgress(service);
    }
}
