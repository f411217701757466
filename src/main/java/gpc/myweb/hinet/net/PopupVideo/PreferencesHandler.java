/*
 * Handles message 8 for the Preferences screen by closing any progress dialog and then checking
 * the license. If the check passes, the performance-mode title changes and the install and
 * have-number entries are removed. Otherwise the screen finishes with result code 88 for its
 * caller. Other messages and any exception are ignored.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.os.Handler;
import android.os.Message;

import gpc.myweb.hinet.net.TaskManager.MediaFileUtils;

final class PreferencesHandler extends Handler {
	final Preferences preferences;

	PreferencesHandler(Preferences preferences){
		this.preferences=preferences;
	}

	@Override
	public final void handleMessage(Message msg) {
		try {
			switch(msg.what){
			case 8:
				try {
					if(preferences.progressDialog!=null)					
						preferences.progressDialog.dismiss();
				} catch(Exception e){}
				
				if( MediaFileUtils.checkLicense(preferences.context)) {
					preferences.perfModePref.setTitle(R.string.perf1_2_2);
					preferences.mainCategory.removePreference(preferences.installPref);
					preferences.mainCategory.removePreference(preferences.haveNumberPref);
				}
				else{
					preferences.setResult(88);
					preferences.finish();
				}
				break;
			}
		} catch(Exception e){}
		
	}
}
