package gpc.myweb.hinet.net.PopupVideo;

import gpc.myweb.hinet.net.discovery.ShareInfo;
import gpc.myweb.hinet.net.discovery.TransferListener;

import java.util.List;

/**
 * Listener with empty callbacks; the service receives transfer events but ignores them.
 */
final class ServiceCallbackAdapter implements TransferListener {

	final GMSService service;

	ServiceCallbackAdapter(GMSService gmsservice) {
		super();
		this.service = gmsservice;
	}

	@Override
	public final void onDevicesChanged(List list) {
	}

	@Override
	public final void onDownloadState(int i, long l, String s, long l1) {
	}

	@Override
	public final void onDownloadComplete(long l, String s, String s1) {
	}

	@Override
	public final void onDeviceEvent(ShareInfo shareinfo, int i) {
	}
}
