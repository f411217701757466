package android.widget;

/**
 * Told by RefreshableListView2 when the user has pulled its header down far enough and let go.
 */
public interface RefreshListener
{
    /**
     * Called from HeaderHandler once the header has slid back to the threshold.
     */
    void onRefresh(RefreshableListView2 list);
}
