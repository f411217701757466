/*
 * Reports whether the screen layout is extra large; large, normal and every other size give false.
 */
package gpc.myweb.hinet.net.TaskManager;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

public class PSS {
	public boolean isTablet( Context context )
	{
		// Build.VERSION.SDK is a string and is parsed here; below level 4 the layout check is
		// skipped and the answer is false.
		if(Integer.valueOf(Build.VERSION.SDK)>=4)
		{
			if( (context.getResources().getConfiguration().screenLayout
		            & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE )
			{
				return true;
			}
			else if( (context.getResources().getConfiguration().screenLayout
		            & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
			{
				return false;
			}
		}
		return false;
	}
}
