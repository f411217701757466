/*
 * Loads one directory into a new adapter. In thumbnail mode the path is stored in currentPath, and
 * in list mode, view mode 4, in folderPath. When storage is ready, scanPath with true fills the
 * adapter, and the items are then sorted and caches reset. It neither checks nor sets loading, and
 * it posts message 8 in every case.
 */
package gpc.myweb.hinet.net.PopupVideo;

import java.util.Collections;

final class PathLoadThread extends Thread
{
	final PopupVideoActivity activity;
	private final String path;

	PathLoadThread(final PopupVideoActivity activity, final String path)
	{
		super();
		this.activity = activity;
		this.path = path;
	}

	@Override
	public final void run()
	{
		if (activity.displayMode == 2)
		{
			activity.thumbnailAdapter = new ThumbnailAdapter(
					activity.context, activity.screenWidth, activity.durationMap, activity.ffmpegInfoMap);
			activity.thumbnailAdapter.currentPath = path;
		}
		else
		{
			activity.listAdapter = new PopupVideoAdapter(activity, activity.context, null, 4);
			// In list mode the path is stored in the adapter's folderPath.
			activity.listAdapter.folderPath = path;
		}
		try
		{
			if (activity.isStorageReady())
			{
				// Sorting and cache reset happen only after the scan has filled the adapter, so
				// positions are final before the handler is told.
				activity.scanPath(path, true);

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
