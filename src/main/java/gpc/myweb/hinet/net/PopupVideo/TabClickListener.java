/*
 * Switches the activity's current tab to match the tapped tab button, then rebuilds the tab state
 * and the tab host unless that tab was already current. Taps are ignored while tabs are locked and
 * on the tab header.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.view.View;

final class TabClickListener implements View.OnClickListener {
	final PopupVideoActivity activity;
	TabClickListener(PopupVideoActivity a1){activity = a1;}
	
	 public final void onClick(View v) {
		 // sameTab stays false for tabs 1 and 5 and for an unrecognised view, so an unrecognised
		 // view rebuilds without changing currentTab.
		 boolean sameTab = false;
		 if(activity.tabsLocked) return;
		 
		 	
    			if(v==activity.tabHeader)
    			{
    				return;
    			}
    			else if(v==activity.tabButton0)
    			{
    				sameTab = (activity.currentTab==0);
    				activity.currentTab = 0;
    			}
    			else if(v==activity.tabButton1)
    			{
    				// Tabs 1 and 5 always reload even when already selected; tab 5 also closes the
    				// open share.
    				activity.currentTab = 1;
    			}
    			else if(v==activity.tabButton2)
    			{
    				sameTab = (activity.currentTab==2);
    				activity.currentTab = 2;
    			}
    			else if(v==activity.tabButton3)
    			{
    				sameTab = (activity.currentTab==3);
    				activity.currentTab = 3;
    			}
    			else if(v==activity.tabButton4)
    			{
    				sameTab = (activity.currentTab==4);
    				activity.currentTab = 4;
    			}
    			else if(v==activity.tabButton5)
    			{
    				activity.currentTab = 5;
    				activity.activeServer = null;
    			}
    			
    			if(!sameTab)
    			{
					// setTabState runs before loadTabHost, and currentTab already holds the new
					// value when both run.
					activity.setTabState();
					activity.loadTabHost();
    			}
	}
}
