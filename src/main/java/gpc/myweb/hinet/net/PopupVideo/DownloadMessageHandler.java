/*
 * Turns numbered messages into UI updates for a download and for share discovery. Code 1 starts
 * the progress display, and 2 updates progress and speed. Codes 3, 4 and -1 close the progress
 * dialog and report success, an incomplete download or failure, and 200 only closes it. The 100s
 * route to share search, cancelPending and error dialogs.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import gpc.myweb.hinet.net.TaskManager.API_LV_11;
import gpc.myweb.hinet.net.TaskManager.MediaFileUtils;

final class DownloadMessageHandler extends Handler {
	final PopupVideoActivity activity;
	DownloadMessageHandler(PopupVideoActivity a) {
		activity = a;
	}
	@Override
	final public void handleMessage(Message msg) {
		switch(msg.what) {
		case 1:
			int total = msg.arg1;
			String path = (String) msg.obj;
			// Setting the max from arg1 lets later code-2 messages pass progress in the same
			// units.
			PopupVideoActivity.setProgressMessage(activity,
				activity.context.getString(R.string.downloading) + "\n\n" + path, path);
			activity.progressDialog.setMax(total);
			break;
		case 2:
			int progress = msg.arg1;
			int curr_total = msg.arg2;
			int speed = 0;
			// An arg2 of zero marks the first progress message and stamps the start time. Later
			// messages divide arg2 by the elapsed time: 2,048,000 after 2000 ms gives 2,048,000 *
			// 1000 / 2000 / 1024 = 1000 KB/s.
			if (curr_total == 0) {
				// initial state
				activity.downloadStartTime = SystemClock.elapsedRealtime();
			} else {
				// 1000L makes the product long so a large arg2 doesn't overflow int. The difftime
				// check avoids dividing by zero, leaving speed 0 so the message isn't rewritten.
				final long difftime = SystemClock.elapsedRealtime() - activity.downloadStartTime;
				if (difftime > 0)
					speed = (int) (curr_total * 1000L / difftime / 1024);
			}
			path = (String) msg.obj;
			// Progress is applied only while the dialog exists and is showing, so messages
			// arriving after dismissal are dropped.
			if (activity.progressDialog!=null&&activity.progressDialog.isShowing()) {
				if (speed != 0)
					activity.progressDialog.setMessage(activity.context.getString(R.string.downloading)
						+ " " + speed + " KB/s\n\n" + path);
				activity.progressDialog.setProgress(progress);
			}
			break;
		case 3:
			// Any exception from dismissing is ignored so the result dialog is still built.
			try {
				if (activity.progressDialog != null&&activity.progressDialog.isShowing())
					activity.progressDialog.dismiss();
			} catch (Exception e) {
			}
			path = (String) msg.obj;
			try {
				AlertDialog.Builder dialog = new AlertDialog.Builder(activity.context);
				// On API level 11 and above the builder comes from API_LV_11 instead.
				if (activity.sdkLevel >= 11) {
					dialog = new API_LV_11().give_me_dialog(activity.context);
				}
				dialog.setTitle(R.string.group_share);
				dialog.setMessage(activity.context.getString(R.string.group_share_download_ok)
					+ "\n\n" + path);
				dialog.setCancelable(false);
				// One listener serves all three buttons and tells them apart by the button
				// constant.
				DialogInterface.OnClickListener listener = new DownloadDoneDialogListener(this, path);
				dialog.setPositiveButton(R.string.ok, listener);
				dialog.setNeutralButton(R.string.play, listener);
				dialog.setNegativeButton(R.string.delete2, listener);
				dialog.setOnKeyListener(MediaFileUtils.onKeyListener);
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case -1:
			// unknown error, just inform user
			try {
				if (activity.progressDialog != null&&activity.progressDialog.isShowing())
					activity.progressDialog.dismiss();
			} catch (Exception e) {
			}
			MediaFileUtils.showDialogWithResourceMessage(activity.context,
				R.string.group_share, R.string.group_share_download_fail);
			break;
		// Unlike failure code -1, an incomplete download also redraws both lists.
		case 4:
			try {
				if (activity.progressDialog != null&&activity.progressDialog.isShowing())
					activity.progressDialog.dismiss();
			} catch (Exception e) {
			}
			MediaFileUtils.showDialogWithResourceMessage(activity.context,
				R.string.group_share, R.string.group_share_download_not_complete);
			activity.compactListView.invalidateViews();
			activity.fullListView.invalidateViews();
			break;
		case 100:
			activity.searchMediaServers();
			break;
		case 200:
			try {
				if (activity.progressDialog != null&&activity.progressDialog.isShowing())
					activity.progressDialog.dismiss();
			} catch (Exception e) {
			}
			activity.compactListView.invalidateViews();
			activity.fullListView.invalidateViews();
			break;
		case 101:
			activity.cancelPending();
			break;
		case 150:
			PopupVideoActivity.showUpnpError(activity, R.string.upnp_device_err);
			break;
		case 151:
			PopupVideoActivity.showUpnpError(activity, R.string.upnp_device_err2);
			break;
		case 152:
			PopupVideoActivity.showUpnpError(activity, R.string.upnp_device_err3);
			break;
		case 153:
			PopupVideoActivity.showUpnpError(activity, R.string.upnp_device_err4);
			break;
		}
		// Every message, handled or not, is also passed to the base Handler.
		super.handleMessage(msg);		
	}
}
