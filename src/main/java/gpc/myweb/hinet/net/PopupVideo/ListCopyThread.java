/*
 * Unless a load is running, sets loading and replaces the list adapter with a view-mode-2 adapter.
 * It then copies each URL from urlList into the adapter's local entries and posts message 8; a
 * failure while copying is printed, and the message is still posted.
 */
package gpc.myweb.hinet.net.PopupVideo;

final class ListCopyThread extends Thread
{
	final PopupVideoActivity activity;

	ListCopyThread(final PopupVideoActivity activity)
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
			activity.listAdapter = new PopupVideoAdapter(activity, activity.context, null, 2);

			try
			{
				for (String item: activity.urlList)
					activity.listAdapter.localEntries.add(item);
			}
			catch (final Exception e)
			{
				e.printStackTrace();
			}
			activity.handler.sendEmptyMessage(8);
		}
	}
}
