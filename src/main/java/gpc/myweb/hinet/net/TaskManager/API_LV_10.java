/*
 * Uses the platform MediaMetadataRetriever to take a frame or metadata from a media file, then
 * writes JPEG thumbnails or fills size and info results. Each method creates its own retriever and
 * always passes it to release in a finally block. Exceptions are swallowed, so a failure shows up
 * as false, zeroed array slots or a partly filled item rather than as an error. The two-argument
 * thumbnail overload only picks the output path through MediaFileUtils. The combined size method
 * names its cache file from MyApplication.dataDirPath, the media id and the modification time.
 */
package gpc.myweb.hinet.net.TaskManager;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import gpc.myweb.hinet.net.PopupVideo.MediaItem;
import gpc.myweb.hinet.net.PopupVideo.MyApplication;

import java.io.File;
import java.io.FileOutputStream;

@TargetApi(10)
public class API_LV_10 {
	public boolean generate_cache_thumbnail( Context context, String mediaPath, long duration, String outputFile )
	{
		// A null output path skips the retriever entirely and returns false.
		if( outputFile != null )
		{
			MediaMetadataRetriever mmr = new MediaMetadataRetriever();
			try
			{
				mmr.setDataSource(mediaPath);
				// getFrameAtTime takes microseconds, so duration is read as milliseconds: 5000
				// asks for the sync frame nearest 5,000,000 microseconds.
				Bitmap bitmap = mmr.getFrameAtTime( 1000 * duration, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);

				if( bitmap != null )
				{
					FileOutputStream out = new FileOutputStream(outputFile);
					// Quality is 98 of 100; the stream is closed and true returned whether or not
					// compress reports success.
					if( bitmap.compress(Bitmap.CompressFormat.JPEG, 98, out) )
					{
						out.flush();
					}
					out.close();
					bitmap.recycle();
					return true;
				}
			}
			catch( Exception ex )
			{
			}
			finally
			{
				// Runs on success, on a swallowed exception and after the early return alike.
				release(mmr);
			}
		}
		return false;
	}

	/** Frees the retriever's native decoder; a retriever that fails to release is left as it is. */
	private static void release( MediaMetadataRetriever mmr )
	{
		try
		{
			mmr.release();
		}
		catch( Exception ex )
		{
		}
	}
	
	public boolean generate_cache_thumbnail( Context context, String mediaPath, long duration  )
	{
		return generate_cache_thumbnail( context, mediaPath, duration, MediaFileUtils.getVideoCachePath( context, mediaPath ) );
	}
	
	public int[] getVideoSize( String mediaPath )
	{
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		// Index 0 holds width and index 1 height; both stay 0 when the file cannot be read or
		// yields no frame, since the resulting exception is swallowed.
		int retval[] = new int[2];
		
		try
		{
			mmr.setDataSource(mediaPath);
			Bitmap bitmap = mmr.getFrameAtTime();
			
			retval[1] = bitmap.getHeight();
			retval[0] = bitmap.getWidth();
			
			bitmap.recycle();
		}
		catch( Exception ex )
		{
		}
		finally
		{
			release(mmr);
		}
		
		return retval;
	}
	
	public long[] getVideoSizeAndGenerateCache( String mediaPath, long mediaId, long dateModified, boolean outputFile )
	{
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		// Holds duration in milliseconds, width and height in that order; slots set before a
		// failure keep their values, so a readable duration with no frame gives [duration, 0, 0].
		long retval[] = new long[3];
		
		try
		{
			mmr.setDataSource(mediaPath);
			// Takes the sync frame nearest three seconds into the media.
			Bitmap bitmap = mmr.getFrameAtTime(3000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
			
			retval[0] = Long.parseLong( mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION) );

			retval[1] = bitmap.getWidth();
			retval[2] = bitmap.getHeight();
			
			// A media id of 0 never gets a cache file, even when one is asked for.
			if( outputFile && mediaId != 0 )
			{
				// Id 42 with dateModified 1234 gives dataDirPath/42.1234; any old file at that
				// path is deleted before writing.
				String cachePath = MyApplication.dataDirPath + "/" + mediaId + "." + dateModified;
				(new File(cachePath)).delete();
				FileOutputStream out = new FileOutputStream(cachePath);
				if( bitmap.compress(Bitmap.CompressFormat.JPEG, 98, out) )
				{
					out.flush();
				}
				out.close();
			}

			bitmap.recycle();
		}
		catch( Exception ex )
		{
		}
		finally
		{
			release(mmr);
		}
		
		return retval;
	}
	
	public MediaItem getMusicInfo( String mediaPath )
	{
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        // Returned even after a failure, with only the fields set before the exception filled in.
        MediaItem item = new MediaItem();
		
		try
		{
			mmr.setDataSource(mediaPath);
	        item.duration = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
	        item.name = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
	        item.type = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
	        // Items built here always carry resolution "0x0" and id 0.
	        item.resolution = "0x0";
	        item.id = 0;
	        item.path = mediaPath;
			item.lastModified = (new File(mediaPath)).lastModified();
	        
	        // Without a title the file name stands for it, its extension after the last dot
	        // stripped, so "a.b.mp3" becomes "a.b".
	        if( item.name == null || item.name.length() == 0 ) {
	            item.name = (new File(mediaPath)).getName();
	            if( item.name.contains(".") ) item.name = item.name.substring( 0, item.name.lastIndexOf(".") );
	        }
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}
		finally
		{
			release(mmr);
		}

        return item;
	}
}
