/*
 * Starts the popup player service under Robolectric and works its extra controls the way a user or
 * another app reaches them: button clicks, dialog items, touch drags on its views and broadcasts.
 * It then checks player state, window parameters and subtitle text. setUp writes an empty
 * movie.mp4 and makes every shadow player report a 60 s length; each MediaPlayer built is kept in
 * created and each service controller in services, for tearDown to destroy. Time moves only
 * through play(), which advances the main looper, so timers and posted work run only when a test
 * asks. The later tests check subtitle parsing, encodings, gesture thresholds and remote-command
 * filtering.
 */
package gpc.myweb.hinet.net.PopupVideo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import gpc.myweb.hinet.net.TaskManager.MediaFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The popup player's extras (issue 6 a-g) through the player's own joins, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class PlayerExtrasTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Controllers keyed by the service's class name; the decoder test removes one itself before
	 * starting its replacement, and tearDown destroys the rest.
	 */
	private final Map<String, ServiceController<? extends PopupPlayerService>> services = new HashMap<>();
	/**
	 * Filled by the create listener, so the last entry is the player of the service started most
	 * recently.
	 */
	private final List<MediaPlayer> created = new ArrayList<>();
	private String dir, movie;

	@Before
	public void setUp() throws Exception {
		// Preferences read at service start; commit() is synchronous, so they are in place before
		// any service is built.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("eula_value", 13).putBoolean("drag_help6", true)
				.putBoolean("fullscreen_mode21", false).commit();
		// MediaInfo(60000, 0): every source lasts 60 s and prepares with no delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> created.add(player));
		// windowStack is static, so windows counted by earlier tests are dropped.
		PopupPlayerService.windowStack.clear();
		dir = new File(app.getCacheDir(), "x").getPath();
		new File(dir).mkdirs();
		// 64 zero bytes: the content is never decoded, since the shadow player supplies the
		// length.
		movie = write("movie.mp4", new byte[64]);
	}

	@After
	public void tearDown() {
		services.values().forEach(ServiceController::destroy);
	}

	private String write(String name, byte[] data) throws Exception {
		File f = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(data);
		}
		return f.getPath();
	}

	private String write(String name, String text, String charset) throws Exception {
		return write(name, text.getBytes(charset));
	}

	private PopupPlayerService start(String path, String tag) throws Exception {
		// Starts through MediaFileUtils, then builds the service from the intent that call sent.
		MediaFileUtils.startPopupPlayerWithTag(app, path, tag);
		return startService(shadowOf(app).getNextStartedService());
	}

	private PopupPlayerService startService(Intent intent) throws Exception {
		return PlayerTest.startService(services, intent);
	}

	private static void play(long ms) {
		// Advances the main looper's clock by ms, running every message due in that span; play(0)
		// runs only what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** A tick of the progress timer (message 100), then the subtitle line on screen. */
	private static String shown(PopupPlayerService s) {
		PopupPlayerService.refreshProgress(s);
		return s.subtitleText.getText().toString();
	}

	private static AlertDialog dialog() {
		// Each call returns the newest dialog, so after an item click opens a second dialog the
		// next call reaches that one.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void broadcast(Intent intent) {
		// Receivers run on the main looper, so play(0) delivers the broadcast before the caller
		// checks its effect.
		app.sendBroadcast(intent);
		play(0);
	}

	/** A finger down at x,y, moved by dx,dy and lifted; the window is laid out between moves, as on a device. */
	private static void swipe(View v, float x, float y, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Four moves of a quarter each: with dx 60 the finger is at x+15, +30, +45 and +60.
		for (int i = 1; i <= 4; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4, 0));
			View root = v.getRootView();
			// The root is re-measured within 320 by 470 and laid out after each move, so a moved
			// or resized window has current bounds for the next event.
			root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.AT_MOST),
					View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.AT_MOST));
			root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		play(0);
	}

	@Test
	public void subtitlesFollowPlaybackAndTheButtonsTurnChooseAndShiftThem() throws Exception {
		// Cues: Hello from 1 to 3 s, World from 5 to 7 s.
		write("movie.srt", "1\n00:00:01,000 --> 00:00:03,000\nHello\n\n2\n00:00:05,000 --> 00:00:07,000\nWorld\n", "UTF-8");
		// A second subtitle file for the same movie, chosen later by its place in the file dialog.
		write("movie.x.ass", "Dialogue: 0,0:00:01.00,0:00:04.00,Default,,0,0,0,,Dialogue line\n", "UTF-8");
		PopupPlayerService s = start(movie, "");
		// At 1.5 s only Hello is active.
		play(1500);
		assertEquals("Hello", shown(s));
		s.srtButton.performLongClick();
		assertEquals(View.VISIBLE, s.seekPanel2.getVisibility());
		// Moving the delay bar to 368 shifts the timing so that, about 1.8 s into playback, the
		// 5-7 s World cue shows.
		shadowOf(s.subtitleSeekBar).getOnSeekBarChangeListener().onProgressChanged(s.subtitleSeekBar, 368, true);
		play(300);
		assertEquals("World", shown(s));
		// Tapping the delay text is expected to restore unshifted timing, so Hello shows again.
		s.subtitleDelayText.performClick();
		play(300);
		assertEquals("Hello", shown(s));
		// Entry 1 of the file dialog is movie.x.ass, whose one cue runs from 1 to 4 s.
		s.subtitleFileText.performClick();
		shadowOf(dialog()).clickOnItem(1);
		play(300);
		assertEquals("Dialogue line", shown(s));
		// A plain click turns subtitles off.
		s.srtButton.performClick();
		assertEquals(View.GONE, s.subtitleText.getVisibility());
		// with subtitles off, a long press chooses one, which shows at once and is named in the delay panel
		s.srtButton.performLongClick();
		shadowOf(dialog()).clickOnItem(0);
		assertEquals(View.VISIBLE, s.subtitleText.getVisibility());
		assertTrue(s.subtitleFileText.getText().toString().contains("movie.srt"));
	}

	@Test
	public void theGearMenuSetsChannelAndBoostShowsInfoAndTheDecoderChoiceRestartsTheWindow() throws Exception {
		PopupPlayerService s = start(movie, "");
		// The service's own player, the one created last.
		MediaPlayer player = created.get(created.size() - 1);
		s.gearButton.performClick();
		assertArrayEquals(new CharSequence[] {"Audio channel", "Volume boost", "Media information"}, shadowOf(dialog()).getItems());
		// Item 0 opens the channel dialog; its item 1 puts the sound on the left only.
		shadowOf(dialog()).clickOnItem(0);
		shadowOf(dialog()).clickOnItem(1);
		assertEquals(1.0F, shadowOf(player).getLeftVolume(), 0);
		assertEquals(0.0F, shadowOf(player).getRightVolume(), 0);
		s.gearButton.performClick();
		// Item 1 opens the boost dialog; its item 0 is expected to leave the left volume at 0.
		shadowOf(dialog()).clickOnItem(1);
		shadowOf(dialog()).clickOnItem(0);
		assertEquals(0.0F, shadowOf(player).getLeftVolume(), 0);
		s.gearButton.performClick();
		// Media information is expected to name the video decoder in use.
		shadowOf(dialog()).clickOnItem(2);
		assertTrue(shadowOf(dialog()).getMessage().toString().contains("Video: hardware"));
		// the menu's first entry, offered with the codec library only
		PopupPlayerService.showDecoderDialog(s);
		// Decoder item 2 makes the service stop itself and send a restart intent with decoder 3;
		// the old controller is removed and destroyed before the new service is built.
		shadowOf(dialog()).clickOnItem(2);
		assertTrue(shadowOf(s).isStoppedBySelf());
		services.remove(s.getClass().getName()).destroy();
		Intent restart = shadowOf(app).getNextStartedService();
		assertEquals(3, restart.getIntExtra("decoder", 0));
		// The restarted window is expected on the hardware decoder and playing.
		PopupPlayerService again = startService(restart);
		assertFalse(again.softwareVideo);
		assertTrue(again.mpc.isPlaying());
	}

	@Test
	public void aWindowOnTheSoftwareDecoderKeepsItForTheNextFile() throws Exception {
		// the codec library that the software decoder needs, as Preferences installs it
		File lib = new File(MyApplication.ffmpegLibPath);
		// A file of 1000001 zero bytes at the codec library path, created before the service
		// starts.
		lib.getParentFile().mkdirs();
		try (java.io.RandomAccessFile file = new java.io.RandomAccessFile(lib, "rw")) {
			file.setLength(1000001);
		}
		try {
			// next.mp4 gives the folder a second file for ffButton to move to.
			write("next.mp4", new byte[64]);
			// With this decode setting and the library file in place, the window is expected on
			// the software decoder.
			PreferenceManager.getDefaultSharedPreferences(app).edit().putString("decode_method_str", "2").commit();
			// Static registry, cleared so the size check counts only this window.
			PopupPlayerService.swDecoderWindows.clear();
			PopupPlayerService s = start("!@#$%/DIR/" + dir, "");
			assertTrue(s.softwareVideo);
			// After ffButton moves on, the window keeps the software decoder and is still
			// registered once.
			s.ffButton.performClick();
			assertTrue(s.softwareVideo);
			assertEquals(1, PopupPlayerService.swDecoderWindows.size());
		} finally {
			// Deleted even if the test fails, so later tests start without the library file.
			lib.delete();
		}
	}

	@Test
	public void dragsMoveAndResizeTheWindowAndADoubleTapGoesFullscreenWhereMenuLocks() throws Exception {
		PopupPlayerService s = start(movie, "");
		int x = s.param.x, y = s.param.y;
		// A drag of 60,40 on the window body is expected to move the window by the same amount.
		swipe(s.popupRoot, 100, 100, 60, 40);
		assertEquals(x + 60, s.param.x);
		assertEquals(y + 40, s.param.y);
		play(10500);
		// Dragging the size handle by -40,-30 is expected to leave a 280 by 290 frame.
		swipe(s.changeSizeView, 10, 10, -40, -30);
		assertEquals(280, s.frameWidth);
		assertEquals(290, s.frameHeight);
		// Two zero-length swipes are two taps; play(1000) lets the double tap complete.
		swipe(s.popupRoot, 100, 100, 0, 0);
		swipe(s.popupRoot, 100, 100, 0, 0);
		play(1000);
		assertTrue(s.fullscreen);
		// The menu key, delivered as a broadcast, toggles the fullscreen lock and its panel.
		Intent menu = new Intent("gpc.myweb.hinet.net.PopupPlayer.MenuKey").putExtra("keyCode", KeyEvent.KEYCODE_MENU);
		broadcast(menu);
		assertTrue(s.locked);
		assertEquals(View.VISIBLE, s.lockPanel.getVisibility());
		broadcast(menu);
		assertFalse(s.locked);
	}

	@Test
	public void streamsPlayAndAYouTubePageOpensInTheWindowWhoseFlashAsksForFlash() throws Exception {
		// An rtsp address is treated as a stream and plays.
		PopupPlayerService s = start("rtsp://media.example/live.sdp", "");
		assertTrue(s.streaming);
		assertTrue(s.mpc.isPlaying());
		s = start("https://www.youtube.com/watch?v=abc123", "");
		// no network here: the feed cannot be read, so no stream is found and the page opens
		assertEquals("http://www.jalretra.com/embed/abc123?autoplay=1&fs=0&showinfo=0&rel=0", pageAfter(s, null));
		// A flash download from the page is expected to raise the flash prompt.
		shadowOf(s.webView).getDownloadListener().onDownloadStart("http://media.example/player.swf", "", null,
				"application/x-shockwave-flash", 0);
		assertEquals(app.getString(R.string.flash_first), shadowOf(dialog()).getMessage().toString());
		// a short link's query is no part of the video's id
		android.webkit.WebView page = s.webView;
		// The old WebView is passed in so pageAfter waits for the new window's page, not the
		// previous one's.
		s = start("https://youtu.be/abc123?t=5", "");
		assertEquals("http://www.jalretra.com/embed/abc123?autoplay=1&fs=0&showinfo=0&rel=0", pageAfter(s, page));
	}

	/** The address of the page that the window opens in a WebView other than the one given (5 s at most). */
	private static String pageAfter(PopupPlayerService s, android.webkit.WebView before) throws Exception {
		// Up to 100 passes of 50 ms; each sleep lets the loading thread run and play(0) handles
		// what it posted. If the WebView never changes, the old one's last URL is returned and the
		// assertion fails.
		for (int i = 0; i < 100 && s.webView == before; i++) {
			Thread.sleep(50);
			play(0);
		}
		return shadowOf(s.webView).getLastLoadedUrl();
	}

	@Test
	public void aCallUnpluggedHeadphonesAndTheScreenGoingOffPauseAndMediaButtonsPlayAndSkip() throws Exception {
		// A second file in the same folder, the target of the next-track key.
		String next = write("next.mp4", new byte[64]);
		PopupPlayerService s = start(movie, "");
		TelephonyManager phone = app.getSystemService(TelephonyManager.class);
		// The call state reaches the service without a looper step: ringing pauses and idle
		// resumes.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(s.mpc.isPlaying());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(s.mpc.isPlaying());
		broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		assertFalse(s.mpc.isPlaying());
		broadcast(new Intent(Intent.ACTION_SCREEN_ON));
		assertTrue(s.mpc.isPlaying());
		// Unplugged headphones pause, and the play/pause media key then resumes.
		broadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		assertFalse(s.mpc.isPlaying());
		Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON);
		broadcast(button.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)));
		assertTrue(s.mpc.isPlaying());
		// The same intent is reused; putExtra replaces the key event, and MEDIA_NEXT moves to
		// next.mp4.
		broadcast(button.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT)));
		assertEquals(next, s.path);
	}

	private void command(String action, String key, String value, String cmd) {
		// The action suffix picks the receiver, key and value name the target window, and cmd
		// holds the command with any number after a comma.
		broadcast(new Intent("gpc.myweb.hinet.net.PopupVideo." + action).putExtra(key, value).putExtra("cmd", cmd));
	}

	@Test
	public void aPeersCommandsPauseResumeSeekSetLightAndVolumeHideShowAndQuit() throws Exception {
		// Started with this tag, the window is expected to obey commands whose filename is movie.
		PopupPlayerService s = start(movie, "upnp_be_control" + movie);
		command("UPnP_BeControl", "filename", movie, "pause");
		assertFalse(s.mpc.isPlaying());
		// play,5000 resumes and seeks to 5000 ms.
		command("UPnP_BeControl", "filename", movie, "play,5000");
		assertTrue(s.mpc.isPlaying());
		assertEquals(5000, s.mpc.getCurrentPosition());
		command("UPnP_BeControl", "filename", movie, "seek,20000");
		assertEquals(20000, s.mpc.getCurrentPosition());
		command("UPnP_BeControl", "filename", movie, "volume,3");
		assertEquals(3, s.am.getStreamVolume(AudioManager.STREAM_MUSIC));
		// backlight,51 is expected to become 51/255 = 0.2 window brightness.
		command("UPnP_BeControl", "filename", movie, "backlight,51");
		assertEquals(0.2F, s.param.screenBrightness, 0.001F);
		command("UPnP_BeControl", "filename", movie, "minimize");
		assertEquals(View.GONE, s.popupRoot.getVisibility());
		command("UPnP_BeControl", "filename", movie, "showup");
		// Showing again needs posted work to run, hence the 500 ms.
		play(500);
		assertEquals(View.VISIBLE, s.popupRoot.getVisibility());
		command("UPnP_BeControl", "filename", movie, "quit");
		assertTrue(shadowOf(s).isStoppedBySelf());
	}

	@Test
	public void withoutTheCodecLibraryNoCaptureIsOffered() throws Exception {
		PopupPlayerService s = start(movie, "");
		// There is no library file in this test, so the capture button is hidden and a click
		// leaves clickPlayer unset.
		assertFalse(MyApplication.ffmpegAvailable);
		assertEquals(View.GONE, s.captureButton.getVisibility());
		s.captureButton.performClick();
		assertNull(s.clickPlayer);
	}

	@Test
	public void subtitleFilesParseToTimedCuesAndTheDelayShiftsTheTime() throws Exception {
		// CRLF line ends, with two cues at 1-2.5 s and 4-5 s.
		write("movie.srt", "1\r\n00:00:01,000 --> 00:00:02,500\r\nLine one\r\nLine two\r\n\r\n2\r\n00:00:04,000 --> 00:00:05,000\r\nNext\r\n",
				"UTF-8");
		// An SMI file for the same movie; index 1 below selects it.
		write("movie.y.smi", "<SAMI><BODY>\n<SYNC Start=1000><P>\nSMI one\n<SYNC Start=2000 End=3000><P>\nSMI two\n", "UTF-8");
		PopupPlayerService s = start(movie, "");
		// Each cue keeps its text in name and its start time in size, followed by a "\r" entry at
		// its end time: here Line one at 1000 and the blank at 2500.
		assertEquals("Line one\r\nLine two", s.srtArray[0].name);
		assertEquals(1000, s.srtArray[0].size);
		assertEquals("\r", s.srtArray[1].name);
		assertEquals(2500, s.srtArray[1].size);
		play(1500);
		assertTrue(shown(s).startsWith("Line one"));
		// The delay is added to the position: 1500 + 3000 = 4500 falls in the 4-5 s cue, while
		// 1500 - 1000 = 500 is before the first cue and shows the blank entry.
		s.mSubDelay = 3000;
		assertEquals("Next", shown(s));
		s.mSubDelay = -1000;
		assertEquals("\r", shown(s));
		PopupPlayerService.loadSubtitleFor(s, movie, 1);
		// In SMI each SYNC start opens a cue, and End=3000 adds the blank entry at 3000.
		assertEquals("SMI one", s.srtArray[0].name);
		assertEquals("SMI two", s.srtArray[1].name);
		assertEquals(2000, s.srtArray[1].size);
		assertEquals(3000, s.srtArray[2].size);
	}

	@Test
	public void theSettingsEncodingWinsAndAutoDetectsUtf8OrElseReadsBig5() throws Exception {
		// The same Chinese cue written in three encodings; each must decode back to the same text.
		String cue = "1\n00:00:01,000 --> 00:00:02,000\n中文字幕\n\n";
		write("movie.srt", cue, "GBK");
		// An explicit GBK setting decodes the GBK file.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("subtitle_encoding", "GBK").commit();
		PopupPlayerService s = start(movie, "");
		assertEquals("中文字幕", s.srtArray[0].name);
		// With AUTO, both the Big5 bytes and the UTF-8 bytes are expected to decode correctly on
		// reload.
		s.mSubCode = "AUTO";
		write("movie.srt", cue, "BIG5");
		PopupPlayerService.loadSubtitleFor(s, movie, -1);
		assertEquals("中文字幕", s.srtArray[0].name);
		write("movie.srt", cue, "UTF-8");
		PopupPlayerService.loadSubtitleFor(s, movie, -1);
		assertEquals("中文字幕", s.srtArray[0].name);
	}

	@Test
	public void smallMovesAreTapsAndSeekSwipesNeedASecondAndStopAtHalfTheSkip() throws Exception {
		PopupPlayerService s = start(movie, "");
		int x = s.param.x;
		// A move of 8,4 counts as a tap: the window stays put and tapCount becomes 1.
		swipe(s.popupRoot, 100, 100, 8, 4);
		assertEquals(x, s.param.x);
		assertEquals(1, s.tapCount);
		play(2000);
		int at = s.mpc.getCurrentPosition();
		// A 5 px seek swipe leaves the position within 50 ms, while a 500 px swipe is expected to
		// move 30 s ahead.
		swipe(s.seekSlideView, 100, 10, 5, 0);
		assertEquals(at, s.mpc.getCurrentPosition(), 50);
		swipe(s.seekSlideView, 100, 10, 500, 0);
		assertEquals(at + 30000, s.mpc.getCurrentPosition(), 50);
		// a tap on the brightness strip leaves a window at the default level there
		swipe(s.brightnessSlideView, 10, 10, 0, 0);
		// After a tap on the brightness strip, the stored original backlight is -1.
		assertEquals(-1, PreferenceManager.getDefaultSharedPreferences(app).getInt("original_backlight", 0));
		// Dragging 400 px down the strip is expected to give a brightness of 10/255.
		swipe(s.brightnessSlideView, 10, 10, 0, 400);
		assertEquals(10 / 255.0F, s.param.screenBrightness, 0.001F);
	}

	@Test
	public void remoteCommandsNeedTheWindowsIdAndAGoodNumberAndAFloatingWindow() throws Exception {
		PopupPlayerService s = start(movie, "group1");
		// Only a command whose id matches the window's tag acts, so group2 is ignored.
		command("UPnP_MediaControl", "id", "group1", "seek,15000");
		assertEquals(15000, s.mpc.getCurrentPosition());
		command("UPnP_MediaControl", "id", "group2", "seek,3000");
		// "3s" is not a plain number, so the seek is dropped and 15000 stays.
		command("UPnP_MediaControl", "id", "group1", "seek,3s");
		assertEquals(15000, s.mpc.getCurrentPosition());
		// With noFloating set, even a matching pause is ignored.
		s.noFloating = true;
		command("UPnP_MediaControl", "id", "group1", "pause");
		assertTrue(s.mpc.isPlaying());
	}
}
