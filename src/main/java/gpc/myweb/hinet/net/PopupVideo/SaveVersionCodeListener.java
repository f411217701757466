/*
 * Reads the installed package's versionCode and commits it to the default shared preferences under
 * "vcode" on any button press; failures are silently ignored.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class SaveVersionCodeListener implements DialogInterface.OnClickListener {
	final PopupVideoActivity activity;
    SaveVersionCodeListener(PopupVideoActivity att) {activity = att;}

    public final void onClick(DialogInterface dialog, int id) {
        try {
                // getPackageInfo throws NameNotFoundException for an unknown package name, and the
                // catch below absorbs it.
                int vcode = activity.context.getPackageManager().getPackageInfo(activity.context.getPackageName(), 0).versionCode;
                SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(activity.context).edit();
                ed.putInt("vcode", vcode);
                ed.commit();
        } 
        catch (Exception e) {}
    }
}
