/*
 * Wraps a native media library. The static initializer loads the library at the configured path
 * and clears the application's ffmpegAvailable flag if loading fails. getVideoInfoByFFMPEG asks
 * native OpenFile for the frame size when none is given and decodes the frame at a given second
 * into an ARGB bitmap. It writes that bitmap as a JPEG to a cache path, and the bitmap is recycled
 * in every case.
 */
package gpc.myweb.hinet.net;

import android.content.Context;
import android.graphics.Bitmap;

import gpc.myweb.hinet.net.PopupVideo.MyApplication;
import gpc.myweb.hinet.net.TaskManager.MediaFileUtils;

import java.io.File;
import java.io.FileOutputStream;

public class FFMPEG {
	static {
		try {
          // A path containing "wrapper" is loaded alone. Any other path is loaded and then
          // followed by the bundled ffmpeg_wrapper library.
          if( MyApplication.ffmpegPath.contains("wrapper"))
        	  System.load(MyApplication.ffmpegPath);
          else {
        	  System.load(MyApplication.ffmpegPath);
        	  System.loadLibrary("ffmpeg_wrapper");
          }
		} catch (Exception | UnsatisfiedLinkError e) {
			MyApplication.ffmpegAvailable = false;
			e.printStackTrace();
		}
	}


	public String GetFileCodecInfo(String uri)
	{
		 return GetFileCodec(uri);
	}
	private static native String GetFileCodec(String uri);
	public native String AVCCodec();  
	public native String AVCMuxing();  
	
	public String getVersion() {
		return AVCVersion();
	}

	public String getVideoInfoOnly(String videoPath) {
		
		return FFMPEG.OpenFile(videoPath,0, null);
	}

	public String getVideoInfoByFFMPEG(Context context,
			String videoPath, int videoSec, int frameW, int frameH) {
		return getVideoInfoByFFMPEG(context, videoPath, videoSec, frameW,
				frameH, null);
	}
	public String getVideoInfoByFFMPEG(Context context,
			String videoPath, int videoSec, int frameW, int frameH, String cachePath) {
		Bitmap bmp = null;
		String result = null;		
		try {

			if (frameW == 0 || frameH == 0) {
				// Passing second 0 with no bitmap returns only stream info. Its text before the
				// first comma is read as "WxH", for example "640x360,..." giving 640 and 360.
				String info = OpenFile(videoPath, 0, null);
				if(info!=null && info.contains("x") && info.contains(","))
				{
				 String whs=info.split(",")[0];
				
				 frameW=Integer.valueOf(whs.split("x")[0]);
				 frameH=Integer.valueOf(whs.split("x")[1]);
				}
			}

			// A width or height still 0 here makes createBitmap throw; the catch then returns
			// null.
			bmp = Bitmap.createBitmap(frameW, frameH, Bitmap.Config.ARGB_8888);
			String frameInfo = OpenFile(videoPath, videoSec, bmp);
            if(cachePath==null) 
            	cachePath=MediaFileUtils.getVideoCachePath(context, videoPath);
			// Nothing is written when OpenFile returns null or no cache path can be found.
			if (frameInfo != null && cachePath!=null )
			{
				// The old image is removed first. A failed JPEG encode clears frameInfo, so the
				// caller gets null.
				new File( cachePath).delete();
				try (FileOutputStream out = new FileOutputStream( cachePath)) {
					if (bmp.compress(Bitmap.CompressFormat.JPEG, 98, out))
						out.flush();
					else
						frameInfo = null;
				}
			}

			result = frameInfo;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
			}
		}
		return result;
	}


    public native static String OpenFile(String filename,int sec,Bitmap bmp);
	native private String AVCVersion();
	
}
