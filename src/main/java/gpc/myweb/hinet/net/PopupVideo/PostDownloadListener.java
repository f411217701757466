/*
 * Confirm handler built by DownloadChoiceListener: any button extracts the zip at the stored index
 * into the cache, then closes the settings screen with result 741, the code FileCopyClickListener
 * and the played-record reset also return.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.content.DialogInterface;

import gpc.myweb.hinet.net.TaskManager.MediaFileUtils;

import java.util.List;

final class PostDownloadListener implements DialogInterface.OnClickListener {
	final DownloadChoiceListener choice;
	private final List paths;
	private final int index;
	PostDownloadListener(DownloadChoiceListener choice, List paths, int index){
		this.choice = choice;
		this.paths = paths;
		this.index = index;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The which argument is ignored; index is the item picked in the earlier list, not the
		// button pressed.
		MediaFileUtils.extractZipToCache((String)paths.get(index));
		choice.prefs.setResult(741);
		choice.prefs.finish();
	}

}
