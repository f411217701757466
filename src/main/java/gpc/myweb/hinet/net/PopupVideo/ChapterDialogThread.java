/*
 * Builds a dialog of evenly spaced chapter thumbnails for one video on a worker thread and passes
 * the builder to the activity's handler as message 452. It first gets the duration from ffmpeg
 * output or, if that fails, from the media store; a zero duration sends message 452 with no
 * builder. Each button gets a start-offset tag, a time label, a cached thumbnail that is generated
 * when missing, and a ChapterButtonClickListener. The builder is handed off rather than shown
 * here, and its ChapterCancelListener recycles the button bitmaps later.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import gpc.myweb.hinet.net.FFMPEG;
import gpc.myweb.hinet.net.TaskManager.API_LV_10;
import gpc.myweb.hinet.net.TaskManager.API_LV_11;
import gpc.myweb.hinet.net.TaskManager.MediaFileUtils;

import java.io.File;
import java.io.FileOutputStream;

final class ChapterDialogThread extends Thread{
	final PopupVideoActivity activity;
    private final String path;

    ChapterDialogThread(PopupVideoActivity att, String p) {path = p; activity = att;}

    @Override
	public final void run() {
		// Starts at 0 so that a failure in both sources skips the dialog.
		Long duration = 0L;
		boolean ffmpeg_failed = true;
		
		if(MyApplication.ffmpegAvailable)
		{
			FFMPEG ffmpeg_ = new FFMPEG();
			String res = ffmpeg_.getVideoInfoOnly(path);
			try {
				// The ffmpeg reply is split on commas and field 1 is parsed as the duration; a
				// null reply, a missing field or a non-number throws and sends control to the
				// media store lookup.
				duration = Long.parseLong(res.split(",")[1]);
				ffmpeg_failed = false;
			}
			catch (Exception e) {ffmpeg_failed = true;}
		}
		
		if(ffmpeg_failed)
		{
			// Reads the duration column of the media store row whose file path equals path; no
			// matching row leaves duration at 0.
			Cursor cursor = activity.contentResolver.query(
			MediaStore.Video.Media.EXTERNAL_CONTENT_URI
			, new String[] { MediaStore.Video.Media.DURATION}							
			, MediaStore.Video.Media.DATA + " = ?", new String[] {path}, null);
			
			if (cursor != null) {
    		if (cursor.getCount() > 0) {
    			cursor.moveToFirst();
    			duration = cursor.getLong(0);
    		}
			cursor.close();
			}
		}
		
		// Zero means neither source gave a duration, so no chapters can be placed.
		if(duration!=0)
		{
			View view = LayoutInflater.from(activity.context).inflate(R.layout.chapter, null);	
			AlertDialog.Builder builder = new AlertDialog.Builder(activity.context) ;
   			// On SDK 11 and up, the builder from API_LV_11 replaces the plain one.
   			if(activity.sdkLevel>=11)
			{
				API_LV_11 a_11 = new API_LV_11();
				builder = a_11.give_me_dialog(activity.context);
			}
			builder.setView(view);
			builder.setTitle(new File(path).getName());
			builder.setCancelable(true);
			builder.setOnKeyListener(MediaFileUtils.onKeyListener);
			// -123 means the theme defines no label color
			int label_color = Color.WHITE;
			if(MyApplication.currentTheme.fontColor1!=-123)
			{
				label_color = MyApplication.currentTheme.fontColor1;					
			}
			else if(activity.themeMode==1)
				label_color = Color.BLACK;
			
			// Creates the chapter cache directory under the data directory; mkdirs does nothing if
			// it already exists.
			new File(MyApplication.dataDirPath+"/chapter").mkdirs();
			final String base_filename = MediaFileUtils.getChapterCachePath(activity.context, path);
		
			// Landscape uses 16 buttons and other orientations 18; the layout must define ids
			// chapter1..chapterN and chapter_txt1..chapter_txtN for every index, or findViewById
			// yields null.
			final ImageButton[] chapter_btns = new ImageButton[activity.context.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE?16:18];
			int max_w = 0;
			int max_h = 0;
			
			for(int i_b=0;i_b<chapter_btns.length;i_b++)
			{
				int this_resid = view.getResources().getIdentifier("chapter"+(i_b+1) , "id", 
    				activity.context.getPackageName());			
				int this_reslbl = view.getResources().getIdentifier("chapter_txt"+(i_b+1) , "id", 
    				activity.context.getPackageName());
    			
    			
				chapter_btns[i_b] = (ImageButton) view.findViewById(this_resid);
				TextView this_lbl = (TextView) view.findViewById(this_reslbl);
				this_lbl.setTextColor(label_color);
				// Integer division sets the step, so a duration of 100000 with 16 buttons gives a
				// step of 6250 and offsets 0, 6250, ..., 93750; the remainder is dropped and the
				// first chapter always starts at 0.
				final long progress = (int)(i_b*(duration/chapter_btns.length));
   			
   				this_lbl.setText(MediaFileUtils.formatDuration(progress));
   				chapter_btns[i_b].setTag(progress);
   				
   				// Each chapter's cache file is the base name plus its index, from base.0 up to
   				// base.15 or base.17.
   				String cache_name = base_filename+"."+i_b;
   				
   				Boolean need_store_cache = false;
   				boolean success = true;
   			
   				// A missing or empty cache file means the thumbnail must be generated.
   				if(!new File(cache_name).exists()||new File(cache_name).length()<=0)
   				{
   			
   					success = false;
   					
   					// SDK 10 and up try API_LV_10 first; ffmpeg is used only if that fails.
   					if(activity.sdkLevel>=10)
   					{
   						API_LV_10 a_10 = new API_LV_10();
   						success = a_10.generate_cache_thumbnail(
   							activity.context,path,progress,cache_name
  						);
  					}
  					
  					if(!success&&MyApplication.ffmpegAvailable)
   					{
   					
   						// The frame size is read once per dialog and reused for later chapters: a
   						// reply such as "640x360,..." gives 640 and 360, and a reply without "x"
   						// and "," leaves both at 0, so the read is tried again for the next
   						// chapter.
   						if(max_w==0||max_h==0)
   						{
   							String sRes = FFMPEG.OpenFile(path,0,null);
							if(sRes!=null
							&&sRes.contains("x")&&sRes.contains(","))
							{
								String sResult = sRes.split(",")[0];
								String[] sWH = sResult.split("x");
								max_w = Integer.valueOf(sWH[0]);
								max_h = Integer.valueOf(sWH[1]);	    						
							}
   						}
   					
   						FFMPEG ffmpeg = new FFMPEG() ; 
   						ffmpeg.getVideoInfoByFFMPEG (activity.context,path, (int)progress,
						max_w,max_h,
						cache_name);
						// Success is set without checking that a file was written; a failed load
						// is handled by the bmp null checks below.
						success = true;
   					}
   					
   					// a freshly generated thumbnail is re-encoded as scaled JPEG
   					need_store_cache = true;
   				}
   				
   				if(success)
   				{			
    				// Loads the cache file through loadScaledBitmap with a 320 by 240 target.
    				BitmapDrawable bmp = MediaFileUtils.loadScaledBitmap(
    				cache_name, 320, 240
    				);
					
    				// a thumbnail that did not load is not written over its file
    				if(need_store_cache && bmp!=null)
    				{
    					// try-with-resources closes the stream even when compress throws; the
    					// scaled JPEG overwrites the freshly generated file.
    					try (FileOutputStream out = new FileOutputStream(cache_name)) {
    						if (bmp.getBitmap().compress(Bitmap.CompressFormat.JPEG, 98, out))
    							out.flush();
    					}
    					catch (Exception e) {e.printStackTrace();}    	
    				}
    				
    				if(bmp!=null)
    				{

    					chapter_btns[i_b].setImageBitmap(bmp.getBitmap());
    				}
   				}
   			
   				// Every button gets a listener, even one without a thumbnail, so every chapter can
   				// still be tapped.
   				chapter_btns[i_b].setOnClickListener(new ChapterButtonClickListener(this, path));
			}
			
			// The cancel listener gets the whole button array so it can recycle all thumbnails
			// when the dialog is cancelled.
			builder.setOnCancelListener(new ChapterCancelListener(this, chapter_btns));			
			// Views are set up here, but the dialog is created from the builder wherever message
			// 452 is handled.
			activity.handler.sendMessage(activity.handler.obtainMessage(452, builder));
		}
		else
		{
			// Same message code with a null object, so the receiver can tell that no chapters were
			// built.
			activity.handler.sendMessage(activity.handler.obtainMessage(452, null));
		}
	
	}
}
