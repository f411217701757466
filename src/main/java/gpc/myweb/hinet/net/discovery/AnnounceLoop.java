/*
 * Multicasts a DEVICE_INFO notice for this device to the group on port 1900, then sleeps for the
 * owner's announce interval and drops expired peers. It repeats until the owner's stopped flag is
 * set or a send fails. Mode, password, label and uid are read from the owner on each pass, so
 * changes made there appear in the next notice.
 */
package gpc.myweb.hinet.net.discovery;

import java.net.DatagramPacket;
import java.net.InetAddress;

final class AnnounceLoop extends Thread {
	final SsdpManager owner;
	private final int loopLimit;

	AnnounceLoop(SsdpManager owner) {
		super();
		this.owner = owner;
		this.loopLimit = Integer.MAX_VALUE;
	}

	@Override
	public final void run() {
		while (!this.owner.stopped) {
			try {
				// PWD is Y for any non-empty password. SHARE is Y in both server modes, or in
				// Normal mode unless sharing is disabled.
				boolean passwordEnabled = this.owner.password != null
						&& this.owner.password.length() > 0;
				boolean shareEnabled;
				if (this.owner.mode != ServerMode.Server_Only
						&& this.owner.mode != ServerMode.Server_and_Clent) {
					shareEnabled = this.owner.mode == ServerMode.Normal
							&& !this.owner.shareDisabled;
				} else {
					shareEnabled = true;
				}

				byte[] bytes = String
						.format((new StringBuilder(String.valueOf(SsdpManager.notifyHeader)))
								.append("DEVICE_INFO\r\nPWD:%s\r\nSHARE:%s\r\ndevice_description:%s\r\ndevice_uid:%s\r\nST:%s\r\n")
								.toString(),
								new Object[] { passwordEnabled ? "Y" : "N",
										shareEnabled ? "Y" : "N",
										this.owner.modeLabel, this.owner.uid,
										"gpcsoft_share_v101" }).getBytes();
				DatagramPacket datagramPacket = new DatagramPacket(bytes, bytes.length,
						InetAddress.getByName(SsdpManager.groupAddress), 1900);
				this.owner.multicastSocket.send(datagramPacket);

				try {
					if (this.loopLimit > 0) {
						// An interrupt from refreshModeLabel or from an incoming ACK cuts this
						// sleep short, so the next notice goes out at once.
						Thread.sleep(this.owner.announceIntervalMs);
					}
				} catch (Exception e) {
					;
				}

				// Passing null only expires old peers, and the listener hears of it only when at
				// least one was removed.
				if (this.owner.listener != null && this.owner.updateDevices(null)) {
					this.owner.listener.onDevicesChanged(this.owner.devices);
				}

				if (this.loopLimit == 0) {
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
		}

	}
}
