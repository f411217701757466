/*
 * A placeholder activity that stays in the foreground while popup player windows run. It applies
 * the orientation chosen in preferences and hides system UI on API 11 and above. It also turns its
 * lifecycle and key events into broadcasts for the player. The static handler and isResumed are
 * shared with other code. A second instance created while one is alive marks isDuplicate, so the
 * next onDestroy keeps the handler the newer instance installed and only resets the flag.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import gpc.myweb.hinet.net.TaskManager.API_LV_11;
import gpc.myweb.hinet.net.TaskManager.BluetoothToggle;

public class Dummy extends Activity {
	/**
	 * Set in onResume and cleared only by a non-duplicate onDestroy, not by onPause.
	 */
	public static boolean isResumed=false;
	Activity activity=this;
	int sdkVersion=0;
	boolean noFloating;
	
	@Override
	protected void onDestroy() {
		finish();
		// sdkVersion is filled in onCreate, so it is 0 only if onCreate did not run.
		if (sdkVersion >= 5)
			(new BluetoothToggle()).disableAnimation(activity);
		
		super.onDestroy();
		if (isDuplicate==false)
		{
		  isResumed=false;
		  handler = null;
		}
		else
			  Log.w("gpc", "this is leak window...");
		isDuplicate=false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			
             boolean hasWindowActived=false;
      		// Index 0 of activeWindows is not checked.
      		for (int i = 1; i <= PopupPlayerService.activeWindows.length - 1; i++) 
      		{
      			if (PopupPlayerService.activeWindows[i]) {
      				hasWindowActived=true;
      				break;
      			}
      		}
      		
      		// The back-key broadcast is sent whether or not a window is active.
      		Intent intent=new Intent("gpc.myweb.hinet.net.PopupPlayer.BackKey");
  			activity.sendBroadcast(intent);
      		// The key is consumed only while some popup window is active; otherwise the default
      		// back handling runs.
      		if(hasWindowActived)
      		    return true;
      			
		}
		else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP
		||keyCode == KeyEvent.KEYCODE_VOLUME_MUTE
		||keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
		{
			 return super.onKeyDown(keyCode, event);
		}
		else
		{
			// Every key other than back and volume is forwarded with its code and consumed,
			// including menu.
			Intent intent=new Intent("gpc.myweb.hinet.net.PopupPlayer.MenuKey");
  			intent.putExtra("keyCode", keyCode);
  			activity.sendBroadcast(intent);
			return true;//disable System local menu
		}
		return super.onKeyDown(keyCode, event);
	}

	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if (sdkVersion > 10) {
			final View decorView = getWindow().getDecorView();
			new API_LV_11().hideSystemUi(decorView, true);
		}
	}

	@Override
	protected void onStop() {
	
		// Sent on every stop, not just the home key.
		Intent intent=new Intent("gpc.myweb.hinet.net.PopupPlayer.HOME_PRESS");
		activity.sendBroadcast(intent);
		super.onStop();
	}

	@Override
	protected void onResume() {
		isResumed=true;
		Intent intent=new Intent("gpc.myweb.hinet.net.PopupPlayer.DummyCreate");
  		activity.sendBroadcast(intent);
		super.onResume();		
	}
	
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
    private static boolean isDuplicate=false;
    private static Handler handler=null;
    
    /**
     * A no-op when no instance has set the handler; otherwise it posts empty message 0 to
     * DummyHandler.
     */
    public static void notifyDummyHandler()
    {
    	if(handler==null)
    		return;
    	handler.sendEmptyMessage(0);
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Build.VERSION.SDK is a string, so it is parsed to an int for the comparisons in this
		// class.
		sdkVersion = Integer.valueOf(Build.VERSION.SDK);// sdk level
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String str_orientation = prefs.getString("orientation_list", "1");
        noFloating= prefs.getBoolean("no_floating", false);
        boolean auto_rotation_in_floating=prefs.getBoolean("auto_roation_in_floating", false);
        try
        {
        	// Priority: no_floating forces landscape, then auto rotation, then orientation_list.
        	// Values outside 0 to 4 leave the manifest orientation.
        	if(noFloating )
        		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        	else  if(auto_rotation_in_floating)
        		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        	else  if (str_orientation.equals("0"))// Automatic(Follow system setting)
        		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        	else  if (str_orientation.equals("1"))// Landscape
        		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        	else if (str_orientation.equals("2"))// Portrait
        		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        	else if (str_orientation.equals("3"))
        		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
        	else if (str_orientation.equals("4"))
        		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
       	
        }
        catch (Exception e) {
   
			e.printStackTrace();
		}
		super.onCreate(savedInstanceState);
	    // A handler still set means another instance has not been destroyed yet.
	    if (handler!=null)
	    	isDuplicate=true;
	    
	    handler = new DummyHandler(this);
	}

}
