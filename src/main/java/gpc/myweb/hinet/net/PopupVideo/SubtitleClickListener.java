package gpc.myweb.hinet.net.PopupVideo;

import android.view.View;

/**
 * Unlike the other toolbar buttons, this tap does not restart the auto-hide timer itself.
 */
final class SubtitleClickListener implements View.OnClickListener {
    final PopupPlayerService service;

    SubtitleClickListener(PopupPlayerService playerservice) {
        service = playerservice;
    }

    @Override
    public final void onClick(View view) {
        // The subtitle button; the service turns subtitles on or off.
        PopupPlayerService.toggleSubtitle(service);
    }
}
