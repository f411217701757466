/*
 * Replaces the list adapter with a view-mode-3 adapter whose searchText is the given path, scans
 * that path with scanPath's flag false when storage is ready, and then posts message 8. It neither
 * checks nor sets loading.
 */
package gpc.myweb.hinet.net.PopupVideo;

final class FolderLoadThread extends Thread
{
	final PopupVideoActivity activity;
	private final String path;

	FolderLoadThread(final PopupVideoActivity activity, final String path)
	{
		super();
		this.activity = activity;
		this.path = path;
	}

	@Override
	public final void run()
	{
		activity.listAdapter = new PopupVideoAdapter(activity, activity.context, null, 3);
		activity.listAdapter.searchText = path;
		try
		{
			if (activity.isStorageReady())
				activity.scanPath(path, false);
		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}
		activity.handler.sendEmptyMessage(8);
	}
}
