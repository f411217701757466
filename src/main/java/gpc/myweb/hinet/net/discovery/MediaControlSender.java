/*
 * Multicasts one MEDIA_CONTROL notice, with a sender id and a command, to the group on port 1900.
 * It sends through GMSService.multicastSocket rather than a manager's socket, so it needs no
 * SsdpManager instance. Failures are only printed.
 */
package gpc.myweb.hinet.net.discovery;

import gpc.myweb.hinet.net.PopupVideo.GMSService;

import java.net.DatagramPacket;
import java.net.InetAddress;

final class MediaControlSender extends Thread {
	private final String deviceId;
	private final String command;

	MediaControlSender(String deviceId, String command) {
		super();
		this.deviceId = deviceId;
		this.command = command;
	}

	@Override
	public final void run() {
		try {
			byte[] bytes = (new StringBuilder(String.valueOf(SsdpManager.notifyHeader)))
					.append("MEDIA_CONTROL\r\nST:gpcsoft_share_v101\r\nID:")
					.append(this.deviceId).append("\r\nCMD:")
					.append(this.command).append("\r\n").toString().getBytes();
			DatagramPacket datagramPacket = new DatagramPacket(bytes, bytes.length,
					InetAddress.getByName(SsdpManager.groupAddress), 1900);
			GMSService.multicastSocket.send(datagramPacket);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
