/*
 * Sets up app-wide static state once per process: it derives the files, UI and libs directory
 * paths from the real files directory, fills the candidate storage paths, detects the native
 * ffmpeg library, registers crash reporting and installs the bundled theme when needed. Other
 * classes read these static fields, for example Preferences reads currentTheme, dataDirPath,
 * ffmpegLibPath and appDirName. The order in onCreate matters: ffmpegLibPath is rebuilt before
 * detectFfmpeg reads it, and uiDirPath exists before the theme is extracted and its version.ini is
 * read.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import gpc.myweb.hinet.net.FFMPEG;
import gpc.myweb.hinet.net.TaskManager.MediaFileUtils;

import java.io.File;

import org.acra.ACRA;
import org.acra.ErrorReporter;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * Crash reports are announced with a toast using the crash_toast_text resource, and no force-close
 * dialog follows it.
 */
@ReportsCrashes(
    		formKey = "",
    		mode = ReportingInteractionMode.TOAST,
    		forceCloseDialogAfterToast = false,
    		resToastText = R.string.crash_toast_text
    		)
public class MyApplication extends Application {
	 
	/**
	 * Folder name under the working path that holds theme zips and libffmpeg.so; onCreate replaces
	 * it with the "DIR_NAME" preference.
	 */
	public static String appDirName = "SuperVideo";
	
	public static int sdkVersion=0;
	public static String ffmpegPath="";
	
	/**
	 * These hard-coded paths are only defaults; onCreate rebuilds them from the directory returned
	 * by getFilesDir.
	 */
	public static String wrapperPath = "/data/data/gpc.myweb.hinet.net.PopupVideo/files/libffmpeg_wrapper.so";
	public static String dataDirPath = "/data/data/gpc.myweb.hinet.net.PopupVideo/files/";
	public static String uiDirPath = "/data/data/gpc.myweb.hinet.net.PopupVideo/files/UI/";
	public static String ffmpegLibPath = "/data/data/gpc.myweb.hinet.net.PopupVideo/libs/libffmpeg.so";
	public static boolean ffmpegAvailable = false;
	/**
	 * Has 17 slots, and onCreate fills indices 0 to 16.
	 */
	public static String[] sdCardPaths = new String[17]; 
	public static String libsDirPath = "";
	public static PlayerSettings currentTheme = null;
	
	
	
	/**
	 * Builds the files directory path with a trailing separator from its parent and name, e.g.
	 * parent "/data/data/pkg" and name "files" give "/data/data/pkg/files/". On any exception it
	 * returns the current dataDirPath instead.
	 */
	private static String getFilesDirPath(Context c){
		String tmpPath = MyApplication.dataDirPath;
		try{
			File dir = c.getFilesDir();
			tmpPath = dir.getParent()+File.separator+dir.getName()+File.separator;
			
		}catch(Exception e){
		}
		
		return tmpPath;
		
	}
	/**
	 * Clears the flag first, then sets it only when the ABI contains "arm" or "x86", the SDK level
	 * is at least 7, and ffmpegLibPath exists and is larger than 1,000,000 bytes. An 800 KB
	 * library therefore leaves ffmpeg unavailable.
	 */
	public static  void detectFfmpeg(){
		
		File f;
		String cpuAbi;
		
		ffmpegAvailable = false;
		cpuAbi = MediaFileUtils.getCpuAbi();
		if(cpuAbi!=null && (cpuAbi.contains("arm") || cpuAbi.contains("x86")) &&  Integer.valueOf(android.os.Build.VERSION.SDK) >= 7){
			f = new File(ffmpegLibPath);
			if(f.exists() && f.length() > 1e6){
				ffmpegPath = ffmpegLibPath;
				ffmpegAvailable = true;
			}
		}
	}

