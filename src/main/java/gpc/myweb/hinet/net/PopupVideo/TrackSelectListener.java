package gpc.myweb.hinet.net.PopupVideo;

import android.content.DialogInterface;

/**
 * Loads the subtitle file at the clicked index for the current path.
 */
final class TrackSelectListener implements DialogInterface.OnClickListener {
    final PopupPlayerService service;
    TrackSelectListener(PopupPlayerService playerService){
        service = playerService;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        PopupPlayerService.loadSubtitleFor(service, service.path, which);
    }
}
