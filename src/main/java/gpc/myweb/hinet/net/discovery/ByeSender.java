/*
 * Multicasts a BYE notice carrying this device's uid, except in Client_Only mode, then closes the
 * owner's multicast socket, so later sends on it fail and the announce loop ends.
 */
package gpc.myweb.hinet.net.discovery;

import java.net.DatagramPacket;
import java.net.InetAddress;

final class ByeSender extends Thread {
	final SsdpManager owner;

	ByeSender(SsdpManager owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void run() {
		if (this.owner.mode != ServerMode.Client_Only) {
			try {
				byte[] bytes = (new StringBuilder(String.valueOf(SsdpManager.notifyHeader)))
						.append("BYE\r\ndevice_uid:").append(this.owner.uid).append("\r\n")
						.append("ST:gpcsoft_share_v101\r\n").toString().getBytes();
				DatagramPacket datagramPacket = new DatagramPacket(bytes, bytes.length,
						InetAddress.getByName(SsdpManager.groupAddress), 1900);
				this.owner.multicastSocket.send(datagramPacket);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			this.owner.multicastSocket.close();
		} catch (Exception e) {
			;
		}

	}
}
