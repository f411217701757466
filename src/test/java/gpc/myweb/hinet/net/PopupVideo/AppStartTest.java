/*
 * Checks what application start-up leaves behind and how theme files are parsed. The first test
 * reads the static paths and current theme that MyApplication set up before any test code ran. The
 * second test makes the codec library fail to load, re-runs onCreate, and then checks that a popup
 * player still plays through the device's decoder. The third test reads a bundled theme zip and a
 * hand-written two-line version.ini.
 */
package gpc.myweb.hinet.net.PopupVideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Color;
import android.preference.PreferenceManager;

import gpc.myweb.hinet.net.TaskManager.MediaFileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Start-up: paths, the codec library and the default theme, and how a theme's version.ini is read. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	/**
	 * Every test here uses this Robolectric application, so MyApplication's static fields already
	 * hold what its start-up set.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void startUpSetsPathsAndInstallsTheDefaultTheme() {
		// The data directory is the files directory plus a trailing slash, so other paths are
		// built by plain string concatenation, as on the next line.
		assertEquals(app.getFilesDir().getPath() + "/", MyApplication.dataDirPath);
		assertEquals(MyApplication.dataDirPath + "UI/", MyApplication.uiDirPath);
		// The default theme counts as installed only if its version.ini and a decodable image both
		// exist under the UI directory.
		assertTrue(new File(MyApplication.uiDirPath + "version.ini").isFile());
		assertTrue(MediaFileUtils.loadBitmap(MyApplication.uiDirPath + "video_play.png") != null);
		assertEquals("Black", MyApplication.currentTheme.firstLine);
		assertEquals(4, MyApplication.currentTheme.version);
		assertEquals(0, MyApplication.currentTheme.backgroundMode);
	}

	@Test
	public void aCodecLibraryThatFailsToLoadLeavesTheCodecOffAndThePlayerOnTheDevicesDecoder() throws Exception {
		// ffmpegLibPath's parent directory may not exist yet, so it is created before a
		// 1000001-byte all-zero file is written in place of the library.
		File lib = new File(MyApplication.ffmpegLibPath);
		lib.getParentFile().mkdirs();
		java.nio.file.Files.write(lib.toPath(), new byte[1000001]); // no library at all
		// onCreate runs a second time so the load attempt sees the broken file rather than the
		// state from the first start.
		app.onCreate();
		assertFalse(MyApplication.ffmpegAvailable);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("eula_value", 13).putBoolean("drag_help6", true)
				.putBoolean("fullscreen_mode21", false).commit();
		// In Robolectric's MediaInfo, 10000 is the duration in milliseconds and 0 is the
		// preparation delay, so any source prepares at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		File movie = new File(app.getCacheDir(), "movie.mp4");
		java.nio.file.Files.write(movie.toPath(), new byte[64]);
		MediaFileUtils.startPopupPlayer(app, movie.getPath());
		Map<String, ServiceController<? extends PopupPlayerService>> services = new HashMap<>();
		// startPopupPlayer only queues a service intent. PlayerTest.startService builds and starts
		// that service, and its player must report playing even with the codec off.
		assertTrue(PlayerTest.startService(services, shadowOf(app).getNextStartedService()).mpc.isPlaying());
		// The services started here are destroyed so none of them outlives the test.
		services.values().forEach(ServiceController::destroy);
	}

	@Test
	public void themeConfigReadsItsKeysAndNeedsThreeLines() throws Exception {
		// The theme zip is copied out of the test assets into the data directory, and
		// readSkinConfigFromZip reads it from there.
		String zip = MyApplication.dataDirPath + "white.zip";
		MediaFileUtils.copyAssetToFile("white_theme.zip", zip, app);
		PlayerSettings white = MediaFileUtils.readSkinConfigFromZip(zip);
		assertTrue(white.valid);
		assertEquals(1, white.backgroundMode);
		assertEquals(Color.BLACK, white.fontColor1);
		// The expected colour values come from the theme file itself and are checked as stored,
		// including -123.
		assertEquals(-123, white.fontColor2);
		assertEquals(2, white.bar1Color);
		assertEquals(1, white.bar2Color);
		assertTrue(white.showTimeLabel);
		// the theme chooser marks the installed theme by equals
		assertNotEquals(white, MyApplication.currentTheme);
		// Two separate reads of the same zip must compare equal, while the installed default must
		// not equal the white theme.
		assertEquals(white, MediaFileUtils.readSkinConfigFromZip(zip));

		File twoLines = new File(MyApplication.dataDirPath, "version.ini");
		java.nio.file.Files.write(twoLines.toPath(), "Name\n1.0\n".getBytes());
		// A version.ini with only two lines is marked not valid instead of throwing.
		assertFalse(MediaFileUtils.readSkinConfigFile(twoLines).valid);
	}
}
