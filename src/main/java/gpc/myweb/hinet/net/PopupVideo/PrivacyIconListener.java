package gpc.myweb.hinet.net.PopupVideo;

import android.view.View;

/**
 * The row's privacy icon: adds the row's path to the private list or takes it out.
 */
final class PrivacyIconListener implements View.OnClickListener {

	private final int position;
	
	final PopupVideoAdapter holder; 
	
	PrivacyIconListener(PopupVideoAdapter holder1, int position1){
		holder=holder1;
		position=position1;
	}
	
	@Override
	public void onClick(View v) {
		holder.activity.performItemAction(position, holder.activity.excludedPaths);
	}
}
