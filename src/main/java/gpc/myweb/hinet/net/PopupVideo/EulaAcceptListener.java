/*
 * Handles the agree button on the EULA screen. If the screen was opened from settings, it just
 * closes. Otherwise it records acceptance in the default shared preferences under eula_value and
 * moves on to the next activity.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

final class EulaAcceptListener implements View.OnClickListener {

	final EULA eula;

	EulaAcceptListener(EULA eula0) {
		super();
		this.eula = eula0;
	}

	public final void onClick(View view) {
		
		if(eula.fromSettings)
		{
			eula.finish();
		
		} else
		{
			SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(eula.context);
			android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
			editor.putInt("eula_value", 13);
			// commit writes synchronously, so the stored value is in place before startNextActivity runs.
			editor.commit();
			eula.startNextActivity();
		
		}
	}
}
