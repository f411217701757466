/*
 * Background thread that rebuilds the activity's list adapter from a playlist's parts and then
 * posts message 8 to the activity's handler. Each part becomes a MediaItem named by its file name
 * and keyed by absolute path. Entries already present are skipped, the list is sorted and the
 * thumbnail cache reset.
 */
package gpc.myweb.hinet.net.PopupVideo;

import gpc.myweb.hinet.net.discovery.MediaFileInfo;
import gpc.myweb.hinet.net.discovery.ShareInfo;

import java.io.File;
import java.util.Collections;

final class PlaylistLoaderThread extends Thread {
	final PopupVideoActivity activity;
	private final ShareInfo playlist;
	PlaylistLoaderThread(PopupVideoActivity a, ShareInfo si) {
		activity = a;
		playlist = si;
	}
	@Override
	final public void run() {
		// The loading flag lets only one load run per activity; a second start returns at
		// once without posting a message.
		if (activity.loading)
			return;
		activity.loading = true;
		// A fresh adapter replaces the old one before filling, so after an exception the handler
		// still gets message 8 with whatever entries were added.
		activity.listAdapter = new PopupVideoAdapter(activity, activity.context, null, 5);
		try {
			for (MediaFileInfo part : playlist.parts) {
				File f = new File(part.path);
				MediaItem mi = new MediaItem();
				mi.name = f.getName();
				mi.path = f.getAbsolutePath();
				mi.length = part.length;
				mi.lastModified = part.lastModified;
				mi.duration = mi.length;
				if (!activity.listAdapter.remoteEntries.contains(mi))
					activity.listAdapter.remoteEntries.add(mi);
			}
			Collections.sort(activity.listAdapter.remoteEntries);
			activity.listAdapter.resetThumbnailCache();
		} catch (Exception e) {
			e.printStackTrace();
		}
		activity.handler.sendEmptyMessage(8);
	}
}
