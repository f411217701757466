package gpc.myweb.hinet.net.discovery;

import java.util.List;

public interface TransferListener {
	void onUpdate(long requestValue, String listKeyOrExtType, String title);
	
	void onProgress(int event, long reqPos, String uri, long completeValue);
	
	void onSharedFilesChanged(@SuppressWarnings("rawtypes") List params);
	
	void onDeviceEvent(ShareInfo deviceInfo, int onAdd);
}
