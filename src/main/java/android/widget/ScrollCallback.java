package android.widget;

/**
 * Told by MyListView and MyGridView when their rows have stopped moving after a touch.
 */
public interface ScrollCallback
{
	/**
	 * Called by ListScrollTask or GridScrollTask once the first visible row stays put.
	 */
	void onScrollStopped();
}
