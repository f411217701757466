/*
 * Dialog click handler that closes the dialog and then calls cancelPending, whichever button was
 * pressed.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.content.DialogInterface;

final class RetryDialogListener implements DialogInterface.OnClickListener {
	final PopupVideoActivity activity;
	RetryDialogListener(PopupVideoActivity a) {
		activity = a;
	}
	@Override
	final public void onClick(DialogInterface dialog, int choice) {
	    dialog.dismiss();
	    activity.cancelPending();
	}
}
