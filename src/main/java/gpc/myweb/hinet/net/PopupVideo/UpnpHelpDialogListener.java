/*
 * Answers the UPnP help dialog. Accepting stores 13 under upnp_help in default preferences,
 * notifies the activity and plays the pending item. Any other button clears pendingAction and
 * reloads the list, and busy is cleared in both cases.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class UpnpHelpDialogListener implements DialogInterface.OnClickListener {
	final PopupVideoActivity activity;
	UpnpHelpDialogListener(PopupVideoActivity a) {
		activity = a;
	}
	@Override
	final public void onClick(DialogInterface dialog, int choice) {
	    dialog.dismiss();
	    if (choice == DialogInterface.BUTTON_POSITIVE) {
	    	SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(activity.context).edit();
			e.putInt("upnp_help", 13);
			e.commit();
			PopupVideoActivity.onUpnpHelpAccepted(activity);
	    	activity.playPendingItem();
	    } else {
	    	activity.pendingAction = 0;
	    	activity.reloadList();
	    }
	    activity.busy = false;
	}
}
