/*
 * Forwards billing callbacks to PopupVideoActivity. A positive billing check calls
 * onBillingSupported; purchase-state changes and successful purchases both go to
 * onConsumePurchaseStateChanged; failed or unavailable requests fall back to a license check.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.app.Activity;
import android.os.Handler;
import android.widget.Toast;

import gpc.myweb.hinet.net.PopupVideo.Billing.BillingObserver;
import gpc.myweb.hinet.net.PopupVideo.Billing.BillingResult;
import gpc.myweb.hinet.net.PopupVideo.Billing.PurchaseState;
import gpc.myweb.hinet.net.TaskManager.MediaFileUtils;

final class BillingEventListener extends BillingObserver {
	
	final PopupVideoActivity activity ;
	
	public BillingEventListener(PopupVideoActivity act1, Activity context, Handler handle) {
		super(context, handle);
		activity =   act1;
	}

	@Override
	public final void onBillingChecked(boolean supported) {
		if (supported) 
			activity.onBillingSupported();		
	}

	@Override
	public final void onPurchaseStateChanged(PurchaseState purchaseState, String item) {		
		// The flag passed is true only for PURCHASED; every other state is reported as false.
		activity.onConsumePurchaseStateChanged(item, purchaseState == PurchaseState.PURCHASED);	
	}

	@Override
	public final void onRequestResult(BillingResult result) {
		// RESULT_OK does nothing, and only RESULT_ERROR and RESULT_BILLING_UNAVAILABLE run the
		// license check; any other result is ignored.
		if (result == BillingResult.RESULT_OK )
		{	}		
		else  if (result ==  BillingResult.RESULT_ERROR ||  result == BillingResult.RESULT_BILLING_UNAVAILABLE ) { 
			MediaFileUtils.checkLicense(activity.context);
		}
	}

	@Override
	public final void onPurchaseResult(BillingResult r) { 
		if(r==BillingResult.RESULT_OK){
			// A successful purchase is reported for this fixed item id with false, and a short
			// toast then confirms it.
			activity.onConsumePurchaseStateChanged("this_is_a_test_ap", false); //consume 		
			Toast.makeText(activity.context, activity.context.getString(R.string.buy_inapp_ok), Toast.LENGTH_SHORT).show();	
		}
		else if(r==BillingResult.RESULT_SERVICE_UNAVAILABLE) { }
	}
}
