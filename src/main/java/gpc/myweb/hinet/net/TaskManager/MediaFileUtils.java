/*
 * Static helpers for a floating video player: media file detection, file detail dialogs, skin
 * configuration loading, bitmap loading, cache path naming, simple persisted lists and maps, and
 * starting player services. Skin zips are unpacked into MyApplication.uiDirPath by
 * extractZipToCache, and parseSkinConfig builds image paths inside that same folder, so extraction
 * has to run before those paths are used. The duration, URL and in-app caches are plain text files
 * under MyApplication.dataDirPath, written and read through SmartDialTW.fWrite and fRead. The
 * player launcher picks one of eight numbered service classes and tracks which are busy through
 * PopupPlayerService.windowStack.
 */
package gpc.myweb.hinet.net.TaskManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.MediaStore.Audio.Media;
import android.provider.MediaStore.Video;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import gpc.myweb.hinet.net.FFMPEG;
import gpc.myweb.hinet.net.PopupVideo.Dummy;
import gpc.myweb.hinet.net.PopupVideo.GMSService;
import gpc.myweb.hinet.net.PopupVideo.MyApplication;
import gpc.myweb.hinet.net.PopupVideo.PopupPlayerService;
import gpc.myweb.hinet.net.PopupVideo.PopupPlayerService1;
import gpc.myweb.hinet.net.PopupVideo.PopupPlayerService2;
import gpc.myweb.hinet.net.PopupVideo.PopupPlayerService3;
import gpc.myweb.hinet.net.PopupVideo.PopupPlayerService4;
import gpc.myweb.hinet.net.PopupVideo.PopupPlayerService5;
import gpc.myweb.hinet.net.PopupVideo.PopupPlayerService6;
import gpc.myweb.hinet.net.PopupVideo.PopupPlayerService7;
import gpc.myweb.hinet.net.PopupVideo.PopupPlayerService8;
import gpc.myweb.hinet.net.PopupVideo.PopupVideoActivity;
import gpc.myweb.hinet.net.PopupVideo.R;
import gpc.myweb.hinet.net.PopupVideo.VideoWidget;
import gpc.myweb.hinet.net.PopupVideo.PlayerSettings;
import gpc.myweb.hinet.net.SmartDialTW.SmartDialTW;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class MediaFileUtils {
	/**
	 * Shared key listener attached to every dialog that showMessageDialogFull builds.
	 */
	public static DialogInterface.OnKeyListener onKeyListener = new SearchKeyListener(); 
	
	public static AlertDialog createFileInfoDialog(final String path, Context context, HashMap durationMap,
			final DialogInterface.OnClickListener listener){
		// Same as buildFileInfoDialog with no extra text line.
		return buildFileInfoDialog(path, context, durationMap, "", listener);
	}
	/**
	 * Returns null unless path is a regular file of at least one byte. The message shows the
	 * stored duration from durationMap beside a freshly probed duration, plus type and resolution.
	 * Audio files are probed through the audio MediaStore. Video files are probed through FFMPEG
	 * first, falling back to the video MediaStore.
	 */
	public static AlertDialog buildFileInfoDialog(final String path, Context context, HashMap durationMap,
			final String additionMessage, final DialogInterface.OnClickListener listener){
		AlertDialog dialog = null;
		final File file = new File(path);
		if(file.isFile() && file.length() >= 1){
			AlertDialog.Builder popDialog;
			// On SDK 11 and above the builder comes from the API_LV_11 helper. Older platforms use
			// a plain builder.
			if(MyApplication.sdkVersion >= 11)
				popDialog = new API_LV_11().give_me_dialog(context);
			else
				popDialog = new AlertDialog.Builder(context);
			
			popDialog.setTitle(file.getName());
			final Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(file.lastModified());
			final String time = cal.getTime().toLocaleString();
			final String size = formatFileSize(file.length());
			
			//build video duration string
			Long valueL = (Long) durationMap.get(path);
			// A path missing from the map shows as 00:00 instead of failing on unboxing.
			if(valueL == null)
				valueL = 0L;
			final String stored_duration = formatDuration(valueL);
			String duration = formatDuration(0);
			String type = "?";
			String resolution = "0x0";
			final ContentResolver cr = context.getContentResolver();

			// The true flag selects the audio extension list, so this branch handles audio only.
			if(isMediaFile(path, true)){
				type = "audio/"+path.substring(path.lastIndexOf(".") + 1);
				Cursor c = cr.query(Media.EXTERNAL_CONTENT_URI, 
						new String[] {Media.DURATION},
						Media.DATA + " = ?",
						new String[] {path}, null);
				if(c != null){
					int count = c.getCount();
					// A file the media scanner has not indexed gives no rows and keeps the 00:00
					// default.
					if(count > 0){
		                c.moveToFirst();
		                duration = formatDuration(c.getLong(0));
		            }
					c.close();
				}
			}else{
				boolean tryMedia = true;
				// getVideoInfoOnly is parsed as "resolution,duration ms". For example,
				// "1920x1080,5000" gives resolution 1920x1080 and duration 00:05. If the split,
				// the index or the number parse fails, tryMedia stays true and the MediaStore is
				// queried.
				if(MyApplication.ffmpegAvailable){
					String info = new FFMPEG().getVideoInfoOnly(path);
					String codecInfo = new FFMPEG().GetFileCodecInfo(path);
					try{
						String[] details = info.split(",");
						final Long duration_= Long.parseLong(details[1]);
						// A zero or negative duration still counts as a successful probe and shows
						// the localized unknown text.
						if(duration_ > 0)
							duration = formatDuration(duration_);
						else
							duration = context.getString(R.string.unknow);
						tryMedia = false;
						type = "video/"+path.substring(path.lastIndexOf(".") + 1);
						resolution = details[0] ;
						
						if(codecInfo != null){
							// Codec info is split into tracks on ';'. A track starting with "0,"
							// is the video codec and one starting with "1," is the audio codec, so
							// "0,h264;1,aac" becomes "h264 / aac". A missing track leaves its half
							// empty.
							final String[] tracks = codecInfo.split(";");
							if(tracks != null){
								final int LEN = tracks.length;
								String audioCodec = "";
								String videoCodec = "";
								for(int i = 0; i < LEN; i++){
									final String track = tracks[i];
									if(track.startsWith("0,"))
										videoCodec = track.replace("0,", "");
									else if(track.startsWith("1,"))
										audioCodec = track.replace("1,", "");
								}
								type = videoCodec + " / " + audioCodec;
							}
						}
					}catch(Exception ex){}
				}
				// Reached when FFMPEG is unavailable or its output could not be parsed before
				// tryMedia was cleared.
				if(tryMedia){
					Cursor c = cr.query(Video.Media.EXTERNAL_CONTENT_URI, 
							new String[] {Video.Media.DURATION, Video.Media.TITLE, Video.Media.MIME_TYPE, Video.Media.RESOLUTION},
							Video.Media.DATA + " = ?",
							new String[] {path}, null);
					if(c != null){
						int count = c.getCount();
						if(count > 0){
			                c.moveToFirst();
			                duration = formatDuration(c.getLong(0));
			                type = c.getString(2);
			                resolution = c.getString(3);
			            }
						c.close();
					}
				}
			}
			//use strings.xml
			popDialog.setMessage(context.getResources().getStringArray(R.array.detail_name)[0] + ": " + time +'\n' +
			context.getResources().getStringArray(R.array.detail_name)[1] + ": " + size +'\n' +
			context.getResources().getStringArray(R.array.detail_name)[2] + ": " + stored_duration +'\n'  + 
			context.getResources().getStringArray(R.array.detail_name)[3] + ": " + duration + '\n'  + 
			context.getResources().getStringArray(R.array.detail_name)[4] + ": " + type + '\n' +
			context.getResources().getStringArray(R.array.detail_name)[5] + ": " + resolution + 
			"\n" +
			additionMessage + "\n" +
			path);
			popDialog.setCancelable(true);
			popDialog.setPositiveButton(R.string.ok, new NoOpClickListener());
			if(listener != null){
				// The chapter scan button appears only when a listener is given and the file is
				// not audio.
				if(isMediaFile(path, true) == false)//no chapter scan for audio files
					popDialog.setNegativeButton(R.string.scan_chapter, listener);
			}
			dialog = popDialog.create();
		}
		return dialog;
	}
	/**
	 * Copies the whole asset into one buffer sized by available(), then writes it to dstPath,
	 * creating missing parent folders first. Returns true only when every step finished without an
	 * exception. Failures are logged and give false.
	 */
	public static boolean copyAssetToFile(String srcPath, String dstPath, Context context) {
		boolean ok = false;
		try {
			InputStream is = context.getAssets().open(srcPath);
			byte[] buffer1 = new byte[is.available()];
			is.read(buffer1);
			is.close();
			
			File outputFile = new File(dstPath);
			File folder = outputFile.getParentFile();
			if(folder.exists() == false){
				folder.mkdirs();
			}
			FileOutputStream fos = new FileOutputStream(dstPath);
			fos.write(buffer1);
			fos.flush();
			fos.close();
			ok = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ok;
	}
	/**
	 * Picks readable text for a background. White is returned only when all three channels are
	 * below 50, so 0x303030 (48 each) gives white and 0x323232 (50 each) gives black. Alpha is
	 * ignored.
	 */
	public static int contrastTextColor(int color)//depend on background color
	{
		int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
		if(red < 50 && green < 50 && blue < 50)
			return Color.WHITE;
		else
			return Color.BLACK;
	}
	/**
	 * Empties the skin cache folder, then writes every file entry of the zip into it flat. Folder
	 * prefixes are stripped, so entries sharing a base name overwrite each other and the last one
	 * wins. uiDirPath is concatenated directly with the entry name, so it is expected to end with
	 * a separator.
	 */
	public static void extractZipToCache(String zipPath){
		
		try {
			//destroy cache
			File[] caches = new File(MyApplication.uiDirPath).listFiles();
			for(File file: caches){
				file.delete();
			}
			
			// Open the compressed file
			ZipFile zipFile = new ZipFile(zipPath);
			// Enumeration to run thru all the ZipEntry's
			Enumeration<? extends ZipEntry> e = zipFile.entries();
			// Each entry has its own try, so one unreadable entry is logged and the rest are still
			// extracted.
			while (e.hasMoreElements())
			{try{
				// Get the entry 
				ZipEntry entry = e.nextElement();
				if(entry.isDirectory() == false)
				{
					String name = entry.getName();
					int index = entry.getName().lastIndexOf("/");
					if(index != -1)
					{
						name = name.substring(index + 1);//strip folder path
					}
					//get the input stream
					try (InputStream is = zipFile.getInputStream(entry);
							FileOutputStream fos = new FileOutputStream(MyApplication.uiDirPath + name)) {
					byte[] buf = new byte[4096];
   			        // Copies in 4 KiB chunks until read returns zero or less.
   			        while(true) {
   			        	int size = is.read(buf);
   			              if (size > 0) 
   			            	  fos.write(buf, 0, size);
   			              else 
   			            	  break;
   			        }
   			        fos.flush();
					}
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			}
			zipFile.close();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	private static PlayerSettings parseSkinConfig(String[] lines ){
		PlayerSettings skin = new PlayerSettings();
		//parse lines
		try {
			if(lines.length >= 3)
			{
				skin.firstLine = lines[0].replaceAll("\r", "");
				skin.secondLine = lines[1].replaceAll("\r", "");
				skin.thirdLine = lines[2].replaceAll("\r", "");
				skin.valid = true;
			}
			
			int LEN = lines.length;
			// Starts at 3 so the three header lines are never read as settings.
			for(int i = 3; i < LEN; i++){
				final String line = lines[i].replaceAll("\r", "");
				if(line.equals("BG=0"))
					skin.backgroundMode = 0;
				else if(line.equals("BG=1"))
					skin.backgroundMode = 1;
				else if(line.equals("BG=2"))
					skin.backgroundMode = 2;
				else if(line.startsWith("BGFILE="))
					skin.backgroundFile = MyApplication.uiDirPath + line.replace("BGFILE=", "");
				else if(line.startsWith("ACTION_BAR_FILE="))
					skin.actionBarFile = MyApplication.uiDirPath + line.replace("ACTION_BAR_FILE=", "");
				else if(line.startsWith("FONT_COLOR1=0x")){
					// The hex value is forced opaque: "FONT_COLOR1=0xff8000" gives argb(255, 255,
					// 128, 0). An eight-digit value above 7FFFFFFF overflows parseInt and
					// invalidates the skin.
					final int c1 = Integer.parseInt(line.replace("FONT_COLOR1=0x", "").toUpperCase(), 16);
					skin.fontColor1 = Color.argb(255, Color.red(c1), Color.green(c1), Color.blue(c1));
				}else if(line.startsWith("FONT_COLOR2=0x")){
					final int c2 = Integer.parseInt(line.replace("FONT_COLOR2=0x", "").toUpperCase(), 16);
					skin.fontColor2 = Color.argb(255, Color.red(c2), Color.green(c2), Color.blue(c2));
				}else if(line.startsWith("FONT_COLOR3=0x")){
					final int c3 = Integer.parseInt(line.replace("FONT_COLOR3=0x", "").toUpperCase(), 16);
					skin.fontColor3 = Color.argb(255, Color.red(c3), Color.green(c3), Color.blue(c3));
				}else if(line.startsWith("FONT_COLOR4=0x")){
					final int c4 = Integer.parseInt(line.replace("FONT_COLOR4=0x", "").toUpperCase(), 16);
					skin.fontColor4 = Color.argb(255, Color.red(c4), Color.green(c4), Color.blue(c4));
				}else if(line.startsWith("DIVIDE_COLOR=0x")){
					final int d = Integer.parseInt(line.replace("DIVIDE_COLOR=0x", "").toUpperCase(), 16);
					skin.divideColor = Color.argb(255, Color.red(d), Color.green(d), Color.blue(d));
				}else if(line.equals("BAR1=BLUE"))
					skin.bar1Color = 0;
				else if(line.equals("BAR1=RED"))
					skin.bar1Color = 1;
				else if(line.equals("BAR1=GREEN"))
					skin.bar1Color = 2;
				else if(line.equals("BAR2=BLUE"))
					skin.bar2Color = 0;
				else if(line.equals("BAR2=RED"))
					skin.bar2Color = 1;
				else if(line.equals("BAR2=GREEN"))
					skin.bar2Color = 2;
				else if(line.equals("SHOW_TIME_LABEL=1"))
					skin.showTimeLabel = true;
				else if(line.startsWith("VERSION="))
					skin.version = Integer.valueOf(line.replace("VERSION=", ""));
				else if(line.startsWith("TOOLBAR_STYLE="))
					skin.toolbarStyle = Integer.valueOf(line.replace("TOOLBAR_STYLE=", ""));
				else if(line.startsWith("DIVIDE_HEIGHT="))
					skin.divideHeight = Integer.valueOf(line.replace("DIVIDE_HEIGHT=", ""));
				else if(line.startsWith("SIMPLE="))
					skin.simpleMode = Integer.valueOf(line.replace("SIMPLE=", ""));
				else if(line.startsWith("HIDE_BOARD=1"))
					skin.hideBoard = true;

			}
		} catch (Exception e2) {
			e2.printStackTrace();
			skin.valid = false;
		}
		return skin;
	}
	/**
	 * Reads a skin config file as UTF-8, splitting on newlines. If reading fails, a fresh
	 * PlayerSettings is returned instead of a parsed one.
	 */
	public static PlayerSettings readSkinConfigFile(File file)
	{
		PlayerSettings skin = new PlayerSettings();
		try {
			FileInputStream fis = new FileInputStream(file);
			
		    byte[] buffer = new byte[fis.available()];
		    fis.read(buffer);
			fis.close();
			String content = new String(buffer, "UTF-8");
			String[] lines = content.split("\n");
			//parse lines
			skin = parseSkinConfig(lines);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return skin;
	}
	/**
	 * Scans the zip for the first file entry whose base name is version.ini and whose declared
	 * size is under 8 KiB, parses it, and stops. With no such entry, or when every read fails, a
	 * fresh PlayerSettings is returned.
	 */
	public static PlayerSettings readSkinConfigFromZip(String zipPath){
		PlayerSettings skin = new PlayerSettings();
		
		try {
			// Open the compressed file
			ZipFile zipFile = new ZipFile(zipPath);
			// Enumeration to run thru all the ZipEntry's
			Enumeration<? extends ZipEntry> entrys = zipFile.entries();
			while (entrys.hasMoreElements())
			{
				try { 
					// Get the entry 
					ZipEntry entry = entrys.nextElement();
					if(entry.isDirectory() == false)
					{
						String name = entry.getName();
						int index = entry.getName().lastIndexOf("/");
						if(index != -1)
							name = name.substring(index + 1);//strip folder path
						// An entry reporting an unknown size (-1) passes the limit but fails the
						// array allocation, and the catch below logs it and moves on to the next
						// entry.
						if(name.equals("version.ini") && entry.getSize() < 8*1024)
						{
							InputStream is = zipFile.getInputStream(entry);
							byte[] buffer = new byte[(int)entry.getSize()];
							// a compressed entry may come in several reads
							new java.io.DataInputStream(is).readFully(buffer);
							is.close();
							String content = new String(buffer, "UTF-8");
							String[] lines = content.split("\n");
							//parse lines
							skin = parseSkinConfig(lines);
							break;
						}
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
			zipFile.close();
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		return skin;
	}
	/**
	 * Decodes an image shrunk to roughly the requested bounds. The sample size is the image's
	 * longer side divided by the larger requested side, with a minimum of 1. For example, a
	 * 4000x3000 image with 800x600 requested gives 4000 / 800 = 5. Returns null when the file is
	 * missing or its bounds cannot be read.
	 */
	public static BitmapDrawable loadScaledBitmap(String path, int width_tmp, int height_tmp) {
		final File file = new File(path);
		BitmapDrawable setbmp = null;
		if(file.exists() == false)
			return setbmp;
		Bitmap bmp;
		// Only the larger requested dimension matters from here on. The two parameters are reused
		// below to hold the image's longer side and the sample size.
		final int con = (height_tmp <= width_tmp ? width_tmp : height_tmp);
		//start to resize
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// This pass reads only the dimensions into options, without allocating pixels.
		options.inJustDecodeBounds = true;
		bmp = BitmapFactory.decodeFile(path, options);

		//sample size from the larger side of the image
		height_tmp = (options.outHeight > options.outWidth ? options.outHeight : options.outWidth);
		width_tmp = height_tmp / con;
		if(width_tmp <= 0)
			width_tmp = 1;

		if(bmp != null)
			bmp.recycle();
		// Zero bounds mean the file could not be decoded as an image, so null is returned.
		if(options.outHeight != 0 && options.outWidth != 0){
			final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
			decodeOptions.inSampleSize = width_tmp;
			decodeOptions.inDither = false;
			bmp = BitmapFactory.decodeFile(path, decodeOptions);
			setbmp = new BitmapDrawable(bmp);
		}
		return setbmp;
	}
	/**
	 * Full-size decode with dithering off. Returns null only when the file does not exist.
	 */
	public static BitmapDrawable loadBitmap(String path) {
		final File file = new File(path);
		BitmapDrawable setbmp = null;
		if(file.exists() == false)
			return setbmp;
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither = false;
		final Bitmap bmp = BitmapFactory.decodeFile(path, options);
		setbmp = new BitmapDrawable(bmp);
		return setbmp;
	}
	/**
	 * Drops everything from the last dot: "movie.mp4" gives "movie", "a.b.c" gives "a.b", and
	 * ".hidden" gives "". Null, empty and dotless names come back unchanged.
	 */
	public static String stripExtension(String name){
		//parser name
		String name_trim = name;
		if(name != null && name.length() != 0){
			if(name_trim.contains("."))
				name_trim = name_trim.substring(0, name_trim.lastIndexOf("."));
		}
		return name_trim;
	}
	/**
	 * Returns {MediaStore id, DATE_MODIFIED} when exactly one video row matches the path.
	 * Otherwise it returns {file size, lastModified}, so callers get a key pair either way.
	 */
	public static long[] getVideoIdAndDate(Context context, String path){
		long[] idAndDate = new long[2];
		Cursor cursor = context.getContentResolver().query(Video.Media.EXTERNAL_CONTENT_URI, new String[] {Video.Media._ID, Video.Media.DATE_MODIFIED}, Video.Media.DATA + " = ?", new String[]{path}, null);
		if (cursor != null && cursor.getCount() == 1) {
            cursor.moveToFirst();
            long id = cursor.getLong(0);
            long date = cursor.getLong(1);
            idAndDate[0] = id;
            idAndDate[1] = date;
        }else{
        	//罕見，fail到這
        	idAndDate[0] = new File(path).length();
        	idAndDate[1] = new File(path).lastModified();
        }
		if (cursor != null) cursor.close();
		return idAndDate;
	}
	/**
	 * Builds dataDirPath/<id>.<lastModified>, for example "/42.1700000000000" for id 42. When the
	 * path is not a single MediaStore row, the file size takes the place of the id. Editing the
	 * file changes lastModified and therefore the cache name.
	 */
	public static String getVideoCachePath(Context context, String path){
		String fileCache = "";
		Cursor cursor = context.getContentResolver().query(Video.Media.EXTERNAL_CONTENT_URI, new String[] {Video.Media._ID}, Video.Media.DATA + " = ?", new String[]{path}, null);
		if (cursor != null && cursor.getCount() == 1) {
            cursor.moveToFirst();
            long id = cursor.getLong(0);
            long date = new File(path).lastModified();
            String p = id + "." + date; 
            fileCache = MyApplication.dataDirPath + "/" + p;
        }else{
        	//罕見，fail到這
        	fileCache = MyApplication.dataDirPath + "/" + new File(path).length() + "." + new File(path).lastModified();
        }
		if (cursor != null) cursor.close();
		return fileCache;
	}
	/**
	 * Same naming scheme as getVideoCachePath, but under the chapter subfolder.
	 */
	public static String getChapterCachePath(Context context, String path){
		String fileCache = "";
		Cursor cursor = context.getContentResolver().query(Video.Media.EXTERNAL_CONTENT_URI, new String[] {Video.Media._ID}, Video.Media.DATA + " = ?", new String[]{path}, null);
		if (cursor != null && cursor.getCount() == 1) {
            cursor.moveToFirst();
            long id = cursor.getLong(0);
            long date = new File(path).lastModified();
            String p = id + "." + date; 
            fileCache = MyApplication.dataDirPath + "/chapter/" + p;
        }else{
        	//罕見，fail到這
        	fileCache = MyApplication.dataDirPath + "/chapter/" + new File(path).length() + "." + new File(path).lastModified();
        }
		if (cursor != null) cursor.close();
		return fileCache;
	}
	/**
	 * Extension test against the same audio list that isMediaFile uses with audioOnly true.
	 * Matching is case-insensitive.
	 */
	public static boolean isAudioFile(String path)//for sdcard video (only audio)
	{
		boolean good = false;
		if(path == null || path.length() == 0)
			return good;
		final String _name = path.toLowerCase();
		if(_name.endsWith(".mp3") || _name.endsWith(".wma") || _name.endsWith(".amr") || 
				_name.endsWith(".m4a") || _name.endsWith(".wav") || _name.endsWith(".flac"))
			good = true;
		return good;	
	}
	/**
	 * With audioOnly true, checks the audio extensions. Otherwise it checks the video extensions.
	 * .dat files count as video only when their first three bytes are 00 00 01. A file shorter
	 * than three bytes leaves zeros in the buffer and is rejected.
	 */
	public static boolean isMediaFile(String path, boolean audioOnly){
		boolean good = true;
		if(path == null || path.length() == 0)
			good = false;
		else{
			final String _name = path.toLowerCase();
			if(audioOnly){
				if(_name.endsWith(".mp3") || _name.endsWith(".wma") || _name.endsWith(".amr") || 
						_name.endsWith(".m4a") || _name.endsWith(".wav") || _name.endsWith(".flac"))
					good = true;
				else
					good = false;
			}else{
				if(_name.endsWith(".mp4") || _name.endsWith(".avi") || _name.endsWith(".mkv") ||
						_name.endsWith(".mpeg") || _name.endsWith(".mpg")|| _name.endsWith(".g3p") || 
						_name.endsWith(".mov") || _name.endsWith(".3gp") || _name.endsWith(".rmvb") || 
						_name.endsWith(".rm") || _name.endsWith(".flv") || _name.endsWith(".wmv"))
					good = true;
				else if(_name.endsWith(".dat")){
					//check for an MPEG start code
					try {
						final RandomAccessFile rfile = new RandomAccessFile(path, "r");
						final byte[] buffer = new byte[3];
						rfile.read(buffer);
						rfile.close();
						if(buffer[0] == 0 && buffer[1] == 0 && buffer[2] == 1)
							good = true;
						else
							good = false;
					}catch(Exception ex){
						good = false;
					}
				}else
					good = false;
			}
		}
		return good;
	}
	/**
	 * Reads Build.CPU_ABI through reflection and lowercases it. Returns an empty string if the
	 * field is absent or reading it fails.
	 */
	public static String getCpuAbi() {
		String abi = "";
		try {
			Build b = new Build();
			java.lang.reflect.Field field = b.getClass().getField("CPU_ABI");
			abi = field.get(b).toString().toLowerCase();
		} catch (Exception ignored) { }
		return abi;
	}
	/**
	 * Each of these four wrappers fills in the defaults of startPopupPlayerFull: decoder 0, empty
	 * tag and start position -1.
	 */
	public static void startPopupPlayer(Context context, String path) {
		startPopupPlayerFull(context, path, 0, "", -1L);
	}
	public static void startPopupPlayerFromActivity(Activity context, String path, Long position) {
		startPopupPlayerFull(context, path, 0, "", position);
	}
	public static void startPopupPlayerWithTag(Context context, String path, String tag) {
		startPopupPlayerFull(context, path, 0, tag, -1L);
	}
	public static void startPopupPlayerWithDecoder(Context context, String path,
			int type) {
		startPopupPlayerFull(context, path, type, "", -1L);
	}
	/**
	 * Three outcomes, in order. While the drag_help6 preference is false, only the floating help
	 * dialog is shown. While Dummy is resumed and any window is open, a toast is shown instead of
	 * a second player. Otherwise one numbered player service is started with path, decoder, tag,
	 * audio flag and start position as extras.
	 */
	public static void startPopupPlayerFull(final Context context, final String path, int type, String upnpTag, Long position) {
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		boolean needShowHelp = preferences.getBoolean("drag_help6", false);
		if(needShowHelp == false){//first time
			OnClickListener listener = new HelpDialogListener(context);
			final String help = MediaFileUtils.readAssetText("floating_help.txt", "utf-8", context);
			AlertDialog.Builder popDialog;
			// The dialog is built on the application context and typed as a system alert below, so
			// it can appear without an activity window.
			if(MyApplication.sdkVersion >= 11)
				popDialog = new API_LV_11().give_me_dialog(context.getApplicationContext());
			else
				popDialog = new AlertDialog.Builder(context.getApplicationContext());
			AlertDialog dialog = 
					popDialog.setTitle(R.string.floating_help)
					.setMessage(help)
					.setPositiveButton(R.string.i_know, listener)
					.create();
			dialog.getWindow().setType(LayoutParams.TYPE_SYSTEM_ALERT);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			//not launch player at backround
		}else if((Dummy.isResumed == true && PopupPlayerService.windowStack.size() > 0)){
			Toast.makeText(context, R.string.popup_video_only_one_full_screen, Toast.LENGTH_SHORT).show();
		}else{
			boolean audioOnly = isMediaFile(path, true);
			int number = 1;
			//number of windows
			try {
				// The window limit comes from a string preference, default "2". An unparseable
				// value leaves the limit at 1.
				number = Integer.valueOf(preferences.getString("multi_window3", "2"));
			} catch (Exception e1) {}
			
			// With floating disabled, every request goes to service 1.
			if(preferences.getBoolean("no_floating", false)){
				final Intent intent;
				intent = new Intent(context, PopupPlayerService1.class);
				intent.putExtra("upnp_tag", upnpTag);
				intent.putExtra("decoder", type);
				intent.putExtra("path", path);
				intent.putExtra("isAudio", audioOnly);
				intent.putExtra("start_position", position);
				context.startService(intent);
			}else{
				//launch a service
				int slot = 1;
				// Takes the lowest number from 1 to 8 that is not in windowStack, while fewer
				// windows than the limit are open. With windows {1, 3} and a limit of 3, slot 2 is
				// chosen. When the limit is already reached, slot stays 1 and the request goes to
				// service 1.
				if (PopupPlayerService.windowStack.size() < number) {
					//找最小空號
					for (int i = 1; i <= 8; i++) {
						if (PopupPlayerService.windowStack.contains(i) == false) {
							slot = i;
							break;
						}
					}
				}
				Intent intent = null;
				switch (slot) {
				case 1:
					intent = new Intent(context, PopupPlayerService1.class);
					break;
				case 2:
					intent = new Intent(context, PopupPlayerService2.class);
					break;
				case 3:
					intent = new Intent(context, PopupPlayerService3.class);
					break;
				case 4:
					intent = new Intent(context, PopupPlayerService4.class);
					break;
				case 5:
					intent = new Intent(context, PopupPlayerService5.class);
					break;
				case 6:
					intent = new Intent(context, PopupPlayerService6.class);
					break;
				case 7:
					intent = new Intent(context, PopupPlayerService7.class);
					break;
				case 8:
					intent = new Intent(context, PopupPlayerService8.class);
					break;
				default:
					break;
				}
				
				intent.putExtra("upnp_tag", upnpTag);
				intent.putExtra("decoder", type);
				intent.putExtra("path", path);
				intent.putExtra("isAudio", audioOnly);
				intent.putExtra("start_position", position);
				context.startService(intent);
			}
		}
	}
	
	/**
	 * Takes a stored number from the have_number preference and a code from SmartDialTW.getCode.
	 * The code is formatted as hex followed by octal, and licensed is true only when that text is
	 * longer than 6 characters and equals the stored number. For example, code 255 gives "ff" +
	 * "377" = "ff377", only 5 characters, so it fails. When not licensed, the cached in-app
	 * purchase list sets PopupVideoActivity.app1Purchased.
	 */
	public static boolean checkLicense(Context context){
		boolean licensed = false;
		//check status
		try {
			//read number
			int sdk = 0;
			try {
				// An unparseable SDK string leaves 0, which skips the Bluetooth lookup and keeps
				// mac at "0".
				sdk = Integer.valueOf(android.os.Build.VERSION.SDK);
			} catch (Exception e) {
				e.printStackTrace();
			}
			String mac = "0";
			if(sdk >= Build.VERSION_CODES.ECLAIR)
				mac = new BluetoothToggle().acc(context);
			String expected = PreferenceManager.getDefaultSharedPreferences(context).getString("have_number", "0");
			final int preference = PopupVideoActivity.licensed ? 10 : 0;
			final String code = SmartDialTW.getCode(expected, mac, context, preference + 7);
			if(code != null){
				final long codeH = Long.valueOf(Long.valueOf(code));
				String str1 = Long.toHexString(codeH);
				String str2 = Long.toOctalString(codeH);
				String actual = str1 + str2;
				if(actual.length() > 6 && actual.equals(expected)){
					licensed = true;
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		//otherwise look up in-app purchases
		if(licensed == false){
			List<String> history = new ArrayList<String>();
			//read from cache
			String data = SmartDialTW.fRead(MyApplication.dataDirPath+"inapp");
			if(data != null && data.length() > 0){
				// Purchase records are separated by carriage returns, and duplicates are dropped
				// before the lookup.
				String[] lines = data.split("\r");
				if(lines != null && lines.length > 0){
					for(String line: lines){
						if(history.contains(line) == false)
							history.add(line);
					}
					PopupVideoActivity.app1Purchased = history.contains("app1");
				}
			}
		}
		return licensed;
	}
	/**
	 * Formats milliseconds as mm:ss with no hour field, so minutes keep growing. For example,
	 * 3725000 ms gives 3725 s, which is "62:05". Anything below one second, including negatives,
	 * gives "00:00".
	 */
	public static String formatDuration(long duration) {
		long se_long = duration / 1000;
		String mi = "00";
		String se = "00";
		if(se_long > 0){
			final int secs = (int)(se_long % 60);
			se = secs < 10? "0" + secs : String.valueOf(secs);
			final int mins = (int)(se_long / 60);
			mi = mins < 10? "0" + mins : String.valueOf(mins);
		}
		return mi + ":" + se;
	}
	/**
	 * Writes one URL per newline-terminated line to dataDirPath/url. A null list writes nothing.
	 */
	public static void saveUrlList(List<String> list) {
		try {
			if(list != null){
				String contents = "";
				for(String url: list){
					contents += url + '\n';
				}
				SmartDialTW.fWrite(MyApplication.dataDirPath+"/url", contents, 0);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Each entry becomes path, carriage return, duration, newline, which is the format
	 * loadDurationMap splits back apart. An empty map writes an empty file.
	 */
	public static void saveDurationMap(LinkedHashMap<String, Long> _duration) {
		try {
			Iterator<String> it = _duration.keySet().iterator(); 
			String contents = "";
			while (it.hasNext()) { 
				String key = it.next(); 
				Long value = _duration.get(key);
				String line = key + '\r' + value;
				contents += line + '\n';
			}
			SmartDialTW.fWrite(MyApplication.dataDirPath+"/duration", contents, 0);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	/**
	 * Same line format as saveDurationMap, written to duration.ffmpeg. A null or empty map returns
	 * early and leaves any existing file untouched.
	 */
	public static void saveFfmpegDurationMap(HashMap<String, String> _duration) {
		try {
			if(_duration == null || _duration.size() == 0)
				return;
			Iterator<String> it = _duration.keySet().iterator(); 
			String contents = "";
			while (it.hasNext()) { 
				String key = it.next(); 
				String value = _duration.get(key);
				String line = key + '\r' + value;
				contents += line + '\n';
			}
			SmartDialTW.fWrite(MyApplication.dataDirPath+"/duration.ffmpeg", contents, 0);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	/**
	 * Splits the cached file on newlines and removes empty entries. Any exception while reading
	 * leaves an empty list.
	 */
	public static List<String> loadUrlList(){
		List<String> urls = new ArrayList<String>();
			try {
				//read from cache
				String data = SmartDialTW.fRead(MyApplication.dataDirPath + "/url");
				String[] lines = data.split("\n");
				urls = new ArrayList<String>(Arrays.asList(lines));
				urls.removeAll(Arrays.asList(""));
			} catch (Exception e) {}
		return urls;
	}
	/**
	 * Only lines with exactly two parts are kept. An unparseable duration is stored as 0. Entries
	 * whose file no longer exists are dropped, and the trimmed map is written back so the cache
	 * shrinks.
	 */
	public static LinkedHashMap<String, Long> loadDurationMap(){
		LinkedHashMap<String, Long> duration = new  LinkedHashMap<String, Long>();
		boolean dirty = false;
		// Requests a garbage collection before reading the whole cache file into memory.
		System.gc();
		try {
			//read from cache
			String data = SmartDialTW.fRead(MyApplication.dataDirPath + "/duration");
			String[] lines = data.split("\n");
			if(lines != null && lines.length > 0){
				for(String line: lines){
					String[] parts = line.split("\r");
					if(parts != null && parts.length == 2){
						File file = new File(parts[0]);
						if(file.exists()){
							long length = 0;
							try {
								length = Long.valueOf(parts[1]);
							}catch(Exception ex){}
							duration.put(parts[0], length);
						}else{//file missing
							dirty = true;
						}
					}
				}
			}
			if(dirty)
				saveDurationMap(duration);
		} catch (Exception e) {
		}
		return duration;
	}
	/**
	 * Parses the same path, carriage return, value format into strings. Unlike loadDurationMap, it
	 * keeps entries for missing files and never rewrites the file.
	 */
	public static HashMap<String, String> loadFfmpegDurationMap(){
		HashMap<String, String> duration = new  HashMap<String, String>();
		System.gc();
		try {
			//read from cache
			String data = SmartDialTW.fRead(MyApplication.dataDirPath + "/duration.ffmpeg");
			String[] lines = data.split("\n");
			if(lines != null && lines.length > 0){
				for(String line: lines){
					String[] parts = line.split("\r");
					if(parts != null && parts.length == 2){
						String resolution = null;
						try {
							resolution = parts[1];
						}catch(Exception ex){}
						duration.put(parts[0], resolution);
					}
				}
			}
		} catch (Exception e) {
		}
		return duration;
	}
	/**
	 * Shows a dialog with a title and a message from string resources.
	 * 
	 * @param context
	 * @param title_id:
	 *            title string resource
	 * @param message_id:
	 *            message string resource
	 */
	public static void showDialogWithResourceMessage(final Context context, int title_id,
			int message_id) {
		// Resolves the message resource, then shows a plain single-OK dialog.
		showResourceDialogFull(context, title_id, context.getString(message_id), null, false);
	}

	public static void showDialogWithResourceTitle(final Context context, int title_id,
			final String message){
		MediaFileUtils.showResourceDialogFull(context, title_id, message, null, false);
	}
	public static void showMessageDialog(final Context context, final String title,
			String message) {
		MediaFileUtils.showMessageDialogFull(context, title, message, null, false);
	}
	
	/**
	 * Email addresses in the message become tappable links. The buttons depend on the arguments. A
	 * null onPositive gives one OK that dismisses. With purchase true, the dialog gets Cancel, a
	 * neutral button that opens a website, and the store button wired to onPositive. Otherwise it
	 * gets OK wired to onPositive plus Cancel. Any failure, such as a context that cannot show
	 * dialogs, is logged and nothing is shown.
	 */
	public static void showMessageDialogFull(final Context context, final String title,
			String message, OnClickListener onPositive, boolean purchase) {
		try{
			final AlertDialog.Builder errDialog = new AlertDialog.Builder(context);
			errDialog.setTitle(title);
			SpannableString s = new SpannableString(message);
			Linkify.addLinks(s, Linkify.EMAIL_ADDRESSES);
			errDialog.setMessage(s);
			errDialog.setCancelable(false);
			if (onPositive == null)
				errDialog.setPositiveButton(R.string.ok, new DismissClickListener());
			else {
				if (purchase) {
					errDialog.setNegativeButton(R.string.cancel, null);
					errDialog.setNeutralButton("PayPal", new OpenWebsiteListener(context));
					errDialog.setPositiveButton("Google Play", onPositive);
				} else {
					errDialog.setPositiveButton(R.string.ok, onPositive);
					errDialog.setNegativeButton(R.string.cancel, null);
				}
			}
			errDialog.setOnKeyListener(onKeyListener);
			final AlertDialog error = errDialog.create();
			error.setCanceledOnTouchOutside(true);
			error.show();

			// add listeners to links within the dialog message
			final TextView tv = (TextView) error.findViewById(android.R.id.message);
			tv.setMovementMethod(LinkMovementMethod.getInstance());
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	public static void showResourceDialogFull(final Context context, final int title_id, String message, OnClickListener listener, boolean purchase){
		MediaFileUtils.showMessageDialogFull(context, context.getString(title_id), message, listener, purchase);
	}
	/**
	 * The unit index is floor(log1024(size)). For example, 1536 gives index 1 and "1.5KB", and
	 * 1023 gives index 0 and "1,023B". Sizes of zero or less give "0".
	 */
	public static String formatFileSize(final long filesize) {
		if(filesize <= 0) return "0";
		final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
		final int digitGroups = (int) (Math.log10(filesize) / Math.log10(1024));
		return new DecimalFormat("#,##0.#").format(filesize / Math.pow(1024, digitGroups)) + units[digitGroups];
	}
	/**
	 * Reads a whole asset as text in the given charset. Text split by LOCALE markers picks a
	 * section by the default locale. With two sections, zh gets the second and others the first.
	 * With three sections, ru gets the third, zh the second and others the first. Any other
	 * section count keeps the full text, markers included. Carriage returns are removed, and null
	 * is returned on failure.
	 */
	public static String readAssetText(String path, String charset, Context context) {
		String ret = null;
		try {
			InputStream is = context.getAssets().open(path);
			byte[] buffer = new byte[is.available()];
			is.read(buffer);
			is.close();
			ret = new String(buffer, charset);
			if(ret.contains("LOCALE")){
				String[] parts = ret.split("LOCALE");
				if(parts.length == 2)
				{
					if(Locale.getDefault().toString().contains("zh"))
						ret = parts[1];
					else
						ret = parts[0];
				}else if(parts.length == 3){
					String locale = Locale.getDefault().toString();
					if(locale.contains("ru"))
						ret = parts[2];
					else if(locale.contains("zh"))
						ret = parts[1];
					else
						ret = parts[0];
				}
			}
			ret = ret.replaceAll("\r", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	/**
	 * Shows the purchase dialog with the buy1.txt text and the three purchase buttons.
	 */
	public static void showBuyDialog(Context context, OnClickListener onClickListener) {
		final String message = MediaFileUtils.readAssetText("buy1.txt", "utf-8", context);
		showResourceDialogFull(context, R.string.perf1_3, message, onClickListener, true);
	}
	/**
	 * Runs only when the stored vcode2 differs from the installed version code. It then returns
	 * the first package in the list that the package manager finds, in list order. Returns null
	 * when the version is unchanged, nothing is installed, or the lookup fails.
	 */
	public static String findVitamioPackage(Context context) {
		String result = null;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
			int current_vcode = info.versionCode;
			int last_vcode = PreferenceManager.getDefaultSharedPreferences(context).getInt("vcode2", -8);
			if(last_vcode != current_vcode){
				String[] packages = {
						"io.vov.vitamio.v6vfp",
						"io.vov.vitamio",
						"io.vov.vitamio.v6",
						"io.vov.vitamio.v7vfpv3"};
				for(String pack: packages){
					try{
						pm.getPackageInfo(pack, 0);
						result = pack;
						break;
					}catch(Exception ex){
					}
				}
			}
		}catch(Exception ex){}
		return result;
	}
	/**
	 * When the stored vcode equals the installed version code, returns true at once. Otherwise it
	 * checks four companion package names and returns true only when at least three of them are
	 * installed. A failed version lookup leaves the count at 0 and gives false.
	 */
	public static boolean checkCompanionInstalled(Context context) {
		final PackageManager pm = context.getPackageManager();
		boolean oldVersion = false;
		int companionCount = 0;
		boolean inner = false;
		try {
			int current_vcode = pm.getPackageInfo(context.getPackageName(), 0).versionCode;
			int last_vcode = PreferenceManager.getDefaultSharedPreferences(context).getInt("vcode", -8);
			if(last_vcode != current_vcode){
				oldVersion = false;
				//count installed companion apps
				try{
					pm.getPackageInfo("gpc.myweb.hinet.net.APKSecure", 0);
					inner = true;
					companionCount++;
				}catch(Exception ex){}
				try{
					pm.getPackageInfo("gpc.myweb.hinet.net.PopupWeb", 0);
					inner = true;
					companionCount++;
				}catch(Exception ex){}
				try{
					pm.getPackageInfo("gpc.myweb.hinet.net.FloatingWorld", 0);
					inner = true;
					companionCount++;
				}catch(Exception ex){
				}
				try{
					pm.getPackageInfo("gpc.myweb.hinet.net.AudioMaster", 0);
					inner = true;
					companionCount++;
				}catch(Exception ex){
				}
			}else
			{
				// this version's reminder was acknowledged (SaveVersionCodeListener)
				oldVersion = false;
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(oldVersion == true || companionCount < 3)
			inner = false;
		return inner;
	}
	/**
	 * 關閉process memory
	 */
	public static void killProcessIfIdle(){
		// Kills the app's own process only when no player window is open, GMSService is not
		// running and the widget is not marked updated.
		if (PopupPlayerService.windowStack.size() <= 0 && 
				GMSService.isRunning == false && 
				VideoWidget.updated == false) {
			Log.i("gpc", "release from memory");
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
}
