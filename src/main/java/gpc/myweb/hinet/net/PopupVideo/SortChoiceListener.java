/*
 * Stores the chosen list index in the static sortMode, which all activity instances share, reloads
 * the list with it and closes the dialog.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.content.DialogInterface;

final class SortChoiceListener implements DialogInterface.OnClickListener {
	final PopupVideoActivity activity;
    SortChoiceListener(PopupVideoActivity att) {activity = att;}

    public void onClick(DialogInterface dialog,
    	int which) {
		PopupVideoActivity.sortMode = which;
		activity.reloadList();
		dialog.dismiss();
	}
}
