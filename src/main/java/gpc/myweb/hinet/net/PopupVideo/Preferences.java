/*
 * Settings screen for the player. onCreate picks a system theme from the app's current skin and
 * the API level, loads the preference XML, and looks up entries by key. It then removes or
 * retitles entries according to the edition flags, the license check and ffmpeg availability.
 * Finally it wires one shared click listener, and a change listener for the UPnP switch, to those
 * entries. The helper methods handle ffmpeg installation from storage, the theme chooser, the
 * install progress dialog and the cache size; the listener and handler objects receive this
 * activity so they can reach these helpers and the fields.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import gpc.myweb.hinet.net.TaskManager.MediaFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Preferences extends PreferenceActivity implements ColorPickListener {

	/**
	 * Each of these is looked up by key in onCreate; several are then removed from mainCategory,
	 * depending on the edition.
	 */
	Preference perfModePref;
	Preference installPref;
	Preference installVitamioPref;
	Preference removeVitamioPref;
	Preference upnpHelpPref;
	Preference floatingHelpPref;
	Preference defaultPathPref;
	Preference youtubeHelpPref;
	Preference moreAppsPref;
	Preference cacheSizePref;
	Preference cacheOptionPref;
	Preference aboutDecoderPref;
	Preference eulaPref;
	Preference downloadFfmpegPref;
	Preference chapterCleanPref;
	Preference clearPlayedPref;
	Preference clearSharePref;
	Preference upnpEnablePref;
	Preference upnpCleanPref;
	Preference upnpGroupPlayPref;
	Preference autoRotatePref;
	Preference disableSharePref;
	Preference haveNumberPref;
	Preference themePref;
	PreferenceCategory mainCategory;
	/**
	 * This activity is used as the Context for dialogs, toasts, preferences and asset reads in the
	 * helpers.
	 */
	Context context = this;
	/**
	 * Mirrors the stored "subtitle_txtcolor" value, with white as the default; onColorPicked
	 * updates both.
	 */
	int subtitleColor = Color.WHITE;
	TelephonyManager telephonyManager;
	/**
	 * Holds the changelog asset text, whose second line becomes the version entry's summary.
	 */
	String changelogText = "";
	/**
	 * 0 selects a dark system theme, 1 a light one and 2 a wallpaper one; any other value leaves
	 * the activity's default theme.
	 */
	private int themeMode; 
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	protected void onResume() {

		super.onResume();
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate and before the preferences are inflated, because
		// Android applies a theme only to views created after setTheme.
		int sdkVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
		SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(this);
		this.subtitleColor = setting.getInt("subtitle_txtcolor", Color.WHITE);
		// This relies on MyApplication.onCreate having already loaded currentTheme.
		this.themeMode = MyApplication.currentTheme.backgroundMode;
		if(this.themeMode==0){
			// The fallback by API level is: 14 and above uses DeviceDefault, 11 and above uses
			// Holo, and older levels use Theme_Black. Light mode below 11 therefore gets the dark
			// Theme_Black, and wallpaper mode uses Theme_Wallpaper on levels 5 to 10.
			if (sdkVersion >= 14) setTheme(android.R.style.Theme_DeviceDefault);
			else if (sdkVersion >= 11) setTheme(android.R.style.Theme_Holo);
			else setTheme(android.R.style.Theme_Black);
		}else if(this.themeMode==1){
			if (sdkVersion >= 14) setTheme(android.R.style.Theme_DeviceDefault_Light);
			else if (sdkVersion >= 11) setTheme(android.R.style.Theme_Holo_Light);
			else setTheme(android.R.style.Theme_Black);
		}else if(this.themeMode==2){
			if (sdkVersion >= 14) setTheme(android.R.style.Theme_DeviceDefault_Wallpaper);
			else if (sdkVersion >= 11) context.setTheme(android.R.style.Theme_Holo_Wallpaper);
			else if (sdkVersion >= 5) context.setTheme(android.R.style.Theme_Wallpaper);
			else context.setTheme(android.R.style.Theme_Black);
		}
		
		super.onCreate(savedInstanceState);
		this.changelogText = MediaFileUtils.readAssetText("changelog.txt", "utf-8", context);
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		addPreferencesFromResource(R.xml.pref);
		
		// perf3_3 gets its own dialog listener instead of the shared click listener.
		Preference showPref = (Preference) findPreference("perf3_3");
		showPref.setOnPreferenceClickListener(new ShowDialogClickListener(this));
		Preference versionPref = (Preference) findPreference("perf1_1");
		// The summary needs more than two lines: changelog "Changes\nv2.1\n..." gives "v2.1". The
		// popup edition appends a credit. Any exception is printed and the summary from the XML
		// stays.
		try{
			String[] lines = this.changelogText.split("\n");
			if(lines!=null && lines.length>2){
				if(PopupVideoActivity.popupEdition){
					versionPref.setSummary(lines[1]+" Designed by ExampleWorks");
					
				}else{
					versionPref.setSummary(lines[1]);
				}
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		Preference demoPref = (Preference) findPreference("perf1_4");	
		Preference changelogPref = (Preference) findPreference("perf1_5");
		autoRotatePref = (Preference) findPreference("auto_roation_in_floating");
		perfModePref = (Preference) findPreference("perf1_2");
		installPref = (Preference) findPreference("perf1_3");
		installVitamioPref =  (Preference) findPreference("install_vitamio");
		removeVitamioPref =  (Preference) findPreference("remove_vitamio2");
		cacheSizePref = (Preference) findPreference("perf2_4");
		cacheOptionPref = (Preference) findPreference("perf2_5");
		upnpHelpPref = (Preference) findPreference("upnp_help");
		floatingHelpPref = (Preference) findPreference("floating_help");
		aboutDecoderPref = (Preference) findPreference("about_sw_decoder");
		youtubeHelpPref = (Preference) findPreference("youtube_help");
		moreAppsPref = (Preference) findPreference("more_gpcsoft_app");
		eulaPref = (Preference) findPreference("eula");
		defaultPathPref = (Preference) findPreference("default_path");
		haveNumberPref = (Preference) findPreference("have_number");
		downloadFfmpegPref = (Preference) findPreference("download_ffmpeg");
		chapterCleanPref = (Preference) findPreference("chapter_cache_clean");
		clearPlayedPref = (Preference) findPreference("clear_all_played");
		clearSharePref = (Preference) findPreference("clear_share_list");
		upnpEnablePref = (Preference) findPreference("upnp_service_enable");
		disableSharePref = (Preference) findPreference("disable_share");
		upnpGroupPlayPref = (Preference) findPreference("unpn_group_play");
		
		upnpCleanPref = (Preference) findPreference("upnp_clean_cache");
		themePref = (Preference) findPreference("set_theme");
		
		mainCategory = (PreferenceCategory) findPreference("perf1_0");
		
		//check the cache size
		updateCacheTitle(false);
		
		
		
		// Popup edition: the install, mode, number and help entries are dropped, along with the
		// YouTube HTML5 and hide-web checkboxes, and the version title is renamed.
		if(PopupVideoActivity.popupEdition){
			Preference tmp = (Preference) findPreference("help");
			mainCategory.removePreference(installPref);
			mainCategory.removePreference(perfModePref);
			mainCategory.removePreference(haveNumberPref);
			mainCategory.removePreference(tmp);
			
			PreferenceScreen target = (PreferenceScreen) findPreference("pref4a");
			CheckBoxPreference tp = (CheckBoxPreference) findPreference("youtube_html5");
			target.removePreference(tp);
			
			target = (PreferenceScreen) findPreference("others");
			tp = (CheckBoxPreference) findPreference("hide_web");
			target.removePreference(tp);
			
			versionPref.setTitle(R.string.popup_video);
		}else if(PopupVideoActivity.proEdition){
			this.installPref.setEnabled(false);
			this.perfModePref.setTitle(R.string.perf1_2_1);
			mainCategory.removePreference(installPref);
			mainCategory.removePreference(haveNumberPref);
		}else{
			// On other editions, a valid license hides install and number. Without one, hide-web
			// is removed, and the number entry stays only when ffmpeg is enabled.
			if(MediaFileUtils.checkLicense(context)){
				this.perfModePref.setTitle(R.string.perf1_2_2);
				mainCategory.removePreference(installPref);
				mainCategory.removePreference(haveNumberPref);
				
				
				
			}else{
				PreferenceScreen target = (PreferenceScreen) findPreference("others");
				CheckBoxPreference tp = (CheckBoxPreference) findPreference("hide_web");
				target.removePreference(tp);
				if(!PopupVideoActivity.ffmpegEnabled){
					mainCategory.removePreference(haveNumberPref);
				}
				
			}
			
		}
		
		// The library size in bytes is appended to the summary, e.g. " (1234567)"; File.length
		// gives 0 when the file is missing. Without ffmpeg, the download entry is removed from the
		// pref6 screen.
		if(PopupVideoActivity.ffmpegEnabled){
			this.perfModePref.setTitle(R.string.perf1_2_9);
			this.downloadFfmpegPref.setSummary(this.downloadFfmpegPref.getSummary()+" ("+(new File(MyApplication.ffmpegLibPath).length())+")");
		}else{
			((PreferenceScreen) findPreference("pref6")).removePreference(downloadFfmpegPref);
		}
		
		
		PreferenceChangeListener changeListener = new PreferenceChangeListener(this);
		
		// A single listener instance serves every click below; the version, changelog and demo
		// entries are passed in because they are local variables, not fields.
		PreferenceClickListener cl = new PreferenceClickListener(this, versionPref, changelogPref, demoPref);
		autoRotatePref.setOnPreferenceClickListener(cl);
		versionPref.setOnPreferenceClickListener(cl);
		demoPref.setOnPreferenceClickListener(cl);
		changelogPref.setOnPreferenceClickListener(cl);
		perfModePref.setOnPreferenceClickListener(cl);
		installPref.setOnPreferenceClickListener(cl);
		cacheSizePref.setOnPreferenceClickListener(cl);
		cacheOptionPref.setOnPreferenceClickListener(cl);
		downloadFfmpegPref.setOnPreferenceClickListener(cl);
		themePref.setOnPreferenceClickListener(cl);
		installVitamioPref.setOnPreferenceClickListener(cl);
		removeVitamioPref.setOnPreferenceClickListener(cl);
		chapterCleanPref.setOnPreferenceClickListener(cl);
		clearPlayedPref.setOnPreferenceClickListener(cl);
		clearSharePref.setOnPreferenceClickListener(cl);
		upnpEnablePref.setOnPreferenceChangeListener(changeListener);
		// The initial enabled states follow the UPnP checkbox: on enables group play and disables
		// the share toggle, off does the reverse.
		if(((CheckBoxPreference) upnpEnablePref).isChecked()){
			upnpGroupPlayPref.setEnabled(true);
			disableSharePref.setEnabled(false);
			
		}else{
			upnpGroupPlayPref.setEnabled(false);
			disableSharePref.setEnabled(true);
		}
		
		upnpCleanPref.setOnPreferenceClickListener(cl);
		defaultPathPref.setOnPreferenceClickListener(cl);
		upnpHelpPref.setOnPreferenceClickListener(cl);
		floatingHelpPref.setOnPreferenceClickListener(cl);
		aboutDecoderPref.setOnPreferenceClickListener(cl);
		youtubeHelpPref.setOnPreferenceClickListener(cl);
		moreAppsPref.setOnPreferenceClickListener(cl);
		eulaPref.setOnPreferenceClickListener(cl);
		haveNumberPref.setOnPreferenceClickListener(cl);
		// The device id is shown only when it has at least 12 characters. A missing telephony
		// service (id stays "0") or a null id keeps the default summary.
		String imeiSummary = "ExampleWorks© 1999 - 2013";
		String tmpId = "0";
		String imei = "IMEI: ";
		if(telephonyManager!=null){
			tmpId = telephonyManager.getDeviceId();
		}
		imei = imei + tmpId;
		if(tmpId!=null && tmpId.length()>=12){
			imeiSummary = imei;
		}
		
		this.perfModePref.setSummary(imeiSummary);
		
		
		
		// Brings the orientation list's enabled state in line with the stored auto-rotate value.
		this.updateOrientationList();
		
	}	
	
	/**
	 * Looks for workingPath/appDirName/libffmpeg.so, with "/sdcard" as the default path and line
	 * breaks stripped. If the file is readable and over 1,000,000 bytes, a confirmation dialog
	 * with a copy listener appears; otherwise a dialog shows the expected absolute path.
	 */
	final void installFfmpegFromStorage(){
		String workingPath = PreferenceManager.getDefaultSharedPreferences(context).getString("working_path", "/sdcard")
				.replaceAll("\n", "").replaceAll("\r", "");
		File ffmpegFile = new File(workingPath+"/"+MyApplication.appDirName+"/libffmpeg.so");
		if(ffmpegFile.exists() && ffmpegFile.canRead() && ffmpegFile.length() > 1000000L){
			FileCopyClickListener listener = new FileCopyClickListener(this, ffmpegFile);
			MediaFileUtils.showResourceDialogFull(context, R.string.download_ffmpeg, context.getString(R.string.ffmpeg_warning), listener,
					false);
		}else{
			MediaFileUtils.showDialogWithResourceTitle(context, R.string.download_ffmpeg,
					context.getString(R.string.no_ffmpeg)+"\n\n"+ffmpegFile.getAbsolutePath());
		}
	}
	
	/**
	 * Scans the theme folder under the working path for non-empty .zip files whose skin config is
	 * valid. Three parallel lists get the path, the title "first (second)" and the description at
	 * the same index, so a choice index maps to all three.
	 */
	final void showThemeChooser(){
		String workingPath = PreferenceManager.getDefaultSharedPreferences(context).getString("working_path", "/sdcard")
				.replaceAll("\n", "").replaceAll("\r", "");
		List themeNames = new ArrayList();
		List themePaths = new ArrayList();
		List themeDescriptions = new ArrayList();
		File[] files = new File(workingPath+"/"+MyApplication.appDirName).listFiles();
		int selected = -1;
		if(files!=null){
			for(File f:files){
				if(f.getName().endsWith(".zip") && f.isFile() && f.length() > 0L){
					PlayerSettings theme = MediaFileUtils.readSkinConfigFromZip(f.getAbsolutePath());
					if(theme!=null && theme.valid){
						themePaths.add(f.getAbsolutePath());
						themeNames.add(theme.firstLine+" ("+theme.secondLine+")");
						themeDescriptions.add(theme.thirdLine);
						// selected stays -1 when no theme equals the current one, and the
						// single-choice list then shows no item checked.
						if(theme.equals(MyApplication.currentTheme)){
							selected = themeNames.size()-1;
						}
					}
				}
			}
		}
		// With fewer than two valid themes, no dialog opens. Both bundled zips are copied into the
		// folder instead, and the toast appears only when neither copy reports success; for
		// example, one valid zip triggers the copy.
		if(themeNames.size()<2){
			// both bundled themes are copied; the toast shows only when neither copy worked
			boolean copied = false;
			copied |= MediaFileUtils.copyAssetToFile("white_theme.zip", workingPath+"/"+MyApplication.appDirName+"/white_theme.zip", context);
			copied |= MediaFileUtils.copyAssetToFile("black_theme.zip", workingPath+"/"+MyApplication.appDirName+"/black_theme.zip", context);
			if(!copied){
				Toast.makeText(context, R.string.no_theme, Toast.LENGTH_SHORT).show();
			}
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.set_theme);
			builder.setPositiveButton(R.string.download_theme, new ThemeDownloadOpenListener(this));
			builder.setSingleChoiceItems((CharSequence[]) themeNames.toArray(new String[themeNames.size()]), selected,
					new DownloadChoiceListener(this, themeNames, themeDescriptions, themePaths));
			builder.create().show();
		}
	}
	
	/**
	 * The manual orientation list is disabled while auto-rotate in the floating window is checked.
	 */
	final void updateOrientationList(){
		boolean enabled = true;
		enabled = !((CheckBoxPreference) this.autoRotatePref).isChecked();
		findPreference("orientation_list").setEnabled(enabled);
	}
	
	/**
	 * Any dialog still showing is dismissed first so that only one spinner exists. The dialog
	 * cannot be cancelled, and an exception from show is ignored so the loader thread still
	 * starts.
	 */
	final void showInstallProgress(){
		String message = context.getString(R.string.plz);
		if(progressDialog!=null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		progressDialog = null;
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle(R.string.perf1_3);
		progressDialog.setMessage(message);
		progressDialog.setOnKeyListener(MediaFileUtils.onKeyListener);
		progressDialog.setCancelable(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		try{
			progressDialog.show();
		}catch(Exception e){
		}
		new DataLoadThread(this).start();
	}

	/**
	 * subtitleType is not stored. commit writes the color synchronously under the same key that
	 * onCreate reads.
	 */
	@Override
	public final void onColorPicked(int subtitleColor, int subtitleType) {
		this.subtitleColor = subtitleColor;
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putInt("subtitle_txtcolor", subtitleColor);
		editor.commit();
	}
	/**
	 * progressDialog is shared with showInstallProgress, and the handler is built with this
	 * activity.
	 */
	ProgressDialog progressDialog = null;
	Handler handler = new PreferencesHandler(this);
	/**
	 * Sums the sizes of files in dataDirPath whose names contain a dot but neither "inapp" nor
	 * "lib", plus every file in its youtube subfolder, and deletes each counted file when clear is
	 * true. Example: files of 2048 and 1024 bytes return 3072. Any exception is printed, and the
	 * total counted so far is returned.
	 */
	public static long cleanCacheAndGetSize(boolean clear){
		long len = 0L;
		
		try{
			File dir = new File(MyApplication.dataDirPath);
			File files[];
			
			if(dir.exists() && dir.isDirectory()){
				files = dir.listFiles();
				for(File f:files){
					if(f.isFile() && !f.getName().contains("inapp") && !f.getName().contains("lib") && f.getName().contains(".")){
						len += f.length();
						if(clear){
							f.delete();
						}
					}
				}			
			}
			dir = new File(MyApplication.dataDirPath+"youtube");
			if(dir.exists() && dir.isDirectory() && (files = dir.listFiles()) != null){
				for(File f:files){
					if(f.isFile()){
						len += f.length();
						if(clear){
							f.delete();
						}
					}
				}
			}
			
			
			
		}catch(Exception e){
			e.printStackTrace();
		}
		return len;
	}
	/**
	 * After clearing, the title shows 0KB whatever was counted; otherwise it shows bytes divided
	 * by 1024 with integer division, e.g. 3072 gives " (3KB)".
	 */
	final void updateCacheTitle(boolean clear){
		long cacheSize = cleanCacheAndGetSize(clear);
		cacheSize = clear? 0L:cacheSize;
		String str = " ("+(cacheSize/1024L)+"KB)";
		cacheSizePref.setTitle(this.context.getString(R.string.perf2_4)+ str);
	}

	

}
