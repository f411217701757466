package gpc.myweb.hinet.net.PopupVideo;

import android.media.MediaPlayer;

/**
 * Releases the shutter-sound player once its click has played.
 */
final class ClickSoundCompleteListener implements MediaPlayer.OnCompletionListener {
    final PopupPlayerService service;
    ClickSoundCompleteListener(PopupPlayerService playerService){
        service = playerService;
    }
    @Override
    public final void onCompletion(MediaPlayer mp) {
        // Runs once for each click that has played, so each shutter sound's player is freed when
        // it ends.
        service.releaseClickSound();
    }
}
