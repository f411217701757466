/*
 * Turns a row picked in the category dialog into a categoryIndex, then resets and reloads the
 * list.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.content.DialogInterface;

final class DialogChoiceListener implements android.content.DialogInterface.OnClickListener
{
	final PopupVideoActivity activity;

	DialogChoiceListener(final PopupVideoActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, int which)
	{
		dialog.dismiss();
		// When the dialog omits the first row, indexes shift by one so they still line up with
		// categoryIndex values; for example, row 0 becomes category 1.
		if (!activity.includeAllChoice)
			which++;
		if (which == 0 && !activity.includeAllChoice)
			activity.tabClickListener.onClick(activity.tabButton3);
		else
		{
			activity.categoryIndex = which;
			// The list is reset before reloading so entries from the previous category are not
			// kept.
			activity.resetList();
			activity.reloadList();
		}
	}
}
