package gpc.myweb.hinet.net.PopupVideo;

import android.media.MediaPlayer;
import android.view.View;

/**
 * Registered through the player controller once a file is prepared: while a stream buffers
 * (info 701) the window shows the loading text, and hides it when playback goes on (702).
 */
final class PlayerInfoListener implements MediaPlayer.OnInfoListener {
    final PopupPlayerService service;
    PlayerInfoListener(PopupPlayerService playerService){
        service = playerService;
    }
    @Override
    public final boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            service.frameText.setText(R.string.loading);
            service.frameText.setVisibility(View.VISIBLE);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            // Only hidden, not cleared; the next buffering start sets the text again.
            service.frameText.setVisibility(View.GONE);
        }
        // false leaves the info to any other handling; this listener only shows or hides the
        // loading text.
        return false;
    }
}
