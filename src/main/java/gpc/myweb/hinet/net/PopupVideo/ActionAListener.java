package gpc.myweb.hinet.net.PopupVideo;

import android.view.View;

/**
 * Runs the activity's primary action on the row this listener was built for.
 */
final class ActionAListener implements View.OnClickListener {

	private final int position;
	
	final PopupVideoAdapter holder;
	
	ActionAListener(PopupVideoAdapter holder1,int position1){
		holder=holder1;
		position=position1;
	}
	
	@Override
	public void onClick(View v) {
		holder.activity.performItemAction(position, holder.activity.favoritePaths);
	}
}
