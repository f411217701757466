package gpc.myweb.hinet.net.discovery;

import java.util.List;

public interface TransferListener {
	void onDownloadComplete(long requestValue, String listKeyOrExtType, String title);
	
	void onDownloadState(int event, long reqPos, String uri, long completeValue);
	
	void onDevicesChanged(@SuppressWarnings("rawtypes") List params);
	
	void onDeviceEvent(ShareInfo deviceInfo, int onAdd);
}
