/*
 * Reads list.userScrollListener on every call, so a listener the caller sets or clears later takes
 * effect at once. When none is set, each state change and scroll is dropped, and the header does
 * nothing of its own.
 */
package android.widget;

/**
 * RefreshableListView2's own scroll listener: hands every scroll on to the listener the caller set.
 */
final class HeaderScrollListener implements AbsListView.OnScrollListener
{
    private final RefreshableListView2 list;

    HeaderScrollListener(RefreshableListView2 list)
    {
        this.list = list;
    }

    public final void onScrollStateChanged(AbsListView view, int scrollState)
    {
        if (list.userScrollListener != null)
            list.userScrollListener.onScrollStateChanged(view, scrollState);
    }

    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        if (list.userScrollListener != null)
            list.userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }
}
