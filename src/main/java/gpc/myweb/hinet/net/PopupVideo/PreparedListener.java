/*
 * When the platform player is prepared, records the video size if it is still unknown, builds the
 * resolution text and sets the scale mode. It then hands over to the service's prepare handling.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.media.MediaPlayer;

final class PreparedListener implements MediaPlayer.OnPreparedListener {
    final PopupPlayerService mPlayerService;
    PreparedListener(PopupPlayerService service){
        mPlayerService=service;
    }
    @Override
    public final void onPrepared(MediaPlayer mp) {
        // Zero in either dimension counts as unknown; for example 1280 by 720 gives resolution
        // "1280x720". A size that is already known is kept.
        if(mPlayerService.sourceWidth == 0 || mPlayerService.sourceHeight == 0){
            mPlayerService.sourceWidth = (float)mp.getVideoWidth();
            mPlayerService.sourceHeight = (float)mp.getVideoHeight();
            mPlayerService.resolution = mPlayerService.sourceWidth.intValue() +"x"+ mPlayerService.sourceHeight.intValue();
            mPlayerService.mpc.setScaleMode(mPlayerService.mVideoSize,mPlayerService.sourceWidth,mPlayerService.sourceHeight);
        }
        PopupPlayerService.onPlaybackPrepared(mPlayerService);
    }
}
