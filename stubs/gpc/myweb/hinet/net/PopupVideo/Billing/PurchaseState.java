package gpc.myweb.hinet.net.PopupVideo.Billing;

/** Stand-in: the state of a purchase as the in-app billing service reports it (see BillingObserver). */
public enum PurchaseState {
	PURCHASED, CANCELED, REFUNDED
}
