/*
 * Long-press counterpart of the back button: it steps back by the configurable skip and refreshes
 * subtitles and progress. Returning true consumes the long press, so no click follows it.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.view.View;

final class SeekBackLongClickListener implements View.OnLongClickListener {
    final PopupPlayerService service;

    SeekBackLongClickListener(PopupPlayerService playerservice) {
        service = playerservice;
    }

    @Override
    public final boolean onLongClick(View view) {

        service.scheduleToolbarHide();
        service.refreshSubtitleSoon();
        // Can pass a negative target when the current position is below skip.
        service.mpc.seekTo(service.mpc.getCurrentPosition() - service.skip);

        PopupPlayerService.refreshProgress(service);

        return true;
    }
}
