package gpc.myweb.hinet.net.discovery;

import android.preference.PreferenceManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Accepts connections until the server is stopped and gives each socket its own ClientHandler
 * thread.
 */
final class AcceptThread extends Thread {
	final ShareServer server;

	AcceptThread(ShareServer server) {
		this.server = server;
	}

	@Override
	public final void run() {
		try {
			// the local address setting (upnp_local_address) gives this device its own address on this machine
			String local = PreferenceManager.getDefaultSharedPreferences(server.context).getString("upnp_local_address", null);
			server.serverSocket = local == null ? new ServerSocket(server.port)
					: new ServerSocket(server.port, 50, InetAddress.getByName(local));
			// The 6-second accept timeout lets the loop recheck stopped at least that often.
			server.serverSocket.setSoTimeout(6000);
		} catch (IOException ex) {
			// no socket (the port is taken): the server stops and running is cleared below
			ex.printStackTrace();
			server.stopped = true;
		}

		while (true) {
			if (server.stopped) break;
			
			try {
				// accept throws on a timeout and when the socket is closed; both are swallowed and
				// the loop rechecks stopped.
				Socket socket = server.serverSocket.accept();
				new Thread(new ClientHandler(server, socket)).start();
			} catch (IOException ex) {
			}
		}
		
		try {
			server.serverSocket.close();
		} catch (Exception ex) {
		}
		
		ShareServer.running = false;
	}
}
