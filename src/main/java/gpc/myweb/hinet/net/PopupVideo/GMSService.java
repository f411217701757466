/*
 * A started service that runs an SsdpManager in server-only mode and keeps a foreground
 * notification showing whether sharing is on. startServer and stopServer keep the static isRunning
 * and multicastSocket in step with the server and rebuild the notification each time. isRunning is
 * updated before each rebuild because the notification text depends on it. Foreground calls are
 * found by reflection: startForeground and stopForeground when present, otherwise setForeground
 * plus a plain notify or cancel.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import gpc.myweb.hinet.net.TaskManager.API_LV_16;
import gpc.myweb.hinet.net.discovery.ServerMode;
import gpc.myweb.hinet.net.discovery.SsdpManager;
import gpc.myweb.hinet.net.discovery.TransferListener;

import java.lang.reflect.Method;
import java.net.MulticastSocket;

public class GMSService extends Service {
	public static boolean isRunning=false;
	public static MulticastSocket multicastSocket=null;
    public GMSService() {
    	
    }
	private TransferListener serverListener = new ServiceCallbackAdapter(this);
	final void startServer() {
		
		// Repeated start requests with a live server only refresh its mode label.
		if (server != null) {
			server.refreshModeLabel();
		} else {
			
			server = new SsdpManager(service, false,
					ServerMode.Server_Only);
			server.setListener(this.serverListener);
			// A failed start goes through stopServer, which clears the state and posts the "off"
			// notification.
			if (server.start() == false) {
				this.stopServer();
				return;
			}
		}
		isRunning = true;
		multicastSocket=server.getSocket();
		refreshForeground();	
    }
    final void stopServer() {
    	isRunning = false;
    	multicastSocket=null;
		if (server != null) {
			server.stop();
			server = null;
		}
		refreshForeground();
    }
	@Override
	public void onCreate() {
		super.onCreate();
        notificationManager = (NotificationManager)service.getSystemService(NOTIFICATION_SERVICE);
		// Runs before any start request, so the first notification reflects the current isRunning.
		refreshForeground();
		// One receiver is registered under four filters; the single unregisterReceiver in
		// onDestroy removes all four.
		registerReceiver(stateReceiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));
		registerReceiver(stateReceiver, new IntentFilter(
				"android.net.conn.TETHER_STATE_CHANGED"));
		registerReceiver(stateReceiver, new IntentFilter(
				"gpc.myweb.hinet.net.PopupVideo.GMSService"));
		
		registerReceiver(stateReceiver, new IntentFilter(
				"gpc.myweb.hinet.net.PopupVideo.UpdateShareList"));
		
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(stateReceiver);
		stopServer();
		// after stopServer, whose notification update would bring it back
		stopForegroundCompat();
		
		super.onDestroy();
	}
	@Override
	public void onStart(Intent intent, int startId) {
		
		// Because onStartCommand is overridden without calling super, this legacy callback only
		// runs where the platform calls onStart directly.
		startServer();
		super.onStart(intent, startId);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		startServer();
		// START_STICKY asks the system to restart the service after it is killed; the intent may
		// then be null, which is not used here.
		return START_STICKY;
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	private BroadcastReceiver stateReceiver = new NetworkReceiver(this);
	Service service=this;
	private NotificationManager notificationManager;
	private SsdpManager server;
	/**
	 * The same id is used by startForeground and by notify and cancel, so each path replaces or
	 * removes the one notification.
	 */
	public final int NOTIFICATION_ID = 2566;
	private Notification notification = null;
	private Method setForegroundMethod = null;
	private Method startForegroundMethod = null;
	private Method stopForegroundMethod = null;
	private Object[] setForegroundArgs = new Object[1];
	private Object[] startForegroundArgs = new Object[2];
	private Object[] stopForegroundArgs = new Object[1];
	private static final Class<?>[] setForegroundParamTypes = new Class[] { boolean.class };
	private static final Class<?>[] startForegroundParamTypes = new Class[] { int.class, Notification.class };
	private static final Class<?>[] stopForegroundParamTypes = new Class[] { boolean.class };
	
	private Notification buildNotification(){
		Notification notify = null;		
		try {
		String message = service.getString(R.string.upnp_shaing_status_on);
		if (isRunning==false) 
			message = service.getString(R.string.upnp_shaing_status_off);
		
		Intent intent = new Intent("gpc.myweb.hinet.net.PopupVideo.GMSService");
		// Tapping the notification broadcasts the same action stateReceiver is registered for.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(service, 0, intent, 0);
		notify = new Notification(R.drawable.gms_icon, null, 0);		
		notify.setLatestEventInfo(service, service.getString(R.string.upnp_service), message, pendingIntent);		
		// Ongoing and no-clear keep the user from swiping the notification away.
		notify.flags |= Notification.FLAG_ONGOING_EVENT;
		notify.flags |= Notification.FLAG_NO_CLEAR;
		// hide the status bar icon while sharing is off (API 16+)
		if (isRunning==false && MyApplication.sdkVersion >= 16)
		{
			new API_LV_16().hide_icon( notify );
		}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return notify  ;
	 }
	 private void invokeMethod(Method method, Object[] args) {
		 if (method==null) return;
	        try {
	        	method.invoke(this, args);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
	 
	private void refreshForeground() {
        try {
            // The lookup runs on every refresh. getMethod finds public methods of the class,
            // including inherited ones.
            startForegroundMethod = getClass().getMethod("startForeground", startForegroundParamTypes);
            stopForegroundMethod = getClass().getMethod("stopForeground", stopForegroundParamTypes);
        } catch (Exception e) {
            startForegroundMethod = stopForegroundMethod = null;
        	try {
                setForegroundMethod = getClass().getMethod("setForeground", setForegroundParamTypes);
            } catch (Exception ee) {           
            	ee.printStackTrace();
            }
        }
        // The old notification is taken down before the rebuilt one is posted.
        stopForegroundCompat();
        notification = buildNotification();
	    if (startForegroundMethod!= null) {
	    	{
	    		startForegroundArgs[0] = Integer.valueOf(NOTIFICATION_ID);
	    		startForegroundArgs[1] = notification;
	    	    if(notification!=null)
	    	    	invokeMethod(startForegroundMethod, startForegroundArgs);
	    	}
	    }
	    else {
        	setForegroundArgs[0] = Boolean.valueOf(true);
        	invokeMethod(setForegroundMethod, setForegroundArgs);
        	notificationManager.notify(NOTIFICATION_ID, notification);
        }
    }

	private void stopForegroundCompat() {
		if (stopForegroundMethod!= null) {
			// stopForeground(true) also removes the notification; the fallback cancels it and
			// clears setForeground.
			stopForegroundArgs[0] = Boolean.valueOf(true);
			invokeMethod(stopForegroundMethod, stopForegroundArgs);
        } else { 
        	notificationManager.cancel(NOTIFICATION_ID);
        	setForegroundArgs[0] = Boolean.valueOf(false);
        	invokeMethod(setForegroundMethod, setForegroundArgs);
        }
    }
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		// The launched DummyActivity finishes immediately after it is created.
		Intent it=new Intent(this,DummyActivity.class);
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(it);
	}
	
	

}
