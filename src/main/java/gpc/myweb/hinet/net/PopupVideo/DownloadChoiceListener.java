/*
 * Handles a pick in the download choice list: the picked index selects a title and URL for a
 * follow-up message dialog, whose confirm handler later extracts the file at that same index.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.content.DialogInterface;

import gpc.myweb.hinet.net.TaskManager.MediaFileUtils;

import java.util.List;

final class DownloadChoiceListener implements DialogInterface.OnClickListener {
	/**
	 * Parallel lists: one index refers to one entry in each, and titles and urls must hold Strings
	 * for the casts below.
	 */
	private final List titles, urls, paths;
	final Preferences prefs;
	DownloadChoiceListener(Preferences prefs, List titles, List urls, List paths){
		this.prefs = prefs;
		this.titles = titles;
		this.urls = urls;
		this.paths = paths;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {		// 下載檔案選擇對話盒
		PostDownloadListener listener = new PostDownloadListener(this, paths, which);
		MediaFileUtils.showMessageDialogFull(prefs.context, (String)titles.get(which), (String)urls.get(which), listener, false);
		dialog.dismiss();
	}

}
