/*
 * A ListView with scheduleScrollCheck, which records the current first visible position and posts
 * a ListScrollTask after delay milliseconds (100). The position and the ScrollCallback set through
 * setListener are kept in package-visible fields.
 */
package android.widget;

import android.content.Context;
import android.util.AttributeSet;

public class MyListView extends ListView
{
	int delay = 100;
	public MyListView(Context context)
	{
		super(context);
		initRunnable();
	}
	public MyListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initRunnable();
	}
	public MyListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initRunnable();
	}
	
	Runnable scrollRunnable;
	private void initRunnable()
	{
		scrollRunnable = new ListScrollTask(this);
	}

	int firstVisible;
	public final void scheduleScrollCheck()
	{
		firstVisible = this.getFirstVisiblePosition();
		// Each call posts the same runnable again without removing a pending one, so quick
		// repeated calls can queue several checks.
		this.postDelayed(scrollRunnable, delay);
	}

	ScrollCallback listener;
	public final void setListener(ScrollCallback value)
	{
		listener = value;
	}	
}
