/*
 * Cancelling the dialog, e.g. with the back key, ends the popup through PopupPlayerService.quit.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.content.DialogInterface;

final class PopupDialogCancelListener implements DialogInterface.OnCancelListener {

	PopupDialogCancelListener(PopupPlayerService service) {
		this.service = service;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		PopupPlayerService.quit(service);
	}

	final PopupPlayerService service;
}
