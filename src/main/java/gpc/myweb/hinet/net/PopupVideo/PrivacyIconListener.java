package gpc.myweb.hinet.net.PopupVideo;

import android.view.View;

/**
 * The row's privacy icon: adds the row's path to the private list or takes it out.
 */
final class PrivacyIconListener implements View.OnClickListener {

	private final int position;
	
	final PopupVideoAdapter adapter; 
	
	PrivacyIconListener(PopupVideoAdapter adapter1, int position1){
		adapter=adapter1;
		position=position1;
	}
	
	@Override
	public void onClick(View v) {
		// The position is fixed when the listener is built, so a reused row view needs a new
		// listener.
		adapter.activity.performItemAction(position, adapter.activity.excludedPaths);
	}
}
