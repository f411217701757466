/*
 * Runs LAN discovery and sharing for one device over SSDP-style multicast. The constructor reads
 * settings and finds a local IPv4 address. start() opens the socket on port 1900, starts the share
 * server and the monitor thread, and in server modes starts the announce loop. Datagrams passed to
 * handlePacket keep the devices list current and report changes to the listener, while
 * requestFileList and requestDownload each start one worker guarded by a running flag. Fields are
 * package-visible and read directly by those worker threads.
 */
package gpc.myweb.hinet.net.discovery;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import gpc.myweb.hinet.net.PopupVideo.GMSService;
import gpc.myweb.hinet.net.PopupVideo.MyApplication;
import gpc.myweb.hinet.net.SmartDialTW.SmartDialTW;
import gpc.myweb.hinet.net.TaskManager.API_LV_4;

import java.io.File;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

public final class SsdpManager {
	private final String protocolTag;
	/**
	 * This is the prefix of every notice sent here and of every notice handlePacket accepts. The
	 * message type, such as DEVICE_INFO, BYE, ACK or MEDIA_CONTROL, follows it directly.
	 */
	public static String notifyHeader;
	// the multicast group (setting upnp_group_address)
	static String groupAddress = "239.255.255.250";

	/**
	 * This is the local IPv4 address as text. Null means none was found, and start() then does
	 * nothing.
	 */
	String localIp;
	int packetSize;
	/**
	 * Pause in milliseconds between DEVICE_INFO notices from the announce loop.
	 */
	int announceIntervalMs;
	MulticastSocket multicastSocket;
	/**
	 * Set by stop(). It ends the announce loop and aborts list reads in progress.
	 */
	boolean stopped;
	ServerMode mode;
	private ShareServer shareServer;
	String password;

	String workingPath;
	String userName;
	boolean shareDisabled;
	Thread announceLoop;
	TransferListener listener;

	/**
	 * updateDevices drops peers not heard from for longer than this, 30 s by default.
	 */
	private int deviceTimeoutMs;
	String sharePassword;
	/**
	 * True while a ListRequestWorker runs. requestFileList ignores calls while it is set.
	 */
	boolean requestRunning;
	/**
	 * Starts as the user name or device model. start() appends "@-_bS@" and a seed, and peers list
	 * only uids that contain that marker.
	 */
	String uid;

	/**
	 * ShareInfo entries for known peers. It is iterated and changed both here and by the worker
	 * threads.
	 */
	List devices;
	/**
	 * Sent as device_description in each DEVICE_INFO notice.
	 */
	String modeLabel;

	boolean downloadRunning;
	/**
	 * Set by cancel(). It stays set until requestDownload clears it, and ListRequestWorker also
	 * checks it between reads.
	 */
	boolean cancelled;
	private API_LV_4 multicastApi;
	/**
	 * InetAddress text of the local address. It forms the first part of the LIST encryption key.
	 */
	String localAddressText;
	Context context;
	/**
	 * Last command and send time for each send path, used to throttle repeats. They are static, so
	 * the throttle applies across all targets.
	 */
	private static String lastTcpCommand;
	private static long lastTcpSendTime;
	private static String lastMediaCommand;
	private static long lastMediaSendTime;

	static {
		notifyHeader = "NOTIFY * HTTP/1.1\r\nNTS: ssdp:alive\r\nHOST: 239.255.255.250:1900\r\nCACHE-CONTROL: max-age=90\r\n";
		lastTcpCommand = "";
		lastMediaCommand = "";
		lastMediaSendTime = 0L;
	}

