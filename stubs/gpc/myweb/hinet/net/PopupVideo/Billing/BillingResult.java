package gpc.myweb.hinet.net.PopupVideo.Billing;

/** Stand-in: the answers of the in-app billing service (see BillingObserver). */
public enum BillingResult {
	RESULT_OK, RESULT_ERROR, RESULT_BILLING_UNAVAILABLE, RESULT_SERVICE_UNAVAILABLE
}
