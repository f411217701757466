/*
 * Passes every touch on the grid or compact list to the activity's gesture detector and returns
 * the detector's result as the consumed flag. When the finger lifts, it also asks the matching
 * list view to schedule a scroll check.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.view.MotionEvent;
import android.view.View;
import android.widget.MyGridView;
import android.widget.RefreshableListView2;

final class ListTouchListener implements View.OnTouchListener {
	final PopupVideoActivity activity;
	ListTouchListener(PopupVideoActivity a1){activity = a1;}
	
	public final boolean onTouch(View v, MotionEvent event) {
    	switch(event.getAction()){
        
        	case MotionEvent.ACTION_UP:
        	// MyGridView maps to fullListView and RefreshableListView2 to compactListView; any
        	// other view gets no check.
        	if(v instanceof MyGridView) activity.fullListView.scheduleScrollCheck();
        	else if(v instanceof RefreshableListView2) activity.compactListView.scheduleScrollCheck();
            break;
    	}
    	return activity.gestureDetector.onTouchEvent(event);
	}

}
