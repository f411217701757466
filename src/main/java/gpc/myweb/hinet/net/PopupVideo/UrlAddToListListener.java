package gpc.myweb.hinet.net.PopupVideo;

import android.content.DialogInterface;
import android.widget.EditText;

import gpc.myweb.hinet.net.TaskManager.MediaFileUtils;

/**
 * Adds a typed address to the saved URL list, adding an http prefix when no known scheme is given.
 */
final class UrlAddToListListener implements DialogInterface.OnClickListener {
	final PopupVideoActivity activity;
	private final EditText inputField;
	UrlAddToListListener(PopupVideoActivity a, EditText ef) {
		activity = a;
		inputField = ef;
	}
	@Override
	final public void onClick(DialogInterface dialog, int choice) {
		if (inputField.getText() == null
			|| inputField.getText().toString().length() <= 0)	
			return;
		String address = inputField.getText().toString();
		if (address == null)
			address = "";
		if (address.toLowerCase().startsWith("https://")
			|| address.toLowerCase().startsWith("http://")
			|| address.toLowerCase().startsWith("mms://")
			|| address.toLowerCase().startsWith("rtsp://")) {
			// An entry stores the address twice, separated by a carriage return.
			String entry = address + "\r" + address;
			// Duplicate entries are skipped, and the list is saved and reloaded only when
			// something was added.
			if (!activity.urlList.contains(entry)) {
				activity.urlList.add(entry);
				MediaFileUtils.saveUrlList(activity.urlList);
				activity.reloadList();
			}
		} else {
			if (address.length() <= 0)
				return;
			address = "http://" + address;
			String entry = address + "\r" + address;
			if (!activity.urlList.contains(entry)) {
				activity.urlList.add(entry);
				MediaFileUtils.saveUrlList(activity.urlList);
				activity.reloadList();
			}
		}
	}
}
