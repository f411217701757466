/*
 * Any button on this dialog closes it and opens the ThemeDownload browser activity from the
 * settings screen's context.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.content.DialogInterface;
import android.content.Intent;

final class ThemeDownloadOpenListener implements DialogInterface.OnClickListener {
	final Preferences prefs;
	ThemeDownloadOpenListener(Preferences prefs){
		this.prefs = prefs;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		Intent intent = new Intent(prefs.context, ThemeDownload.class);
		prefs.context.startActivity(intent);
	}

}
