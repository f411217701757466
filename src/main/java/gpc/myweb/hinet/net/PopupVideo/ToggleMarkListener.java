/*
 * Toggles one row's mark: the adapter's checkedItems slot for the bound position holds the row's
 * title when marked and null when unmarked. Both list views are then redrawn, and an out-of-range
 * index is swallowed silently.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.view.View;

final class ToggleMarkListener implements View.OnClickListener {

	private final int position;
	
	private final String title;
	
	final PopupVideoAdapter adapter; 
	
	ToggleMarkListener(PopupVideoAdapter adapter1, int position1, String title1){
		adapter=adapter1;
		position=position1;
		title=title1;
	}
	
	@Override
	public void onClick(View v) {
		try {
			adapter.checkedItems[position] = (adapter.checkedItems[position]==null ? title : null);
			adapter.activity.fullListView.invalidateViews();
			adapter.activity.compactListView.invalidateViews();
						
		} catch(Exception e){}
	}
}
