/*
 * On dialog cancel, stops the activity's UPnP browsing if a browser object exists; with none,
 * cancelling does nothing.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {
	final PopupVideoActivity activity;
	CancelListener(PopupVideoActivity a1){activity = a1;}

	public final void onCancel(DialogInterface arg0) {
		if(activity.upnpBrowser!=null) activity.upnpBrowser.cancel();
	}

}
