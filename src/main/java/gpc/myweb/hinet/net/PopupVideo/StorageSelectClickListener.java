/*
 * Saves the storage location chosen in StorageSelect's dialog under working_path, then moves on to
 * the folder-name dialog. A list tap stores its index and the matching entry from paths; the
 * positive button keeps the path already held.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class StorageSelectClickListener implements DialogInterface.OnClickListener {
	final StorageSelect storageSelect;
	StorageSelectClickListener(StorageSelect storageSelect){
		this.storageSelect = storageSelect;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (which!=DialogInterface.BUTTON_POSITIVE){
			storageSelect.selectedIndex = which;
			storageSelect.workingPath = (String)storageSelect.paths.get(storageSelect.selectedIndex);
		}
		// Falls back to /sdcard, the default the readers of working_path also use, so the stored
		// value is never null.
		if(storageSelect.workingPath == null){
			storageSelect.workingPath = "/sdcard";
		}
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(storageSelect.context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("working_path", storageSelect.workingPath);	// 儲存儲存位置設定值
		// commit writes synchronously, so the value is stored before the folder-name dialog runs.
		editor.commit();
		StorageSelect.showDirNameDialog(storageSelect);
	}

}
