package gpc.myweb.hinet.net.PopupVideo;

import android.content.DialogInterface;
import android.widget.EditText;

import gpc.myweb.hinet.net.discovery.ShareInfo;

/**
 * Confirms the password dialog for a selected share.
 */
final class InputConfirmListener implements DialogInterface.OnClickListener {
	final PopupVideoActivity activity;
	private final EditText inputField;
	private final ShareInfo selectedItem;
	InputConfirmListener(PopupVideoActivity a, EditText ef, ShareInfo si) {
		activity = a;
		inputField = ef;
		selectedItem = si;
	}
	@Override
	final public void onClick(DialogInterface dialog, int choice) {
		// if the inputted password is empty,
		// no open this title, equal to cancelPending
		if (inputField.getText() == null
			|| inputField.getText().toString().length() <= 0) {
			activity.cancelPending();
			return;
		}
		String password = inputField.getText().toString();
		// With no share browser the password is read but nothing is opened.
		if (activity.upnpBrowser != null) {
			// The password is handed over before the share itself.
			activity.upnpBrowser.setSharePassword(password);
			activity.upnpBrowser.requestFileList(selectedItem);
		}
	}
}
