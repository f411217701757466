// Stand-in for Vitamio's io.vov.vitamio.MediaPlayer (a software decoder that the program installs
// at run time, not served by any registry). It only carries the listener types and the values the
// program reads; the platform's MediaPlayer does the playing (see widget/VideoView).
package io.vov.vitamio;

public class MediaPlayer {
	private final android.media.MediaPlayer player;

	public MediaPlayer(android.media.MediaPlayer player) {
		this.player = player;
	}

	public int getVideoWidth() {
		return player.getVideoWidth();
	}

	public int getVideoHeight() {
		return player.getVideoHeight();
	}

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}
}
