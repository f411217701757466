/*
 * Checks for an extra-large screen and holds a Wi-Fi multicast lock. The lock is taken by
 * multicast_on and released by multicast_off on the same instance.
 */
package gpc.myweb.hinet.net.TaskManager;

import android.content.Context;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;

import gpc.myweb.hinet.net.discovery.ServerMode;

public class API_LV_4 {
	/**
	 * Lets multicast_off release the lock taken by the latest multicast_on; null until a lock has
	 * been created.
	 */
	private WifiManager.MulticastLock multicastLock = null;
	
	public boolean isTablet( Context context )
	{
		return (context.getResources().getConfiguration().screenLayout
	            & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	public void multicast_on( Context context, ServerMode mServerMode )
	{
	    WifiManager wifi = (WifiManager)context.getSystemService( Context.WIFI_SERVICE );
	    if( wifi != null )
	    {
	    	// Each call creates and acquires a new lock, replacing the reference to any earlier
	    	// one.
	    	multicastLock = wifi.createMulticastLock( "vendor_multicast" );
	    }
	    if( multicastLock != null )
	    {
	    	multicastLock.acquire();
	    }
	}

	public void multicast_off()
	{
	    if( multicastLock != null )
	    {
	    	multicastLock.release();
	    }
	}
}
