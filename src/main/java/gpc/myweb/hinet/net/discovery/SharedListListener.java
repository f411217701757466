/*
 * Called after a completed transfer removes its file and rewrites the shared list.
 */
package gpc.myweb.hinet.net.discovery;

public interface SharedListListener {
	void onSharedListChanged();
}
