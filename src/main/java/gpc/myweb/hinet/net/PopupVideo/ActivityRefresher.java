/*
 * Redraws the activity's row icons through updateIcons whenever the list reports that scrolling
 * has stopped.
 */
package gpc.myweb.hinet.net.PopupVideo;

final class ActivityRefresher implements android.widget.ScrollCallback {
	
	final PopupVideoActivity activity;
	
	ActivityRefresher(PopupVideoActivity activity){
		this.activity=activity;
	}
	
	@Override
	public final void onScrollStopped() { activity.updateIcons(); }
}
