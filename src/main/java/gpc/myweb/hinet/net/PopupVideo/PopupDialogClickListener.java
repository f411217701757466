/*
 * Any dialog button, whatever value which holds, ends the popup through PopupPlayerService.quit.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.content.DialogInterface;

final class PopupDialogClickListener implements DialogInterface.OnClickListener {

	PopupDialogClickListener(PopupPlayerService popupPlayerService) {
		this.service = popupPlayerService;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		PopupPlayerService.quit(service);
	}

	final PopupPlayerService service;
}
