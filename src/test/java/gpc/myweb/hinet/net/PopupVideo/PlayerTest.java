/*
 * Tests the floating video player as a caller uses it, by sending intents through
 * MediaFileUtils.startPopupPlayer and then clicking its buttons, sending its broadcasts and moving
 * the main looper's clock. The static startService helper plays the system's part, keeping one
 * ServiceController per window class so that a second intent reaches the running instance. Each
 * MediaPlayer the shadow creates is recorded, and the newest one is paired with the service just
 * started, so volume() can read that window's sound level. Playback time passes only through
 * play(), which idles the paused main looper for the given milliseconds.
 */
package gpc.myweb.hinet.net.PopupVideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;

import gpc.myweb.hinet.net.SmartDialTW.SmartDialTW;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The popup player's jobs (issue 3 a-d) through MediaFileUtils.startPopupPlayer, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Window class name to its controller, so that tearDown destroys every window a test left
	 * open.
	 */
	private final Map<String, ServiceController<? extends PopupPlayerService>> services = new HashMap<>();
	private final Map<PopupPlayerService, MediaPlayer> players = new HashMap<>();
	private final List<MediaPlayer> created = new ArrayList<>();
	private String dir, a, b, c;

	@Before
	public void setUp() throws Exception {
		// eula_value gets the value that SettingsTest sees the EULA's agree button store; both
		// fullscreen_mode flags start off, and one test turns fullscreen_mode21 on.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("eula_value", 13).putBoolean("drag_help6", true)
				.putBoolean("fullscreen_mode21", false).putBoolean("fullscreen_mode22", false).commit();
		// Every source reports 10000 ms, which is why the timing text shows 00:10 and why
		// play(10500) runs past the end of a file.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> created.add(player));
		// windowStack is static and so outlives a test; clearing it makes each test's first window
		// take the first slot.
		PopupPlayerService.windowStack.clear();
		dir = new File(app.getCacheDir(), "v").getPath();
		new File(dir).mkdirs();
		a = file("a.mp4");
		b = file("b.mp4");
		c = file("c.mp4");
	}

	@After
	public void tearDown() {
		services.values().forEach(ServiceController::destroy);
	}

	private String file(String name) throws Exception {
		File f = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			// 64 bytes, so the file is not empty; its content is never decoded, because the media
			// shadow supplies the duration.
			out.write(new byte[64]);
		}
		return f.getPath();
	}

	/** What the system does with the intent that startPopupPlayer sends. */
	private PopupPlayerService start(String path) throws Exception {
		MediaFileUtils.startPopupPlayer(app, path);
		return startService(shadowOf(app).getNextStartedService());
	}

	private PopupPlayerService startService(Intent intent) throws Exception {
		PopupPlayerService service = startService(services, intent);
		// Requires the start to have created a MediaPlayer; the newest one is taken to be this
		// window's, and an empty list throws.
		players.put(service, created.get(created.size() - 1));
		return service;
	}

	/** What the system does with a start intent: one instance per window class. */
	static PopupPlayerService startService(Map<String, ServiceController<? extends PopupPlayerService>> services, Intent intent)
			throws Exception {
		String name = intent.getComponent().getClassName();
		ServiceController<? extends PopupPlayerService> service = services.get(name);
		if (service == null) {
			// The first intent for a class builds and creates the service; later intents go to the
			// same instance through withIntent, as a running service gets onStartCommand again.
			service = Robolectric.buildService(Class.forName(name).asSubclass(PopupPlayerService.class), intent).create();
			services.put(name, service);
		} else {
			service.withIntent(intent);
		}
		service.startCommand(0, 1);
		// Zero milliseconds runs the tasks already due without moving the clock, so the window is
		// shown before the test checks it.
		play(0);
		return service.get();
	}

	private static void play(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private float volume(PopupPlayerService s) {
		// The left channel stands for the window's volume: 0.0 is muted and 1.0 is full.
		return shadowOf(players.get(s)).getLeftVolume();
	}

	@Test
	public void playsAFileInAFloatingWindow() throws Exception {
		PopupPlayerService s = start(a);
		assertTrue(s instanceof PopupPlayerService1);
		assertTrue(s.popupRoot.isAttachedToWindow());
		assertEquals("a.mp4", s.timingText.getText().toString());
		assertTrue(s.timingText2.getText().toString().contains("00:00 / 00:10"));
		assertTrue(s.mpc.isPlaying());
		s.switchButton.performClick();
		assertFalse(s.mpc.isPlaying());
		s.switchButton.performClick();
		// After 2000 ms of play the skip buttons are expected to move 6000 ms each way: 2000
		// becomes 8000, and 8000 goes back to 2000.
		play(2000);
		s.ffSecButton.performClick();
		play(0);
		assertEquals(8000, s.mpc.getCurrentPosition());
		s.bbSecButton.performClick();
		play(0);
		assertEquals(2000, s.mpc.getCurrentPosition());
		s.resizeButton.performLongClick();
		// Row 4 of the size list is expected to give a width of 640.
		s.videoSizeList.performItemClick(null, 4, 0);
		assertEquals(640, s.videoWidth);
		s.minButton.performClick();
		assertEquals(View.GONE, s.popupRoot.getVisibility());
		app.sendBroadcast(new Intent("gpc.myweb.hinet.net.PopupPlayer.Show1"));
		play(500);
		assertEquals(View.VISIBLE, s.popupRoot.getVisibility());
		s.ffButton.performClick();
		// The next-file button stays in the played file's folder, so a.mp4 is followed by b.mp4.
		assertEquals(b, s.path);
		s.closeButton.performClick();
		assertTrue(shadowOf(s).isStoppedBySelf());
	}

	@Test
	public void playsAFolderTheTemporaryListAndTheFavourites() throws Exception {
		// The prefix followed by /DIR/ asks for the whole folder, which starts at its first file,
		// a.
		PopupPlayerService s = start("!@#$%/DIR/" + dir);
		assertEquals(a, s.path);
		s.ffButton.performClick();
		assertEquals(b, s.path);
		SmartDialTW.fWrite(MyApplication.dataDirPath + "/tmp_play_list", c + "\n" + b, 0);
		s = start("!@#$%/TEMP");
		assertEquals(c, s.path);
		s.ffButton.performClick();
		assertEquals(b, s.path);
		SmartDialTW.fWrite(MyApplication.dataDirPath + "/favor", b + "\n" + c, 0);
		s = start("!@#$%/FAVOR");
		assertEquals(b, s.path);
		// From the first entry of the favourites list (b, c), the previous-file button is expected
		// to wrap round to the last entry.
		s.bbButton.performClick();
		assertEquals(c, s.path);
	}

	@Test
	public void resumesWhereTheFileWasStopped() throws Exception {
		PopupPlayerService s = start(a);
		play(3000);
		s.closeButton.performClick();
		// Closing stores the position reached under the file's path; the 50 ms allowance covers
		// ticks between the clock and the player.
		assertEquals(3000, MediaFileUtils.loadDurationMap().get(a), 50);
		services.values().forEach(ServiceController::destroy);
		// Clearing the map as well as destroying makes the next start build a new service, so the
		// position has to come from the stored map.
		services.clear();
		s = start(a);
		assertEquals(3000, s.mpc.getCurrentPosition(), 50);
	}

	@Test
	public void opensASecondWindowAndOnlyTheTopOneSounds() throws Exception {
		PopupPlayerService first = start(a);
		PopupPlayerService second = start(b);
		assertTrue(second instanceof PopupPlayerService2);
		// Only the newest window is heard: the first window is muted once the second opens.
		assertEquals(0.0F, volume(first), 0);
		assertEquals(1.0F, volume(second), 0);
		app.sendBroadcast(new Intent("gpc.myweb.hinet.net.PopupVideo.MOVE_TOP1"));
		play(500);
		assertEquals(1.0F, volume(first), 0);
		assertEquals(0.0F, volume(second), 0);
		second.closeButton.performClick();
		// The window is removed from the map so that the later clean-up does not destroy it twice.
		services.remove(PopupPlayerService2.class.getName()).destroy();
		first.resizeButton.performClick();
		play(500);
		assertTrue(first.fullscreen);
		Intent dummy = shadowOf(app).getNextStartedActivity();
		assertEquals(Dummy.class.getName(), dummy.getComponent().getClassName());
		ActivityController<Dummy> activity = Robolectric.buildActivity(Dummy.class, dummy).setup();
		play(500);
		activity.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		play(500);
		assertFalse(first.mpc.isPlaying());
		activity.pause().stop().destroy();
		// a first open in full screen attaches its window once, when Dummy shows, and plays then
		services.values().forEach(ServiceController::destroy);
		services.clear();
		// With fullscreen_mode21 on, a fresh first window is expected to open straight in full
		// screen.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("fullscreen_mode21", true).commit();
		PopupPlayerService full = start(c);
		assertFalse(full.popupRoot.isAttachedToWindow());
		activity = Robolectric.buildActivity(Dummy.class, shadowOf(app).getNextStartedActivity()).setup();
		play(500);
		assertTrue(full.popupRoot.isAttachedToWindow() && full.mpc.isPlaying());
		activity.pause().stop().destroy();
	}

	@Test
	public void repeatModesChooseWhatPlaysAfterTheEnd() throws Exception {
		PopupPlayerService s = start("!@#$%/DIR/" + dir);
		s.bbButton.performClick();
		// Previous from a, the first file of the folder, wraps round to c; the end of c then wraps
		// forward to a.
		assertEquals(c, s.path);
		play(10500);
		assertEquals(a, s.path);
		s.repeatButton.performClick();
		// One click from the starting mode gives mode 2, which replays the same file; a third
		// click reaches mode 0, which stops at the end.
		assertEquals(2, s.repeatMode);
		play(10500);
		assertEquals(a, s.path);
		assertTrue(s.mpc.isPlaying());
		s.repeatButton.performClick();
		play(10500);
		assertNotEquals(a, s.path);
		s.repeatButton.performClick();
		assertEquals(0, s.repeatMode);
		String last = s.path;
		play(10500);
		assertEquals(last, s.path);
		assertFalse(s.mpc.isPlaying());
		assertTrue(s.playbackEnded);
	}

	@Test
	public void aRequestedPositionWinsAndAudioOrAutoRemember2StartAt0() throws Exception {
		String song = file("song.mp3");
		java.util.LinkedHashMap<String, Long> history = new java.util.LinkedHashMap<>();
		history.put(a, 4000L);
		history.put(song, 4000L);
		MediaFileUtils.saveDurationMap(history);
		// An explicit 7000 ms start position is expected to win over the 4000 ms stored for a.
		MediaFileUtils.startPopupPlayerFull(app, a, 0, "", 7000L);
		PopupPlayerService s = startService(shadowOf(app).getNextStartedService());
		assertEquals(7000, s.mpc.getCurrentPosition());
		// The .mp3 file starts at 0 although 4000 ms are stored for it.
		assertEquals(0, start(song).mpc.getCurrentPosition());
		// With auto_remember set to "2", a video with a stored position is expected to start at 0
		// as well.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("auto_remember", "2").commit();
		services.values().forEach(ServiceController::destroy);
		services.clear();
		assertEquals(0, start(a).mpc.getCurrentPosition());
		// a window that played audio gives back the keyguard it took when it was created
		services.values().forEach(ServiceController::destroy);
		services.clear();
		KeyguardManager.KeyguardLock lock = start(song).kl;
		services.values().forEach(ServiceController::destroy);
		// The shadow reports the lock as enabled again once the service is destroyed.
		assertTrue(((ShadowKeyguardManager.ShadowKeyguardLock) Shadow.extract(lock)).isEnabled());
	}

	@Test
	public void aNewWindowTakesTheLowestFreeSlotUpToTheWindowCount() {
		// Three windows are allowed; with slots 1 and 3 taken, the lowest free slot is 2, and once
		// all three are taken the request goes to window 1.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("multi_window3", "3").commit();
		PopupPlayerService.windowStack.add(1);
		PopupPlayerService.windowStack.add(3);
		MediaFileUtils.startPopupPlayer(app, a);
		assertEquals(PopupPlayerService2.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		PopupPlayerService.windowStack.add(2);
		MediaFileUtils.startPopupPlayer(app, a);
		assertEquals(PopupPlayerService1.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
