// Stand-in for Vitamio's io.vov.vitamio.widget.VideoView, the software decoder's video surface.
// Vitamio is not served by any registry; this view plays through the platform's VideoView, and its
// Vitamio listeners, volume and speed reach the platform's MediaPlayer.
package io.vov.vitamio.widget;

import android.content.Context;
import android.media.PlaybackParams;
import android.util.AttributeSet;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends android.widget.VideoView {
	private android.media.MediaPlayer player;

	public VideoView(Context context) {
		super(context);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnPreparedListener(final MediaPlayer.OnPreparedListener listener) {
		super.setOnPreparedListener(mp -> {
			player = mp;
			listener.onPrepared(new MediaPlayer(mp));
		});
	}

	public void setOnCompletionListener(final MediaPlayer.OnCompletionListener listener) {
		super.setOnCompletionListener(mp -> listener.onCompletion(new MediaPlayer(mp)));
	}

	public void setOnErrorListener(final MediaPlayer.OnErrorListener listener) {
		super.setOnErrorListener((mp, what, extra) -> listener.onError(new MediaPlayer(mp), what, extra));
	}

	/** The platform's view lays the picture out itself. */
	public void setVideoLayout(int layout, float aspectRatio) {
		// The layout mode and aspect ratio are ignored here, whereas Vitamio resizes its surface
		// by them.
		requestLayout();
	}

	public void setVolume(float left, float right) {
		if (player != null)
			player.setVolume(left, right);
	}

	public void setPlaybackSpeed(float speed) {
		if (player != null)
			player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
	}
}
