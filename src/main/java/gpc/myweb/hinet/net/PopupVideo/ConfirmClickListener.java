/*
 * Handles the confirm dialog's buttons: the negative button cancels UPnP browsing, and any other
 * button posts message 1 with the progress maximum and the path to the UI handler, then opens the
 * path in the popup player.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.content.DialogInterface;

import gpc.myweb.hinet.net.TaskManager.MediaFileUtils;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
	final PopupVideoActivity activity;
	private final String path;
    ConfirmClickListener(PopupVideoActivity a1, String p){activity = a1; path = p;}

	public final void onClick(DialogInterface dialog, int i) {
			if (i == DialogInterface.BUTTON_NEGATIVE) {
				if(activity.upnpBrowser!=null) activity.upnpBrowser.cancel();
				
			} else {
				if(path!=null)
				{
					int max=activity.progressDialog.getMax(); 
					activity.uiHandler.sendMessage(
						activity.uiHandler.obtainMessage(1, max,0, path)); 
					MediaFileUtils.startPopupPlayer(activity.context, path);
				}
				
			}
			// Every branch ends by dismissing, including a positive press with a null path.
			dialog.dismiss();
	}
}
