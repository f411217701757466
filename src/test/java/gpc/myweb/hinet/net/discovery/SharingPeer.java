package gpc.myweb.hinet.net.discovery;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import gpc.myweb.hinet.net.PopupVideo.GMSService;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/** Another device on loopback (127.0.0.2) that talks to this one (127.0.0.1) with plain sockets. */
final class SharingPeer {
	final Context context;
	ServiceController<GMSService> service;
	String uid;
	String announcement;

	/** Points the group (127.0.0.3) and the local address (127.0.0.1) at this machine; the device name is "host". */
	SharingPeer(Context context, String password) {
		// Uses commit rather than apply, so the service created next reads these values at once.
		this.context = context;
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("upnp_group_address", "127.0.0.3")
				.putString("upnp_local_address", "127.0.0.1").putString("user_name", "host")
				.putString("pwd", password).putBoolean("drag_help6", true).putInt("eula_value", 13).putBoolean("fullscreen_mode21", false)
				.putBoolean("fullscreen_mode22", false).commit();
	}

	/** Starts GMSService (the intent given, as the system would) and reads its uid from its first DEVICE_INFO. */
	String start(android.content.Intent intent) throws Exception {
		// The listener is bound before the service starts, so its first DEVICE_INFO cannot be
		// missed.
		try (DatagramSocket listener = listen()) {
			service = Robolectric.buildService(GMSService.class, intent).create().startCommand(0, 1);
			announcement = receive(listener, "DEVICE_INFO");
			// The uid is half of the key that write encrypts with.
			uid = field(announcement, "device_uid");
		}
		return uid;
	}

	void stop() {
		if (service != null)
			service.destroy();
		service = null;
		// Waits until the file server has let go of port 6512, so the next start can bind it.
		waitFor(() -> !ShareServer.running);
	}

	/** Listens where this device's announcements go (the group setting, 127.0.0.3:1900). */
	static DatagramSocket listen() throws Exception {
		DatagramSocket socket = new DatagramSocket(null);
		socket.setReuseAddress(true);
		// Each receive blocks for at most 10 s, so a silent group ends in SocketTimeoutException.
		socket.setSoTimeout(10000);
		socket.bind(new InetSocketAddress("127.0.0.3", 1900));
		return socket;
	}

