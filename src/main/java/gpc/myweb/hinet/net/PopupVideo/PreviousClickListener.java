/*
 * Handles the previous button. When mpc is playing past 5000 ms it restarts the current track at 0
 * and clears subtitleIndex; otherwise, including when mpc is null, playPrevious is called.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.view.View;

final class PreviousClickListener implements View.OnClickListener {
    final PopupPlayerService service;

    PreviousClickListener(PopupPlayerService playerservice) {
        service = playerservice;
    }

    @Override
    public final void onClick(View view) {
        service.scheduleToolbarHide();
        if (service.mpc != null && service.mpc.isPlaying() && service.mpc.getCurrentPosition() > 5000) {
            service.subtitleIndex = -1;
            service.mpc.seekTo(0);
        } else {
            PopupPlayerService.playPrevious(service);
        }
    }
}
