package gpc.myweb.hinet.net.PopupVideo;

import android.media.MediaPlayer;

final class PreparedListener implements MediaPlayer.OnPreparedListener {
    final PopupPlayerService mPlayerService;
    PreparedListener(PopupPlayerService service){
        mPlayerService=service;
    }
    @Override
    public final void onPrepared(MediaPlayer mp) {
        // The size is read from the player only when a stored dimension is 0. For example, a
        // 1280x720 video gets the resolution text "1280x720".
        if(mPlayerService.videoSizeX == 0 || mPlayerService.videoSizeY == 0){
            mPlayerService.videoSizeX = (float)mp.getVideoWidth();
            mPlayerService.videoSizeY = (float)mp.getVideoHeight();
            mPlayerService.resolutionText = mPlayerService.videoSizeX.intValue() +"x"+ mPlayerService.videoSizeY.intValue();
            mPlayerService.playerCore.applyVideoSize(mPlayerService.scaleMode,mPlayerService.videoSizeX,mPlayerService.videoSizeY);
        }
        mPlayerService.prepareViewsForPlayback();
    }
}
