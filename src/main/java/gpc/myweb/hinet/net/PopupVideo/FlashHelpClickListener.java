/*
 * Dialog button handler that stops the popup service and opens the archived Flash Player versions
 * page in the browser. Any exception is swallowed, so a missing browser just does nothing.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

// 開啟Flash舊版本下載頁面
final class FlashHelpClickListener implements DialogInterface.OnClickListener {

	FlashHelpClickListener(PopupPlayerService popupPlayerService) {
		this.service = popupPlayerService;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		try {
			service.serviceRef.stopSelf();
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse("http://helpx.adobe.com/flash-player/kb/archived-flash-player-versions.html"));
			// Needed because the activity is started from a service context.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			service.serviceRef.startActivity(i);
		} catch (Exception e) {
		}
	}

	final PopupPlayerService service;
}
