/*
 * Lets the user pick the working storage directory. onCreate applies the theme and keeps only the
 * entries of MyApplication.sdCardPaths that exist as readable directories. It then shows a
 * single-choice dialog preselecting the saved working_path, with choice and cancel handled by
 * StorageSelectClickListener and StorageSelectCancelListener, which receive this activity. When
 * opened with fromEULA the dialog cannot be cancelled. showDirNameDialog is a separate static step
 * that shows the app-directory name choice.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;

import gpc.myweb.hinet.net.TaskManager.MediaFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorageSelect extends Activity
{
	Context context = this;
	/**
	 * Position in paths of the saved working_path, or 0 when that path is not among the usable
	 * ones.
	 */
	int selectedIndex = 0;
	/**
	 * Usable directory paths, kept parallel to labels: entry i of each describes the same
	 * directory.
	 */
	List paths;
	private List labels;
	String workingPath = "";
	boolean fromEula = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		int sdkInt = MyApplication.sdkVersion;
		int theme = MyApplication.currentTheme.backgroundMode;
		if (theme == 0)
		{
			if (sdkInt >= 14)
				setTheme(android.R.style.Theme_DeviceDefault);
			else if (sdkInt >= 11)
				setTheme(android.R.style.Theme_Holo);
			else
				setTheme(android.R.style.Theme_Black);
		} else if (theme == 1)
		{
			if (sdkInt >= 14)
				setTheme(android.R.style.Theme_DeviceDefault_Light);
			else if (sdkInt >= 11)
				setTheme(android.R.style.Theme_Holo_Light);
			else
				setTheme(android.R.style.Theme_Black);
		} else if (theme == 2)
		{
			if (sdkInt >= 14)
				setTheme(android.R.style.Theme_DeviceDefault_Wallpaper);
			else if (sdkInt >= 11)
				context.setTheme(android.R.style.Theme_Holo_Wallpaper);
			else if (sdkInt >= 5)
				context.setTheme(android.R.style.Theme_Wallpaper);
			else
				context.setTheme(android.R.style.Theme_Black);
		}
		// Called before super.onCreate and before any content is set, because the window feature
		// must be chosen before the window is built.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent it = getIntent();
		if(it!=null)
		{
			fromEula = it.getBooleanExtra("fromEULA", false);
		}

		super.onCreate(savedInstanceState);
		// detect external sdcard
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		workingPath = sp.getString("working_path", workingPath);
		String[] paths = MyApplication.sdCardPaths;
		String s[] = context.getResources().getStringArray(R.array.sdcard_name);
		labels = new ArrayList();
		this.paths = new ArrayList();
		// Labels are taken from s by kk, the position in sdCardPaths, not by the filtered count,
		// so sdcard_name needs an entry for every configured path. For example, if path 0 is
		// missing and path 1 is readable, label s[1] sits at list position 0.
		for (int kk = 0; kk < paths.length; kk++)
		{
			File f = new File(paths[kk]);
			if (f.exists() && f.canRead() && f.isDirectory())
			{
				labels.add(s[kk]);
				this.paths.add(paths[kk]);
			}
		}
		selectedIndex = this.paths.indexOf(workingPath);
		if (selectedIndex == -1 || selectedIndex >= this.paths.size())
		{
			selectedIndex=0;
		}
		// With no usable storage the preference is reset and the activity finishes without a
		// dialog.
		if (labels == null || labels.size() == 0)
		{
			SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
			edit.putString("working_path", "/sdcard");
			edit.commit();
			finish();
			// After finishing, the first-run flow continues by launching PopupVideoActivity in a
			// new task.
			if(fromEula)
			{
				it= new Intent();
				it.setClass(context, PopupVideoActivity.class);
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(it);
			}
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.perf5_4);
		DialogInterface.OnClickListener vClickListener = new StorageSelectClickListener(this);
		builder.setSingleChoiceItems((String[]) labels.toArray(new String[labels.size()]), selectedIndex, vClickListener);
		builder.setOnCancelListener(new StorageSelectCancelListener(this));
		if (fromEula)
		{
			builder.setCancelable(false);
			builder.setOnKeyListener(MediaFileUtils.onKeyListener);
		}
		builder.show();
	}

	static void showDirNameDialog(StorageSelect select)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(select.context);
		builder.setTitle(R.string.dir_name);
		DialogInterface.OnClickListener listener = new ThemeInstallClickListener(select);
		// Preselects the first choice when appDirName is "GPlayer", otherwise the second.
		builder.setSingleChoiceItems(select.context.getResources().getStringArray(R.array.dir_name_value),
				MyApplication.appDirName.equals("GPlayer") ? 0 : 1, listener);
		builder.setCancelable(false);
		builder.setOnKeyListener(MediaFileUtils.onKeyListener);
		builder.show();
	}
}
