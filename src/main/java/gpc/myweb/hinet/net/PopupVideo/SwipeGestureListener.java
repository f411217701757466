/*
 * Turns horizontal flings into tab changes on PopupVideoActivity. A right-to-left fling moves to
 * the next of six tabs and a left-to-right fling to the previous one, wrapping between 5 and 0.
 * Hidden tabs are skipped, as is tab 4 when the activity is restricted or in limitedMode.
 * setTabState and reloadList then apply the new tab.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
	final PopupVideoActivity activity;

	/**
	 * Thresholds in pixels and pixels per second: a fling counts only if it travels more than 40
	 * horizontally and no more than 100 vertically, at more than 160 horizontal speed.
	 */
	int minSwipeDistance=40;
	int maxVerticalDistance=100;
	int minSwipeVelocity=160;

	SwipeGestureListener(PopupVideoActivity activity){
		this.activity=activity;
	}

	public boolean onSingleTapUp(MotionEvent e) { return super.onSingleTapUp(e); }
	public boolean onDown(MotionEvent e) { return super.onDown(e);	}
	public boolean onSingleTapConfirmed(MotionEvent e) { return super.onSingleTapConfirmed(e);	}
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {return super.onScroll(e1, e2, distanceX, distanceY); }

	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		boolean r=true;
		try {
			// Too much vertical travel returns false, leaving the fling unhandled. A short or slow
			// horizontal fling changes nothing but still returns true.
			if(  Math.abs(e1.getY()-e2.getY())> maxVerticalDistance){
				r=false;
			}			
			else if(  (e1.getX()-e2.getX())>minSwipeDistance && Math.abs(velocityX)>minSwipeVelocity  ) {
				//*** Right to left swipe ***
				activity.currentTab = (activity.currentTab+1) %6;
				// skip hidden or unavailable modes, in ascending order here, e.g. 1 to 4; past 5 is 0
				if(activity.hideTabTwo && activity.currentTab==2)
					activity.currentTab=3;
				if(activity.hideTabThree && activity.currentTab==3)
					activity.currentTab=4;
				if(activity.hideTabFour && activity.currentTab==4)
					activity.currentTab=5;
				// Tab 4 is also skipped when isRestricted() is true or limitedMode is set, in both
				// swipe directions.
				if((activity.isRestricted() || PopupVideoActivity.limitedMode ) && activity.currentTab==4)
					activity.currentTab=5;
				if(activity.hideTabFive && activity.currentTab==5)
					activity.currentTab=0;
				activity.setTabState();
				activity.reloadList();
			}
			else if(  (e2.getX()-e1.getX())>minSwipeDistance && Math.abs(velocityX)>minSwipeVelocity  ) {		
				//*** Left to right swipe ***
				activity.currentTab = (activity.currentTab+6-1) %6;
				// skip hidden or unavailable modes
				if(activity.hideTabFive && activity.currentTab==5)
					activity.currentTab=4;
				if(activity.hideTabFour && activity.currentTab==4)
					activity.currentTab=3;
				// Backward skips are checked from 5 down to 2, so one swipe can pass several tabs.
				// From tab 0, with tab 5 hidden and the activity restricted, the swipe lands on 3;
				// tab 1 is never skipped.
				if((activity.isRestricted() || PopupVideoActivity.limitedMode ) && activity.currentTab==4)
					activity.currentTab=3;
				if(activity.hideTabThree && activity.currentTab==3)
					activity.currentTab=2;
				if(activity.hideTabTwo && activity.currentTab==2)
					activity.currentTab=1;
				
				activity.setTabState();
				activity.reloadList();
			}		
		} catch(Exception e){}
		// Any exception is swallowed, and r is returned as it stood.
		return r;
	}
}
