/*
 * Holds the state shared by the accept thread and every ClientHandler: the socket, the stopped
 * flag, the shared list, the token and the cancel id. The constructor sets running and registers
 * the stop receiver, and start launches the accept thread. stop unregisters the receiver, closes
 * the socket so that a blocked accept returns, and sets stopped.
 */
package gpc.myweb.hinet.net.discovery;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import java.net.ServerSocket;
import java.util.List;

public final class ShareServer {
	public static boolean running = false;
	
	public static int activeClients = 0;

	int port;
	boolean stopped = false;
	
	@SuppressWarnings("rawtypes")
	List sharedFiles;
	
	ServerSocket serverSocket;
	
	Context context;
	NotificationManager notificationManager;
	
	// base of the transfer notification ids
	final int notificationIdBase = 26846;
	/**
	 * 0 means no transfer is cancelled; any other value is the notification id of the transfer
	 * that should stop.
	 */
	int cancelledId = 0;
	
	Thread acceptThread = new AcceptThread(this);
	
	public String token = "";
	public String localIp = "";
	public String uid = "";
	
	private BroadcastReceiver stopReceiver = new StopReceiver(this);
	
	TransferListener transferListener = null;
	
	SharedListListener changeListener = null;
	
	public ShareServer(Context context) {
		running = true;
		
		this.port = 6512;
		this.context = context;
		notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
		this.context.registerReceiver(stopReceiver, new IntentFilter("gpc.myweb.hinet.net.PopupVideo.GMSService.Stop"));
	}
	
	public final void setChangeListener(SharedListListener changelistener) {
		changeListener = changelistener;
	}
	
	public final void start() {
		acceptThread.start();
	}
	
	/**
	 * The receiver is registered only in the constructor, so a second stop call makes
	 * unregisterReceiver throw IllegalArgumentException.
	 */
	public final void stop() {
		context.unregisterReceiver(stopReceiver);
		
		try {
			if (serverSocket != null) serverSocket.close();
        } catch (Exception ex) { ex.printStackTrace(); }
        
		stopped = true;
	}
	
	public final void setTransferListener(TransferListener listener) {
		transferListener = listener;
	}
}
