package gpc.myweb.hinet.net.PopupVideo;

import android.view.View;

/**
 * The row's share icon: adds the row's path to the shared list or takes it out.
 */
final class ShareIconListener implements View.OnClickListener {

	private final int position;
	
	final PopupVideoAdapter holder;
	
	ShareIconListener(PopupVideoAdapter holder1, int position1){
		holder=holder1;
		position=position1;
	}
	
	@Override
	public void onClick(View v) {
		holder.activity.performItemAction(position, holder.activity.pinnedPaths);
	}
}
