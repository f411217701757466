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
			// An index outside shareInfos throws and is swallowed, so the busy state is still
			// cleared below.
			ShareInfo si = activity.shareInfos.get(choice);
			if (activity.openTarget != null) {
				// Shares not yet selected go to openTarget; selected ones are opened directly.
				if (!si.selected)
					activity.openTarget.setSource(si);
				else
					PopupVideoActivity.openShareInfo(activity, si);
			}
		} catch (Exception e) {
		}
		activity.busy = false;
		PopupVideoActivity.clearBusy(activity);
	}
}
