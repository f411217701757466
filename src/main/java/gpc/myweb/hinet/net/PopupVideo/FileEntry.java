/*
 * Holds a file name and its size, ordered by size alone.
 */
package gpc.myweb.hinet.net.PopupVideo;

/*
 * 檔案清單庫存資料陣列
 */
public final class FileEntry implements Comparable {
	String name = "\r";
	long size = 0l;
	
	public FileEntry(){};
	
	public FileEntry(String name, long size){
		this.name = name;
		this.size = size;
	}

	@Override
	public int compareTo(Object another) {
		// Compares instead of subtracting, so longs far apart cannot overflow an int result; equal
		// sizes give 0 whatever the names.
		return (size > ((FileEntry) another).size ? 1 : (size < ((FileEntry) another).size ? -1 : 0));
	}

}
