/*
 * Copies the chosen file over MyApplication.ffmpegLibPath when the dialog is clicked, then closes
 * the settings screen however the copy ends. The old file is deleted first, and a failed copy
 * deletes whatever was written.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.content.DialogInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

final class FileCopyClickListener implements DialogInterface.OnClickListener {
	final Preferences prefs;
	private final File sourceFile;
	FileCopyClickListener(Preferences prefs, File sourceFile){
		this.prefs = prefs;
		this.sourceFile = sourceFile;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		new File(MyApplication.ffmpegLibPath).delete();
		try (FileInputStream in = new FileInputStream(sourceFile);
				FileOutputStream out = new FileOutputStream(MyApplication.ffmpegLibPath)) {
			byte[] buffer = new byte[8192];
			int n = 0;
			// Copies in 8 KB chunks until read reports end of stream with -1; with a non-empty
			// buffer read does not return 0.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			out.flush();
			// only a library copied whole is reported as installed
			prefs.setResult(741);
		}catch(Exception e){
			e.printStackTrace();
			// No result code is set on this path before finish runs.
			new File(MyApplication.ffmpegLibPath).delete();
		}
		prefs.finish();
	}
}
