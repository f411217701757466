/*
 * When the preference is clicked, opens an OptionDialog built from the preferences screen and its
 * subtitleColor, and returns true to mark the click handled.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.preference.Preference;

final class ShowDialogClickListener implements Preference.OnPreferenceClickListener {
	final Preferences preferences;
	
	ShowDialogClickListener(Preferences preferences1){
		preferences=preferences1;
	}
	
	@Override
	public final boolean onPreferenceClick(Preference preference) {
		new OptionDialog(preferences, preferences, preferences.subtitleColor).show();

		return true;
	}
}
