package gpc.myweb.hinet.net.PopupVideo.Billing;

import android.app.Activity;
import android.os.Handler;

/**
 * Stand-in for the in-app billing service, which can't be had here: billing is unavailable and
 * nothing is ever bought. Only a test's own call of the on... methods can tell otherwise.
 */
public abstract class BillingObserver {
	public BillingObserver(Activity activity, Handler handler) {
	}

	public abstract void onBillingChecked(boolean supported);

	public abstract void onPurchaseStateChanged(PurchaseState purchaseState, String item);

	public abstract void onRequestResult(BillingResult result);

	public abstract void onPurchaseResult(BillingResult result);

	/** Asks the service whether billing works: it never does here. */
	public final void checkBilling() {
		onBillingChecked(false);
		onRequestResult(BillingResult.RESULT_BILLING_UNAVAILABLE);
	}

	/** Asks the service to buy an item: the stand-in answers that billing is unavailable. */
	public final void purchase(String item) {
		onPurchaseResult(BillingResult.RESULT_BILLING_UNAVAILABLE);
	}
}
