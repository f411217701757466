package gpc.myweb.hinet.net.PopupVideo;

import android.content.DialogInterface;

import gpc.myweb.hinet.net.discovery.ShareInfo;

/**
 * Opens the share picked from the list by its index.
 */
final class ItemSelectListener implements DialogInterface.OnClickListener {
	final PopupVideoActivity activity;
	ItemSelectListener(PopupVideoActivity a) {
		activity = a;
	}
	@Override
	final public void onClick(DialogInterface dialog, int choice) {
		dialog.dismiss();
		try {
			// An index outside mediaServers throws and is swallowed, so the busy state is still
			// cleared below.
			ShareInfo si = activity.mediaServers.get(choice);
			if (activity.upnpBrowser != null) {
				// Open shares list their files at once; protected ones ask for the password first.
				if (!si.passwordProtected)
					activity.upnpBrowser.requestFileList(si);
				else
					PopupVideoActivity.openShareInfo(activity, si);
			}
		} catch (Exception e) {
		}
		activity.busy = false;
		activity.setProgressBarIndeterminateVisibility(false);
	}
}
