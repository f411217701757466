package android.widget;

/**
 * Checks a MyGridView once its delay is up: the same first row means the grid has stopped, which is
 * told to its listener; otherwise it checks again.
 */
final class GridScrollTask implements Runnable
{
	private final MyGridView grid;

	GridScrollTask(MyGridView grid)
	{
		this.grid = grid;
	}

	public final void run()
	{
		// A first row that differs from the remembered one means the grid still moves, so the
		// check runs again.
		if (grid.firstVisible != grid.getFirstVisiblePosition())
			grid.scheduleScrollCheck();
		else if (grid.listener != null)
			grid.listener.onScrollStopped();
	}
}
