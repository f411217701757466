/*
 * A GridView with scheduleScrollCheck, which records the current first visible position and posts
 * a GridScrollTask after delay milliseconds (100). The listener set by setListener is stored in a
 * package-visible field.
 */
package android.widget;

import android.content.Context;
import android.util.AttributeSet;

public class MyGridView extends GridView
{
	int delay = 100;
	public MyGridView(Context context)
	{
		super(context);
		initRunnable();
	}
	public MyGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initRunnable();
	}
	
	Runnable scrollRunnable;
	private void initRunnable()
	{
		scrollRunnable = new GridScrollTask(this);
	}

	int firstVisible;
	public final void scheduleScrollCheck()
	{
		firstVisible = this.getFirstVisiblePosition();
		// The same runnable is posted again without removing a pending one, so repeated calls can
		// queue several checks.
		this.postDelayed(scrollRunnable, delay);
	}

	ScrollCallback listener;
	public final void setListener(ScrollCallback value)
	{
		listener = value;
	}	
}
