/*
 * Key listener that hides the soft keyboard for its input field on Enter. Returning false leaves
 * the event unconsumed, so the field still receives the key, and the hide repeats for down and up.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

final class SoftKeyboardHideListener implements View.OnKeyListener {
	final PopupVideoActivity activity;
	private final EditText inputField;
	SoftKeyboardHideListener(PopupVideoActivity a, EditText ef) {
		activity = a;
		inputField = ef;
	}
	@Override
	final public boolean onKey(View v, int code, KeyEvent event) {
		if (code == KeyEvent.KEYCODE_ENTER) {
			InputMethodManager imm = (InputMethodManager)activity.context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
		}
		return false;
	}
}
