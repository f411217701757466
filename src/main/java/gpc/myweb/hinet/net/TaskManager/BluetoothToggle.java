/*
 * Turns off the activity transition animation; acc returns the fixed string "0" whatever context
 * is passed.
 */
package gpc.myweb.hinet.net.TaskManager;

import android.app.Activity;
import android.content.Context;

public class BluetoothToggle {
	public void disableAnimation(Activity activity) {
		activity.overridePendingTransition(0, 0); // 關閉畫面跳轉動畫
	}
	
	public String acc(Context context) {
		return "0"; 
	}
}
