/*
 * Confirms leaving or stopping playback. The positive button clears
 * PopupPlayerService.upnpControlled and then, with mode 0, finishes the activity, or otherwise
 * stops the player service and reloads the list. The negative button with a nonzero mode sets
 * pendingAction to 5.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.content.DialogInterface;

final class ExitConfirmListener implements DialogInterface.OnClickListener {
	final PopupVideoActivity activity;
	private final int mode;
	ExitConfirmListener(PopupVideoActivity a, int m) {
		activity = a;
		mode = m;
	}
	@Override
	final public void onClick(DialogInterface dialog, int choice) {
		dialog.dismiss();
		if (choice == DialogInterface.BUTTON_POSITIVE) {
			if (mode == 0) {
				PopupPlayerService.upnpControlled = false;
				activity.finish();
			} else {
				PopupPlayerService.upnpControlled = false;
				PopupVideoActivity.stopPlayerService(activity);
				activity.reloadList();
			}
		} else if (choice == DialogInterface.BUTTON_NEGATIVE) {
			if (mode != 0)
				activity.pendingAction = 5;
		}
	}
}
