/*
 * Runs the LAN sharing features end to end under Robolectric, with this device and a SharingPeer
 * talking over loopback. It covers starting GMSService from broadcasts and stopping it from its
 * notification, announcements and BYE, password-checked file lists, a resumed download and
 * cancelling an upload from its notification, and remote and group control of PopupPlayerService1.
 * Tests share the peer and manager fields, and tearDown stops both.
 */
package gpc.myweb.hinet.net.discovery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;

import gpc.myweb.hinet.net.PopupVideo.GMSService;
import gpc.myweb.hinet.net.PopupVideo.MyApplication;
import gpc.myweb.hinet.net.PopupVideo.PopupPlayerService1;
import gpc.myweb.hinet.net.SmartDialTW.SmartDialTW;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

/** The LAN sharing jobs (issue 7), this device at 127.0.0.1 and a peer at 127.0.0.2. */
@RunWith(RobolectricTestRunner.class)
public class SharingTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();
	private SharingPeer peer;
	private SsdpManager manager;
	private File shared;

	/** Shares a 32 MB file (favor_share also names a file that is gone); b.mp4 is not shared. */
	@Before
	public void setUp() throws Exception {
		// The setUp peer has an empty password; tests that need one replace it before starting.
		peer = new SharingPeer(app, "");
		shared = folder.newFile("a.mp4");
		try (RandomAccessFile file = new RandomAccessFile(shared, "rw")) {
			byte[] head = new byte[65536];
			for (int i = 0; i < head.length; i++)
				head[i] = (byte) (i % 251);
			file.write(head);
			// 32 << 20 is 33,554,432 bytes; everything past the first 65,536 is zeros.
			file.setLength(32 << 20);
		}
		folder.newFile("b.mp4");
		SmartDialTW.fWrite(MyApplication.dataDirPath + "/favor_share", shared.getPath() + "\n/gone/c.mp4\n", 0);
	}

	@After
	public void tearDown() {
		if (manager != null)
			manager.stop();
		peer.stop();
	}

	@Test
	public void taskReceiverStartsTheSharingServiceAndItsNotificationStopsIt() throws Exception {
		// The setting is on before the boot broadcast, so the task receiver starts the service.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("upnp_service_enable", true).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Idling the main looper lets the broadcast receiver run before the started service is
		// checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GMSService.class.getName(), started.getComponent().getClassName());
		// Runs the service with the exact intent the receiver started.
		peer.start(started);
		assertTrue(GMSService.isRunning && ShareServer.running && GMSService.multicastSocket != null);
		Notification on = shadowOf(peer.service.get()).getLastForegroundNotification();
		assertEquals("Sharing is on", shadowOf(on).getContentText());
		// tapping the notification asks NetworkReceiver to stop sharing
		on.contentIntent.send();
		assertTrue(SharingPeer.waitFor(() -> !GMSService.isRunning && !ShareServer.running));
		assertEquals("Sharing is off", shadowOf(shadowOf(peer.service.get()).getLastForegroundNotification()).getContentText());
		// turning the Wi-Fi hotspot on starts it again
		ShadowTetheringManager.hotspot = true;
		app.sendBroadcast(new Intent("android.net.conn.TETHER_STATE_CHANGED"));
		// The result is stored first so the hotspot flag is reset even if the wait fails, keeping
		// it off for other tests.
		boolean restarted = SharingPeer.waitFor(() -> GMSService.isRunning && ShareServer.running);
		ShadowTetheringManager.hotspot = false;
		assertTrue(restarted);
	}

	@Test
	public void announcesItselfAndListsAPeerUntilItSaysBye() throws Exception {
		peer.start(new Intent());
		// With an empty password the announcement's PWD field is "N".
		assertEquals("N", SharingPeer.field(peer.announcement, "PWD"));
		assertEquals("Y", SharingPeer.field(peer.announcement, "SHARE"));
		assertEquals("(1)", SharingPeer.field(peer.announcement, "device_description"));
		assertTrue(peer.uid.startsWith("host@-_bS@"));
		// Stopped so that only the manager below is listening.
		peer.stop();

		SharingPeer.Recorder listener = new SharingPeer.Recorder();
		manager = new SsdpManager(app, true, ServerMode.Normal);
		manager.setListener(listener);
		assertTrue(manager.start());
		ShareInfo device = SharingPeer.announce(listener, "Y");
		assertEquals("127.0.0.2", device.id);
		assertEquals("peer@-_bS@1", device.name);
		// The "Y" announcement makes the device password-protected.
		assertTrue(device.passwordProtected);
		// A BYE carrying the device's uid removes it from the listener's devices.
		SharingPeer.send("BYE\r\ndevice_uid:peer@-_bS@1\r\nST:gpcsoft_share_v101\r\n");
		assertTrue(SharingPeer.waitFor(() -> listener.devices.isEmpty()));
	}

	@Test
	public void listsOnlySharedFilesToTheRightPassword() throws Exception {
		// The setUp peer was never started, so it is replaced by one whose password is "secret".
		peer = new SharingPeer(app, "secret");
		peer.start(new Intent());
		assertEquals("Y", SharingPeer.field(peer.announcement, "PWD"));
		// Each row is path@-_bS@length@-_bS@lastModified; neither b.mp4 nor /gone/c.mp4 appears.
		assertEquals("LIST_OK\r\n" + shared.getPath() + "@-_bS@" + shared.length() + "@-_bS@" + shared.lastModified(), list("secret"));
		assertEquals("PWD_ERROR", list("wrong"));
		peer.stop();
		// An empty-password peer answers an empty password with the list.
		peer = new SharingPeer(app, "");
		peer.start(new Intent());
		assertTrue(list("").startsWith("LIST_OK\r\n" + shared.getPath() + "@-_bS@"));
	}

	/**
	 * List replies are gzip-compressed, including PWD_ERROR, so every reply is decompressed before
	 * comparing.
	 */
	private String list(String password) throws Exception {
		try (Socket socket = peer.connect("LIST " + password + "\r\n")) {
			byte[] reply = SharingPeer.readAll(socket.getInputStream());
			return new String(GzipUtil.decompress(reply, reply.length));
		}
	}

	@Test
	public void downloadsResumingAPartialFileAndTheNotificationCancelsASending() throws Exception {
		// this device fetches /peer/a.mp4 (1000 bytes) from the peer, 400 bytes of it already in a.mp4.tmp
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("working_path", folder.getRoot().getPath()).commit();
		File partial = new File(folder.getRoot(), MyApplication.appDirName + "/a.mp4.tmp");
		partial.getParentFile().mkdirs();
		byte[] content = new byte[1000];
		Arrays.fill(content, (byte) 7);
		// The temp file holds the first 400 bytes, so the resume offset is 400.
		java.nio.file.Files.write(partial.toPath(), Arrays.copyOf(content, 400));
		ShareInfo device;
		try (SharingPeer.Server server = new SharingPeer.Server(content, null)) {
			SharingPeer.Recorder listener = new SharingPeer.Recorder();
			manager = new SsdpManager(app, true, ServerMode.Client_Only);
			manager.setListener(listener);
			manager.start();
			manager.setSharePassword("pw");
			device = SharingPeer.announce(listener, "Y");
			assertFalse(manager.requestDownload(device, "/peer/a.mp4", ""));
			File done = new File(partial.getParentFile(), "a.mp4");
			assertTrue(SharingPeer.waitFor(() -> listener.events.contains("complete 1000 " + done.getPath())));
			// The offset 400 comes from the temp file's length, and the reply carries the
			// manager's password "pw".
			assertEquals(Arrays.asList("GET /peer/a.mp4", "OKpw\r\n400\r\n"), server.requests);
			// The listener sees a first state with the total of 1000, then a second state
			// reporting progress 0 and 1000, then completion.
			assertEquals(Arrays.asList("state 1 1000", "state 2 0", "state 2 1000", "complete 1000 " + done.getPath()), listener.events);
			assertArrayEquals(content, java.nio.file.Files.readAllBytes(done.toPath()));
			// Once complete, a.mp4 holds all the content and the temp file no longer exists.
			assertFalse(partial.exists());
		}
		// with nobody listening the download still ends in its file
		manager.setListener(null);
		try (SharingPeer.Server server = new SharingPeer.Server(content, null)) {
			assertFalse(manager.requestDownload(device, "/peer/b.mp4", ""));
			// b.mp4 has no temp file, so it is fetched whole into a 1000-byte file.
			assertTrue(SharingPeer.waitFor(() -> new File(partial.getParentFile(), "b.mp4").length() == 1000));
		}
		// Stopped and cleared here so tearDown does not stop it again.
		manager.stop();
		manager = null;

		// the peer fetches a.mp4 from here from byte 1000; the notification's cancel stops the sending
		peer.start(new Intent());
		NotificationManager notifications = (NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		try (Socket socket = peer.connect("GET " + shared.getPath())) {
			InputStream in = socket.getInputStream();
			byte[] buffer = new byte[65536];
			// The header is expected to come alone in the first read.
			assertEquals("GET_LENGTH=" + shared.length(), new String(buffer, 0, in.read(buffer)));
			// The empty password follows OK directly; the offset is 1000.
			peer.write(socket, "OK\r\n1000\r\n");
			// The first byte sent is at offset 1000, and 1000 % 251 = 247.
			assertEquals((byte) (1000 % 251), (byte) in.read());
			// 26847 is the id of the sending notification that the test waits for.
			assertTrue(SharingPeer.waitFor(() -> shadowOf(notifications).getNotification(26847) != null));
			Notification sending = shadowOf(notifications).getNotification(26847);
			assertTrue(shadowOf(sending).getContentText().toString().startsWith("Sending a.mp4"));
			// Tapping the notification opens a dialog, and its positive button confirms the
			// cancel.
			sending.contentIntent.send();
			assertTrue(SharingPeer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(android.os.Looper.getMainLooper()).idle();
			long rest = SharingPeer.readAll(in).length;
			// Without the cancel, 33,554,432 − 1000 − 1 bytes would still follow the first one;
			// fewer must arrive.
			assertTrue(rest < shared.length() - 1001);
		}
		// The sending notification is removed once the transfer stops.
		assertTrue(SharingPeer.waitFor(() -> shadowOf(notifications).getNotification(26847) == null));
	}

	@Test
	public void remoteControlStartsThePlayerAndGroupPlayReachesServerOnlyDevices() throws Exception {
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Every media file reports a 10,000 ms duration, so playback can start.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		// Records each MediaPlayer created, so the window's player can be found.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		peer.start(new Intent());
		assertEquals("MC_OK", control("INIT"));
		assertTrue(SharingPeer.waitFor(() -> shadowOf(app).peekNextStartedService() != null));
		Intent started = shadowOf(app).getNextStartedService();
		// The upnp_tag is "upnp_be_control" plus the path; the group command at 426 uses it as its
		// ID.
		assertEquals("upnp_be_control" + shared.getPath(), started.getStringExtra("upnp_tag"));
		// Robolectric records started services without running them, so the window service is
		// built and driven by hand.
		ServiceController<PopupPlayerService1> window = Robolectric.buildService(PopupPlayerService1.class, started).create();
		try {
			window.startCommand(0, 1);
			shadowOf(android.os.Looper.getMainLooper()).idle();
			// The last player created belongs to this window.
			MediaPlayer player = players.get(players.size() - 1);
			assertTrue(player.isPlaying());
			assertEquals("MC_OK", control("pause"));
			assertTrue(SharingPeer.waitFor(() -> !player.isPlaying()));
			// group play: a command over UDP for the media this window plays
			SharingPeer.send("MEDIA_CONTROL\r\nST:gpcsoft_share_v101\r\nID:upnp_be_control" + shared.getPath() + "\r\nCMD:play,0\r\n");
			assertTrue(SharingPeer.waitFor(() -> player.isPlaying()));
		} finally {
			window.destroy();
		}
		// and this device's own group commands go to the group
		try (java.net.DatagramSocket listener = SharingPeer.listen()) {
			// Moves the shadow clock forward before sending.
			ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
			SsdpManager.sendMediaControl("7", "quit");
			// Waits on the listening socket for a MEDIA_CONTROL message.
			String message = SharingPeer.receive(listener, "MEDIA_CONTROL");
			assertEquals("7 quit", SharingPeer.field(message, "ID") + " " + SharingPeer.field(message, "CMD"));
			// the same command a few seconds later goes again
			ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
			SsdpManager.sendMediaControl("7", "quit");
			assertEquals("quit", SharingPeer.field(SharingPeer.receive(listener, "MEDIA_CONTROL"), "CMD"));
		}
	}

	/**
	 * Sends MEDIA_CONTROL with an empty password, the command, and the shared file's path, and
	 * returns the peer's reply as text.
	 */
	private String control(String command) throws Exception {
		try (Socket socket = peer.connect("MEDIA_CONTROL \r\n" + command + "\r\n" + shared.getPath())) {
			return new String(SharingPeer.readAll(socket.getInputStream()));
		}
	}
}
