/*
 * Cancelling the storage dialog dismisses it and closes StorageSelect, so this path writes no
 * working path.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.content.DialogInterface;

final class StorageSelectCancelListener implements DialogInterface.OnCancelListener {
	final StorageSelect storageSelect;
	StorageSelectCancelListener(StorageSelect storageSelect){
		this.storageSelect = storageSelect;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		dialog.dismiss();
		storageSelect.finish();
	}

}
