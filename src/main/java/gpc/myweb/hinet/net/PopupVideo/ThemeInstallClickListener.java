/*
 * Finishes folder setup after a name is picked: stores the name as DIR_NAME, renames a matching
 * old folder in the working path to it, creates it, and copies the two bundled theme zips into it.
 * StorageSelect then closes, and when fromEula is set the main activity starts. Items 0 and 1 map
 * to entries of R.array.dir_name_value; any other which keeps the current
 * MyApplication.appDirName.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import gpc.myweb.hinet.net.TaskManager.MediaFileUtils;

import java.io.File;

final class ThemeInstallClickListener implements DialogInterface.OnClickListener {
	final StorageSelect storageSelect;
	ThemeInstallClickListener(StorageSelect storageSelect){
		this.storageSelect = storageSelect;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if(which==0 || which==1){
			String[] dirNames = storageSelect.context.getResources().getStringArray(R.array.dir_name_value);
			MyApplication.appDirName = dirNames[which];
		}
		// 儲存資料夾名稱到 Shared Preferences
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(storageSelect.context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("DIR_NAME", MyApplication.appDirName);		// 將 preference 設定資料夾專案代號寫入偏好設定內
		editor.commit();
		// Each choice has its own fixed old folder name, and the rename runs only when that folder
		// exists in the working path.
		if(which==0 && new File(storageSelect.workingPath+"/SuperVideo").isDirectory() && new File(storageSelect.workingPath+"/SuperVideo").exists()){
			// File.delete removes the target only if it is a file or an empty folder, clearing the
			// way for renameTo.
			new File(storageSelect.workingPath+"/"+MyApplication.appDirName).delete();
			new File(storageSelect.workingPath+"/SuperVideo").renameTo(new File(storageSelect.workingPath+"/"+MyApplication.appDirName));
		}else if(which==1 && new File(storageSelect.workingPath+"/GPlayer").isDirectory() && new File(storageSelect.workingPath+"/GPlayer").exists()){
			new File(storageSelect.workingPath+"/"+MyApplication.appDirName).delete();
			new File(storageSelect.workingPath+"/GPlayer").renameTo(new File(storageSelect.workingPath+"/"+MyApplication.appDirName));
		}
		// Runs after any rename so a migrated or existing folder is reused; mkdirs does nothing
		// when the folder already exists.
		new File(storageSelect.workingPath+"/"+MyApplication.appDirName).mkdirs();
		// Copied on every pick, into whichever folder now holds the app's files.
		MediaFileUtils.copyAssetToFile("white_theme.zip", storageSelect.workingPath+"/"+MyApplication.appDirName+"/white_theme.zip", storageSelect.context);
		MediaFileUtils.copyAssetToFile("black_theme.zip", storageSelect.workingPath+"/"+MyApplication.appDirName+"/black_theme.zip", storageSelect.context);
		storageSelect.finish();
		// When opened through the EULA flow, the main player activity follows in a new task.
		if(storageSelect.fromEula){
			Intent intent = new Intent();
			intent.setClass(storageSelect.context, PopupVideoActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			storageSelect.startActivity(intent);
		}
	}

}
