/*
 * Scans every video in the external media store on a worker thread, writes one JPEG thumbnail per
 * video into the data directory and posts message 84 with the running count after each video. When
 * ffmpeg is available, a video whose store row lacks a duration or resolution has ffmpeg's info
 * string put into the activity's ffmpegInfoMap. The progress dialog's maximum is set to the row
 * count so the counts can drive it. After the loop, the map is saved and message 83 is posted.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Message;
import android.provider.MediaStore;

import gpc.myweb.hinet.net.FFMPEG;
import gpc.myweb.hinet.net.TaskManager.MediaFileUtils;

import java.io.File;
import java.io.FileOutputStream;

final class MediaScanThread extends Thread {
	final PopupVideoActivity activity;
	MediaScanThread(PopupVideoActivity a1){activity = a1;}

	@Override
	public final void run() {
				
				try {
            		// Opening the file for writing creates or empties dummy.dummy; errors are
            		// swallowed so the scan still runs.
            		FileOutputStream fs = new FileOutputStream(MyApplication.dataDirPath + "/dummy.dummy");
                    fs.flush();
                    fs.close();
            	}
            	catch (Exception e) {}
				
		
    		 	// The code reads columns by position: 0 is the id, 2 the file path, 3 the duration
    		 	// and 4 the resolution, so reordering the projection breaks the getters.
    		 	Cursor cursor = activity.contentResolver.query(
			MediaStore.Video.Media.EXTERNAL_CONTENT_URI
			, new String[] { MediaStore.Video.Media._ID, 
            MediaStore.Video.Media.DATE_MODIFIED,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.RESOLUTION}
											, null, null, null  );
											
			if (cursor != null) {
    		if (cursor.getCount() > 0) {
    			// Set before any message 84 is posted, so every count stays within the maximum.
    			activity.progressDialog.setMax(cursor.getCount());
    			int i = 0;
    			while (cursor.moveToNext()) {	
                	i += 1;
                	long id=cursor.getLong(0);
                	String filePath=cursor.getString(2);
                	// File.lastModified returns 0 for a missing file, which still forms a cache
                	// name.
                	long last_mod = (new File(filePath)).lastModified();
                	
                	if(MyApplication.ffmpegAvailable&&activity.ffmpegInfoMap!=null)
                	{
                		long dur = cursor.getLong(3);
                		String res_str = cursor.getString(4);
                		// A zero duration or an empty resolution triggers the ffmpeg probe.
                		if(dur==0||(res_str==null||res_str.length()==0))
                		{
                			String res = FFMPEG.OpenFile(filePath,0,null);
                			try {
                				// only store results that carry a parsable duration
                				Long dura_f = Long.valueOf(res.split(",")[1]);
                				activity.ffmpegInfoMap.put(filePath,res);			
                			}
                			catch (Exception e) {}
                		}
                	}
                	
                	
                			// A cache name joins the store id and the modification time, so id 42
                			// modified at 5000 gives "42.5000", and editing a file yields a new
                			// name.
                			String cache_name = id + "." + last_mod;
                			String cache_path = MyApplication.dataDirPath + "/" + cache_name;
                			Bitmap bmp = VideoThumbnail.getThumbnail(activity.context, id, filePath, false);
							if(bmp!=null)
							{
                				try (FileOutputStream out = new FileOutputStream(cache_path)) {
                  					if (bmp.compress(Bitmap.CompressFormat.JPEG, 98, out))
                   						out.flush();
                				}
                				catch (Exception e) {e.printStackTrace();}
            		
            					// The bitmap is recycled after the write, whether or not compress
            					// succeeded.
            					bmp.recycle();
             				}
                			
             		
             			System.gc();
             			// arg1 carries the 1-based position, so it is 3 after the third video.
             			Message m = activity.handler.obtainMessage(84);
             			m.arg1 = i;
               			activity.handler.sendMessage
               			(m);
                	
               }
             }
			}
         			
             // Closes the cursor here, which also covers the case of an empty cursor.
             if(cursor!=null&&!cursor.isClosed()) cursor.close();
             
             // The ffmpeg info map is saved once after the loop, then message 83 reports completion.
             MediaFileUtils.saveFfmpegDurationMap(activity.ffmpegInfoMap);
             
             activity.handler.sendEmptyMessage(83);
	}
}
