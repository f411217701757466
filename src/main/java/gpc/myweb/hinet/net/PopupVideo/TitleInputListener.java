/*
 * Uses text typed into the dialog as a search filter. An empty field is ignored; otherwise the
 * text becomes both filterText and lastQuery, search type and sort are reset to 0, and the list
 * reloads.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.content.DialogInterface;
import android.widget.EditText;

final class TitleInputListener implements DialogInterface.OnClickListener {
	final PopupVideoActivity activity;
	private final EditText inputField;
	TitleInputListener(PopupVideoActivity a, EditText ef) {
		activity = a;
		inputField = ef;
	}
	@Override
	final public void onClick(DialogInterface dialog, int choice) {
		if (inputField.getText() == null
			|| inputField.getText().toString().length() <= 0)
			return;
		activity.filterText = inputField.getText().toString();
		activity.lastQuery = activity.filterText;
		activity.searchType = 0;
		activity.searchSort = 0;
		activity.reloadList();
	}
}
