/*
 * Lists every readable, non-empty file recorded in durationMap whose name passes filterText. It
 * fills a new thumbnail adapter in display mode 2, or a view-mode-4 list adapter otherwise, then
 * sorts, resets caches and posts message 8. It runs only when no load is in progress and sets
 * loading without clearing it.
 */
package gpc.myweb.hinet.net.PopupVideo;

import java.io.File;
import java.util.Collections;
import java.util.Set;

final class SharedFileScanner extends Thread
{
	final PopupVideoActivity activity;

	SharedFileScanner(final PopupVideoActivity activity)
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
			try
			{
				// The adapter is created only when storage is ready, so otherwise the previous
				// adapter stays in place while message 8 is still posted.
				if (activity.isStorageReady())
				{
					if (activity.displayMode == 2)
						activity.thumbnailAdapter = new ThumbnailAdapter(
								activity.context, activity.screenWidth, activity.durationMap, activity.ffmpegInfoMap);
					else
						activity.listAdapter = new PopupVideoAdapter(activity, activity.context, null, 4);

					if (activity.durationMap != null && activity.durationMap.size() > 0)
					{
						final Set<String> set = activity.durationMap.keySet();
						for (final String path: set)
						{
							final MediaItem item = activity.createMediaItem(path);
							final File file = new File(path);
							final String filename = file.getName();
							// createMediaItem runs for every key, but only readable, non-empty
							// regular files are kept.
							if (file.canRead() && file.isFile() && file.length() > 0)
							{
								// The filter is a case-insensitive substring of the file name; a
								// null or empty filterText keeps every file.
								if (activity.filterText == null || activity.filterText.length() == 0 || filename.toLowerCase().contains(activity.filterText.toLowerCase()))
								{
									if (activity.displayMode == 2)
									{
										if (item != null && !activity.thumbnailAdapter.items.contains(item))
											activity.thumbnailAdapter.items.add(item);
									}
									else
									{
										if (item != null && !activity.listAdapter.remoteEntries.contains(item))
											activity.listAdapter.remoteEntries.add(item);
									}
								}
							}
						}
					}
					// Sorting gives the natural order of the items, and the cache reset keeps
					// cached entries from pointing at old positions.
					if (activity.displayMode == 2)
					{
						Collections.sort(activity.thumbnailAdapter.items);
						activity.thumbnailAdapter.resetCaches();
					}
					else
					{
						Collections.sort(activity.listAdapter.remoteEntries);
						activity.listAdapter.resetThumbnailCache();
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
