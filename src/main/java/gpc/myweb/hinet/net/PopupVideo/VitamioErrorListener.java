/*
 * Passes Vitamio player errors, with their what and extra codes, to the service's shared error
 * handling and returns true to report the error as handled.
 */
package gpc.myweb.hinet.net.PopupVideo;

import io.vov.vitamio.MediaPlayer;

final class VitamioErrorListener implements MediaPlayer.OnErrorListener {
    final PopupPlayerService service;
    VitamioErrorListener(PopupPlayerService playerService){
        service = playerService;
    }
    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        PopupPlayerService.onPlaybackError(service, what,extra);
        return true;
    }
}
