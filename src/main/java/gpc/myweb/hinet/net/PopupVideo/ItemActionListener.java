/*
 * Carries out one row of an item's long-press menu for a single path, reaching the activity
 * through the owning ItemLongClickListener. Rows 0 to 6 play in the popup player, play externally,
 * remove the played record, show file info, and toggle the path in the favorite, pinned or
 * excluded list.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import gpc.myweb.hinet.net.TaskManager.MediaFileUtils;

import java.io.File;

final class ItemActionListener implements DialogInterface.OnClickListener
{
	final ItemLongClickListener owner;
	private final String path;

	ItemActionListener(final ItemLongClickListener owner, final String path)
	{
		this.owner = owner;
		this.path = path;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int whichButton)
	{
		// The dialog is dismissed first for every row, including rows that match no case.
		dialog.dismiss();

		switch (whichButton)
		{
		case 0:
			MediaFileUtils.startPopupPlayer(owner.activity.context, path);
			break;
		case 1:
			owner.activity.playFileExternally(path);
			break;
		case 2:
			// The path is dropped from durationMap, and the map is saved before the record is
			// removed. An update broadcast follows, the same action ActivityBroadcastReceiver
			// handles by reloading data.
			owner.activity.durationMap.remove(path);
			MediaFileUtils.saveDurationMap(owner.activity.durationMap);

			PopupVideoActivity.removeRecord(owner.activity.context, path);
			Intent intent = new Intent("gpc.myweb.hinet.net.PopupPlayer.Update");
			owner.activity.context.sendBroadcast(intent);

			if (owner.activity.currentTab == 3)
			{
				// On tab 3 the first visible position is saved before the reload, and a toast
				// names the removed path.
				owner.activity.savedPosition = owner.activity.firstVisibleItem;
				Toast.makeText(owner.activity.context, owner.activity.context.getString(R.string.remove_played) + "\n" + path, Toast.LENGTH_SHORT).show();
				owner.activity.reloadList();
			}
			else
				owner.activity.reloadList();
			break;
		case 3:
			File file = new File(path);
			owner.activity.showFileInfo(file.getName(), path);
			break;
		case 4:
			// Rows 4 to 6 must stay in the order ItemLongClickListener uses for its labels:
			// favorites, pinned, excluded.
			owner.activity.toggleListEntry(path, owner.activity.favoritePaths);
			break;
		case 5:
			owner.activity.toggleListEntry(path, owner.activity.pinnedPaths);
			break;
		case 6:
			owner.activity.toggleListEntry(path, owner.activity.excludedPaths);
			break;
		default:
			break;
		}
	}
}
