package gpc.myweb.hinet.net.PopupVideo;

import android.content.DialogInterface;

/**
 * Records the chosen folder index, closes the dialog and loads that folder.
 */
final class ItemPickListener implements DialogInterface.OnClickListener
{
	final PopupVideoActivity activity;

	ItemPickListener(final PopupVideoActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which)
	{
		activity.dialogShowing = false;
		activity.folderIndex = which;
		dialog.dismiss();
		activity.reloadList();
	}
}
