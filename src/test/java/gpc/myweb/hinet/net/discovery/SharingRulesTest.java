/*
 * Checks, under Robolectric, the rules the LAN sharing code keeps. The file server answers only
 * requests that match this device's key and password, and only for shared paths. A peer's list
 * reply becomes file entries. Devices are kept per address and dropped after silence. A download's
 * resume offset comes from what is already on disk. Media commands go only where they should.
 * Tests drive SsdpManager or a SharingPeer over loopback sockets and assert on what the peer's
 * server recorded and what the listener saw.
 */
package gpc.myweb.hinet.net.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import gpc.myweb.hinet.net.PopupVideo.MyApplication;
import gpc.myweb.hinet.net.SmartDialTW.SmartDialTW;

import java.io.File;
import java.net.Socket;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/** The rules the sharing jobs rest on: keys and passwords, shared paths, lists, devices, offsets, commands. */
@RunWith(RobolectricTestRunner.class)
public class SharingRulesTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Robolectric's application; the manager and peer take it as their context.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Collects the devices, lists and events the manager reports; client() attaches it, and the
	 * tests read it after waiting.
	 */
	private final SharingPeer.Recorder listener = new SharingPeer.Recorder();
	private SharingPeer peer;
	private SsdpManager manager;

	@Before
	public void setUp() {
		// The peer's share password is "secret", so only requests carrying it are answered.
		peer = new SharingPeer(app, "secret");
		// commit() writes synchronously, so later starts already see the temporary folder as the
		// working path where downloads land.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("working_path", folder.getRoot().getPath()).commit();
	}

	@After
	public void tearDown() {
		// The field stays null in tests that never call client() or assign it, and the
		// group-command test clears it itself.
		if (manager != null)
			manager.stop();
		peer.stop();
	}

	/**
	 * Builds a client-only manager that reports to listener and starts it; callers then announce a
	 * peer with SharingPeer.announce.
	 */
	private void client() {
		manager = new SsdpManager(app, true, ServerMode.Client_Only);
		manager.setListener(listener);
		manager.start();
	}

	@Test
	public void serverAnswersOnlyTheRightKeyPasswordAndSharedPaths() throws Exception {
		// Both files hold 3000 bytes, but only a.mp4 is written to favor_share below, so b.mp4
		// stands for an unshared path.
		File shared = folder.newFile("a.mp4"), other = folder.newFile("b.mp4");
		java.nio.file.Files.write(shared.toPath(), new byte[3000]);
		java.nio.file.Files.write(other.toPath(), new byte[3000]);
		SmartDialTW.fWrite(MyApplication.dataDirPath + "/favor_share", shared.getPath() + "\n", 0);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("upnp_transfer_notify", false).commit();
		// with its port taken the file server gives up, so that a later start can run one
		try (java.net.ServerSocket taken = new java.net.ServerSocket(6512, 50, java.net.InetAddress.getByName("127.0.0.1"))) {
			peer.start(new Intent());
			assertTrue(SharingPeer.waitFor(() -> !ShareServer.running));
		}
		// With the socket closed the port is free; this second start is the server that answers
		// every request below.
		peer.stop();
		peer.start(new Intent());
		// encrypted for another device: no answer
		String uid = peer.uid;
		// Swapping the uid makes the peer encrypt for a device that is not this one; the uid is
		// restored after, so later requests match again.
		peer.uid = "other";
		try (Socket socket = peer.connect("LIST secret\r\n")) {
			assertEquals(0, SharingPeer.readAll(socket.getInputStream()).length);
		}
		peer.uid = uid;
		// b.mp4 is not in favor_share, so a correct GET for it still gets no bytes.
		try (Socket socket = peer.connect("GET " + other.getPath())) {
			assertEquals(0, SharingPeer.readAll(socket.getInputStream()).length);
		}
		// get reads exactly the 15-character header "GET_LENGTH=3000"; with a wrong password after
		// it, nothing more arrives.
		assertEquals("GET_LENGTH=3000", get(shared, "OKwrong\r\n0\r\n"));
		// with transfer notifications off the whole rest is sent
		assertEquals(2000 + "GET_LENGTH=3000".length(), get(shared, "OKsecret\r\n1000\r\n").length());
		// A media command with a wrong password is refused with PWD_ERROR.
		try (Socket socket = peer.connect("MEDIA_CONTROL wrong\r\nINIT\r\n/peer/movie.mp4")) {
			assertEquals("PWD_ERROR", new String(SharingPeer.readAll(socket.getInputStream())));
		}
		// No service start is recorded, so the refused INIT did not start a player.
		assertNull(shadowOf(app).getNextStartedService());
	}

	/**
	 * Sends a GET, reads a 15-byte header (the length of "GET_LENGTH=3000"), answers with ok
	 * (password and offset lines), and returns the header followed by everything the server sends
	 * after.
	 */
	private String get(File file, String ok) throws Exception {
		try (Socket socket = peer.connect("GET " + file.getPath())) {
			byte[] length = new byte[15];
			socket.getInputStream().read(length);
			peer.write(socket, ok);
			return new String(length) + new String(SharingPeer.readAll(socket.getInputStream()));
		}
	}

	@Test
	public void listRowsBecomeTheDevicesFilesAndAWrongPasswordIsReported() throws Exception {
		client();
		// The peer announces with "Y", the flag that SharingTest shows makes a device
		// password-protected.
		ShareInfo device = SharingPeer.announce(listener, "Y");
		// The second row's length "x" is not a number, and it is kept with both length and time as
		// 0. The last row has no separators and is dropped, so two entries remain.
		String rows = "LIST_OK\r\n/peer/a.mp4@-_bS@1000@-_bS@1234\r\n/peer/b.mp4@-_bS@x@-_bS@5\r\nno fields";
		// The fake server answers the list request with this gzip-compressed text.
		try (SharingPeer.Server server = new SharingPeer.Server(null, GzipUtil.compress(rows.getBytes()))) {
			manager.setSharePassword("pw");
			manager.requestFileList(device);
			assertTrue(SharingPeer.waitFor(() -> listener.listed != null));
			// The password set on the manager travels in the request as "LIST pw\r\n".
			assertEquals(Arrays.asList("LIST pw\r\n"), server.requests);
		}
		MediaFileInfo[] parts = listener.listed.parts;
		assertEquals(2, parts.length);
		assertEquals("/peer/a.mp4 1000 1234", parts[0].path + " " + parts[0].length + " " + parts[0].lastModified);
		assertEquals("/peer/b.mp4 0 0", parts[1].path + " " + parts[1].length + " " + parts[1].lastModified);
		// A PWD_ERROR reply makes the listener record "device 0" and leaves it with no list.
		try (SharingPeer.Server server = new SharingPeer.Server(null, GzipUtil.compress("PWD_ERROR".getBytes()))) {
			manager.requestFileList(device);
			assertTrue(SharingPeer.waitFor(() -> listener.events.contains("device 0") && listener.listed == null));
		}
	}

	@Test
	public void devicesAreKeptByAddressAndDroppedAfterThirtySecondsOfSilence() throws Exception {
		// A local manager is never started; updateDevices is called directly, and tearDown does
		// not stop it.
		SsdpManager manager = new SsdpManager(app, true, ServerMode.Client_Only);
		ShareInfo first = device("127.0.0.2", "(1)"), second = device("127.0.0.3", "(1)");
		// Each new address returns true, meaning the device list changed.
		assertTrue(manager.updateDevices(first));
		assertTrue(manager.updateDevices(second));
		// Same address and same description: nothing changes, so false.
		assertFalse(manager.updateDevices(device("127.0.0.2", "(1)")));
		// A new description for a known address counts as a change, but still one entry per
		// address, hence a size of 2.
		assertTrue(manager.updateDevices(device("127.0.0.2", "(2)")));
		assertEquals(2, manager.devices.size());
		ShadowSystemClock.advanceBy(Duration.ofSeconds(20));
		assertFalse(manager.updateDevices(device("127.0.0.3", "(1)")));
		ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
		assertTrue(manager.updateDevices(null));
		assertEquals("127.0.0.3", ((ShareInfo) manager.devices.get(0)).id);
		assertEquals(1, manager.devices.size());
	}

	/**
	 * Builds a device whose id equals its address, stamped with the shadow clock so that advanceBy
	 * ages it.
	 */
	private static ShareInfo device(String address, String description) {
		ShareInfo device = new ShareInfo();
		device.id = device.address = address;
		device.name = "peer@-_bS@1";
		device.description = description;
		device.lastSeen = android.os.SystemClock.elapsedRealtime();
		return device;
	}

	@Test
	public void resumeOffsetComesFromTheTempFileUnlessTheFileIsComplete() throws Exception {
		client();
		ShareInfo device = SharingPeer.announce(listener, "N");
		// Downloads land in this folder under the working path.
		File dir = new File(folder.getRoot(), MyApplication.appDirName);
		dir.mkdirs();
		// a complete copy: nothing is fetched
		java.nio.file.Files.write(new File(dir, "a.mp4").toPath(), new byte[1000]);
		// The local copy already has the peer's 1000 bytes, so the offset sent equals the full
		// length.
		assertEquals("OK\r\n1000\r\n", offset(device, "/peer/a.mp4"));
		// a stale shorter copy and no temp file: fetched from the start
		java.nio.file.Files.write(new File(dir, "b.mp4").toPath(), new byte[300]);
		// The 300-byte copy is not trusted without a temp file: offset 0, and afterwards the file
		// holds all 1000 bytes.
		assertEquals("OK\r\n0\r\n", offset(device, "/peer/b.mp4"));
		assertEquals(1000, new File(dir, "b.mp4").length());
		// a temp file longer than the peer's file: fetched from the start
		java.nio.file.Files.write(new File(dir, "c.mp4.tmp").toPath(), new byte[1200]);
		// A 1200-byte temp file is longer than the peer's 1000, so it is ignored and the transfer
		// starts from 0.
		assertEquals("OK\r\n0\r\n", offset(device, "/peer/c.mp4"));
		assertEquals(1000, new File(dir, "c.mp4").length());
	}

	/**
	 * Fetches path from a server holding 1000 bytes and returns the second request, the
	 * "OK…\r\n<offset>\r\n" reply; no password is set, so it follows OK directly.
	 */
	private String offset(ShareInfo device, String path) throws Exception {
		listener.events.clear();
		try (SharingPeer.Server server = new SharingPeer.Server(new byte[1000], null)) {
			assertFalse(manager.requestDownload(device, path, ""));
			assertTrue(SharingPeer.waitFor(() -> listener.events.stream().anyMatch(e -> e.startsWith("complete"))));
			// Waits for the server to log that reply, which can come after the listener's complete
			// event.
			SharingPeer.waitFor(() -> server.requests.size() == 2);
			return server.requests.get(1);
		}
	}

	@Test
	public void aWindowsCommandGoesToItsPeerEncryptedForIt() throws Exception {
		try (SharingPeer.Server server = new SharingPeer.Server(null, null)) {
			// Sends a media command over TCP to the peer's address, encrypted for the uid
			// "peer@-_bS@1".
			SsdpManager.sendTcpMediaControl("127.0.0.2", "peer@-_bS@1", "pw", "pause", "/peer/movie.mp4");
			assertTrue(SharingPeer.waitFor(() -> server.requests.size() == 1));
			// The request carries the password, command and media path on three CRLF-separated
			// lines.
			assertEquals("MEDIA_CONTROL pw\r\npause\r\n/peer/movie.mp4", server.requests.get(0));
		}
		// the same command a few seconds later goes again
		ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
		// A fresh server, so its request count holds only the repeated send.
		try (SharingPeer.Server server = new SharingPeer.Server(null, null)) {
			SsdpManager.sendTcpMediaControl("127.0.0.2", "peer@-_bS@1", "pw", "pause", "/peer/movie.mp4");
			assertTrue(SharingPeer.waitFor(() -> server.requests.size() == 1));
		}
	}

	@Test
	public void groupCommandsReachOnlyServerOnlyDevicesWithGroupPlayOn() throws Exception {
		// A server-only manager, fed packets directly through handlePacket without being started.
		manager = new SsdpManager(app, true, ServerMode.Server_Only);
		// A group command: the notify header, then ST, the group ID 7 and the command PLAY.
		byte[] command = (SsdpManager.notifyHeader + "MEDIA_CONTROL\r\nST:gpcsoft_share_v101\r\nID:7\r\nCMD:PLAY\r\n").getBytes();
		java.net.DatagramPacket packet = new java.net.DatagramPacket(command, command.length);
		manager.handlePacket(command, packet);
		// The packet becomes a UPnP_MediaControl broadcast that carries the id and cmd as extras.
		Intent intent = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("gpc.myweb.hinet.net.PopupVideo.UPnP_MediaControl 7 PLAY", intent.getAction() + " " + intent.getStringExtra("id") + " " + intent.getStringExtra("cmd"));
		// With group play turned off, the same packet must produce no broadcast.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("unpn_group_play", false).commit();
		manager.handlePacket(command, packet);
		new SsdpManager(app, true, ServerMode.Normal).handlePacket(command, packet);
		// The count is still 1: neither the server-only manager with group play off nor a
		// Normal-mode manager broadcast anything.
		assertEquals(1, shadowOf(app).getBroadcastIntents().size());
		// Cleared so tearDown does not stop a manager that was never started.
		manager = null;
	}
}
