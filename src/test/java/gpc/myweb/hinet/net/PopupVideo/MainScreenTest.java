/*
 * Drives the video list activity the way a user does, on a fresh device for each test: device()
 * writes three small MP4 files into a cache folder, registers the media provider and presets the
 * preferences. Each test then builds the activity, taps views, menu items and dialogs or sends
 * broadcasts, and checks the window title, the visible list and the files. Loading and
 * thumbnailing run on background threads while the main looper only moves when asked, so every
 * step that starts a reload is followed by settle(). settle() alternates real sleeps with looper
 * time until the activity's loading flags drop.
 */
package gpc.myweb.hinet.net.PopupVideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;

import com.android.providers.media.MediaProvider;

import gpc.myweb.hinet.net.SmartDialTW.SmartDialTW;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** The main screen's jobs, each through the activity as the program joins it, on videos in a folder that the media store stand-in scans. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * Shared by the static helpers; device() points it at a fresh cache subfolder before any video
	 * is written.
	 */
	static File folder;
	PopupVideoActivity activity;

	/** An MP4 header as a camera writes it: the duration (ms) and picture size the media scanner reads. */
	static File video(String path, int ms, int width, int height) throws Exception {
		// 236 bytes is the whole file: a 20-byte ftyp box plus a 216-byte moov box, which is 8
		// bytes of header, a 108-byte mvhd and a 100-byte trak; bytes skipped with position() stay
		// zero, as allocate() zero-fills the buffer.
		ByteBuffer b = ByteBuffer.allocate(236);
		// ftyp box: size, type, major brand, a zero minor version and one compatible brand,
		// 4+4+4+4+4 = 20 bytes.
		b.putInt(20).put("ftypisom".getBytes()).putInt(0).put("isom".getBytes());
		// mvhd version 0: zero version and flags, two zero timestamps, a timescale of 1000 so the
		// duration that follows is in milliseconds, then 80 zero bytes for rate, volume, matrix
		// and the rest; 95000 gives the 01:35 label asserted for holiday.mp4.
		b.putInt(8 + 108 + 100).put("moov".getBytes()).putInt(108).put("mvhd".getBytes()).putInt(0).putLong(0).putInt(1000).putInt(ms).position(b.position() + 80);
		// tkhd version 0: 76 zero bytes up to width and height, which the format stores as 16.16
		// fixed point, hence the shift by 16; 1920 and 1080 read back as the 1920x1080 in the
		// compact list.
		b.putInt(100).put("trak".getBytes()).putInt(92).put("tkhd".getBytes()).position(b.position() + 76).putInt(width << 16).putInt(height << 16);
		File file = new File(folder, path);
		// Creates Movies or Camera, and Camera/2024 in the folder test, under the device folder.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(b.array());
		}
		return file;
	}

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each starts from the same three videos and preferences.
		device();
	}

	/** A device with the EULA accepted and three videos on its storage. */
	static void device() throws Exception {
		// A folder inside the app's cache directory, so no real external storage is needed.
		folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sdcard");
		System.setProperty("media.folder", folder.getPath());
		// Reports external storage as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers the media provider under the "media" authority so the activity's queries
		// resolve against it.
		Robolectric.buildContentProvider(MediaProvider.class).create("media");
		// The modification times order the files holiday, clip, birthday from newest to oldest,
		// the order the default listing is asserted to show (holiday at row 0, birthday at row 2).
		video("Movies/holiday.mp4", 95000, 1920, 1080).setLastModified(3000000);
		video("Movies/clip.mp4", 12000, 640, 360).setLastModified(2000000);
		video("Camera/birthday.mp4", 41000, 1280, 720).setLastModified(1000000);
		// Presets the EULA value that the activity checks at start and the drag_help6 flag;
		// commit() writes synchronously, so the activity built next sees them.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("eula_value", 13).putBoolean("drag_help6", true).commit();
		// Static fields outlive a test: the sort test switches sortMode and the back-key test
		// pushes onto windowStack, so both are reset here.
		PopupVideoActivity.sortMode = 0;
		PopupPlayerService.windowStack.clear();
	}

	PopupVideoActivity start() throws Exception {
		// setup() takes the activity through create, start, postCreate, resume and visible before
		// settle() lets its loaders finish.
		activity = Robolectric.buildActivity(PopupVideoActivity.class).setup().get();
		settle();
		return activity;
	}

	void settle() throws Exception {
		settle(activity);
	}

	/** Lets the loader threads finish and the main looper handle what they sent. */
	static void settle(PopupVideoActivity activity) throws Exception {
		// At least 20 passes, about 200 ms of real sleep and 400 ms of looper time. After that it
		// goes on while either loading flag is set, up to 200 passes, so a stuck loader ends the
		// wait after about 2 s of sleep instead of hanging. && binds tighter than ||, so the cap
		// of 200 applies only to the flag check.
		for (int i = 0; i < 20 || (activity.loading || activity.loadingThumbnails) && i < 200; i++) {
			// Real time for the background threads to progress; advancing the looper's clock alone
			// would not run them.
			Thread.sleep(10);
			// Advances the main looper by 20 ms, running the results and UI updates that those
			// threads posted.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	static String path(String name) {
		return new File(folder, name).getPath();
	}

	@Test
	public void firstRunGoesToTheEulaUntilItIsAccepted() throws Exception {
		// Without the EULA value the activity is expected to finish at once and start the EULA
		// screen.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().remove("eula_value").commit();
		PopupVideoActivity first = Robolectric.buildActivity(PopupVideoActivity.class).setup().get();
		assertTrue(first.isFinishing());
		assertEquals(EULA.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		// Restoring the value lets the next start stay open.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("eula_value", 13).commit();
		MyApplication.currentTheme.backgroundMode = 1; // a light theme, as White's BG=1 gives
		TypedValue light = new TypedValue();
		assertFalse(start().isFinishing());
		// resolveAttribute with resolveRefs true fills light; non-zero data means the activity's
		// theme is a light one.
		assertTrue(activity.getTheme().resolveAttribute(android.R.attr.isLightTheme, light, true) && light.data != 0);
	}

	@Test
	public void allVideosShowInGridListAndCoverflowWithThumbnailsDurationsAndWatchedMarks() throws Exception {
		// the first frame that the device's decoder gives
		Bitmap frame = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
		// Only holiday.mp4 gets a frame at time 0, so row 0 has a thumbnail and clip.mp4 at row 1
		// has none.
		frame.eraseColor(0xff3366aa);
		ShadowMediaMetadataRetriever.addFrame(path("Movies/holiday.mp4"), 0, frame);
		activity = start();
		assertNotNull(activity.listAdapter.thumbnails[0]);
		assertNull(activity.listAdapter.thumbnails[1]);
		// A watched position of 6 s for the 12 s clip: the row is expected to show position over
		// length and the progress bar.
		activity.durationMap.put(path("Movies/clip.mp4"), 6000L);
		assertEquals("Videos [3]", activity.getTitle().toString());
		assertEquals(View.VISIBLE, activity.fullListView.getVisibility());
		// Column 5 of the adapter's cursor holds the file path, and the newest file comes first.
		assertEquals(path("Movies/holiday.mp4"), activity.listAdapter.cursor.moveToFirst() ? activity.listAdapter.cursor.getString(5) : null);
		RowViewHolder row = (RowViewHolder) activity.listAdapter.getView(1, null, activity.fullListView).getTag();
		assertEquals("00:06 / 00:12\r", row.subtitle.getText().toString());
		assertEquals(View.VISIBLE, row.progressBar.getVisibility());
		assertEquals("01:35", ((RowViewHolder) activity.listAdapter.getView(0, null, activity.fullListView).getTag()).timeLabel.getText().toString());
		// Menu item 3 switches to the compact list, whose row subtitles include the width and
		// height read from the tkhd box.
		shadowOf(activity).clickMenuItem(3);
		settle();
		assertEquals(View.VISIBLE, activity.compactListView.getVisibility());
		assertTrue(((RowViewHolder) activity.listAdapter.getView(0, null, activity.compactListView).getTag()).subtitle.getText().toString().contains("1920x1080"));
		// Menu item 4 switches to the browser list, expected to hold one entry per video.
		shadowOf(activity).clickMenuItem(4);
		settle();
		assertEquals(View.VISIBLE, activity.browserListView.getVisibility());
		assertEquals(3, activity.browserListView.getAdapter().getCount());
	}

	@Test
	public void foldersOpenToTheirVideosAndBackGoesUp() throws Exception {
		// A fourth video one level deeper, so Camera holds both a file and a subfolder.
		video("Camera/2024/trip.mp4", 5000, 640, 480);
		activity = start();
		activity.tabButton1.performClick();
		settle();
		assertEquals(3, activity.listAdapter.getCount());
		// Finds the Camera row by path, since this test does not fix the order of the folder list.
		int camera = activity.listAdapter.localEntries.indexOf(path("Camera"));
		activity.fullListView.performItemClick(null, camera, 0);
		settle();
		assertEquals(" Camera [2]", activity.getTitle().toString());
		// Camera's two entries are 2024 and birthday.mp4; this picks whichever one is the folder.
		int sub = activity.listAdapter.remoteEntries.get(0).type.equals("DIR") ? 0 : 1;
		activity.fullListView.performItemClick(null, sub, 0);
		settle();
		assertEquals(" 2024 [1]", activity.getTitle().toString());
		// Each back press is expected to go one level up, and at the top the activity is still
		// open.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		settle();
		assertEquals(" Camera [2]", activity.getTitle().toString());
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		settle();
		assertEquals("Folders [3]", activity.getTitle().toString());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void myListsShowTheChosenCategoryAndPlayedShowsTheHistory() throws Exception {
		// favor lists favourite paths, one per line.
		SmartDialTW.fWrite(MyApplication.dataDirPath + "/favor", path("Movies/clip.mp4") + "\n", 0);
		// Each duration line is a path, a carriage return, then a watched position in ms; both
		// files are written before start so the first load reads them.
		SmartDialTW.fWrite(MyApplication.dataDirPath + "/duration", path("Camera/birthday.mp4") + "\r0\n" + path("Movies/holiday.mp4") + "\r5000\n", 0);
		activity = start();
		activity.tabButton2.performClick();
		AlertDialog categories = (AlertDialog) ShadowDialog.getLatestDialog();
		settle();
		// Item 1 of the category list is expected to be Favourites, holding only clip.mp4.
		categories.getListView().performItemClick(null, 1, 0);
		settle();
		assertEquals("Favourites [1]", activity.getTitle().toString());
		assertEquals(path("Movies/clip.mp4"), activity.listAdapter.remoteEntries.get(0).path);
		activity.tabButton3.performClick();
		settle();
		// Played lists both paths of the duration file, holiday first.
		assertEquals("Played [2]", activity.getTitle().toString());
		assertEquals(path("Movies/holiday.mp4"), activity.listAdapter.remoteEntries.get(0).path);
	}

	@Test
	public void searchByTitleAndSortByName() throws Exception {
		activity = start();
		// Menu item 0 opens the search dialog; the query is typed into its input field.
		shadowOf(activity).clickMenuItem(0);
		AlertDialog search = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) search.findViewById(R.id.input)).setText("DAY");
		search.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		// "DAY" matches holiday and birthday but not clip, so the match ignores case.
		assertEquals("Videos [2]", activity.getTitle().toString());
		shadowOf(activity).clickMenuItem(1);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 0);
		settle();
		// After sort item 1 is chosen, the two matches are reordered: by name birthday comes
		// before holiday, the reverse of their date order.
		activity.listAdapter.cursor.moveToFirst();
		assertEquals(path("Camera/birthday.mp4"), activity.listAdapter.cursor.getString(5));
	}

	@Test
	public void tapPlaysLongPressOpensTheItemMenuIconsToggleAndCheckedRowsDelete() throws Exception {
		activity = start();
		// A tap on row 1 starts the player service with that row's path in the "path" extra.
		activity.fullListView.performItemClick(null, 1, 0);
		Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(path("Movies/clip.mp4"), play.getStringExtra("path"));
		// Long-pressing row 0 (holiday.mp4) opens a seven-entry item menu; entry 4 marks it as a
		// favourite.
		activity.fullListView.getOnItemLongClickListener().onItemLongClick(activity.fullListView, null, 0, 0);
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(7, menu.getListView().getCount());
		menu.getListView().performItemClick(null, 4, 0);
		settle();
		assertTrue(activity.favoritePaths.contains(path("Movies/holiday.mp4")));
		// Row 2 is birthday.mp4; its share icon appends its path to favor_share.
		RowViewHolder row = (RowViewHolder) activity.listAdapter.getView(2, null, activity.fullListView).getTag();
		row.shareIcon.performClick();
		settle();
		assertEquals(path("Camera/birthday.mp4") + "\n", SmartDialTW.fRead(MyApplication.dataDirPath + "/favor_share"));
		// getView with a null convertView inflates a new row, so the holder is taken again after
		// the reload.
		row = (RowViewHolder) activity.listAdapter.getView(2, null, activity.fullListView).getTag();
		row.selectedIcon.performClick();
		// Menu item 6 asks before deleting the checked rows; the positive button confirms, the
		// file is removed and the count drops to 2.
		shadowOf(activity).clickMenuItem(6);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertFalse(new File(path("Camera/birthday.mp4")).exists());
		assertEquals("Videos [2]", activity.getTitle().toString());
	}

	@Test
	public void pullingTheListDownReloadsIt() throws Exception {
		activity = start();
		shadowOf(activity).clickMenuItem(3);
		settle();
		// Written after the first load, so only a reload can raise the count from 3 to 4.
		video("Movies/new.mp4", 1000, 320, 240);
		View list = activity.compactListView;
		// Measuring and laying out at 480 by 800 gives the list bounds for the touch events.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// Eight moves 50 px apart drag the finger from y 100 to 500, 400 px down, before the lift.
		for (int y = 150; y <= 500; y += 50)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 100, 500, 0));
		settle();
		assertEquals("Videos [4]", activity.getTitle().toString());
	}

	@Test
	public void tabsSwipesBroadcastsBackAndSettings() throws Exception {
		activity = start();
		// A leftward fling, x from 400 to 100 over 100 ms, is expected to move to tab 1, the
		// folder list with Movies and Camera.
		activity.gestureDetector.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 300, 0));
		activity.gestureDetector.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 250, 300, 0));
		activity.gestureDetector.onTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, 300, 0));
		settle();
		assertEquals(1, activity.currentTab);
		assertEquals("Folders [2]", activity.getTitle().toString());
		activity.tabButton0.performClick();
		settle();
		// The Hide broadcast is expected to clear the playing path.
		activity.playingPath = path("Movies/clip.mp4");
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("gpc.myweb.hinet.net.PopupPlayer.Hide"));
		settle();
		assertEquals("", activity.playingPath);
		// The Update broadcast re-reads the duration file into durationMap.
		SmartDialTW.fWrite(MyApplication.dataDirPath + "/duration", path("Movies/clip.mp4") + "\r7000\n", 0);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("gpc.myweb.hinet.net.PopupPlayer.Update"));
		settle();
		assertEquals(Long.valueOf(7000), activity.durationMap.get(path("Movies/clip.mp4")));
		video("Movies/new.mp4", 1000, 320, 240);
		// While the scanner-started broadcast is in effect the list keeps 3 entries although
		// new.mp4 exists; the finished broadcast brings 4.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_STARTED, Uri.fromFile(folder)));
		settle();
		assertTrue(activity.mediaScanning);
		assertEquals("Videos [3]", activity.getTitle().toString());
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, Uri.fromFile(folder)));
		settle();
		assertEquals("Videos [4]", activity.getTitle().toString());
		// Menu item 8 opens Preferences for a result; returning with result code 742 is expected
		// to empty favor_share.
		shadowOf(activity).clickMenuItem(8);
		Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Preferences.class.getName(), settings.getComponent().getClassName());
		SmartDialTW.fWrite(MyApplication.dataDirPath + "/favor_share", path("Movies/clip.mp4") + "\n", 0);
		shadowOf(activity).receiveResult(settings, 742, null);
		assertEquals("", SmartDialTW.fRead(MyApplication.dataDirPath + "/favor_share"));
		// A non-empty window stack makes back ask before stopping the player service, and the
		// activity stays open.
		PopupPlayerService.windowStack.add(1);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog stop = (AlertDialog) ShadowDialog.getLatestDialog();
		stop.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
		assertFalse(activity.isFinishing());
		// With no window left, a full back press, down then up, finishes the activity.
		PopupPlayerService.windowStack.clear();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}
}
