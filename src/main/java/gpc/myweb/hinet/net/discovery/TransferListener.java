/*
 * Callbacks for download progress and completion and for device discovery changes; ShareServer
 * holds one, set through setTransferListener.
 */
package gpc.myweb.hinet.net.discovery;

import java.util.List;

public interface TransferListener {
	void onDownloadComplete(long size, String savePath, String tag);
	
	void onDownloadState(int state, long bytes, String savePath, long sessionBytes);
	
	void onDevicesChanged(@SuppressWarnings("rawtypes") List devices);
	
	void onDeviceEvent(ShareInfo deviceInfo, int event);
}
