/*
 * Opens the system uninstall screen for the stored package name with an ACTION_DELETE intent and a
 * package: URI, on any button press.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class UninstallAppListener implements DialogInterface.OnClickListener {
	final PopupVideoActivity activity;
    private final String packageName;

    UninstallAppListener(PopupVideoActivity att, String pkg) {packageName = pkg; activity = att;}


	public final void onClick(DialogInterface dialog, int which) {
		Intent intent = null;
		try { 
			// Any exception, such as ActivityNotFoundException when no activity handles the
			// intent, is swallowed and nothing is shown.
			intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:"+packageName)); 
			intent.putExtra("com.android.settings.changed", true);
			intent.putExtra("chg", true);
			activity.startActivity(intent); 
		} 
		catch(Exception e) {}
		
	}

}
