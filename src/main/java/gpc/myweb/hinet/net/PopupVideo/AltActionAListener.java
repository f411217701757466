package gpc.myweb.hinet.net.PopupVideo;

import android.view.View;

/**
 * Second click target that also runs the primary action for its row.
 */
final class AltActionAListener implements View.OnClickListener {

	private final int position;
	
	final PopupVideoAdapter holder;
	
	AltActionAListener(PopupVideoAdapter holder1, int position1){
		holder=holder1;
		position=position1;
	}
	
	@Override
	public void onClick(View v) {
		holder.activity.performItemAction(position, holder.activity.favoritePaths);
	}
}
