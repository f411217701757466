/*
 * Dialog click handler that ignores which button was pressed and always calls the owning
 * activity's cancelPending.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
	final PopupVideoActivity activity;
	CancelDialogListener(PopupVideoActivity a) {
		activity = a;
	}
	@Override
	final public void onClick(DialogInterface dialog, int choice) {
		activity.cancelPending();
	}
}
