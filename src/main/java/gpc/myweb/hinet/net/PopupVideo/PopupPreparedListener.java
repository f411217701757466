package gpc.myweb.hinet.net.PopupVideo;

import io.vov.vitamio.MediaPlayer;

// OnPreparedListener
final class PopupPreparedListener implements MediaPlayer.OnPreparedListener {
	PopupPreparedListener(PopupPlayerService popupPlayerService) {
		this.service = popupPlayerService;
	}

	@Override
	public final void onPrepared(MediaPlayer mp) {
		// Only the first prepare records the size and applies scaling; later prepares keep the
		// first resolution.
		if (service.videoSizeX == 0 || service.videoSizeY == 0) {
			service.videoSizeX = (float) mp.getVideoWidth();
			service.videoSizeY = (float) mp.getVideoHeight();
			// Example: a 1280x720 video gives resolutionText "1280x720".
			service.resolutionText = "" + service.videoSizeX.intValue() + "x" + service.videoSizeY.intValue();
			service.playerCore.setVideoScale(service.scaleMode, service.videoSizeX, service.videoSizeY);
		}
		service.showControllerInEvent();
	}

	final PopupPlayerService service;

}
