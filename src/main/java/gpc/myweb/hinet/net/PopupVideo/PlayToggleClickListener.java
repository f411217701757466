/*
 * Drives the play button from the player's state. Each tap restarts the toolbar hide delay, then
 * one of three things happens: a playing player pauses, a finished one replays service.path
 * through playPath, and any other player resumes.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.view.View;

final class PlayToggleClickListener implements View.OnClickListener {
    final PopupPlayerService service;

    PlayToggleClickListener(PopupPlayerService playerservice)
    {
        service = playerservice;
    }

    @Override
    public final void onClick(View view)
    {
        service.scheduleToolbarHide();
        // Playing pauses and paused plays again.
        if (service.mpc.isPlaying())
            PopupPlayerService.setPausedState(service, true);
        else if (service.playbackEnded)
        {
            // playbackEnded is cleared before replaying so that the next tap on a paused player
            // resumes it instead of starting the path again.
            service.playbackEnded = false;
            PopupPlayerService.playPath(service, service.path, true, false);
        } else
        {
            PopupPlayerService.setPausedState(service, false);
        }
    }
}
