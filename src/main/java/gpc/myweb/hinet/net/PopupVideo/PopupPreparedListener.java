/*
 * Once the player is prepared, it reads the video size only while a stored dimension is still 0,
 * and builds the resolution text and scale mode from it. Every call then hands over to
 * onPlaybackPrepared.
 */
package gpc.myweb.hinet.net.PopupVideo;

import io.vov.vitamio.MediaPlayer;

// OnPreparedListener
final class PopupPreparedListener implements MediaPlayer.OnPreparedListener {
	PopupPreparedListener(PopupPlayerService popupPlayerService) {
		this.service = popupPlayerService;
	}

	@Override
	public final void onPrepared(MediaPlayer mp) {
		if (service.sourceWidth == 0 || service.sourceHeight == 0) {
			service.sourceWidth = (float) mp.getVideoWidth();
			service.sourceHeight = (float) mp.getVideoHeight();
			// Example: a 1280x720 video gives resolution "1280x720".
			service.resolution = "" + service.sourceWidth.intValue() + "x" + service.sourceHeight.intValue();
			service.mpc.setScaleMode(service.mVideoSize, service.sourceWidth, service.sourceHeight);
		}
		PopupPlayerService.onPlaybackPrepared(service);
	}

	final PopupPlayerService service;

}
