/*
 * Filters a directory listing down to entries worth showing in a media browser. It keeps readable,
 * non-empty media files whose name contains an optional case-insensitive substring, plus readable
 * directories that list at least one entry. Names starting with a dot are always rejected.
 */
package gpc.myweb.hinet.net.PopupVideo;

import gpc.myweb.hinet.net.TaskManager.MediaFileUtils;

import java.io.File;
import java.io.FilenameFilter;

final class MediaFileFilter implements FilenameFilter {
    String nameFilter = null;

    public MediaFileFilter() {
    }
    
    /**
     * A null or empty filter leaves nameFilter null, which accept treats as matching every name;
     * lowercasing here pairs with lowercasing the filename in accept, so matching ignores case.
     */
    public MediaFileFilter(String nameFilter) {
      if (nameFilter!=null && nameFilter.length()>0) {
        this.nameFilter = nameFilter.toLowerCase();
      }
    }

    public final boolean accept(File dir, String filename) {
      if (filename.startsWith(".")) return false;
      String filepath = dir.getAbsolutePath() + "/" + filename;
      File file = new File(filepath);
      if (file.isFile() && file.canRead() && file.length()>0 && 
            (nameFilter==null || filename.toLowerCase().contains(nameFilter)) &&
            (MediaFileUtils.isMediaFile(filepath, false) || 
             MediaFileUtils.isMediaFile(filepath, true))
            ) {
        return true;
      }
      else if (file.isDirectory() && file.canRead() && file.listFiles().length > 0) {
        return true;
      }
      return false;
    }
  }
