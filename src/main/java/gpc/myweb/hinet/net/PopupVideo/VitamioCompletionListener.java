/*
 * Forwards the Vitamio player's end-of-playback callback to the same service completion handling
 * the platform player's listener uses, so both players finish alike.
 */
package gpc.myweb.hinet.net.PopupVideo;

import io.vov.vitamio.MediaPlayer;

final class VitamioCompletionListener implements MediaPlayer.OnCompletionListener {
    final PopupPlayerService service;
    VitamioCompletionListener(PopupPlayerService playerService){
        service = playerService;
    }
    @Override
    public final void onCompletion(MediaPlayer mp) {
        PopupPlayerService.onPlaybackCompleted(service);
    }
}
