package android.widget;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.view.SurfaceHolder;

import gpc.myweb.hinet.net.discovery.SsdpManager;

/**
 * The player controller that PopupPlayerService holds as mpc: one facade over the window's video
 * view. MyVideoView is played by a platform MediaPlayer that draws on the view's surface, with the
 * view's own rules for a seek or start asked before the player is prepared; MyVideoView2, the
 * software decoder's view, is played through Vitamio. A window opened with a LAN
 * sharing tag (upnpID) sends its play, pause, seek, volume, backlight and quit commands to the peers
 * through SsdpManager, except a window that a peer controls ("upnp_be_control...").
 */
public class PlayerController implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener {
	private MyVideoView videoView;
	private MyVideoView2 videoView2;
	private String upnpID;
	private Context context;
	private MediaPlayer player;
	/**
	 * prepared is true only while player is set: release clears both together.
	 */
	private boolean prepared = false;
	private boolean startWhenPrepared = false;
	private int seekWhenPrepared = 0;
	private int bufferPercentage = 0;
	private int volumeBoost = 1;
	private int audioChannel = 0;
	private MediaPlayer.OnPreparedListener preparedListener;
	private MediaPlayer.OnErrorListener errorListener;
	private MediaPlayer.OnCompletionListener completionListener;
	private MediaPlayer.OnInfoListener infoListener;

	/** softwareAudio would have the codec library decode the sound; that library is not here, so the platform decodes. */
	public void bind(MyVideoView view, MyVideoView2 view2, String upnpID, Context context, boolean softwareAudio) {
		videoView = view;
		videoView2 = view2;
		this.upnpID = upnpID;
		this.context = context;
		if (view != null)
			view.getHolder().addCallback(this);
	}

	/**
	 * MyVideoView is used when both views are bound.
	 */
	private VideoView view() {
		return videoView != null ? videoView : videoView2;
	}

