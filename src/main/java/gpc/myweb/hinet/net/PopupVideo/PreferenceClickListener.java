/*
 * Routes clicks on the settings screen by comparing the clicked Preference by identity with fields
 * of the Preferences screen and with three items handed to the constructor. Branches either act in
 * place, by deleting cached files and showing a toast, showing an asset text in a dialog, or
 * opening an activity or browser, or they close the screen with a result code for the activity
 * that opened it: 742, 13, 12, 89, 90 or 741. Only the theme branch returns true; the rest fall
 * through to false. A Preference matching no branch is ignored.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.Toast;

import gpc.myweb.hinet.net.TaskManager.MediaFileUtils;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Locale;

/*
 * 處理設定選單發生的各種事件
 */
final class PreferenceClickListener implements Preference.OnPreferenceClickListener {
	/**
	 * Items reached through these fields rather than through the Preferences screen's own fields.
	 */
	private final Preference marketPref, changelogPref, demoPref;
	final Preferences prefs;
	PreferenceClickListener(Preferences prefs, Preference marketPref, Preference changelogPref, Preference demoPref){
		this.prefs = prefs;
		this.marketPref = marketPref;
		this.changelogPref = changelogPref;
		this.demoPref = demoPref;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {	// 點選設定選單項目
		// Tests are reference identity, so each Preference must be the very object this listener
		// was set on.
		if(preference == prefs.downloadFfmpegPref){
			prefs.installFfmpegFromStorage();
		}else if(preference == prefs.chapterCleanPref){
			File chapterDirectory = new File(MyApplication.dataDirPath+"/chapter");
			if(chapterDirectory.isDirectory()){
				// The toast shows only when the folder lists; File.delete removes files and empty
				// subfolders but not folders with content.
				if(chapterDirectory.listFiles() != null){
					File[] files = chapterDirectory.listFiles();
					for(File f : files){
						f.delete();
					}
					Toast.makeText(prefs.context, R.string.chapter_cache_clean_ok, Toast.LENGTH_SHORT).show();
				}
			}
		}else if(preference == prefs.clearSharePref){
			// Nothing is deleted here; the screen only closes with result 742 for the caller to
			// act on.
			prefs.setResult(742);
			prefs.finish();
		}else if(preference == prefs.clearPlayedPref){
			LinkedHashMap map = MediaFileUtils.loadDurationMap();
			// A null or empty map leaves the screen open and sends nothing; only a real change is
			// saved, broadcast and returned as 741.
			if(map != null){
				if(map.size() > 0){
					map.clear();	// clear played record
					MediaFileUtils.saveDurationMap(map);
					// Sent after saving, so the broadcast follows the stored change.
					Intent intent = new Intent("gpc.myweb.hinet.net.PopupPlayer.Update");
					prefs.context.sendBroadcast(intent);
					prefs.setResult(741);
					prefs.finish();	// 因為標記對映集合有被修改,需將主程式內標記對映集合重新載入
				}
			}
		}else if(preference == prefs.themePref){
			prefs.showThemeChooser();
			return true;
		}else if(preference == prefs.upnpCleanPref){
			try{
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(prefs.context);
				// Same key and fallback that StorageSelectClickListener writes and
				// ThemeFileDownloadThread reads; CR and LF are stripped so a stored path ending in
				// a newline still names the folder.
				String workingPath = sharedPreferences.getString("working_path", "/sdcard");
				workingPath = workingPath.replaceAll("\n", "");
				workingPath = workingPath.replaceAll("\r", "");
				File upnpTmpDir = new File(workingPath+"/"+MyApplication.appDirName);
				File[] files = upnpTmpDir.listFiles();
				if(files != null){
					for(File f : files){
						// Only names ending in .tmp are removed; other files in the app folder,
						// such as the theme zips ThemeInstallClickListener copies there, stay.
						if(f.getName().endsWith(".tmp")){
							f.delete();
						}
					}
					// Shown whenever the folder lists, even if no file matched.
					Toast.makeText(prefs.context, R.string.upnp_clean_cache_ok, Toast.LENGTH_SHORT).show();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}else if(preference == prefs.removeVitamioPref){
			// Codes 13 and 12 only close the screen; this listener does no install or removal
			// itself.
			prefs.setResult(13);
			prefs.finish();
		}else if(preference == prefs.installVitamioPref){
			prefs.setResult(12);
			prefs.finish();
		}else if(preference == prefs.upnpHelpPref){
			String str = MediaFileUtils.readAssetText("upnp_help.txt", "utf-8", prefs.context);
			MediaFileUtils.showDialogWithResourceTitle(prefs.context, R.string.upnp_help, str);
		}else if(preference == prefs.floatingHelpPref){
			String str = MediaFileUtils.readAssetText("floating_help.txt", "utf-8", prefs.context);
			MediaFileUtils.showDialogWithResourceTitle(prefs.context, R.string.floating_help, str);
		}else if(preference == prefs.aboutDecoderPref){
			String str = MediaFileUtils.readAssetText("sw_decoder.txt", "utf-8", prefs.context);
			MediaFileUtils.showDialogWithResourceTitle(prefs.context, R.string.about_sw_decoder, str);
		}else if(preference == prefs.youtubeHelpPref){
			String str = MediaFileUtils.readAssetText("youtube_help.txt", "utf-8", prefs.context);
			MediaFileUtils.showDialogWithResourceTitle(prefs.context, R.string.youtube_help, str);
		}else if(preference == prefs.moreAppsPref){
			String str = MediaFileUtils.readAssetText("more.txt", "utf-8", prefs.context);
			MediaFileUtils.showDialogWithResourceTitle(prefs.context, R.string.more_gpcsoft_app, str);
		}else if(preference == prefs.defaultPathPref){
			Intent intent = new Intent(prefs.context, StorageSelect.class);
			prefs.context.startActivity(intent);
		}else if(preference == prefs.haveNumberPref){
			// 此項目點選時不需處理
		}else if(preference == prefs.autoRotatePref){
			prefs.updateOrientationList();
		}else if(preference == marketPref){		// Google Play App Store
			// Exceptions from starting the view intent, such as no app handling the URI, are
			// swallowed here and in the other browser branches.
			try{
				Uri uri = Uri.parse("market://search?q=pub:ExampleDev");
	        	Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	        	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        	prefs.startActivity(intent);
			}catch(Exception e){}
		}else if(preference == prefs.perfModePref){
			// Both the license check and the static activation flag must hold to show the code;
			// otherwise the vendor page opens in a browser.
			if(MediaFileUtils.checkLicense(prefs.context) && PopupVideoActivity.licenseActivated){
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(prefs.context);
				String code = sharedPreferences.getString("have_number", "0");
				// Replaces the placeholder cOde in the resource text with the stored have_number
				// value, or "0" when it was never set.
				String message = prefs.context.getString(R.string.activated_code).replace("cOde", code);
				MediaFileUtils.showDialogWithResourceTitle(prefs.context, R.string.popup_video, message);
			}else{
				try{
					Uri uri = Uri.parse("http://www.vendor.example");
		        	Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		        	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        	prefs.startActivity(intent);
				}catch(Exception e){}
			}
		}else if(preference == prefs.installPref){
			try{
				prefs.showInstallProgress();
			}catch(Exception e){}
		}else if(preference == changelogPref){
			MediaFileUtils.showDialogWithResourceTitle(prefs.context, R.string.perf1_5, prefs.changelogText);
		}else if(preference == prefs.cacheSizePref){
			// The title is refreshed before the screen closes with 89.
			prefs.updateCacheTitle(true);
			prefs.setResult(89);
			prefs.finish();
		}else if(preference == prefs.cacheOptionPref){
			prefs.setResult(90);
			prefs.finish();
		}else if(preference == demoPref){
			try{
				// Locale.toString gives forms like zh_TW and is matched exactly, so plain zh or a
				// script-tagged locale takes the last branch.
				String locale = Locale.getDefault().toString();
				Uri uri = null;
				if(locale.equals("zh_TW")){
					uri = Uri.parse("http://www.vendor.example/web/sv_demo/");
				}else if(locale.equals("zh_CN")){
					uri = Uri.parse("http://www.vendor.example/web/sv_demo/");
				}else if(locale.equals("ja_JP")){
					uri = Uri.parse("http://www.vendor.example/web/sv_demo/");
				}else{
					uri = Uri.parse("http://www.vendor.example/web/sv_demo/");
				}
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				prefs.startActivity(intent);
			}catch(Exception e){}
		}else if(preference == prefs.eulaPref){
			Intent intent = new Intent(prefs.context, EULA.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("from_settings", true);
			prefs.startActivity(intent);
		}
		return false;
	}
}
