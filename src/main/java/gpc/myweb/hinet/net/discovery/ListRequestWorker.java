/*
 * Fetches one peer's shared file list over TCP port 6512. It sends an encrypted LIST request with
 * the owner's share password, reads a gzip-compressed reply up to a size cap, and parses the rows
 * into MediaFileInfo entries stored on the matching entry of the owner's device list. The
 * listener's onDeviceEvent gets code 0 for a reply (with a null device when the password was
 * rejected or the reply is unknown), 1 for a peer of another service type, and 2 for any failure.
 * Both branches end by clearing requestRunning, so requestFileList can start the next worker.
 */
package gpc.myweb.hinet.net.discovery;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class ListRequestWorker extends Thread {
	final SsdpManager owner;
	private final ShareInfo device;

	ListRequestWorker(SsdpManager owner, ShareInfo device) {
		super();
		this.owner = owner;
		this.device = device;
	}

	@Override
	public final void run() {
		BufferedInputStream inputStream = null;
		BufferedOutputStream outputStream = null;
		if (!this.device.serviceType.equals("gpcsoft_share_v101")) {
			if (this.owner.listener != null) {
				this.owner.listener.onDeviceEvent(null, 1);
			}

			this.owner.requestRunning = false;
		} else {
			// Cap the response size according to the memory currently free
			long freeMemory = Runtime.getRuntime().freeMemory();
			// With 3 MB free the cap is 1048576 bytes, since 3145728 > 2097152. With exactly 1 MB
			// or less free it stays 262144.
			int maxResponseSize = 262144;
			if (freeMemory > 4194304L) {
				maxResponseSize = 2097152;
			} else if (freeMemory > 2097152L) {
				maxResponseSize = 1048576;
			} else if (freeMemory > 1048576L) {
				maxResponseSize = 524288;
			}

			Socket socket = new Socket();
			InetSocketAddress serverAddress = new InetSocketAddress(this.device.address, 6512);

			try {
				socket.connect(serverAddress, 5000);
				socket.setSoTimeout(5000);
				inputStream = new BufferedInputStream(socket.getInputStream());
				outputStream = new BufferedOutputStream(socket.getOutputStream());
				byte[] data = ("LIST " + this.owner.sharePassword + "\r\n").getBytes();
				data = AesUtil.encrypt(data,
						(new StringBuilder(String.valueOf(this.owner.localAddressText)))
								.append(this.device.name).toString());
				outputStream.write(data);
				outputStream.flush();
				ByteBuffer byteBuffer = ByteBuffer.allocate(maxResponseSize);
				byteBuffer.clear();
				byte[] buffer = new byte[16384];
				int totalRead = 0;

				while (true) {
					int readBytes = inputStream.read(buffer);
					// A read that waits past the 5-second timeout throws instead and is reported
					// as code 2. The loop also ends on stop() and on cancel().
					if (readBytes <= 0 || this.owner.stopped || this.owner.cancelled) {
						break;
					}

					totalRead += readBytes;
					// The chunk that would pass the cap is dropped and reading stops, so only
					// earlier bytes reach the decompressor.
					if (totalRead > maxResponseSize) {
						break;
					}

					byteBuffer.put(buffer, 0, readBytes);
				}

				// only the bytes received, not the rest of the buffer
				data = GzipUtil.decompress(byteBuffer.array(), byteBuffer.position());
				String responseText = new String(data);
				if (responseText.startsWith("PWD_ERROR")) {
					if (this.owner.listener != null) {
						this.owner.listener.onDeviceEvent(null, 0);
					}
				} else if (responseText.startsWith("LIST_OK\r\n")) {
					responseText = responseText.replace("LIST_OK\r\n", "");
					List partList = new ArrayList();
					String[] rows = responseText.split("\r\n");

					for (int rowIndex = 0; rowIndex < rows.length; ++rowIndex) {
						String row = rows[rowIndex];
						if (row != null && row.length() > 0) {
							// Rows with fewer than three fields are skipped. If the length does
							// not parse, both numbers stay 0, because lastModified is parsed after
							// it.
							String[] fields = row.split("@-_bS@");
							if (fields != null && fields.length >= 3) {
								long length = 0L;
								long lastModified = 0L;

								try {
									length = Long.valueOf(fields[1]).longValue();
									lastModified = Long.valueOf(fields[2]).longValue();
								} catch (Exception e) {
									;
								}

								partList.add(new MediaFileInfo(fields[0], length, lastModified));
							}
						}
					}

					MediaFileInfo[] parts = (MediaFileInfo[]) partList.toArray(
							new MediaFileInfo[partList.size()]);
					// The entry is matched by name (the peer's uid), not by address, and only the
					// first match is updated. If the peer has expired from the list meanwhile, no
					// event is sent.
					Iterator deviceIterator = this.owner.devices.iterator();

					ShareInfo matchedDevice = null;
					while (deviceIterator.hasNext()) {
						ShareInfo candidate = (ShareInfo) deviceIterator.next();
						if (candidate.name.equals(this.device.name)) {
							candidate.parts = parts;
							matchedDevice = candidate;
							break;
						}
					}

					if (matchedDevice != null && this.owner.listener != null) {
						this.owner.listener.onDeviceEvent(matchedDevice, 0);
					}
				} else {
					if (this.owner.listener != null) {
						this.owner.listener.onDeviceEvent(null, 0);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (this.owner.listener != null) {
					// Connection, timeout, encryption and decompression errors all end here with
					// no device.
					this.owner.listener.onDeviceEvent(null, 2);
				}
			} finally {
				try {
					// the socket first: the streams are null when the connection failed
					socket.close();
					inputStream.close();
					outputStream.close();
				} catch (Exception e) {
					;
				}
			}

			this.owner.requestRunning = false;
		}

	}
}
