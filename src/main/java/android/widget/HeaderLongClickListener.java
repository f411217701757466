package android.widget;

import android.view.View;

/**
 * RefreshableListView2's own long-click listener: a long press on the header (position 0) is
 * consumed, other positions go to the caller's listener moved down by one, as clicks are.
 */
final class HeaderLongClickListener implements AdapterView.OnItemLongClickListener
{
    private final RefreshableListView2 list;

    HeaderLongClickListener(RefreshableListView2 list)
    {
        this.list = list;
    }

    public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Returning true consumes the press, so a header press, or any press with no caller
        // listener, goes no further.
        if (position == 0 || list.userLongClickListener == null)
            return true;
        // Position 1 is the caller's first row, hence the shift by one.
        return list.userLongClickListener.onItemLongClick(parent, view, position - 1, id);
    }
}
