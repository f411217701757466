package gpc.myweb.hinet.net.PopupVideo;

import android.content.DialogInterface;

/**
 * Only the positive button reloads the list; other buttons do nothing.
 */
final class ReloadConfirmListener implements DialogInterface.OnClickListener {
	final PopupVideoActivity activity;
	ReloadConfirmListener(PopupVideoActivity a) {
		activity = a;
	}
	@Override
	final public void onClick(DialogInterface dialog, int choice) {
		if (choice == DialogInterface.BUTTON_POSITIVE) {
			activity.reloadList();
		}
	}
}
