/*
 * Implements TransferListener for GMSService with every callback left empty, so device changes,
 * download progress, download completion and device events are received and dropped.
 */
package gpc.myweb.hinet.net.PopupVideo;

import gpc.myweb.hinet.net.discovery.ShareInfo;
import gpc.myweb.hinet.net.discovery.TransferListener;

import java.util.List;

final class ServiceCallbackAdapter implements TransferListener {

	final GMSService service;

	ServiceCallbackAdapter(GMSService gmsservice) {
		super();
		this.service = gmsservice;
	}

	@Override
	public final void onDevicesChanged(List devices) {
	}

	@Override
	public final void onDownloadState(int state, long bytes, String savePath, long sessionBytes) {
	}

	@Override
	public final void onDownloadComplete(long size, String savePath, String tag) {
	}

	@Override
	public final void onDeviceEvent(ShareInfo deviceInfo, int event) {
	}
}
