/*
 * Reads the installed package's versionCode and commits it to the default shared preferences under
 * "vcode2" on any button press; a lookup or write failure is silently ignored.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class SaveVersionCode2Listener implements DialogInterface.OnClickListener {
	final PopupVideoActivity activity;
    SaveVersionCode2Listener(PopupVideoActivity att) {activity = att;}

    public final void onClick(DialogInterface dialog, int id) {
        try {
                int vcode2 = activity.context.getPackageManager().getPackageInfo(activity.context.getPackageName(), 0).versionCode;
                SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(activity.context).edit();
                ed.putInt("vcode2", vcode2);
                // commit writes synchronously on the calling thread, unlike apply.
                ed.commit();
        } 
        catch (Exception e) {}
    }
}
