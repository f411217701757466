package gpc.myweb.hinet.net.PopupVideo;

import android.view.View;

final class NextClickListener implements View.OnClickListener {
    final PopupPlayerService service;

    NextClickListener(PopupPlayerService playerservice) {
        service = playerservice;
    }

    @Override
    public final void onClick(View view) {
        // The toolbar's hide is scheduled again on each tap, before the track changes.
        service.scheduleToolbarHide();
        // repeatMode 3 selects shuffleTrack; every other value of the 0 to 3 cycle selects
        // nextTrack.
        if (service.repeatMode == 3)
            PopupPlayerService.shuffleTrack(service);
        else
            PopupPlayerService.nextTrack(service);
    }
}
