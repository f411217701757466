/*
 * A MyListView that only forwards its three constructors, so it behaves exactly like MyListView.
 */
package android.widget;

import android.content.Context;
import android.util.AttributeSet;

public class RefreshableListView extends MyListView
{
	public RefreshableListView(Context context) {
		super(context);
	}

	public RefreshableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RefreshableListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
}
