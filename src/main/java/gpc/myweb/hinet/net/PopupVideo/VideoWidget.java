/*
 * Drives a home-screen widget that steps through the videos keyed in the duration map from
 * MediaFileUtils.loadDurationMap. onReceive dispatches on the action: next and previous move the
 * static index with wrap-around, ShowAPP opens PopupVideoActivity, WidgetPlay starts the popup
 * player, and any other action refreshes. updateWidget fills the widget_4x2 layout, and
 * createPendingIntent wires its buttons back to these same actions, so each tap returns here as a
 * broadcast.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import gpc.myweb.hinet.net.TaskManager.MediaFileUtils;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class VideoWidget extends AppWidgetProvider
{
	private static LinkedHashMap durationMap;
	public static boolean updated = false;
	/**
	 * Position of the shown video in the map's key order; it is static, so it lasts across
	 * broadcasts only while the process lives.
	 */
	private static int index = 0;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent == null || context == null)
			return;
		super.onReceive(context, intent);
		// super.onReceive runs first and can call onUpdate, which refreshes from the previous
		// broadcast's map or from none at all; the map is reloaded only after that.
		durationMap = MediaFileUtils.loadDurationMap();
		String action = intent.getAction();
		if (action.equals("gpc.myweb.hinet.net.PopupVideo.WidgetNext"))
		{
			// Wraps past the end: with 3 entries, index 2 becomes 3 and then 0; with an empty map
			// it returns to 0.
			index++;
			if (index >= durationMap.size())
				index = 0;
			updateWidget(context, false);
		} else if (action.equals("gpc.myweb.hinet.net.PopupVideo.WidgetPrev"))
		{
			// An empty map pins index at 0; otherwise it steps back and wraps, so index 0 with 3
			// entries becomes 2.
			if (durationMap.size() == 0)
				index = 0;
			else
				index--;
			if (index < 0)
				index = durationMap.size() - 1;
			updateWidget(context, false);
		} else if (action.equals("gpc.myweb.hinet.net.PopupVideo.ShowAPP"))
		{
			openPlayer(context);
		} else if (action.equals("gpc.myweb.hinet.net.PopupVideo.WidgetPlay"))
		{
			String path = intent.getStringExtra("path");
			if (path != null && path.length() > 0)
			{
				// PLAY_RECENTLY replays the path saved under the playing preference, and opens the
				// app instead when none is saved.
				if (path.equals("PLAY_RECENTLY"))
				{
					SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(context);
					String path2=sh.getString("playing", "");
					if(path2==null||path2.length()==0)
					{
						openPlayer(context);
					}
					else
					{
						MediaFileUtils.startPopupPlayer(context, path2);
					}
				}
				else
				{
					MediaFileUtils.startPopupPlayer(context, path);
				}
			}
			else
			{
				openPlayer(context);
			}
		} else
		{
			action.equals("gpc.myweb.hinet.net.PopupPlayer.Update");
			// Every action not matched above lands here and refreshes with recorded true, so the
			// index follows the saved playing path.
			updateWidget(context, true);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		updateWidget(context, true);
		VideoWidget.updated = true;
	}

	/**
	 * With recorded true, the index moves to the key equal to the saved playing path; with false,
	 * the key at index becomes the shown path. A recorded path absent from the map leaves index
	 * unchanged while the saved path is still shown.
	 */
	private static void updateWidget(Context context, boolean recorded)
	{
		try
		{
			RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_4x2);
			SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(context);
			String playing = sh.getString("playing", "");
			// With nothing saved as playing, or an empty map, all four buttons open the app and a
			// black image is shown.
			if(playing==null||playing.length()==0||durationMap==null||durationMap.size()==0)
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
				int total = durationMap.size();
				if (index >= total)
					index = 0;
				Iterator it = durationMap.keySet().iterator();
				int position = 0;
				while (it.hasNext())
				{
					String path = (String) it.next();
					if (recorded)
					{
						if (path.equals(playing))
						{
							index = position;
							break;
						}
					} else if (position == index)
					{
						playing = path;
						break;
					}
					position++;
				}
				long[] idAndDate = MediaFileUtils.getVideoIdAndDate(context, playing);
				Bitmap thumb = VideoThumbnail.getThumbnail(context, idAndDate[0], playing, true);
				long value = 0;
				try
				{
					// A missing entry unboxes null and throws; the exception is caught and the
					// duration stays 0.
					value = (Long) durationMap.get(playing);
				} catch (Exception e)
				{
					;
				}
				// The counter is 1-based: index 1 of 5 shows (2/5).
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
			ComponentName thisWidget = new ComponentName(context, VideoWidget.class);
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			manager.updateAppWidget(thisWidget, updateViews);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * All four kinds share request code 0 with FLAG_UPDATE_CURRENT. PendingIntents are told apart
	 * by action, not by extras, so each action has one PendingIntent whose path extra is replaced
	 * by the latest call.
	 */
	private static PendingIntent createPendingIntent(Context context, String path)
	{
		PendingIntent pendingIntent = null;
		try
		{
			if (path == null)
			{
				pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("gpc.myweb.hinet.net.PopupVideo.ShowAPP"),
						PendingIntent.FLAG_UPDATE_CURRENT);
			} else if (path.equals("b"))
			{
				Intent intent3 = new Intent("gpc.myweb.hinet.net.PopupVideo.WidgetPrev");
				intent3.putExtra("path", path);
				pendingIntent = PendingIntent.getBroadcast(context, 0, intent3, PendingIntent.FLAG_UPDATE_CURRENT);
			} else if (path.equals("f"))
			{
				Intent intent4 = new Intent("gpc.myweb.hinet.net.PopupVideo.WidgetNext");
				intent4.putExtra("path", path);
				pendingIntent = PendingIntent.getBroadcast(context, 0, intent4, PendingIntent.FLAG_UPDATE_CURRENT);
			} else
			{
				Intent intent2 = new Intent("gpc.myweb.hinet.net.PopupVideo.WidgetPlay");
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
			// NEW_TASK is needed to start an activity from a receiver context, and CLEAR_TASK
			// clears any task already holding it; failures are ignored.
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			context.startActivity(it);
		}
		catch (Exception e)
		{
			;
		}
	}
}
