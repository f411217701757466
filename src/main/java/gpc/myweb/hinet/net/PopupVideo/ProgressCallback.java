package gpc.myweb.hinet.net.PopupVideo;

/**
 * Reports progress of a multi-file operation together with the index of the file concerned.
 */
public interface ProgressCallback {
	
	public void onProgress(int progress, int fileIndex);
}
