/*
 * Sets the activity's action bar icon to the popup_player drawable, doing nothing when the
 * activity has no action bar.
 */
package gpc.myweb.hinet.net.TaskManager;

import android.app.ActionBar;
import android.app.Activity;

import gpc.myweb.hinet.net.PopupVideo.R;

public class API_LV_14 {
	@SuppressWarnings("deprecation")
	public void setActionBarIcon( Activity activity ) 
	{
		ActionBar ab = activity.getActionBar();
		if( ab != null )
		{
			ab.setIcon(R.drawable.popup_player);
		}
	}
}