	public void setVideoURI(Uri uri) {
		// The software decoder's view plays the file itself, and the platform player is not
		// created.
		if (videoView2 != null) {
			videoView2.setVideoURI(uri);
			return;
		}
		// Any earlier player is released first, so only one is held at a time and prepared starts
		// out false.
		release();
		try {
			player = new MediaPlayer();
			player.setOnPreparedListener(this);
			player.setOnBufferingUpdateListener(this);
			// Listeners set before this call are kept in fields and handed to each new player.
			player.setOnCompletionListener(completionListener);
			player.setOnErrorListener(errorListener);
			player.setOnInfoListener(infoListener);
			player.setDataSource(context, uri);
			try {
				player.setDisplay(videoView.getHolder());
			} catch (Exception e) {
				// the surface comes later: surfaceCreated
			}
			// Preparation is asynchronous; a start or seek asked before onPrepared waits in
			// startWhenPrepared and seekWhenPrepared.
			player.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			// The listener gets the player as it stands, which is still null if the constructor
			// threw.
			if (errorListener != null)
				errorListener.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// This must be set before applyVolume, which reaches the platform player only once it is
		// prepared.
		prepared = true;
		videoView.setBackgroundColor(Color.TRANSPARENT);
		applyVolume();
		if (preparedListener != null)
			preparedListener.onPrepared(mp);
		// A pending seek of 0 is not replayed, since a prepared player begins at 0.
		if (seekWhenPrepared != 0)
			mp.seekTo(seekWhenPrepared);
		seekWhenPrepared = 0;
		// Only the current player starts; a late callback from a player that setVideoURI has
		// replaced does not.
		if (startWhenPrepared && player == mp)
			mp.start();
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		bufferPercentage = percent;
	}

	public boolean isPlaying() {
		if (videoView2 != null)
			return videoView2.isPlaying();
		return prepared && player.isPlaying();
	}

	public int getCurrentPosition() {
		if (videoView2 != null)
			return videoView2.getCurrentPosition();
		return prepared ? player.getCurrentPosition() : 0;
	}

	public int getDuration() {
		if (videoView2 != null)
			return videoView2.getDuration();
		// -1 stands for an unknown duration before preparation.
		return prepared ? player.getDuration() : -1;
	}

	public int getBufferPercentage() {
		if (videoView2 != null)
			return videoView2.getBufferPercentage();
		// release also zeroes bufferPercentage, so this gives 0 until the next player reports.
		return player != null ? bufferPercentage : 0;
	}

	public void start() {
		if (videoView2 != null)
			videoView2.start();
		else if (prepared)
			player.start();
		// This is set even when playback starts at once, so a file set later with setVideoURI
		// starts when prepared; reset clears it.
		startWhenPrepared = true;
		// Peers get the position so they start at the same point, e.g. "play,0" before
		// preparation.
		sendMediaControl("play," + getCurrentPosition());
	}

	public void pause() {
		if (videoView2 != null)
			videoView2.pause();
		else if (prepared && player.isPlaying())
			player.pause();
		// Cleared so that a file still being prepared does not start on its own.
		startWhenPrepared = false;
		sendMediaControl("pause");
	}

	/** A seek the user asks for: the peers follow it. */
	public void seekTo(int position) {
		seekLocally(position);
		sendMediaControl("seek," + position);
	}

	/** A seek that carries out a peer's command: the peers are not told. */
	public void seekLocally(int position) {
		// Before preparation the seek waits, and a later seek replaces an earlier one.
		if (videoView2 != null)
			videoView2.seekTo(position);
		else if (prepared)
			player.seekTo(position);
		else
			seekWhenPrepared = position;
	}

	public void stopPlayback() {
		if (videoView2 != null)
			videoView2.stopPlayback();
		// Only a prepared player is stopped; release runs either way.
		if (player != null && prepared)
			player.stop();
		release();
	}

	/** Forgets the stopped file: its player, and the seek and start asked before it was prepared. */
	public void reset() {
		// release keeps startWhenPrepared, so reset also clears the start and the seek.
		release();
		seekWhenPrepared = 0;
		startWhenPrepared = false;
	}

	private void release() {
		if (player != null)
			player.release();
		player = null;
		prepared = false;
		bufferPercentage = 0;
	}

	public void requestFocus() {
		view().requestFocus();
	}

	/** After the window moved or changed size. */
	public void refreshLayout() {
		view().requestLayout();
		view().invalidate();
	}

	public void setVisibility(int visibility) {
		view().setVisibility(visibility);
	}

	public void setBackgroundColor(int color) {
		view().setBackgroundColor(color);
	}

	public void setLayoutParams(RelativeLayout.LayoutParams params) {
		view().setLayoutParams(params);
	}

	public void setLayoutSize(int width, int height) {
		// One of the two views must be bound; without MyVideoView the software decoder's view
		// takes the size.
		if (videoView != null)
			videoView.setVideoSize(width, height);
		else
			videoView2.setVideoSize(width, height);
	}

	/** mode 0 keeps the aspect, 1 fills the frame, 2 shows the native size (MyVideoView.setAspectMode). */
	public void setScaleMode(int mode, Float width, Float height) {
		if (videoView != null) {
			videoView.setAspectMode(mode, width, height);
			videoView.requestLayout();
		} else {
			// Without MyVideoView the mode goes to the software decoder's layout, and width and
			// height are not used.
			setVideoLayout(mode);
		}
	}

	/** The software decoder's picture layout. */
	public void setVideoLayout(int mode) {
		if (videoView2 != null)
			videoView2.setVideoLayout(mode, 0);
	}

	/**
	 * boost 0 is silent and 1 the normal volume; the platform plays no louder than that, so 2 and 3
	 * (offered with the software decoder only) sound as 1. channel 0 is stereo, 1 the left and 2 the
	 * right channel only.
	 */
	public void setVolumeBoost(int boost, int channel) {
		volumeBoost = boost;
		audioChannel = channel;
		applyVolume();
	}

	public void setAudioChannel(int channel) {
		audioChannel = channel;
		applyVolume();
	}

	private void applyVolume() {
		// Any boost but 0 plays at full volume; e.g. boost 3 with channel 1 gives left 1.0 and
		// right 0.0.
		float volume = volumeBoost == 0 ? 0.0F : 1.0F;
		float left = audioChannel == 2 ? 0.0F : volume;
		float right = audioChannel == 1 ? 0.0F : volume;
		// Before preparation the platform player gets nothing here; onPrepared applies the volume.
		if (videoView2 != null)
			videoView2.setVolume(left, right);
		else if (prepared)
			player.setVolume(left, right);
	}

	public void setPlaybackSpeed(float speed) {
		if (videoView2 != null)
			videoView2.setPlaybackSpeed(speed);
		else if (prepared)
			player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
	}

	/** The tag that LAN peers name this window's media by. */
	public String getMediaId() {
		return upnpID;
	}

	/**
	 * "upnp_control" tags carry the media name, the peer's address, its name (its key) and its
	 * password, one a line (UpnpDeviceListener): the command goes to that peer, and to the group that plays
	 * the same media.
	 */
	public void sendMediaControl(String command) {
		// With no tag, an empty one, or a window that a peer controls, nothing is sent, so a
		// window driven by a peer sends no commands back.
		if (upnpID == null || upnpID.length() == 0 || upnpID.startsWith("upnp_be_control"))
			return;
		if (upnpID.startsWith("upnp_control")) {
			// split with -1 keeps trailing empty fields; e.g. "upnp_controlA\r\nB\r\nC\r\n" gives
			// A, B, C and "", which is four parts.
			String[] parts = upnpID.substring("upnp_control".length()).split("\r\n", -1);
			// A tag with fewer than four lines gets no direct TCP command, only the group send.
			if (parts.length >= 4)
				SsdpManager.sendTcpMediaControl(parts[1], parts[2], parts[3], command, parts[0]);
		}
		// The group send follows for every tag that gets this far, "upnp_control" ones included.
		SsdpManager.sendMediaControl(upnpID, command);
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		preparedListener = listener;
	}

	public void setOnPreparedListener(io.vov.vitamio.MediaPlayer.OnPreparedListener listener) {
		if (videoView2 != null)
			videoView2.setOnPreparedListener(listener);
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		errorListener = listener;
		// A player that already exists gets the listener at once; later players get it in
		// setVideoURI.
		if (player != null)
			player.setOnErrorListener(listener);
	}

	public void setOnErrorListener(io.vov.vitamio.MediaPlayer.OnErrorListener listener) {
		if (videoView2 != null)
			videoView2.setOnErrorListener(listener);
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		completionListener = listener;
		if (player != null)
			player.setOnCompletionListener(listener);
	}

	public void setOnCompletionListener(io.vov.vitamio.MediaPlayer.OnCompletionListener listener) {
		if (videoView2 != null)
			videoView2.setOnCompletionListener(listener);
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
		infoListener = listener;
		if (player != null)
			player.setOnInfoListener(listener);
		if (videoView2 != null)
			videoView2.setOnInfoListener(listener);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (player != null)
			player.setDisplay(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	/** The view is hidden while the window changes; playback goes on and finds the new surface. */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The player stops drawing on the surface that is going away; surfaceCreated attaches the
		// next one.
		if (player != null)
			player.setDisplay(null);
	}
}
