/*
 * Sends one media-control command and title to a peer's TCP port 6512 and reads one reply of up to
 * 1024 bytes. The payload is encrypted with a key made of this side's local socket address text
 * followed by the given key string. The reply leads to no action whatever it says, and failures
 * are only printed. Connect and read timeouts are 1 s each.
 */
package gpc.myweb.hinet.net.discovery;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

final class TcpMediaControlSender extends Thread {
	private final String host;
	private final String password;
	private final String command;
	private final String title;
	private final String key;

	TcpMediaControlSender(String host, String password, String command, String title, String key) {
		super();
		this.host = host;
		this.password = password;
		this.command = command;
		this.title = title;
		this.key = key;
	}

	@Override
	public final void run() {
		Socket socket = new Socket();
		InetSocketAddress serverAddress = new InetSocketAddress(this.host, 6512);
		BufferedInputStream inputStream = null;
		BufferedOutputStream outputStream = null;
		// The flag is true only while the inner block runs. Because that block catches Exception,
		// only an Error escaping it leaves the flag set. Normally the close after this finally
		// block does the cleanup.
		boolean closeOnError = false;

		try {
			closeOnError = true;

			byte[] responseData;
			try {
				socket.connect(serverAddress, 1000);
				socket.setSoTimeout(1000);
				String localHost = socket.getLocalAddress().toString();
				inputStream = new BufferedInputStream(socket.getInputStream());
				outputStream = new BufferedOutputStream(socket.getOutputStream());
				byte[] plainPayload = ("MEDIA_CONTROL " + this.password + "\r\n" + this.command + "\r\n"
						+ this.title).getBytes();
				byte[] encryptedPayload = AesUtil.encrypt(plainPayload,
						new StringBuilder(String.valueOf(localHost)).append(this.key).toString());
				outputStream.write(encryptedPayload);
				outputStream.flush();
				responseData = new byte[1024];
				int readBytes = inputStream.read(responseData);
				// A read that returns -1 at end of stream makes this constructor throw, and the
				// catch below prints it.
				String response = new String(responseData, 0, readBytes);
				if (response.startsWith("PWD_ERROR")) {
					;
				} else if (response.startsWith("MC_OK")) {
					;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			closeOnError = false;
		} finally {
			if (closeOnError) {
				try {
					// the socket first: the streams are null when the connection failed
					socket.close();
					inputStream.close();
					outputStream.close();
				} catch (Exception e) {
					;
				}

			}
		}

		try {
			socket.close();
			inputStream.close();
			outputStream.close();
		} catch (Exception e) {
			;
		}

	}
}
