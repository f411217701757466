/*
 * Handles the decline path of the EULA screen by asking the system to uninstall this app through a
 * delete intent for its own package. The screen then closes whether or not the request could be
 * started.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class UninstallClickListener implements
		View.OnClickListener {

	final EULA eula;

	UninstallClickListener(EULA eula0) {
		super();
		this.eula = eula0;
	}

	public final void onClick(View view) {
		try
		{
			Uri uri = Uri.parse((new StringBuilder("package:")).append(eula.context.getPackageName()).toString());
			Intent intent = new Intent("android.intent.action.DELETE", uri);
			intent.putExtra("com.android.settings.changed", true);
			intent.putExtra("chg", true);
			eula.startActivity(intent);
		}
		catch(Exception exception)
		{
		}
		eula.finish();
	}
}
