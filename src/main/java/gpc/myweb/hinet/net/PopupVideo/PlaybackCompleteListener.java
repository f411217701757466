package gpc.myweb.hinet.net.PopupVideo;

import android.media.MediaPlayer;

/**
 * Releases the media player when playback completes instead of moving to the next video.
 */
final class PlaybackCompleteListener implements MediaPlayer.OnCompletionListener {
    final PopupPlayerService service;
    PlaybackCompleteListener(PopupPlayerService outer){
        service = outer;
    }
    @Override
    public final void onCompletion(MediaPlayer mp) {
        service.releaseMediaPlayer();
    }
}
