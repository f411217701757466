/*
 * Runs when a dialog is cancelled: clears the activity's busy flag, calls cancelPending and hides
 * the title-bar progress spinner.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
	final PopupVideoActivity activity;
	DialogCancelListener(PopupVideoActivity a) {
		activity = a;
	}
	@Override
	final public void onCancel(DialogInterface dialog) {
		activity.busy = false;
		activity.cancelPending();
		activity.setProgressBarIndeterminateVisibility(false);
	}
}
