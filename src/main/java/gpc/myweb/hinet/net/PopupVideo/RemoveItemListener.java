/*
 * Keeps the row index given at creation and, on click, asks the activity to remove the item at
 * that index.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.view.View;

final class RemoveItemListener implements View.OnClickListener {

	private final int position;
	
	final PopupVideoAdapter adapter; 
	
	RemoveItemListener(PopupVideoAdapter adapter1, int position1){
		adapter=adapter1;
		position=position1;
	}
	@Override
	public void onClick(View v) {
		adapter.activity.removeItem(position);
	}
}
