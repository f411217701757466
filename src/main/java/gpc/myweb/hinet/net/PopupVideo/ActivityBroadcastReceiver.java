/*
 * Routes broadcasts to the owning activity by action string. Removal and player-update broadcasts
 * refresh its data and list. Connectivity and tethering changes report network state only while
 * tab 5 is shown. Media scanner start and finish set its scanning flag before reloading, and a
 * hide broadcast hides the player. The receiver keeps no state of its own beyond the activity
 * reference, whose fields it writes directly.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import gpc.myweb.hinet.net.TaskManager.MediaFileUtils;

final class ActivityBroadcastReceiver extends BroadcastReceiver
{
	final PopupVideoActivity activity;

	ActivityBroadcastReceiver(final PopupVideoActivity activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent)
	{
		// The branches are exclusive, so at most one runs per broadcast; an action matching none
		// of them is ignored.
		final String action = intent.getAction();
		if (action.equals("gpc.myweb.hinet.net.PopupVideo.UpdateSharingListBecauseRemoved"))
		{
			// On tab 5 a removal refreshes nothing; that tab reacts only to the network branch
			// below.
			if (activity.currentTab != 5)
			{
				activity.updateSharingList();
				activity.reloadList();
			}
		}
		else if (action.equals("android.net.conn.CONNECTIVITY_CHANGE") || action.equals("android.net.conn.TETHER_STATE_CHANGED"))
		{
			// Connectivity or tethering changed
			final NetworkInfo info = ((ConnectivityManager) activity.context.getSystemService(Context.CONNECTIVITY_SERVICE))
					.getActiveNetworkInfo();
			// Only tether type 1 counts as an active hotspot; any other value counts as none.
			final boolean hotspot = new TetherStatus(activity.context).getTetherType() == 1;
			// A null active network, meaning no connection, counts as no Wi-Fi.
			final boolean wifi = info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
			if (activity.currentTab == 5)
			{
				// Loss is reported only when Wi-Fi and hotspot are both absent; either one alone
				// keeps the network reported as available.
				if (!wifi && !hotspot)
					activity.onNetworkLost();
				else
					activity.onNetworkAvailable();
			}
		}
		else if (action.equals("gpc.myweb.hinet.net.PopupPlayer.Update"))
		{
			// Player data updated
			try
			{
				// Settings, URL list and duration map are reloaded before the list so the rebuilt
				// list reads fresh data. A failure in any of these loads skips the list reload and
				// is only printed.
				activity.reloadSettings();
				activity.urlList = MediaFileUtils.loadUrlList();
				activity.durationMap = MediaFileUtils.loadDurationMap();
				if (activity.currentTab != 5)
				{
					if (activity.currentTab == 3 || (activity.currentTab == 2 && (activity.categoryIndex == 0)))
						activity.reloadList();
					else
						activity.reloadList();
				}
			}
			catch (final Exception e)
			{
				e.printStackTrace();
			}
		}
		else if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED))
		{
			// Media scanner process finished
			activity.mediaScanning = false;
			// The flag is updated before reloadList so the rebuilt list sees the current scanning
			// state.
			activity.reloadList();
		}
		else if (action.equals(Intent.ACTION_MEDIA_SCANNER_STARTED))
		{
			// Media scanner process started
			activity.mediaScanning = true;
			activity.reloadList();
		}
		else if (action.equals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE))
		{
			// Nothing to do for single scanned files
		}
		else if (action.equals("gpc.myweb.hinet.net.PopupPlayer.Hide"))
		{
			// Player hidden
			activity.hidePlayer();
		}
	}
}
