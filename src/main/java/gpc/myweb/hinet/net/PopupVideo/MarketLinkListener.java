/*
 * Opens the app market's search page for the publisher in a new task. Any exception from starting
 * the activity is ignored, such as when no app handles the market scheme.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class MarketLinkListener implements DialogInterface.OnClickListener {
	final PopupVideoActivity activity;
	MarketLinkListener(PopupVideoActivity a) {
		activity = a;
	}
	@Override
	final public void onClick(DialogInterface dialog, int choice) {
		try {
			Uri u = Uri.parse("market://search?q=pub:ExampleDev");
			Intent i = new Intent(Intent.ACTION_VIEW, u);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(i);
		} catch (Exception e) {
		}			
	}
}
