/*
 * Starts GMSService on any broadcast it receives, but only when the upnp_service_enable preference
 * is true; that preference defaults to false, so with no saved setting nothing starts.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class TaskReceiver extends BroadcastReceiver
{
	boolean active = false;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		boolean upnpEnabled = sp.getBoolean("upnp_service_enable", false);
		if(upnpEnabled)
		{
			Intent it = new Intent(context, GMSService.class);
			context.startService(it);
		}
	}

}
