/*
 * Clears the activity's confirmDialogShowing flag when the confirm dialog is cancelled instead of
 * answered by a button.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.content.DialogInterface;

final class DismissCancelListener implements DialogInterface.OnCancelListener {
	final PopupVideoActivity activity;
	DismissCancelListener(PopupVideoActivity a1){activity = a1;}
	
	public final void onCancel(DialogInterface d) {
			activity.confirmDialogShowing = false;
	}

}
