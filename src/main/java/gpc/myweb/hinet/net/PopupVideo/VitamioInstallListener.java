/*
 * Handles the dialog about the Vitamio decoder libraries. Positive stops the player service and
 * deletes the files in MyApplication.libsDirPath. It then either sets disable_vitamio2 and
 * reloads, or clears it and finishes the activity when LibsChecker reports the libraries missing.
 * Negative sets disable_vitamio2 only when allowDisable is true, and other buttons change nothing.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import io.vov.vitamio.LibsChecker;

import java.io.File;

final class VitamioInstallListener implements DialogInterface.OnClickListener {
	final PopupVideoActivity activity;
	private final boolean forceDisable;
	private final boolean allowDisable;
	VitamioInstallListener(PopupVideoActivity a, boolean fd, boolean ad) {
		activity = a;
		forceDisable = fd;
		allowDisable = ad;
	}
	@Override
	final public void onClick(DialogInterface dialog, int choice) {
		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(activity.context).edit();
		if (choice == DialogInterface.BUTTON_POSITIVE) {
			PopupVideoActivity.stopPlayerService(activity);
	        // Only entries directly inside the directory are deleted. listFiles returns null on an
	        // I/O error, and that case is skipped.
	        File dir = new File(MyApplication.libsDirPath);
	        if (dir.isDirectory()) {
	            File[] fs = dir.listFiles();
	            if (fs != null) {
	            	int cc = 0;
	            	for (File f : fs) {
	            		cc++;
	            		f.delete();
	            	}
	            	Log.i("PopupVideo", "clean up all vitamio libs , " + cc);
	            }
	        }
			// With forceDisable the built-in player is chosen and the list reloads.
			if (forceDisable) {
				e.putBoolean("disable_vitamio2", true);
				e.commit();
				activity.reloadList();
			} else {
				e.putBoolean("disable_vitamio2", false);
				e.commit();
				// With the files just deleted the check is expected to fail, and the activity then
				// finishes; a passing check is only logged.
				if (!LibsChecker.checkVitamioLibs(activity.context)) {
					Log.i("PopupVideo", "Vitamio prepare to install ..");
					activity.finish();
				} else {
					Log.e("PopupVideo", "Vitamio Check OK, however it should not be here  ..");
				}
			}
		} else if (choice == DialogInterface.BUTTON_NEGATIVE) {
	        if (allowDisable) {
	        	// use the original Android built-in player instead
				e.putBoolean("disable_vitamio2", true);
				e.commit();
				activity.reloadList();
	        }
		}
	}
}
