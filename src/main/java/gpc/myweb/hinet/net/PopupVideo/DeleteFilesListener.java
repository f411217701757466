/*
 * Deletes each file in the given path list, ignoring each delete's result, then clears the
 * activity's checked selection and reloads the list.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.content.DialogInterface;

import java.io.File;
import java.util.List;

final class DeleteFilesListener implements DialogInterface.OnClickListener {
	final PopupVideoActivity activity;
	private final List<String> paths;
	DeleteFilesListener(PopupVideoActivity a, List<String> p) {
		activity = a;
		paths = p;
	}
	@Override
	final public void onClick(DialogInterface dialog, int choice) {
		for (String s : paths) {
			File f = new File(s);
			f.delete();
		}
		activity.clearChecked();
		activity.reloadList();
	}
}
