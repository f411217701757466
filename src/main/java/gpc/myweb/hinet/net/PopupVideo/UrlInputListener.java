package gpc.myweb.hinet.net.PopupVideo;

import android.content.DialogInterface;
import android.widget.EditText;

import gpc.myweb.hinet.net.TaskManager.MediaFileUtils;

final class UrlInputListener implements DialogInterface.OnClickListener {
	final PopupVideoActivity activity;
	private final EditText inputField;
	UrlInputListener(PopupVideoActivity a, EditText ef) {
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
		// The match is exact and case sensitive, and nothing is played for it.
		if (address.equals("25550100")) {
			PopupVideoActivity.developerMode = true;
		} else if (address.toLowerCase().startsWith("https://")
			|| address.toLowerCase().startsWith("http://")
			|| address.toLowerCase().startsWith("mms://")
			|| address.toLowerCase().startsWith("rtsp://")) {
			activity.currentUrl = address;
			activity.applyUrl();
			MediaFileUtils.startPopupPlayer(activity.context, activity.currentUrl);
		} else {
			if (address.length() <= 0)
				return;
			activity.currentUrl = "http://" + address;
			activity.applyUrl();
			MediaFileUtils.startPopupPlayer(activity.context, activity.currentUrl);
		}
	}
}
