/*
 * Answers the progress notification's cancel broadcast by asking the user to confirm in a dialog,
 * whose two buttons share one ConfirmClickListener.
 */
package gpc.myweb.hinet.net.discovery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.WindowManager;

import gpc.myweb.hinet.net.PopupVideo.R;
import gpc.myweb.hinet.net.TaskManager.MediaFileUtils;

final class StopReceiver extends BroadcastReceiver {
	final ShareServer server;

	StopReceiver(ShareServer server) {
		this.server = server;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		try {
			// c_id carries the transfer's notification id. A missing extra gives 0, which no
			// notifying transfer uses.
			int id = intent.getIntExtra("c_id", 0);
	        
	        AlertDialog.Builder alertDialog = new AlertDialog.Builder(server.context);
	        alertDialog.setTitle(R.string.group_share);
	        alertDialog.setMessage(R.string.group_share_interrupt_contirm);
	        alertDialog.setCancelable(false);
	        
			DialogInterface.OnClickListener onClickListener = new ConfirmClickListener(this, id);

			alertDialog.setPositiveButton(R.string.ok, onClickListener);
			alertDialog.setNegativeButton(R.string.cancel, onClickListener);
			alertDialog.setOnKeyListener(MediaFileUtils.onKeyListener);
			
			AlertDialog alert = alertDialog.create();
			// Without an Activity context, the dialog needs the system-alert window type to show,
			// and that type requires the overlay permission.
			if (!(server.context instanceof Activity)) alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			alert.show();
		} catch (Exception ex) { ex.printStackTrace(); }
	}
}
