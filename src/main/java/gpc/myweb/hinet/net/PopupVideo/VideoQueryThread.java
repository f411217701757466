/*
 * Builds a MediaStore video query for the current tab and loads the resulting cursor into a new
 * adapter. Tabs 3, 2 and 1 restrict it to durationMap keys, favorites or folder subtrees, and
 * other tabs filter by path only. Every built query adds a filterText LIKE term first and NOT LIKE
 * terms for excludedPaths after. When tab 1, 2 or 3 has an empty source set, the query is skipped
 * and the adapters stay as they were. It runs only when not loading and always posts message 8.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.Iterator;
import java.util.Set;

final class VideoQueryThread extends Thread
{
	final PopupVideoActivity activity;

	VideoQueryThread(final PopupVideoActivity activity)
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

			// selectionArgs stays null unless a branch fills it.
			String selectionClause, selectionArgs[] = null;
			boolean skip = false;

			if (activity.currentTab == 3)
			{
				if (activity.durationMap == null || activity.durationMap.size() <= 0)
				{
					skip = true;
					selectionClause = null;
				}
				else
				{
					// With keys a and b this grows to "( _data LIKE ?   ) AND (_data=? OR _data=?
					// OR ", and the trim below turns the end into "_data=?  )". The arguments are
					// then ["%" + filterText + "%", a, b].
					selectionClause = "( _data LIKE ?   ) AND (";

					try
					{
						selectionArgs = new String[activity.durationMap.size() + 1];
						// A '%' on both sides matches filterText anywhere in the full path,
						// directories included.
						selectionArgs[0] = "%" + activity.filterText + "%";
						Set<String> set = activity.durationMap.keySet();
						int i = 0;
						for (String item: set)
						{
							selectionClause += "_data=? OR ";
							selectionArgs[i + 1] = item;
							i++;
						}

						// Drops the trailing "OR " (three characters) and closes the group.
						selectionClause = selectionClause.substring(0, selectionClause.length() - 3) + " )";
					}
					catch (Exception e)
					{
					}
				}
			}
			else if (activity.currentTab == 2)
			{
				if (activity.favoritePaths == null || activity.favoritePaths.size() <= 0)
				{
					skip = true;
					selectionClause = null;
				}
				else
				{
					// Favorites use the same exact-match OR group as tab 3.
					selectionClause = "( _data LIKE ?  ) AND (";

					try
					{
						selectionArgs = new String[activity.favoritePaths.size() + 1];
						selectionArgs[0] = "%" + activity.filterText + "%";
						Iterator<String> iterator = activity.favoritePaths.iterator();
						int i = 0;
						while (iterator.hasNext())
						{
							String item = iterator.next();
							selectionClause += "_data=? OR ";
							selectionArgs[i + 1] = item;
							i++;
						}

						selectionClause = selectionClause.substring(0, selectionClause.length() - 3) + " )";
					}
					catch (Exception e)
					{
					}
				}
			}
			else if (activity.currentTab == 1)
			{
				if (activity.folderPaths == null || activity.folderPaths.size() == 0)
				{
					skip = true;
					selectionClause = null;
				}
				else
				{
					selectionClause = "( _data LIKE ?  ) AND (";
	
					try
					{
						selectionArgs = new String[activity.folderPaths.size() + 1];
						selectionArgs[0] = "%" + activity.filterText + "%";
						Iterator<String> iterator = activity.folderPaths.iterator();
						int i = 0;
						while (iterator.hasNext())
						{
							String item = iterator.next();
							// Each folder matches its files at any depth; "/sdcard/Movies" gives
							// "/sdcard/Movies/%".
							selectionClause += "( _data LIKE ? ) OR ";
							selectionArgs[i + 1] = item + "/%";
							i++;
						}
	
						selectionClause = selectionClause.substring(0, selectionClause.length() - 3) + " )";
					}
					catch (Exception e)
					{
					}
				}
			}
			else
			{
				// Other tabs use only the path filter, with a single argument.
				selectionArgs = new String[1];
				selectionArgs[0] = "%" + activity.filterText + "%";
				selectionClause = "( _data LIKE ?  )";
			}

			String[] selectionArgs2;

			// Nothing to exclude from when the query is skipped
			if (!skip && activity.excludedPaths != null && activity.excludedPaths.size() > 0)
			{
				// Base arguments come first and exclusions after, so index selectionArgs.length +
				// i keeps each argument aligned with the order of the "?" marks.
				selectionArgs2 = new String[selectionArgs.length + activity.excludedPaths.size()];

				System.arraycopy(selectionArgs, 0, selectionArgs2, 0, selectionArgs.length);

				String str = "AND (";
				for (int i = 0; i < activity.excludedPaths.size(); i ++)
				{
					String item = activity.excludedPaths.get(i);
					File file = new File(item);
					// isDirectory is checked at query time, so a missing path takes the
					// exact-match branch.
					if (file.isDirectory())
					{
						// A directory excludes its whole subtree (its path and "/" as the prefix,
						// so a sibling sharing the name's start stays); a file excludes only its
						// exact path, since NOT LIKE without a wildcard is an exact match.
						str += " _data NOT LIKE ? AND ";
						selectionArgs2[selectionArgs.length + i] = item + "/%";
					}
					else
					{
						str += " _data NOT LIKE ? AND ";
						selectionArgs2[selectionArgs.length + i] = item;
					}
				}

				// Drops the trailing "AND " (four characters), closes the group and appends it
				// after the existing clause.
				selectionClause = selectionClause + (str.substring(0, str.length() - 4) + ")");
			}
			else
			{
				selectionArgs2 = selectionArgs;
			}

			Cursor cur = null;
			// The sort order comes from sortOrders indexed by the static sortMode.
			if (!skip && activity.isStorageReady())
			{
				cur = activity.contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
						new String[] {"_id", "date_modified", "duration", "title", "mime_type", "_data", "resolution"},
						selectionClause, selectionArgs2, activity.sortOrders[PopupVideoActivity.sortMode]);
	
				// A null or empty cursor in display mode 2 falls back to a list adapter in view
				// mode 0.
				if (activity.displayMode == 2 && cur != null && cur.getCount() > 0)
					activity.thumbnailAdapter = new ThumbnailAdapter(
							activity.context, cur, activity.screenWidth, activity.durationMap, activity.ffmpegInfoMap);
				else
					activity.listAdapter = new PopupVideoAdapter(activity, activity.context, cur, 0);
			}
			// Posted even when the query was skipped or storage was not ready.
			activity.handler.sendEmptyMessage(8);
		}
	}
}
