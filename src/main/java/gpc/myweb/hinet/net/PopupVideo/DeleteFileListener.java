/*
 * Deletes the file at the stored path on any button press and reloads the list; the result of
 * delete is ignored, so a failed deletion still reloads.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.content.DialogInterface;

import java.io.File;

final class DeleteFileListener implements DialogInterface.OnClickListener {
	final PopupVideoActivity activity;
    private final String path;

    DeleteFileListener(PopupVideoActivity att, String p) {path = p; activity = att;}

    public final void onClick(DialogInterface dialog, int which) {
		File f = new File(path);
		f.delete();
		activity.reloadList();
	}

	
}
