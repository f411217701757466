package gpc.myweb.hinet.net.discovery;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

final class AcceptThread extends Thread {
	final ShareServer server;

	AcceptThread(ShareServer server) {
		this.server = server;
	}

	@Override
	public final void run() {
		try {
			server.serverSocket = new ServerSocket(server.port);
			server.serverSocket.setSoTimeout(6000);
		} catch (IOException ex) {
		}

		while (true) {
			if (server.stopped) break;
			
			try {
				Socket socket = server.serverSocket.accept();
				ClientHandler clientHandler = new ClientHandler(server, socket);
				new Thread(clientHandler).start();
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
