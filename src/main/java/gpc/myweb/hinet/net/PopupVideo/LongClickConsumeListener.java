/*
 * Swallows every long click by returning true, which marks it handled so the view does no further
 * long-click processing.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.view.View;

final class LongClickConsumeListener implements View.OnLongClickListener {

	final PopupVideoAdapter adapter; 
	
	LongClickConsumeListener(PopupVideoAdapter adapter1){
		adapter=adapter1;
	}
	
	@Override
	public boolean onLongClick(View v) {
		return true;
	}
}
