/*
 * On cancel, clears the activity's dialog flag and, when no folder has been picked (folderIndex is
 * -1), returns to tab 0 and reloads the list.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.content.DialogInterface;

final class DialogCancelListener2 implements android.content.DialogInterface.OnCancelListener
{
	final PopupVideoActivity activity;

	DialogCancelListener2(final PopupVideoActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onCancel(final DialogInterface dialog)
	{
		activity.dialogShowing = false;
		if (activity.folderIndex == -1)
		{
			activity.currentTab = 0;
			activity.reloadList();
		}
	}
}