	@Override
	public void onCreate() {
		sdkVersion=Integer.valueOf(android.os.Build.VERSION.SDK);
		Context context = this.getApplicationContext();
		// The stale wrapper is deleted at its default path, before wrapperPath is re-derived
		// below.
		new File(wrapperPath).delete();
		dataDirPath = getFilesDirPath(context);
		uiDirPath = dataDirPath+"UI/";
		new File(uiDirPath).mkdirs();
		
		// Example: "/data/data/pkg/files/" becomes "/data/data/pkg/libs/", and both library paths
		// are then built from it.
		libsDirPath = dataDirPath.replace("/files/", "/libs/");
		
		wrapperPath = libsDirPath+"libffmpeg_wrapper.so";
		ffmpegLibPath = libsDirPath+"libffmpeg.so";

		// The primary storage slot depends on API level: level 8 and above uses "/mnt/sdcard",
		// older levels use "/sdcard".
		if(sdkVersion>=8){
			sdCardPaths[0] = "/mnt/sdcard";
		}else{
			sdCardPaths[0] = "/sdcard";
		}
		sdCardPaths[1] = "/mnt/sdcard/_external";
		sdCardPaths[2] = "/mnt/sdcard/_ExternalSD";
		sdCardPaths[3] = "/mnt/sdcard/external_sd";
		sdCardPaths[4] = "/mnt/sdcard-ext";
		sdCardPaths[5] = "/mnt/sdcard/extStorages/SdCard";
		sdCardPaths[6] = "/emmc";
		sdCardPaths[7] = "/Removable/MicroSD";
		sdCardPaths[8] = "/mnt/Removable/MicroSD";
		sdCardPaths[9] = "/mnt/external1";
		sdCardPaths[10] = "/disk";
		sdCardPaths[11] = "/sdcard2";
		sdCardPaths[12] = "/mnt/sdcard/ext_sd";
		sdCardPaths[13] = "/mnt/extSdCard";
		sdCardPaths[14] = "/storage/sdcard0";
		sdCardPaths[15] = "/storage/sdcard1";
		sdCardPaths[16] = "/storage/UsbDriveA";
		
		// On API 16 and above, slots 0 and 13 are overwritten.
		if(sdkVersion>=16){
			sdCardPaths[0]  = "/disable_for_test";
			sdCardPaths[13] =  "/storage/extSdCard";
		}
		
		
		MyApplication.detectFfmpeg();
		// loading the library turns ffmpegAvailable off when it fails to link
		if (ffmpegAvailable) new FFMPEG();
		
		// getVersion is only called when the library was detected and still available after
		// loading.
		Log.i("gpc", "GPlayer, ffmpeg="+ffmpegAvailable+" file="+ffmpegPath+"\r\n" +
				"version="+(ffmpegAvailable? new FFMPEG().getVersion():"0") +" size="+new File(ffmpegLibPath).length());

		// Failures during crash-reporter setup are printed and swallowed so that startup
		// continues.
		try{
			ACRA.init(this);
			ErrorReporter.getInstance().addReportSender(new CrashReporter(this));
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// The result of the license check is discarded here.
		MediaFileUtils.checkLicense(context);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String workingPath = prefs.getString("working_path", "");
		boolean updated = true;
		
		// Without a stored DIR_NAME, an empty working path gives "GPlayer", otherwise
		// "SuperVideo".
		appDirName = prefs.getString("DIR_NAME", workingPath.length()==0? "GPlayer":"SuperVideo");

		// the default theme is reinstalled unless theme 4 is already installed
		File cfg = new File(uiDirPath+"version.ini");
		// If version.ini is missing or empty, updated stays true. A config with version 4 skips
		// the install; version 3, for example, reinstalls.
		if(cfg.isFile() && cfg.exists() && cfg.length() > 0){
			currentTheme = MediaFileUtils.readSkinConfigFile(cfg);
			updated  = currentTheme.version==4?false:true;
		}
		if(updated){
			// The asset is copied to a temporary zip, extracted, and deleted; the config is then
			// read again from the same version.ini.
			String zipPath = dataDirPath+"tmp_theme";
			MediaFileUtils.copyAssetToFile("black_theme.zip", zipPath, context);
			MediaFileUtils.extractZipToCache(zipPath);
			new File(zipPath).delete();
			currentTheme = MediaFileUtils.readSkinConfigFile(cfg);
			// When a working path is set, both bundled theme zips are also copied there, into the
			// folder that Preferences.showThemeChooser scans.
			if(workingPath.length()>0){
				workingPath = workingPath.replaceAll("\n", "").replaceAll("\r", "");
				MediaFileUtils.copyAssetToFile("white_theme.zip", workingPath+"/"+appDirName+"/white_theme.zip", context);
				MediaFileUtils.copyAssetToFile("black_theme.zip", workingPath+"/"+appDirName+"/black_theme.zip", context);
			}
			Log.i("gpc", "install the default theme completely ");
		}
		
		super.onCreate();
	}

}