	public SsdpManager(Context context, boolean shareDisabled, ServerMode mode) {
		super();
		this.protocolTag = "gpcsoft_share_v";
		this.localIp = "";
		this.packetSize = 512;
		this.announceIntervalMs = 5000;
		this.multicastSocket = null;
		this.stopped = false;
		this.mode = ServerMode.Normal;
		this.shareServer = null;
		this.password = "";
		this.workingPath = "";
		this.userName = "";
		this.shareDisabled = false;
		this.announceLoop = null;
		this.listener = null;
		this.deviceTimeoutMs = 30000;
		this.sharePassword = "";
		this.requestRunning = false;
		this.devices = new ArrayList();
		this.modeLabel = "";
		this.uid = Build.MODEL;
		this.downloadRunning = false;
		this.cancelled = false;
		this.multicastApi = null;
		this.localAddressText = "";
		this.mode = mode;
		this.localIp = null;
		this.context = context;
		this.shareDisabled = shareDisabled;
		// Stored settings override the defaults just set: user name, working path (with line
		// breaks removed), password, group address and a fixed local address.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		this.userName = settings.getString("user_name", this.userName);
		this.workingPath = settings.getString("working_path", "/sdcard");
		this.workingPath = this.workingPath.replaceAll("\n", "").replaceAll("\r", "");
		this.password = settings.getString("pwd", this.password);
		groupAddress = settings.getString("upnp_group_address", groupAddress);
		this.localIp = settings.getString("upnp_local_address", null);
		// An empty or missing user name falls back to the device model.
		if (this.userName != null && this.userName.length() != 0) {
			this.uid = this.userName;
		} else {
			this.uid = Build.MODEL;
		}

		// The uid is capped before start() appends the marker and seed, so the final uid can
		// exceed 64 characters. The password is capped at 12.
		if (this.uid.length() > 64) {
			this.uid = this.uid.substring(0, 64);
		}

		if (this.password.length() > 12) {
			this.password = this.password.substring(0, 12);
		}

		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo connectionInfo = wifiManager.getConnectionInfo();
		if (connectionInfo != null) {
			int rawIp = connectionInfo.getIpAddress();
			if (rawIp != 0 && this.localIp == null) {
				this.localIp = String.format(
						"%d.%d.%d.%d",
						new Object[] { Integer.valueOf(rawIp & 255),
								Integer.valueOf(rawIp >> 8 & 255),
								Integer.valueOf(rawIp >> 16 & 255),
								Integer.valueOf(rawIp >> 24 & 255) });
			}
		}

		// The fallback scans every interface. The last non-loopback address starting with
		// "192.168." wins, and other ranges are never chosen. Any error leaves localIp null.
		if (this.localIp == null) {
			try {
				Enumeration networkInterfaces = NetworkInterface.getNetworkInterfaces();

				while (networkInterfaces.hasMoreElements()) {
					NetworkInterface networkInterface = (NetworkInterface) networkInterfaces.nextElement();

					for (Enumeration inetAddresses = networkInterface.getInetAddresses(); inetAddresses
							.hasMoreElements();) {
						InetAddress inetAddress = (InetAddress) inetAddresses.nextElement();
						if (!inetAddress.isLoopbackAddress()) {
							String hostAddress = inetAddress.getHostAddress().toString();
							networkInterface.getName();
							if (hostAddress.startsWith("192.168.")) {
								this.localIp = hostAddress;
							}
						}
					}
				}
			} catch (Exception e) {
				;
			}
		}

	}

	public final MulticastSocket getSocket() {
		return this.multicastSocket;
	}

	/**
	 * Counts lines of the favor_share file in the app data directory that name an existing
	 * non-empty file. An unreadable file counts as 0. Blank lines are dropped because File("")
	 * does not exist.
	 */
	private static int countFavorites() {
		List list = null;

		try {
			String contents = SmartDialTW.fRead((new StringBuilder(String.valueOf(MyApplication.dataDirPath)))
					.append("/favor_share").toString());
			String[] rows = contents.split("\n");
			list = new ArrayList(Arrays.asList(rows));

			// Walking backward keeps the remaining indices valid while rows are removed.
			for (int i = list.size() - 1; i >= 0; --i) {
				File file = new File((String) list.get(i));
				if (!file.exists() || file.length() <= 0L) {
					list.remove(i);
				}
			}
		} catch (Exception e) {
			list = null;
		}

		if (list == null) {
			list = new ArrayList();
		}

		return list.size();
	}

	/**
	 * Turns off the multicast helper and the share server, sets stopped, and then hands the BYE
	 * and the socket close to a separate thread. It therefore returns without waiting on the
	 * network.
	 */
	public final void stop() {
		if (this.multicastApi != null) {
			this.multicastApi.multicast_off();
		}

		if (this.shareServer != null) {
			this.shareServer.stop();
		}

		this.stopped = true;
		(new ByeSender(this)).start();
	}

	/**
	 * start() also passes the listener to a share server it creates, so this may be called before
	 * or after start().
	 */
	public final void setListener(TransferListener transferListener) {
		this.listener = transferListener;
		if (this.shareServer != null) {
			this.shareServer.setTransferListener(transferListener);
		}

	}

	/**
	 * In server-capable modes the label becomes the favorite count in brackets, for example "(3)".
	 * Interrupting the announce loop sends it at once. The share server also receives the current
	 * password and address.
	 */
	public final void refreshModeLabel() {
		if (this.mode == ServerMode.Client_Only) {
			this.modeLabel = "Client Only";
		} else {
			this.modeLabel = (new StringBuilder("(")).append(countFavorites()).append(")").toString();
			if (this.announceLoop != null) {
				this.announceLoop.interrupt();
			}

			if (this.shareServer != null) {
				this.shareServer.token = this.password;
				this.shareServer.localIp = this.localIp;
			}
		}

	}

