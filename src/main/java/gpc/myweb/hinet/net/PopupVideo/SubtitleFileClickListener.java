package gpc.myweb.hinet.net.PopupVideo;

import android.view.View;

/**
 * Opens the chooser without touching the auto-hide timer or the current delay.
 */
final class SubtitleFileClickListener implements View.OnClickListener {
    final PopupPlayerService service;

    SubtitleFileClickListener(PopupPlayerService playerservice) {
        service = playerservice;
    }

    @Override
    public final void onClick(View view) {
        // The subtitle file name in the delay panel: a tap chooses another subtitle file.
        PopupPlayerService.showSubtitleChooser(service);
    }
}
