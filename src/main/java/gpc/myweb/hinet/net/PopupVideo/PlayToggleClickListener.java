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
        service.resetAutoHide();
        // The wake lock flag follows the state before the toggle; setWakeLock is assumed to flip
        // playback as well.
        if (service.playerCore.isPlaying())
            PopupPlayerService.setWakeLock(service, true);
        else if (service.finishedFlag)
        {
            // A finished track is reopened from its path instead of resumed, and the flag is
            // cleared first so this runs once.
            service.finishedFlag = false;
            PopupPlayerService.openPath(service, service.currentPath, true, false);
        } else
        {
            PopupPlayerService.setWakeLock(service, false);
        }
    }
}
