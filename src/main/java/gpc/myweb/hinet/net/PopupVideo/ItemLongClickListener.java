/*
 * Long-press handler for the activity's list. It does nothing on tab 4, and sends directory rows,
 * and folder-mode rows on tab 1, to onPopupActionClick. For other rows on tabs 0 to 3 it builds a
 * seven-row action menu titled with the file name and wired to an ItemActionListener for that
 * path. The path comes from the list adapter in view mode 4, from the thumbnail adapter's items,
 * or from the cursor row. The event is always consumed.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.app.AlertDialog;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import gpc.myweb.hinet.net.TaskManager.API_LV_11;
import gpc.myweb.hinet.net.TaskManager.MediaFileUtils;

import java.io.File;

final class ItemLongClickListener implements AdapterView.OnItemLongClickListener
{
	final PopupVideoActivity activity;

	ItemLongClickListener(final PopupVideoActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final boolean onItemLongClick(final AdapterView parent,
			final View v, final int position, final long id)
	{
		// Tabs outside 0 to 4 also fall through to return true without any action.
		if (activity.currentTab == 4)
			return true;
		else if (activity.currentTab == 0
		||  activity.currentTab == 2
		||  activity.currentTab == 1
		||  activity.currentTab == 3)
		{
			String path = "";
			// The list adapter in view mode 4 takes precedence; otherwise a non-empty thumbnail
			// item list supplies the path. Rows of type "DIR" never reach the menu.
			if (activity.listAdapter != null && activity.listAdapter.viewMode == 4)
			{
				path = activity.listAdapter.remoteEntries.get(position).path;
				if (activity.listAdapter.remoteEntries.get(position).type.equals("DIR"))
				{
					activity.onPopupActionClick(position);
					return true;
				}
			}
			else if (activity.thumbnailAdapter != null && activity.thumbnailAdapter.items != null && activity.thumbnailAdapter.items.size() > 0)
			{
				path = activity.thumbnailAdapter.items.get(position).path;
				if (activity.thumbnailAdapter.items.get(position).type.equals("DIR"))
				{
					activity.onPopupActionClick(position);
					return true;
				}
			}

			if (activity.currentTab == 1 && activity.listAdapter != null && activity.listAdapter.viewMode == 3)
				activity.onPopupActionClick(position);
			else if ((activity.listAdapter != null && activity.listAdapter.cursor != null)
				|| (activity.thumbnailAdapter != null && activity.thumbnailAdapter.cursor != null)
				|| (path != null && path.length() != 0))
			{
				String title = activity.defaultTitle;

				// An empty path means neither entry list supplied one, so path and title come from
				// the cursor. Column 5 is _data and column 3 is title, as in VideoQueryThread's
				// projection.
				if (path.length() > 0)
				{
					File file = new File(path);
					title = file.getName();
				}
				else
				{
					Cursor cursor;
					// When both adapters hold cursors, the list adapter's cursor is used.
					if (activity.listAdapter != null && activity.listAdapter.cursor != null)
						cursor = activity.listAdapter.cursor;
					else
						cursor = activity.thumbnailAdapter.cursor;
					cursor.moveToPosition(position);
					path = cursor.getString(5);
					title = cursor.getString(3);
				}

				AlertDialog.Builder dialog = new AlertDialog.Builder(activity.context);
				// On SDK 11 and above the builder comes from API_LV_11, and the plain one is
				// discarded.
				if (activity.sdkLevel >= 11)
					dialog = new API_LV_11().give_me_dialog(activity.context);
				dialog.setTitle(title);
				ItemActionListener listener = new ItemActionListener(this, path);
				
				Long duration = activity.durationMap.get(path);
				// A path missing from durationMap shows a duration of 0.
				String duration_str = MediaFileUtils.formatDuration(duration == null ? 0 : duration);

				String[] array2, array = activity.context.getResources().getStringArray(R.array.action_list);
				// The resource array must hold at least ten labels. The menu takes the first
				// seven, and indexes 7 to 9 are alternate labels for paths already in a list. For
				// example, a favorite path shows array[7] in row 4 instead of array[4].
				array2 = new String[array.length - 3];
				array2[0] = array[0];
				array2[1] = array[1];
				array2[2] = array[2] + " (" + duration_str + ")";
				array2[3] = array[3];
				array2[4] = !(activity.favoritePaths.contains(path)) ? array[4] : array[7];
				array2[5] = !(activity.pinnedPaths.contains(path)) ? array[5] : array[8];
				array2[6] = !(activity.excludedPaths.contains(path)) ? array[6] : array[9];

				dialog.setItems(array2, listener);
				AlertDialog dlg = dialog.create();
				dlg.setCanceledOnTouchOutside(true);
				dlg.show();
			}
		}
		return true;
	}
}
