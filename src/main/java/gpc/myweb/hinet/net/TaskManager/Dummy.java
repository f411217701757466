/*
 * Runs an otherwise empty activity that relays its lifecycle and key presses to the popup player
 * as broadcasts. onCreate reads preferences to pick the orientation and the no-floating mode.
 * onResume announces which of the two modes it is in, and onKeyDown forwards keys as described on
 * that method. onDestroy clears the static resumed flag and handler that onResume and onCreate
 * set.
 */
package gpc.myweb.hinet.net.TaskManager;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import gpc.myweb.hinet.net.PopupVideo.PopupPlayerService;

public class Dummy extends Activity
{
 	 /**
 	  * Set true in onResume and false only in onDestroy, so it stays true while the activity is
 	  * paused or stopped.
 	  */
 	 public static boolean resumed = false;

 	 Activity activity=this;
 	 static Handler handler;

 	 int sdkVersion = 0;
 	 boolean noFloating;

 	 @Override
 	 protected void onDestroy() {
 		resumed = false;
 		finish();

 		// sdkVersion is parsed in onCreate, so this branch is taken only on API 5 and later.
 		if (sdkVersion >= 5) {
 		    new BluetoothToggle().disableAnimation(activity);
 		}
 	 	super.onDestroy();

 	 	// The handler is static, so it is nulled here and rebuilt by the next onCreate.
 	 	handler = null;
 	 }

 	 // Back is forwarded to the player while any popup is active; other keys always go to the player
 	 @Override
 	 public boolean onKeyDown(int keyCode, KeyEvent event)
 	 {   int i;
 		 boolean b = true;
 		 boolean anyPopupActive = false;

	     if (keyCode == KeyEvent.KEYCODE_BACK) { // 4
			 // Only window slots 1 through 6 are checked; slot 0 is never consulted.
			 for (i=1;i<=6;i++) {
			     if (PopupPlayerService.activeWindows[i]) {
			    	 anyPopupActive = true;
			    	 break;
			     }
			 }
			 if (anyPopupActive) {
			    Intent it = new Intent("gpc.myweb.hinet.net.PopupPlayer.BackKey");
			    activity.sendBroadcast(it);
			    return b;
			 }

	    	 // With no popup active, Back gets the default activity handling instead of a
	    	 // broadcast.
	    	 return super.onKeyDown(keyCode, event);
	     }

	     // Every non-Back key reaches here and is sent with its code as the keyCode extra.
	     Intent it = new Intent("gpc.myweb.hinet.net.PopupPlayer.MenuKey");
	     it.putExtra("keyCode", keyCode);
	     activity.sendBroadcast(it);
	     return b;
	 }

	 @Override
	 protected void onPause() {
		super.onPause();
	 }

	 @Override
	 protected void onStart() {

        super.onStart();

		 // hide the system UI on API 11 and later
        if(sdkVersion > 10) {
    	    new API_LV_11().hideSystemUi(getWindow().getDecorView(), true);
        }

	 }

	 @Override
	 protected void onStop() {
        super.onStop();
	 }

	 @Override
	 protected void onResume() {
	    resumed = true;

	    // tell the player which mode the dummy activity was shown in
        if (noFloating) {
	       Intent it = new Intent("gpc.myweb.hinet.net.PopupPlayer.DummyCreate");
       	   activity.sendBroadcast(it);
        } else {
 	       Intent it = new Intent("gpc.myweb.hinet.net.PopupPlayer.DummyCreate2");
            activity.sendBroadcast(it);
        }

	    super.onResume();
	 }

	 @Override
	 public void onConfigurationChanged(Configuration newConfig){
	    super.onConfigurationChanged(newConfig);
	    // Only floating mode re-sends DummyCreate2 on a configuration change such as rotation;
	    // no-floating mode sends nothing.
	    if (!noFloating) {
		     Intent it = new Intent("gpc.myweb.hinet.net.PopupPlayer.DummyCreate2");
	     	 activity.sendBroadcast(it);
	    }
	 }

	 @Override
	 protected void onCreate(Bundle savedInstanceState)  {

 	    // Parses the string SDK level once; onStart and onDestroy compare against this value.
 	    sdkVersion = Integer.valueOf(Build.VERSION.SDK);

	    SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
	    // The default of "1" gives landscape when the preference is unset; any value outside "0"
	    // to "3" leaves the orientation unchanged.
	    String s = mPrefs.getString("orientation_list", "1");
	    noFloating = mPrefs.getBoolean("no_floating", false);

	    try {
	       if (noFloating) {
	    	   // no_floating forces landscape and ignores orientation_list.
	    	   this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	       } else {
	    	   if (s.equals("0")) {
	    		   this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	    	   } else if (s.equals("1")) {
				   this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    	   } else if (s.equals("2")) {
	    		   this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    	   } else if (s.equals("3")) {
	    		   this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
	    	   }
	       }

	    } catch (Exception e) {
		   e.printStackTrace();
	    }
	    // The orientation is requested before super.onCreate runs.
	    super.onCreate(savedInstanceState);

 	     handler = new Handler();

	 }

}