	/** The first message of the type within 10 s (other messages, such as announcements, are passed over). */
	static String receive(DatagramSocket socket, String type) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;) {
			// Datagrams longer than 512 bytes are cut to 512.
			DatagramPacket packet = new DatagramPacket(new byte[512], 512);
			socket.receive(packet);
			String message = new String(packet.getData(), 0, packet.getLength());
			if (message.startsWith(SsdpManager.notifyHeader + type))
				return message;
		}
		throw new java.net.SocketTimeoutException("no " + type);
	}

	/**
	 * Returns the text after "key:" untrimmed, e.g. "PWD:Y" gives "Y", or null when no line has
	 * the key.
	 */
	static String field(String message, String key) {
		for (String line : message.split("\r\n"))
			if (line.startsWith(key + ":"))
				return line.substring(key.length() + 1);
		return null;
	}

	/** Sends the header and body from the peer's address to the group setting. */
	static void send(String body) throws Exception {
		try (DatagramSocket socket = new DatagramSocket(new InetSocketAddress("127.0.0.2", 0))) {
			byte[] data = (SsdpManager.notifyHeader + body).getBytes();
			socket.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), 1900));
		}
	}

	/** Opens a TCP connection from the peer to the file server and sends the request encrypted as clients do. */
	Socket connect(String request) throws Exception {
		Socket socket = new Socket();
		// Set before connect so the larger buffer can take effect on the connection.
		socket.setReceiveBufferSize(65536);
		socket.bind(new InetSocketAddress("127.0.0.2", 0));
		socket.connect(new InetSocketAddress("127.0.0.1", 6512), 5000);
		socket.setSoTimeout(10000);
		write(socket, request);
		return socket;
	}

	void write(Socket socket, String text) throws Exception {
		socket.getOutputStream().write(AesUtil.encrypt(text.getBytes(), "/127.0.0.2" + uid));
	}

	/**
	 * Reads until the other side closes; a connection closed without a reply gives an empty array.
	 */
	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[65536];
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	/**
	 * The peer's own file server (127.0.0.2:6512, uid peer@-_bS@1) for one connection: GET sends the content
	 * from the offset asked, LIST sends listReply, other requests get no answer. The requests it read land in
	 * requests.
	 */
	static final class Server extends Thread implements AutoCloseable {
		final ServerSocket socket = new ServerSocket();
		final List<String> requests = new CopyOnWriteArrayList<String>();
		/**
		 * Either array may be null when the test never sends that request; a GET with null content
		 * fails and is only printed.
		 */
		byte[] content, listReply;

		Server(byte[] content, byte[] listReply) throws Exception {
			this.content = content;
			this.listReply = listReply;
			socket.bind(new InetSocketAddress("127.0.0.2", 6512));
			// Started after binding, so a client may connect as soon as the constructor returns.
			start();
		}

		public void run() {
			// Serves one connection only; each test makes a new Server for each request it
			// expects.
			try (Socket client = socket.accept()) {
				String request = read(client);
				if (request.startsWith("LIST ")) {
					client.getOutputStream().write(listReply);
				} else if (request.startsWith("GET ")) {
					client.getOutputStream().write(("GET_LENGTH=" + content.length).getBytes());
					// The second message is "OK<password>\r\n<offset>\r\n". For "OKpw\r\n400\r\n"
					// and 1000 bytes of content, the last 600 bytes are sent.
					int offset = Integer.parseInt(read(client).split("\r\n")[1]);
					client.getOutputStream().write(content, offset, content.length - offset);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private String read(Socket client) throws Exception {
			// One read of up to 1024 bytes is taken as the whole message.
			byte[] buffer = new byte[1024];
			int n = client.getInputStream().read(buffer);
			// Mirrors write: the key is this device's address as seen here plus the peer's uid.
			requests.add(new String(AesUtil.decrypt(buffer, "/127.0.0.1" + "peer@-_bS@1", n)));
			return requests.get(requests.size() - 1);
		}

		public void close() throws Exception {
			// Closing first unblocks an accept that got no client, so join can return.
			socket.close();
			join();
		}
	}

	/** Announces the peer (127.0.0.2, uid peer@-_bS@1) and waits until the listener lists it. */
	static ShareInfo announce(Recorder listener, String password) throws Exception {
		// PWD:Y marks the peer as password-protected, and the description is what updateDevices
		// compares.
		send("DEVICE_INFO\r\nPWD:" + password + "\r\nSHARE:Y\r\ndevice_description:(1)\r\ndevice_uid:peer@-_bS@1\r\nST:gpcsoft_share_v101\r\n");
		// Waits for at most 10 s; if the peer was never listed, get(0) throws.
		waitFor(() -> listener.devices.size() == 1);
		return (ShareInfo) listener.devices.get(0);
	}

	/** What a TransferListener hears. */
	static final class Recorder implements TransferListener {
		/**
		 * Callbacks arrive on other threads, so the list is replaced whole, as a copy, and read
		 * through a volatile field.
		 */
		volatile List devices = new ArrayList();
		volatile ShareInfo listed;
		final List<String> events = new CopyOnWriteArrayList<String>();

		public void onDevicesChanged(List list) {
			devices = new ArrayList(list);
		}

		public void onDeviceEvent(ShareInfo device, int event) {
			// Null is kept too: a refused list is reported with no device.
			listed = device;
			events.add("device " + event);
		}

		public void onDownloadState(int state, long value, String path, long sessionBytes) {
			events.add("state " + state + " " + value);
		}

		public void onDownloadComplete(long size, String path, String tag) {
			events.add("complete " + size + " " + path);
		}
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	static boolean waitFor(BooleanSupplier condition) {
		// 200 rounds of 50 ms, about 10 s. The main looper is idled each round so posted callbacks
		// run, and the condition is checked once more at the end.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return condition.getAsBoolean();
	}
}
