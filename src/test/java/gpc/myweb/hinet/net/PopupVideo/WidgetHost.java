package gpc.myweb.hinet.net.PopupVideo;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The home screen's part that Robolectric leaves out: an update a provider sends for all its
 * widgets (by ComponentName) reaches each of them, as a launcher applies it.
 */
@Implements(AppWidgetManager.class)
public class WidgetHost extends ShadowAppWidgetManager {
	@Implementation
	protected void updateAppWidget(ComponentName provider, RemoteViews views) {
		// Each widget id the provider owns gets the same views, so tests reading getViewFor(id)
		// see what the provider sent by component; with no widgets made, nothing changes.
		updateAppWidget(getAppWidgetIds(provider), views);
	}
}
