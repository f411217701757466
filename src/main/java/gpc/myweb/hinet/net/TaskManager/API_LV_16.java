/*
 * Lowers a notification's priority to the minimum by setting its priority field directly.
 */
package gpc.myweb.hinet.net.TaskManager;

import android.app.Notification;

public class API_LV_16 {
	public void hide_icon( Notification notify )
	{
		notify.priority = Notification.PRIORITY_MIN;
	}
}
