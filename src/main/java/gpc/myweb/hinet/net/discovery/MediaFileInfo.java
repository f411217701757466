package gpc.myweb.hinet.net.discovery;

/**
 * One file of a peer's shared list (LIST_OK row): bitrate holds the file length, size its mtime.
 */
public final class MediaFileInfo {
	public String path;
	public long bitrate;
	public long size;

	public MediaFileInfo(String path, long bitrate, long size) {
		this.path = path;
		this.bitrate = bitrate;
		this.size = size;
	}
}
