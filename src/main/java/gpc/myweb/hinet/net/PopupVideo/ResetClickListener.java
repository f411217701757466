package gpc.myweb.hinet.net.PopupVideo;

import android.view.View;

final class ResetClickListener implements View.OnClickListener {
    final PopupPlayerService service;

    ResetClickListener(PopupPlayerService playerservice) {
        service = playerservice;
    }

    @Override
    public final void onClick(View view) {
        // The subtitle button; the service turns subtitles on or off.
        PopupPlayerService.toggleSubtitle(service);
    }
}
