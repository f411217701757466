/*
 * Jumps 6000 ms back from the current position and refreshes subtitles and progress. Near the
 * start, e.g. at 4000 ms, the requested target is -2000.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.view.View;

final class SeekBackClickListener implements View.OnClickListener {
    final PopupPlayerService service;

    SeekBackClickListener(PopupPlayerService playerservice) {
        service = playerservice;
    }

    @Override
    public final void onClick(View view) {
        service.scheduleToolbarHide();
        service.refreshSubtitleSoon();

        service.mpc.seekTo(service.mpc.getCurrentPosition() - 6000);
        PopupPlayerService.refreshProgress(service);
    }
}
