/*
 * Sets overview-mode loading on web settings and always turns the application cache on.
 */
package gpc.myweb.hinet.net.TaskManager;

import android.webkit.WebSettings;

public class API_LV_7 {
	public void setLoadWithOverviewMode( WebSettings s, boolean turnOnOrOff )
	{
		s.setLoadWithOverviewMode(turnOnOrOff);
		s.setAppCacheEnabled(true);
	}
}