	/**
	 * Merges one peer notice into devices, drops expired entries, and returns whether the listener
	 * should be told. Null only expires entries. An entry equal to the new one is replaced and
	 * moved to the end. That counts as a change only when its description or name differ, so a
	 * repeated identical notice just refreshes lastSeen. For example, a different entry last seen
	 * 31000 ms ago with a 30000 ms timeout is removed, and the call returns true.
	 */
	final boolean updateDevices(ShareInfo deviceInfo) {
		boolean devicesChanged = false;
		boolean alreadyKnown = false;

		// The backward loop keeps the remaining indices valid after a removal. A matching entry is
		// checked before the timeout test, so it is never counted as expired.
		for (int i = this.devices.size() - 1; i >= 0; --i) {
			ShareInfo existingDeviceInfo = (ShareInfo) this.devices.get(i);
			if (deviceInfo != null && existingDeviceInfo.equals(deviceInfo)) {
				this.devices.remove(existingDeviceInfo);
				alreadyKnown = true;
				if (deviceInfo.description.equals(existingDeviceInfo.description)
						&& deviceInfo.name.equals(existingDeviceInfo.name)) {
					;
				} else {
					devicesChanged = true;
				}
			} else if (SystemClock.elapsedRealtime() - existingDeviceInfo.lastSeen > (long) this.deviceTimeoutMs) {
				this.devices.remove(existingDeviceInfo);
				devicesChanged = true;
			}
		}

		if (deviceInfo != null) {
			this.devices.add(deviceInfo);
			if (!alreadyKnown) {
				devicesChanged = true;
			}
		}

		return devicesChanged;
	}

	/**
	 * Null is stored as "", so the LIST request always carries a string.
	 */
	public final void setSharePassword(String password) {
		if (password == null) {
			this.sharePassword = "";
		} else {
			this.sharePassword = password;
		}

	}

	public final String getSharePassword() {
		return this.sharePassword;
	}

	/**
	 * For example, the same command sent again after 500 ms is dropped, a different one after 150
	 * ms is dropped, and a different one after 300 ms is sent. Nothing is sent unless GMSService
	 * is running and has a socket.
	 */
	public static void sendMediaControl(String senderId, String command) {
		// the same command again (a peer's echo of it) waits a second; any command waits 200 ms
		if (command != null && GMSService.isRunning && GMSService.multicastSocket != null
				&& (!command.equals(lastMediaCommand) || SystemClock.elapsedRealtime() - lastMediaSendTime >= 1000L)
				&& SystemClock.elapsedRealtime() - lastMediaSendTime >= 200L) {
			lastMediaSendTime = SystemClock.elapsedRealtime();
			lastMediaCommand = command;
			(new MediaControlSender(senderId, command)).start();
		}

	}

	/**
	 * deviceUid becomes the sender's key argument. The same command sent to a different target
	 * within a second is also dropped, because the throttle state is shared.
	 */
	public static void sendTcpMediaControl(String targetIp, String deviceUid, String password, String command,
			String title) {
		// the same command (INIT, pause, play,<ms>...) again waits a second
		if (command != null && (!command.equals(lastTcpCommand) || SystemClock.elapsedRealtime() - lastTcpSendTime >= 1000L)) {
			lastTcpCommand = command;
			lastTcpSendTime = SystemClock.elapsedRealtime();
			(new TcpMediaControlSender(targetIp, password, command, title, deviceUid)).start();
		}

	}

	/**
	 * Only one list request runs at a time. A call made while one runs is ignored, and the worker
	 * clears the flag when it ends.
	 */
	public final void requestFileList(ShareInfo deviceInfo) {
		if (!this.requestRunning) {
			this.requestRunning = true;
			(new ListRequestWorker(this, deviceInfo)).start();
		}

	}

