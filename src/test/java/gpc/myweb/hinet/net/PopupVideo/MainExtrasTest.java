package gpc.myweb.hinet.net.PopupVideo;

import static gpc.myweb.hinet.net.PopupVideo.MainScreenTest.path;
import static gpc.myweb.hinet.net.PopupVideo.MainScreenTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ImageButton;

import gpc.myweb.hinet.net.PopupVideo.Billing.BillingResult;
import gpc.myweb.hinet.net.PopupVideo.Billing.PurchaseState;
import gpc.myweb.hinet.net.SmartDialTW.SmartDialTW;
import gpc.myweb.hinet.net.TaskManager.MediaFileUtils;
import gpc.myweb.hinet.net.discovery.AesUtil;
import gpc.myweb.hinet.net.discovery.GzipUtil;
import gpc.myweb.hinet.net.discovery.SsdpManager;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** Issue 8: the URL list, LAN shares, chapter thumbnails, rescan, purchase and start-up dialogs of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainExtrasTest {
	final Application app = RuntimeEnvironment.getApplication();
	PopupVideoActivity activity;

	@Before
	public void setUp() throws Exception {
		// app1Purchased is static and is set back to false here before each test.
		MainScreenTest.device();
		PopupVideoActivity.app1Purchased = false;
	}

	PopupVideoActivity start() throws Exception {
		// setup() takes the activity through create, start and resume. settle then lets its list
		// loading finish.
		activity = Robolectric.buildActivity(PopupVideoActivity.class).setup().get();
		settle(activity);
		return activity;
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** A picture that the device's decoder gives (an all-black one counts as none). */
	static Bitmap frame() {
		// The bitmap is 32 by 18 pixels and filled with a non-black colour, so the activity treats
		// it as a real frame.
		Bitmap frame = Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888);
		frame.eraseColor(0xff3366aa);
		return frame;
	}

	/** A button of the newest dialog, as a finger presses it. */
	static void press(int button) {
		dialog().getButton(button).performClick();
		// Clicks only post work to the main looper, and idling runs that work before the next
		// assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String message(AlertDialog dialog) {
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	Intent played() {
		// getNextStartedService removes the intent it returns, so each call sees the next service
		// started, or null if there is none.
		return shadowOf(app).getNextStartedService();
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	static boolean waitFor(BooleanSupplier condition) throws Exception {
		// Each pass runs the main looper once and sleeps 50 ms, so 200 passes give the 10 s limit.
		// The condition is checked once more after the loop, so a condition that becomes true on
		// the last pass still counts.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		return condition.getAsBoolean();
	}

	@Test
	public void a_webAddressesAreAddedListedPlayedAndRemoved() throws Exception {
		// Tab 4 is the URL list, and menu item 5 opens the add-address dialog with an R.id.input
		// field.
		start().tabButton4.performClick();
		settle(activity);
		shadowOf(activity).clickMenuItem(5);
		((EditText) dialog().findViewById(R.id.input)).setText("example.com/a.mp4");
		// The positive button saves the address, so the title count goes from 0 to 1.
		press(AlertDialog.BUTTON_POSITIVE);
		settle(activity);
		assertEquals("Web addresses [1]", activity.getTitle().toString());
		activity.fullListView.performItemClick(null, 0, 0);
		assertEquals("http://example.com/a.mp4", played().getStringExtra("path"));
		((RowViewHolder) activity.listAdapter.getView(0, null, activity.fullListView).getTag()).favorIcon.performClick();
		settle(activity);
		// On a URL row the favorIcon removes the entry, which brings the count back to 0.
		assertEquals("Web addresses [0]", activity.getTitle().toString());
		shadowOf(activity).clickMenuItem(5);
		((EditText) dialog().findViewById(R.id.input)).setText("example.com/b.mp4");
		// The neutral button plays the typed address without adding it to the list.
		press(AlertDialog.BUTTON_NEUTRAL);
		assertEquals("http://example.com/b.mp4", played().getStringExtra("path"));
		// an address typed with a space after it plays without the space
		shadowOf(activity).clickMenuItem(5);
		((EditText) dialog().findViewById(R.id.input)).setText("example.com/c.mp4 ");
		press(AlertDialog.BUTTON_NEUTRAL);
		assertEquals("http://example.com/c.mp4", played().getStringExtra("path"));
		// After the add and the removal, the url file still exists but is empty, because neither
		// neutral-button play wrote to it.
		assertEquals("", SmartDialTW.fRead(MyApplication.dataDirPath + "/url"));
	}

	/** The peer at 127.0.0.2 (uid peer@-_bS@1, password pw): its file server answers LIST, GET and MEDIA_CONTROL. */
	static final class Peer extends Thread implements AutoCloseable {
		/**
		 * The server socket is bound in the constructor and closed in close(), which ends the
		 * accept loop in run().
		 */
		final ServerSocket server = new ServerSocket();
		final List<String> requests = new CopyOnWriteArrayList<String>();
		/**
		 * The shared file is 300000 zero bytes, and both the listed length and the download size
		 * are checked against this size.
		 */
		final byte[] content = new byte[300000];

		Peer() throws Exception {
			server.bind(new InetSocketAddress("127.0.0.2", 6512));
			start();
		}

		public void run() {
			// Each connection serves exactly one request and is closed by try-with-resources. Any
			// exception, including the one accept throws once the socket is closed, is swallowed,
			// and the loop condition then ends the thread.
			while (!server.isClosed())
				try (Socket client = server.accept()) {
					String request = read(client);
					// A LIST reply is gzip-compressed and holds one row after the LIST_OK line:
					// the path, content.length and 1000, joined by the separator that also appears
					// in the uid.
					if (request.startsWith("LIST "))
						client.getOutputStream().write(GzipUtil.compress(("LIST_OK\r\n/peer/movie.mp4@-_bS@" + content.length + "@-_bS@1000").getBytes()));
					else if (request.startsWith("GET ")) {
						// A GET is answered in two steps. First the length goes out, then a second
						// request is read whose second line is the byte offset. For
						// "OKpw\r\n0\r\n" the split gives ["OKpw", "0"], so the offset is 0 and
						// all 300000 bytes are sent.
						client.getOutputStream().write(("GET_LENGTH=" + content.length).getBytes());
						int offset = Integer.parseInt(read(client).split("\r\n")[1]);
						client.getOutputStream().write(content, offset, content.length - offset);
					} else
						client.getOutputStream().write("MC_OK".getBytes());
				} catch (Exception e) {
				}
		}

		String read(Socket client) throws Exception {
			byte[] buffer = new byte[1024];
			// One read call of at most 1024 bytes counts as a whole request. Only the n bytes
			// actually read are decrypted.
			int n = client.getInputStream().read(buffer);
			// Each decrypted request is recorded in order, so the test can check the whole
			// conversation afterwards.
			requests.add(new String(AesUtil.decrypt(buffer, "/127.0.0.1peer@-_bS@1", n)));
			return requests.get(requests.size() - 1);
		}

		void announce() throws Exception {
			try (DatagramSocket socket = new DatagramSocket(new InetSocketAddress("127.0.0.2", 0))) {
				// The packet is the SSDP notify header followed by device fields: password
				// required, sharing on, a description, the uid and a search target.
				byte[] data = (SsdpManager.notifyHeader + "DEVICE_INFO\r\nPWD:Y\r\nSHARE:Y\r\ndevice_description:(1)\r\ndevice_uid:peer@-_bS@1\r\nST:gpcsoft_share_v101\r\n").getBytes();
				socket.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), 1900));
			}
		}

		public void close() throws Exception {
			// Closing the socket first lets the blocked accept throw, and join then waits for
			// run() to return.
			server.close();
			join();
		}
	}

	@Test
	public void b_lanSharesAskTheirPasswordListDownloadAndPlayOnThePeer() throws Exception {
		File work = new File(app.getCacheDir(), "work");
		// Loopback is set as both the group and local address so the announcement from Peer
		// reaches the app. Downloads go under cache/work.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("upnp_group_address", "127.0.0.1").putString("upnp_local_address", "127.0.0.1")
			.putInt("upnp_help", 13).putString("working_path", work.getPath()).commit();
		try (Peer peer = new Peer()) {
			start().tabButton5.performClick();
			peer.announce();
			// The server list shows only after the UDP announcement has been received, which
			// happens on a background thread.
			assertTrue(waitFor(() -> activity.serverListVisible));
			// with no share open, a tap on the tab lists the servers again
			dialog().cancel();
			// With no share open, cancelling the server dialog and tapping tab 5 again shows the
			// list again at once.
			shadowOf(Looper.getMainLooper()).idle();
			activity.tabButton5.performClick();
			assertTrue(activity.serverListVisible);
			dialog().getListView().performItemClick(null, 0, 0);
			((EditText) dialog().findViewById(R.id.input)).setText("pw");
			press(AlertDialog.BUTTON_POSITIVE);
			// Choosing the server and entering "pw" sends LIST. The one-row reply becomes the
			// title "peer [1]", and the name comes from the description "(1)" in the announcement.
			assertTrue(waitFor(() -> "peer [1]".equals(activity.getTitle().toString())));
			assertEquals("LIST pw\r\n", peer.requests.get(0));
			activity.fullListView.performItemClick(null, 0, 0);
			assertTrue(waitFor(() -> dialog() != null && message(dialog()).startsWith("Download complete")));
			File saved = new File(work, MyApplication.appDirName + "/movie.mp4");
			// The progress dialog's maximum comes from GET_LENGTH, and the saved file must be full
			// length, which means the offset-0 resume request fetched everything.
			assertEquals(300000, activity.progressDialog.getMax());
			assertEquals(300000, saved.length());
			assertEquals(Arrays.asList("GET /peer/movie.mp4", "OKpw\r\n0\r\n"), peer.requests.subList(1, 3));
			press(AlertDialog.BUTTON_NEUTRAL);
			// The neutral button of the "Download complete" dialog plays the local copy.
			assertEquals(saved.getPath(), played().getStringExtra("path"));
			// the row's play icon, once the download has ended: the file (here now) plays here and the peer's player starts
			Thread.sleep(500);
			((RowViewHolder) activity.listAdapter.getView(0, null, activity.fullListView).getTag()).favorIcon.performClick();
			// The play icon sends a MEDIA_CONTROL INIT for the remote path to the peer. The
			// service it starts is queued from another thread, so the test waits for it.
			assertTrue(waitFor(() -> peer.requests.contains("MEDIA_CONTROL pw\r\nINIT\r\n/peer/movie.mp4")));
			assertTrue(waitFor(() -> shadowOf(app).peekNextStartedService() != null));
			// The tag joins the remote path, the peer's address, the uid and the password with
			// CRLF after the "upnp_control" prefix.
			assertEquals("upnp_control/peer/movie.mp4\r\n127.0.0.2\r\npeer@-_bS@1\r\npw", played().getStringExtra("upnp_tag"));
			// a download that ends after its server was cleared has no peer to tell
			activity.activeServer = null;
			// With activeServer cleared, a late completion callback must still finish without
			// throwing.
			new UpnpDeviceListener(activity).onDownloadComplete(300000, saved.getPath(), "/peer/movie.mp4");
		} finally {
			// releaseResources runs even if an assertion fails, so the network listeners stop
			// before the sleep and the next test.
			activity.releaseResources();
			Thread.sleep(1200);
		}
	}

	@Test
	public void c_theChapterGridPlaysFromTheChosenPoint() throws Exception {
		// clip.mp4 lasts 12 s: chapter 5 of 18 starts at 4 * 666 ms; the decoder gives that frame
		ShadowMediaMetadataRetriever.addFrame(path("Movies/clip.mp4"), 4 * 666000L, frame());
		// Long-pressing row 1 opens the item menu. Entry 3 and then the negative button open the
		// chapter grid.
		start().fullListView.getOnItemLongClickListener().onItemLongClick(activity.fullListView, null, 1, 0);
		dialog().getListView().performItemClick(null, 3, 0);
		press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(waitFor(() -> activity.chapterDialog != null));
		ImageButton chapter5 = (ImageButton) activity.chapterDialog.findViewById(R.id.chapter5);
		assertTrue(chapter5.getDrawable() instanceof BitmapDrawable);
		// No frame was added for chapter 6's time, so its button keeps no drawable.
		assertNull(((ImageButton) activity.chapterDialog.findViewById(R.id.chapter6)).getDrawable());
		chapter5.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent play = played();
		assertEquals(path("Movies/clip.mp4"), play.getStringExtra("path"));
		// The frame was added at 2664000 microseconds, but the play intent carries 2664, which is
		// milliseconds.
		assertEquals(Long.valueOf(2664), play.getSerializableExtra("start_position"));
		// Picking a chapter closes the grid and clears the field.
		assertNull(activity.chapterDialog);
	}

	@Test
	public void d_rescanRebuildsEveryThumbnailWithItsProgress() throws Exception {
		ShadowMediaMetadataRetriever.addFrame(path("Camera/birthday.mp4"), 0, frame());
		start();
		// Thumbnail files are named by two numbers joined by a dot. All of them are deleted so the
		// rescan has to rebuild them.
		for (File cached : new File(MyApplication.dataDirPath).listFiles((dir, name) -> name.matches("\\d+\\.\\d+")))
			cached.delete();
		shadowOf(activity).clickMenuItem(7);
		press(AlertDialog.BUTTON_POSITIVE);
		android.app.ProgressDialog progress = activity.progressDialog;
		assertTrue(waitFor(() -> !progress.isShowing()));
		// Menu item 7 with the positive button rescans the three videos, and the progress dialog
		// counts one step per video.
		assertEquals(3, progress.getMax());
		assertEquals(3, progress.getProgress());
		settle(activity);
		assertEquals("Videos [3]", activity.getTitle().toString());
		activity.listAdapter.cursor.moveToPosition(2);
		String birthday = activity.listAdapter.cursor.getLong(0) + "." + new File(path("Camera/birthday.mp4")).lastModified();
		// Only birthday.mp4 was given a frame, so only its file comes back, named after the
		// cursor's column 0 and the file's lastModified.
		assertEquals(Arrays.asList(birthday), Arrays.asList(new File(MyApplication.dataDirPath).list((dir, name) -> name.matches("\\d+\\.\\d+"))));
	}

	@Test
	public void e_theBuyEntryAsksTheBillingServiceWhichLeavesItUnpaid() throws Exception {
		shadowOf(start()).clickMenuItem(9);
		press(AlertDialog.BUTTON_POSITIVE);
		// Menu item 9 asks billing for the single configured key. No inapp file is written, and no
		// licence or purchase flag is set.
		assertEquals(Arrays.asList("YOUR_BILLING_KEY"), activity.billingKeys);
		assertNull(SmartDialTW.fRead(MyApplication.dataDirPath + "inapp"));
		assertFalse(MediaFileUtils.checkLicense(activity) || PopupVideoActivity.app1Purchased);
	}

	@Test
	public void f_startUpDialogsOfferToRemoveTheOldDecoderAndShowMoreApps() throws Exception {
		PackageInfo vitamio = new PackageInfo();
		vitamio.packageName = "io.vov.vitamio";
		// Installing this package makes the first start show a dialog that offers to remove it.
		shadowOf(app.getPackageManager()).installPackage(vitamio);
		start();
		assertTrue(message(dialog()).endsWith("io.vov.vitamio"));
		press(AlertDialog.BUTTON_POSITIVE);
		// The positive button opens the system uninstall screen for the package through a
		// "package:" URI.
		assertEquals("package:io.vov.vitamio", shadowOf(activity).getNextStartedActivity().getDataString());
		press(AlertDialog.BUTTON_NEGATIVE);
		// The negative button stores vcode2 = 1, so the next start skips that dialog and shows
		// "More apps" instead.
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("vcode2", 0));
		start();
		assertEquals("More apps", shadowOf(dialog()).getTitle().toString());
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("market://search?q=pub:ExampleDev", shadowOf(activity).getNextStartedActivity().getDataString());
		press(AlertDialog.BUTTON_NEGATIVE);
		// Declining "More apps" stores vcode = 1. The third start therefore shows no new dialog,
		// and the newest dialog is still the same instance.
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("vcode", 0));
		AlertDialog moreApps = dialog();
		start();
		assertSame(moreApps, dialog());
		// the settings' decoder entries: installing finds no Vitamio libraries, so the screen gives way to the installer
		shadowOf(activity).clickMenuItem(8);
		// Menu item 8 opens settings for a result. Result codes 13 and 12 stand for the two
		// decoder entries.
		Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(settings, 13, null);
		press(AlertDialog.BUTTON_POSITIVE);
		// Result 13 with the positive button sets disable_vitamio2 to true.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("disable_vitamio2", false));
		shadowOf(activity).receiveResult(settings, 12, null);
		press(AlertDialog.BUTTON_POSITIVE);
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("disable_vitamio2", true));
		// Result 12 with the positive button clears the flag again. With no libraries found, the
		// activity finishes.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theUrlListFileHoldsOneTitleAndAddressALineWithoutRepeats() throws Exception {
		start().tabButton4.performClick();
		// The third address repeats the first one, so the file should end with two lines, not
		// three.
		for (String address : new String[] {"rtsp://host/live", "example.com/a.mp4", "rtsp://host/live"}) {
			EditText input = new EditText(activity);
			input.setText(address);
			new UrlAddToListListener(activity, input).onClick(null, 0);
		}
		settle(activity);
		assertEquals("rtsp://host/live\rrtsp://host/live\nhttp://example.com/a.mp4\rhttp://example.com/a.mp4\n", SmartDialTW.fRead(MyApplication.dataDirPath + "/url"));
		activity.removeItem(0);
		// removeItem(0) drops the first line, and loadUrlList reads back the one that remains.
		assertEquals(Arrays.asList("http://example.com/a.mp4\rhttp://example.com/a.mp4"), MediaFileUtils.loadUrlList());
	}

	@Test
	public void downloadsEndInTheDoneDialogWhoseDeleteRemovesTheFileOrInAnError() throws Exception {
		File file = MainScreenTest.video("Movies/got.mp4", 1000, 320, 240);
		UpnpDeviceListener listener = new UpnpDeviceListener(start());
		// An empty remote path is passed, so only the local file is involved.
		listener.onDownloadComplete(file.length(), file.getPath(), "");
		settle(activity);
		assertEquals("Download complete\n\n" + file.getPath(), message(dialog()));
		press(AlertDialog.BUTTON_NEGATIVE);
		// The negative button of the done dialog deletes the downloaded file.
		assertFalse(file.exists());
		// A state of 4 and a state of -1 produce two different error dialogs. Only the message
		// text is checked here.
		listener.onDownloadState(4, 10, file.getPath(), 0);
		settle(activity);
		assertEquals("The download is not complete", message(dialog()));
		listener.onDownloadState(-1, 0, null, 0);
		settle(activity);
		assertEquals("Download failed", message(dialog()));
	}

	@Test
	public void onlyAPurchaseTheServiceReportsIsKeptAndItUnlocksNoLicence() throws Exception {
		// A PURCHASED report for an item id other than app1 leaves app1Purchased false.
		start().billingHelper.onPurchaseStateChanged(PurchaseState.PURCHASED, "this_is_a_test_ap");
		activity.billingHelper.onPurchaseStateChanged(PurchaseState.CANCELED, "app1");
		assertFalse(PopupVideoActivity.app1Purchased);
		// Only PURCHASED for "app1" sets the flag, after a CANCELED report had left it false.
		activity.billingHelper.onPurchaseStateChanged(PurchaseState.PURCHASED, "app1");
		assertTrue(PopupVideoActivity.app1Purchased);
		// The purchase flag alone does not make checkLicense true.
		assertFalse(MediaFileUtils.checkLicense(activity));
		// a bought test item is consumed: it leaves the file, the other stays
		activity.billingHelper.onPurchaseResult(BillingResult.RESULT_OK);
		// RESULT_OK consumes the test item. The inapp file then holds only "app1" followed by CR,
		// and a toast is shown.
		assertEquals("app1\r", SmartDialTW.fRead(MyApplication.dataDirPath + "inapp"));
		assertNotNull(org.robolectric.shadows.ShadowToast.getLatestToast());
	}
}
