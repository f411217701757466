/*
 * Forwards the platform MediaPlayer's end-of-playback callback to the service's shared completion
 * handling, the same path the Vitamio listener uses.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.media.MediaPlayer;

final class CompletionHandler implements MediaPlayer.OnCompletionListener {
    final PopupPlayerService service;
    CompletionHandler(PopupPlayerService playerService){
        service = playerService;
    }
    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        PopupPlayerService.onPlaybackCompleted(service);
    }
}
