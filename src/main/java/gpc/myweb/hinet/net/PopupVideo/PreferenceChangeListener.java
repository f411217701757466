/*
 * Keeps two settings exclusive: checking the watched item enables the group-play setting and
 * disables the disable-share setting, and unchecking does the reverse.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.preference.Preference;

/*
 * 依勾選狀態切換兩個設定項目的可用性
 */
final class PreferenceChangeListener implements Preference.OnPreferenceChangeListener {
	final Preferences prefs;
	PreferenceChangeListener(Preferences prefs){
		this.prefs = prefs;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if((Boolean)newValue){
			prefs.upnpGroupPlayPref.setEnabled(true);
			prefs.disableSharePref.setEnabled(false);
		}else{
			prefs.upnpGroupPlayPref.setEnabled(false);
			prefs.disableSharePref.setEnabled(true);
		}
		// Returning true lets the framework store the new value.
		return true;
	}

}
