/*
 * Background loader that fills a fresh adapter with media items for the current category and
 * filter text. It creates a thumbnail adapter in display mode 2, or a list adapter in view mode 4
 * otherwise. The source set depends on categoryIndex: durationMap keys for 0, favorites for 1,
 * pinned paths for 2 and excluded paths for 3. Each path must pass the name filter and a duplicate
 * check before it is added. The collection is then sorted, caches are reset and handler message 8
 * is posted.
 */
package gpc.myweb.hinet.net.PopupVideo;

import java.io.File;
import java.util.Collections;
import java.util.Set;

final class FilteredLoadThread extends Thread
{
	final PopupVideoActivity activity;

	FilteredLoadThread(final PopupVideoActivity activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		// While another load holds the flag, run returns at once without posting message 8; the
		// flag is set here but not cleared in this thread.
		if (!activity.loading)
		{
			activity.loading = true;
			// The new, empty adapter replaces the activity's field before any items are added.
			if (activity.displayMode == 2)
				activity.thumbnailAdapter = new ThumbnailAdapter(
						activity.context, activity.screenWidth, activity.durationMap, activity.ffmpegInfoMap);
			else
				activity.listAdapter = new PopupVideoAdapter(activity, activity.context, null, 4);
			try
			{
				if (activity.isStorageReady())
				{
					if (activity.categoryIndex == 0)
					{
						if (activity.durationMap != null && activity.durationMap.size() > 0)
						{
							final Set<String> set = activity.durationMap.keySet();
							for (final String path: set)
							{
								final MediaItem item = activity.createMediaItem(path);
								final File file = new File(path);
								final String filename = file.getName();
								// Only readable, non-empty regular files are listed, although
								// createMediaItem has already run for every key.
								if (file.canRead() && file.isFile() && file.length() > 0)
								{
									// A null or empty filterText keeps every entry. Otherwise the
									// match is a case-insensitive substring of the file name only,
									// so "cat" keeps "/a/MyCat.mp4" but not "/cat/dog.mp4".
									if (activity.filterText == null || activity.filterText.length() == 0 || filename.toLowerCase().contains(activity.filterText.toLowerCase()))
									{
										if (activity.displayMode == 2)
										{
											// Null items from createMediaItem are dropped, and
											// contains skips any item equal to one already added.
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
					}
					else if (activity.categoryIndex == 3)
					{
						// For excluded paths only existence and non-zero length are checked, not
						// readability or whether the path is a regular file.
						if (activity.excludedPaths != null && activity.excludedPaths.size() > 0)
						{
							for (String path: activity.excludedPaths)
							{
								final File file = new File(path);
								if (file.exists() && file.length() > 0)
								{
									final MediaItem item = activity.createMediaItem(path);
									final String filename = new File(path).getName();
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
					}
					else if (activity.categoryIndex == 1)
					{
						if (activity.favoritePaths != null && activity.favoritePaths.size() > 0)
						{
							// Favorites get no existence or size check, so any path for which
							// createMediaItem returns non-null is listed.
							for (String path: activity.favoritePaths)
							{
								final MediaItem item = activity.createMediaItem(path);
								final String filename = new File(path).getName();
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
					else if (activity.categoryIndex == 2)
					{
						// Pinned paths pass the same existence and non-zero length check as
						// excluded paths.
						if (activity.pinnedPaths != null && activity.pinnedPaths.size() > 0)
						{
							for (String path: activity.pinnedPaths)
							{
								final File file = new File(path);
								if (file.exists() && file.length() > 0)
								{
									final MediaItem item = activity.createMediaItem(path);
									final String filename = new File(path).getName();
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
					}
					// Items are sorted by their natural order, and the caches are reset because
					// positions have changed.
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
			// Posted after every attempt that got past the flag, whether it succeeded, threw or
			// found storage not ready.
			activity.handler.sendEmptyMessage(8);
		}
	}
}