	// Handles one datagram received on the SSDP multicast socket.
	final void handlePacket(byte[] data, DatagramPacket packet) {
		// Only the first getLength bytes of the receive buffer belong to this datagram.
		int length = packet.getLength();
		String message = new String(data, 0, length);
		// MEDIA_CONTROL is acted on only in Server_Only mode. The service tag must appear after
		// the start of the message, since indexOf must be above 0.
		if (message.startsWith(new StringBuilder(String.valueOf(notifyHeader)).append("MEDIA_CONTROL\r\n").toString())
				&& message.indexOf("gpcsoft_share_v") > 0 && this.mode == ServerMode.Server_Only) {
			// With the unpn_group_play setting off, which defaults to on, the notice is ignored.
			// Otherwise the id and command are rebroadcast inside the app as an Intent.
			if (PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean("unpn_group_play", true)) {
				String[] lines = message.split("\r\n");
				String id = "";
				String command = "";
				for (int i = 0; i < lines.length; i++) {
					String line = lines[i];
					if (line.startsWith("ID:")) {
						id = line.replace("ID:", "");
					} else if (line.startsWith("CMD:")) {
						command = line.replace("CMD:", "");
					}
				}
				Intent intent = new Intent("gpc.myweb.hinet.net.PopupVideo.UPnP_MediaControl");
				intent.putExtra("id", id);
				intent.putExtra("cmd", command);
				this.context.sendBroadcast(intent);
				return;
			}
		} else if (message.startsWith(new StringBuilder(String.valueOf(notifyHeader)).append("ACK").toString())
				&& this.mode != ServerMode.Client_Only) {
			// An ACK makes a server send its next DEVICE_INFO at once by cutting the announce
			// loop's sleep short.
			if (this.announceLoop != null) {
				this.announceLoop.interrupt();
			}
		} else {
			if (message.startsWith(new StringBuilder(String.valueOf(notifyHeader)).append("BYE").toString())
					&& message.indexOf("gpcsoft_share_v") > 0 && this.mode != ServerMode.Server_Only) {
				String sender = packet.getAddress().toString().replaceAll("/", "");
				String[] lines = message.split("\r\n");
				String deviceUid = "";
				for (int i = 0; i < lines.length; i++) {
					String line = lines[i];
					if (line.startsWith("device_uid:")) {
						deviceUid = line.replace("device_uid:", "");
						break;
					}
				}
				Iterator deviceIterator = this.devices.iterator();
				boolean removed = false;
				while (deviceIterator.hasNext()) {
					ShareInfo known = (ShareInfo) deviceIterator.next();
					// A BYE removes only the entry matching both sender address and uid. The loop
					// breaks right after the removal, so the iterator is not used after the list
					// changes.
					if (known.address.equals(sender) && known.name.equals(deviceUid)) {
						this.devices.remove(known);
						removed = true;
						break;
					}
				}
				if (this.listener != null && removed) {
					this.listener.onDevicesChanged(this.devices);
				}
				return;
			}
			if (message.startsWith(new StringBuilder(String.valueOf(notifyHeader)).append("DEVICE_INFO").toString())
					&& message.indexOf("ST:gpcsoft_share_v") > 0 && this.mode != ServerMode.Server_Only) {
				String[] lines = message.split("\r\n");
				String deviceUid = "";
				String description = "";
				String serviceType = "";
				boolean fromThisApp = false;
				boolean passwordProtected = false;
				boolean sharing = false;
				for (String line : lines) {
					if (line.startsWith("PWD:Y")) {
						passwordProtected = true;
					} else if (line.startsWith("device_uid:")) {
						deviceUid = line.replace("device_uid:", "");
						// Notices whose uid lacks the marker that start() appends are ignored.
						fromThisApp = deviceUid.contains("@-_bS@");
					} else if (line.startsWith("device_description:")) {
						description = line.replace("device_description:", "");
					} else if (line.startsWith("SHARE:Y")) {
						sharing = true;
					} else if (line.startsWith("ST:")) {
						serviceType = line.replace("ST:", "");
					}
				}
				// SHARE:N notices are dropped without refreshing lastSeen, so a peer that stops
				// sharing stays listed until it times out.
				if (sharing && fromThisApp) {
					String sender = packet.getAddress().toString().replace("/", "");
					ShareInfo deviceInfo = new ShareInfo();
					try {
						deviceInfo.inetAddress = packet.getAddress();
						deviceInfo.port = packet.getPort();
						deviceInfo.passwordProtected = passwordProtected;
						deviceInfo.address = sender;
						deviceInfo.id = sender;
						deviceInfo.lastSeen = SystemClock.elapsedRealtime();
						deviceInfo.name = deviceUid;
						deviceInfo.description = description;
						deviceInfo.serviceType = serviceType;
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Both address and id hold the sender's IP text, and the peer's uid is stored
					// as name.
					boolean changed = this.updateDevices(deviceInfo);
					if (this.listener != null && changed) {
						this.listener.onDevicesChanged(this.devices);
					}
				}
			}
		}
	}

	/**
	 * The result is true when the request was refused because a download is already running. It is
	 * false when a DownloadThread was started.
	 */
	public final boolean requestDownload(ShareInfo deviceInfo, String remotePath, String tag) {
		boolean busy = true;
		if (!this.downloadRunning) {
			this.downloadRunning = true;
			this.cancelled = false;
			(new DownloadThread(this, deviceInfo, remotePath, tag)).start();
			busy = false;
		}

		return busy;
	}

	public final void cancel() {
		this.cancelled = true;
	}

	// a download ended: the next requestDownload may start one
	final void clearDownloadRunning() {
		this.downloadRunning = false;
	}

	// a download ended: the next requestFileList may run
	final void clearRequestRunning() {
		this.requestRunning = false;
	}

	/**
	 * Does nothing and returns false if a socket is already set or no local address was found.
	 * Otherwise it returns true only when every setup step completed.
	 */
	public final boolean start() {
		boolean started = false;
		if (this.multicastSocket == null && this.localIp != null) {
			// The sum of three clocks makes the uid differ between runs on the same device.
			long seed = SystemClock.elapsedRealtime() + SystemClock.currentThreadTimeMillis() + System.currentTimeMillis();
			this.uid = (new StringBuilder(String.valueOf(this.uid))).append("@-_bS@").append(String.valueOf(seed))
					.toString();

			try {
				InetAddress localInetAddress = InetAddress.getByName(this.localIp);
				InetSocketAddress groupSocketAddress = new InetSocketAddress(groupAddress, 1900);
				// with a group set to a plain address of this machine, the socket takes this device's
				// address, so that another device on this machine (another loopback address) has its own
				this.multicastSocket = groupSocketAddress.getAddress().isMulticastAddress() ? new MulticastSocket(1900)
						: new MulticastSocket(new InetSocketAddress(localInetAddress, 1900));
				// Receive calls on this socket give up after 1 s instead of blocking.
				this.multicastSocket.setSoTimeout(1000);
				this.multicastSocket.setTimeToLive(64);
				this.multicastSocket.setBroadcast(true);
				this.multicastSocket.setReuseAddress(true);
				// a group set to this machine's address is a plain address: nothing to join, no interface to choose
				if (groupSocketAddress.getAddress().isMulticastAddress()) {
					this.multicastSocket.joinGroup(groupSocketAddress, NetworkInterface.getByInetAddress(localInetAddress));
					this.multicastSocket.setNetworkInterface(NetworkInterface.getByInetAddress(localInetAddress));
				}
				this.localAddressText = localInetAddress.toString();
				this.stopped = false;
				boolean shareServerEnabled;
				if (this.mode != ServerMode.Server_Only && this.mode != ServerMode.Server_and_Clent) {
					shareServerEnabled = this.mode == ServerMode.Normal && !this.shareDisabled;
				} else {
					shareServerEnabled = true;
				}

				// The multicast helper is enabled in the client-capable modes on SDK level 4 and
				// above, and stop() turns it off.
				if ((this.mode == ServerMode.Normal || this.mode == ServerMode.Server_and_Clent
						|| this.mode == ServerMode.Client_Only)
						&& MyApplication.sdkVersion >= 4) {
					this.multicastApi = new API_LV_4();
					this.multicastApi.multicast_on(this.context, this.mode);
				}

				if (shareServerEnabled) {
					// If a share server is already running in the process, this manager keeps
					// none, so setListener and refreshModeLabel skip it.
					if (ShareServer.running) {
						Log.e("gpc", "Why????");
					} else {
						this.shareServer = new ShareServer(this.context);
						this.shareServer.uid = this.uid;
						this.shareServer.start();
						this.shareServer.setChangeListener(new ModeLabelRefresher(this));
						if (this.listener != null) {
							this.shareServer.setTransferListener(this.listener);
						}
					}
				}

				// This runs before the threads start, so the first notice carries the label and
				// the share server has the password and address.
				this.refreshModeLabel();
				if (this.multicastSocket != null) {
					Log.i("gpc", "Monitor udp with gpcsoft_share_v101 @ " + this.localIp + " MODE=" + this.mode);
					(new SsdpMonitorThread(this)).start();
				}

				// Client_Only listens for peers but never announces itself.
				if ((this.mode == ServerMode.Server_Only || this.mode == ServerMode.Server_and_Clent
						|| this.mode == ServerMode.Normal) && this.multicastSocket != null) {
					this.announceLoop = new AnnounceLoop(this);
					this.announceLoop.start();
				}

				started = true;
			} catch (Exception e) {
				e.printStackTrace();
				// a socket that could not be set up is dropped, so that a later start tries again
				if (this.multicastSocket != null) {
					this.multicastSocket.close();
					this.multicastSocket = null;
				}
			}
		}

		return started;
	}
}
