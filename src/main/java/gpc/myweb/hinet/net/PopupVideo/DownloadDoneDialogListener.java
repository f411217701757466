/*
 * Handles the three buttons of the download-finished dialog. Neutral opens the downloaded file in
 * the popup player, negative deletes it, and positive does nothing extra.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.content.DialogInterface;

import gpc.myweb.hinet.net.TaskManager.MediaFileUtils;

import java.io.File;

final class DownloadDoneDialogListener implements DialogInterface.OnClickListener {
	final DownloadMessageHandler handler;
	private final String path;
	DownloadDoneDialogListener(DownloadMessageHandler h, String p) {
		handler = h;
		path = p;
	}
	@Override
	final public void onClick(DialogInterface dialog, int choice) {
		if (choice == DialogInterface.BUTTON_NEUTRAL) {
			MediaFileUtils.startPopupPlayer(handler.activity.context, path);
		} else if (choice == DialogInterface.BUTTON_POSITIVE) {
		} else if (choice == DialogInterface.BUTTON_NEGATIVE) {
			File f = new File(path);
			f.delete();
		}
		// Both list views are redrawn after any button, and only then is the dialog dismissed.
		handler.activity.compactListView.invalidateViews();
		handler.activity.fullListView.invalidateViews();
		dialog.dismiss();
	}
}
