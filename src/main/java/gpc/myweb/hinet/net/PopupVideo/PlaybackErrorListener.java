/*
 * Hands platform MediaPlayer errors, with their what and extra codes, to the service's error
 * handling. It returns true, which marks the error as handled so no completion callback follows.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.media.MediaPlayer;

final class PlaybackErrorListener implements MediaPlayer.OnErrorListener {
    final PopupPlayerService service;
    PlaybackErrorListener(PopupPlayerService playerService){
        service =playerService;
    }
    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        PopupPlayerService.onPlaybackError(service, what,extra);
        return true;
    }
}
