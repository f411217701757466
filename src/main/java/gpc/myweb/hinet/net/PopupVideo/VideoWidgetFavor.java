/*
 * Uses the same widget layout as VideoWidget, but steps through a favourites list read on every
 * broadcast from the favor file in MyApplication.dataDirPath, one path per line. Its actions carry
 * a 2 suffix, so its buttons and broadcasts stay apart from VideoWidget's, and it keeps its own
 * static index. onReceive reloads the list and dispatches. updateWidget always shows the entry at
 * index and does not look up the saved playing path.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import gpc.myweb.hinet.net.SmartDialTW.SmartDialTW;
import gpc.myweb.hinet.net.TaskManager.MediaFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class VideoWidgetFavor extends AppWidgetProvider
{
	/**
	 * After the reload in onReceive this list is never null. updateWidget still checks for null,
	 * because onUpdate runs from super.onReceive before that reload.
	 */
	private static List favorites = null;
	private static int index = 0;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent == null || context == null)
			return;
		super.onReceive(context, intent);
		try
		{
			// Any read failure yields an empty list; empty lines are no favorites.
			String[] arr = SmartDialTW.fRead(MyApplication.dataDirPath + "/favor").split("\n");
			favorites = new ArrayList(Arrays.asList(arr));
			favorites.removeAll(Arrays.asList(""));
		} catch (Exception e)
		{
			favorites = null;
		}
		if (favorites == null)
			favorites = new ArrayList();
		String action = intent.getAction();
		if (action.equals("gpc.myweb.hinet.net.PopupVideo.WidgetNext2"))
		{
			// With 4 favourites, index 3 becomes 4 and then wraps to 0; an empty list also gives
			// 0.
			index++;
			if (index >= favorites.size())
				index = 0;
			updateWidget(context);
		} else if (action.equals("gpc.myweb.hinet.net.PopupVideo.WidgetPrev2"))
		{
			// An empty list keeps index at 0; otherwise index 0 with 4 entries wraps to 3.
			if (favorites.size() == 0)
				index = 0;
			else
				index--;
			if (index < 0)
				index = favorites.size() - 1;
			updateWidget(context);
		} else if (action.equals("gpc.myweb.hinet.net.PopupVideo.ShowAPP2"))
		{
			openPlayer(context);
		} else if (action.equals("gpc.myweb.hinet.net.PopupVideo.WidgetPlay2"))
		{
			String path = intent.getStringExtra("path");
			if (path != null && path.length() > 0)
			{
				// The path is handed straight to the popup player; unlike VideoWidget, there is no
				// PLAY_RECENTLY case.
				MediaFileUtils.startPopupPlayer(context, path);
			} else
			{
				openPlayer(context);
			}
		} else
		{
			action.equals("gpc.myweb.hinet.net.PopupPlayer.Update2");
			// As in VideoWidget, any unmatched action refreshes the widget.
			updateWidget(context);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		updateWidget(context);
		// Sets the flag on VideoWidget, not on this class, so both providers share it.
		VideoWidget.updated = true;
	}

	private static void updateWidget(Context context)
	{
		try
		{
			RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_4x2);
			if (favorites == null || favorites.size() == 0)
			{
				updateViews.setTextViewText(R.id.TextView01, context.getString(R.string.no_playing));
				updateViews.setTextViewText(R.id.TextView02, "");
				updateViews.setOnClickPendingIntent(R.id.ImageButton01, createPendingIntent(context, null));
				updateViews.setOnClickPendingIntent(R.id.ImageButton02, createPendingIntent(context, null));
				updateViews.setOnClickPendingIntent(R.id.player_bb, createPendingIntent(context, null));
				updateViews.setOnClickPendingIntent(R.id.player_ff, createPendingIntent(context, null));
				updateViews.setImageViewResource(R.id.ImageView01, R.drawable.black);
			}
			else
			{
				int total = favorites.size();
				// Clamps an index left over from a longer list: index 4 after the file shrinks to
				// 3 lines shows entry 0.
				if (index >= total)
					index = 0;
				String playing = (String) favorites.get(index);
				long[] idAndDate = MediaFileUtils.getVideoIdAndDate(context, playing);
				Bitmap thumb = VideoThumbnail.getThumbnail(context, idAndDate[0], playing, true);
				// The duration map is loaded here on each refresh; a favourite without an entry
				// throws on unboxing, which is caught and leaves the duration at 0.
				HashMap durationMap = MediaFileUtils.loadDurationMap();
				long value = 0;
				try
				{
					value = (Long) durationMap.get(playing);
				} catch (Exception e)
				{
					;
				}
				// Shows a 1-based counter, so index 0 of 4 gives (1/4), followed by the formatted
				// duration.
				String text2 = "(" + (index + 1) + "/" + total + ") " + MediaFileUtils.formatDuration(value);
				updateViews.setTextViewText(R.id.TextView01, new File(playing).getName());
				updateViews.setTextViewText(R.id.TextView02, text2);
				updateViews.setOnClickPendingIntent(R.id.ImageButton01, createPendingIntent(context, playing));
				if (thumb != null)
					updateViews.setImageViewBitmap(R.id.ImageView01, thumb);
				else
					updateViews.setImageViewResource(R.id.ImageView01, R.drawable.black);
				updateViews.setOnClickPendingIntent(R.id.ImageButton02, createPendingIntent(context, null));
				updateViews.setOnClickPendingIntent(R.id.player_bb, createPendingIntent(context, "b"));
				updateViews.setOnClickPendingIntent(R.id.player_ff, createPendingIntent(context, "f"));
			}
			// Targets only this provider's widget instances.
			ComponentName thisWidget = new ComponentName(context, VideoWidgetFavor.class);
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			manager.updateAppWidget(thisWidget, updateViews);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Maps null to ShowAPP2, "b" to WidgetPrev2, "f" to WidgetNext2 and anything else to
	 * WidgetPlay2 carrying the path. All use request code 0 with FLAG_UPDATE_CURRENT, so a later
	 * call replaces the extras of an earlier intent with the same action.
	 */
	private static PendingIntent createPendingIntent(Context context, String path)
	{
		PendingIntent pendingIntent = null;
		try
		{
			if (path == null)
			{
				pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("gpc.myweb.hinet.net.PopupVideo.ShowAPP2"),
						PendingIntent.FLAG_UPDATE_CURRENT);
			} else if (path.equals("b"))
			{
				Intent intent3 = new Intent("gpc.myweb.hinet.net.PopupVideo.WidgetPrev2");
				intent3.putExtra("path", path);
				pendingIntent = PendingIntent.getBroadcast(context, 0, intent3, PendingIntent.FLAG_UPDATE_CURRENT);
			} else if (path.equals("f"))
			{
				Intent intent4 = new Intent("gpc.myweb.hinet.net.PopupVideo.WidgetNext2");
				intent4.putExtra("path", path);
				pendingIntent = PendingIntent.getBroadcast(context, 0, intent4, PendingIntent.FLAG_UPDATE_CURRENT);
			} else
			{
				Intent intent2 = new Intent("gpc.myweb.hinet.net.PopupVideo.WidgetPlay2");
				intent2.putExtra("path", path);
				pendingIntent = PendingIntent.getBroadcast(context, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return pendingIntent;
	}

	private static void openPlayer(Context context)
	{
		try
		{
			Intent it = new Intent(context, PopupVideoActivity.class);
			// Starts the player as a new task and clears any existing one; errors are swallowed.
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			context.startActivity(it);
		}
		catch (Exception e)
		{
			;
		}
	}
}
