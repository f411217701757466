/*
 * Handles a dialog button press by starting an in-app purchase of the "app1" item through the
 * activity's billing helper, or by showing a failure toast when no helper exists.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.content.DialogInterface;
import android.widget.Toast;

import java.util.ArrayList;

final class BuyApp1Listener implements DialogInterface.OnClickListener {
	final PopupVideoActivity activity;
    BuyApp1Listener(PopupVideoActivity att) {activity = att;}

    public final void onClick(DialogInterface arg0, int arg1) {
		// The key list is created on the first press and reused on later presses.
		if(activity.billingKeys==null)
		{
			activity.billingKeys = new ArrayList<String>();
			activity.billingKeys.add("YOUR_BILLING_KEY");
		}
		if(activity.billingHelper==null)
		{
			Toast.makeText(activity.context, activity.context.getString(R.string.buy_inapp_fail), Toast.LENGTH_SHORT).show();
		} else
		{
			activity.billingHelper.purchase("app1");
		}
	}
}
