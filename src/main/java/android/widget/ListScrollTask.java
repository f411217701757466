package android.widget;

/**
 * Checks a MyListView once its delay is up: the same first row means the list has stopped, which is
 * told to its listener; otherwise it checks again.
 */
final class ListScrollTask implements Runnable
{
	private final MyListView list;

	ListScrollTask(MyListView list)
	{
		this.list = list;
	}

	public final void run()
	{
		// A first row that differs from the remembered one means the list still moves, so the
		// check runs again.
		if (list.firstVisible != list.getFirstVisiblePosition())
			list.scheduleScrollCheck();
		else if (list.listener != null)
			list.listener.onScrollStopped();
	}
}
