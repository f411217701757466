/*
 * Whichever dialog button was pressed, this calls Preferences.cleanCacheAndGetSize(true), releases
 * the activity's resources, finishes the activity and ends the process with status -1.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.content.DialogInterface;

final class ExitDialogListener implements DialogInterface.OnClickListener {
	final MessageHandler handler;
	ExitDialogListener(MessageHandler handler2){
		handler=handler2;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Preferences.cleanCacheAndGetSize(true);							
		handler.activity.releaseResources();
		handler.activity.finish();
		System.exit(-1);
	}
}
