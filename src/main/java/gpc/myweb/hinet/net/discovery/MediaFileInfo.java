package gpc.myweb.hinet.net.discovery;

/**
 * One file of a peer's shared list (LIST_OK row).
 */
public final class MediaFileInfo {
	/**
	 * No field is checked here, so a null path or a negative length is kept as given.
	 */
	public String path;
	public long length;
	public long lastModified;

	public MediaFileInfo(String path, long length, long lastModified) {
		this.path = path;
		this.length = length;
		this.lastModified = lastModified;
	}
}
