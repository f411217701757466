/*
 * Collects the distinct parent directories of MediaStore video files into a new folder-mode list
 * adapter, view mode 3, skipping directories in excludedPaths. A folderIndex above 0 limits the
 * query to paths starting with that folder's string, while 0 or below queries every video. It runs
 * only when not loading, sets loading, and posts message 8 at the end.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.List;

final class VideoFolderQueryThread extends Thread
{
	final PopupVideoActivity activity;

	VideoFolderQueryThread(final PopupVideoActivity activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		if (!activity.loading)
		{
			activity.loading = true;
			activity.listAdapter = new PopupVideoAdapter(activity, activity.context, null, 3);

			// list is the adapter's own localEntries, so adds go straight into the adapter.
			final List<String> list = activity.listAdapter.localEntries;

			try
			{
				if (activity.isStorageReady())
				{
					String selectionClause, selectionArgs[] = null;
					if (activity.folderIndex > 0)
					{
						selectionClause = "_data LIKE ? ";
						// For example, the folder "/sdcard/Movies" gives the argument
						// "/sdcard/Movies%", matching any _data that starts with that string.
						selectionArgs = new String[] {activity.folderList.get(activity.folderIndex) + "%"};
					}
					else
						selectionClause = "";

					// the cursor is closed even when a row throws
					try (final Cursor cur = activity.contentResolver.query(
							MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] {"_data"}, selectionClause, selectionArgs, null))
					{
						if (cur != null && cur.getCount() > 0)
						{
							while (cur.moveToNext())
							{
								final String data = cur.getString(0);
								final File file = new File(data);
								// Rows whose file no longer exists or is not a regular file are
								// skipped.
								if (file.isFile())
								{
									final String path = file.getParent();

									// Each directory is kept once, in first-seen cursor order,
									// since the query has no sort order.
									if (!list.contains(path) && !activity.excludedPaths.contains(path))
										list.add(path);
								}
							}
						}
					}
				}
			}
			catch (final Exception e)
			{
				e.printStackTrace();
			}
			activity.handler.sendEmptyMessage(8);
		}
	}
}
