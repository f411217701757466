/*
 * Copies each scroll callback's first visible row and visible row count into the activity;
 * scroll-state changes are ignored. When message 8 rebuilds a list, it overwrites these fields
 * with the saved values.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.widget.AbsListView;

final class ScrollPositionListener implements AbsListView.OnScrollListener {	
	final PopupVideoActivity activity;

	ScrollPositionListener(PopupVideoActivity activity){
		this.activity=activity;
	}
	
	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {}
	
	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		activity.firstVisibleItem = firstVisibleItem;
		activity.visibleItemCount = visibleItemCount;	
	}

}
