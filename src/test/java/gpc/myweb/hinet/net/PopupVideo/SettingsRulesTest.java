/*
 * Tests the edge rules behind the settings screens: which theme zips the chooser accepts, which
 * storage folders StorageSelect offers, how the colour picker decides on a tap, the result codes
 * that settings entries finish with, and the cleanup after a download is cut short. It reuses the
 * static helpers of SettingsTest, such as open, click, alert, storage, themeZip, serve and
 * download, and checks the result through preferences, files and the latest dialog.
 */
package gpc.myweb.hinet.net.PopupVideo;

import static gpc.myweb.hinet.net.PopupVideo.SettingsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Issue 5: the rules the settings jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest {

	@Test
	public void chooserListsOnlyZipsWithAVersionIni() throws Exception {
		File themes = storage();
		themes.mkdirs();
		// Of these four, the chooser is expected to list only the two zips whose version.ini has
		// at least three lines, each shown as "NAME (VERSION)" from its first two lines.
		Files.write(new File(themes, "a_theme.zip").toPath(), themeZip("A\n2.0\nfirst\n"));
		Files.write(new File(themes, "b_theme.zip").toPath(), themeZip("B\n3.0\nsecond\nBG=1\n"));
		Files.write(new File(themes, "short.zip").toPath(), themeZip("only\ntwo lines\n"));
		Files.write(new File(themes, "broken.zip").toPath(), "not a zip".getBytes());
		Preferences p = open();
		click(p, "set_theme");
		ListView list = alert().getListView();
		assertEquals(new HashSet<>(Arrays.asList("A (2.0)", "B (3.0)")),
				new HashSet<>(Arrays.asList(list.getItemAtPosition(0), list.getItemAtPosition(list.getCount() - 1))));
		assertEquals(2, list.getCount());
	}

	@Test
	public void storageListShowsExistingFoldersUnderTheirOwnNames() throws Exception {
		File card = Files.createTempDirectory("card").toFile();
		File notFolder = File.createTempFile("card", ".file");
		// Every slot points to a path that does not exist; slot 2 is then a plain file and slot 15
		// a real folder, so a single row is expected.
		Arrays.fill(MyApplication.sdCardPaths, "/no/such/storage");
		MyApplication.sdCardPaths[2] = notFolder.getPath();
		MyApplication.sdCardPaths[15] = card.getPath();
		StorageSelect s = Robolectric.buildActivity(StorageSelect.class).setup().get();
		AlertDialog list = alert();
		assertEquals(1, list.getListView().getCount());
		// The row is named after slot 15 in the sdcard_name array, not after the folder's path.
		assertEquals(s.getResources().getStringArray(R.array.sdcard_name)[15], list.getListView().getItemAtPosition(0));

		MyApplication.sdCardPaths[15] = "/no/such/storage";
		StorageSelect none = Robolectric.buildActivity(StorageSelect.class).setup().get();
		assertTrue(none.isFinishing());
		// With no folder present, the activity finishes and working_path falls back to "/sdcard".
		assertEquals("/sdcard", prefs().getString("working_path", ""));
	}

	static void touch(View v, int action, float x, float y) {
		// Both times are 0 and the meta state is 0; x and y are in the view's own coordinates.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void colourPickerStoresTheColourTappedInTheCentre() {
		Preferences p = open();
		click(p, "perf3_3");
		Dialog dialog = ShadowDialog.getLatestDialog();
		View picker = ((ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		touch(picker, MotionEvent.ACTION_DOWN, 100, 184); // the ring a quarter turn round: magenta
		touch(picker, MotionEvent.ACTION_UP, 100, 184);
		touch(picker, MotionEvent.ACTION_DOWN, 100, 100);
		// Releasing off the centre picks nothing, so the preference still holds its default of -1.
		touch(picker, MotionEvent.ACTION_UP, 180, 100); // let go off the centre: nothing is picked
		assertEquals(-1, prefs().getInt("subtitle_txtcolor", -1));
		touch(picker, MotionEvent.ACTION_DOWN, 100, 100);
		touch(picker, MotionEvent.ACTION_UP, 100, 100);
		// Pressing and releasing in the centre stores the colour chosen on the ring, updates the
		// field and closes the dialog.
		assertEquals(0xFFFF00FF, prefs().getInt("subtitle_txtcolor", 0));
		assertEquals(0xFFFF00FF, p.subtitleColor);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void entriesSetTheResultCodesTheMainScreenReads() throws Exception {
		File played = File.createTempFile("played", ".mp4");
		// The played-list file holds one entry, the path, a carriage return and 12000, so that
		// clearing it can be seen to empty the file.
		Files.write(new File(MyApplication.dataDirPath, "duration").toPath(), (played.getPath() + "\r12000\n").getBytes());
		File cache = new File(MyApplication.dataDirPath, "thumb.jpg");
		Files.write(cache.toPath(), new byte[2048]);
		String[] keys = {"clear_all_played", "clear_share_list", "perf2_4", "perf2_5", "install_vitamio", "remove_vitamio2"};
		int[] codes = {741, 742, 89, 90, 12, 13};
		for (int i = 0; i < keys.length; i++) {
			// Each entry gets a new Preferences, because each of these clicks is expected to
			// finish the activity.
			Preferences p = open();
			click(p, keys[i]);
			assertTrue(keys[i], p.isFinishing());
			assertEquals(keys[i], codes[i], shadowOf(p).getResultCode());
		}
		assertEquals("", new String(Files.readAllBytes(new File(MyApplication.dataDirPath, "duration").toPath())));
		assertFalse(cache.exists());
	}

	@Test
	public void failedDownloadRemovesItsPartialFileOnly() throws Exception {
		File themes = storage();
		themes.mkdirs();
		File wrapper = new File(MyApplication.wrapperPath);
		wrapper.getParentFile().mkdirs();
		Files.write(wrapper.toPath(), new byte[10]);
		// Port 0 lets the system choose a free port; under /cut/ the server announces 4096 bytes
		// and sends only half.
		HttpServer server = serve(0, new byte[4096], new ConcurrentHashMap<>());
		try {
			ThemeDownload d = download("http://127.0.0.1:" + server.getAddress().getPort() + "/cut/red_theme.zip");
			assertFalse(new File(themes, "red_theme.zip").exists());
			// The file at wrapperPath, which is not part of the download, must survive the
			// cleanup.
			assertTrue(wrapper.exists());
			assertEquals(d.getString(R.string.group_share_download_fail), message(alert())); // no "download complete"
		} finally {
			server.stop(0);
		}
	}
}
