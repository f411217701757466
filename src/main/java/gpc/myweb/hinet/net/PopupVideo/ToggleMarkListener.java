package gpc.myweb.hinet.net.PopupVideo;

import android.view.View;

/**
 * A row counts as marked when its checkedItems slot holds its title; null means unmarked.
 */
final class ToggleMarkListener implements View.OnClickListener {

	private final int position;
	
	private final String title;
	
	final PopupVideoAdapter holder; 
	
	ToggleMarkListener(PopupVideoAdapter holder1, int position1, String title1){
		holder=holder1;
		position=position1;
		title=title1;
	}
	
	@Override
	public void onClick(View v) {
		try {
			// Toggles the mark, then redraws both media lists; a bad position is silently ignored.
			holder.checkedItems[position] = (holder.checkedItems[position]==null ? title : null);
			holder.activity.fullListView.invalidateViews();
			holder.activity.compactListView.invalidateViews();
						
		} catch(Exception e){}
	}
}
