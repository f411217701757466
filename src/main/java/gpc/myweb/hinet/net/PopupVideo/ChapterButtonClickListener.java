/*
 * Reacts to a tap on one chapter thumbnail: it closes the chapter dialog if it is open, then
 * starts the popup player on the file at that chapter's start offset.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.view.View;

import gpc.myweb.hinet.net.TaskManager.MediaFileUtils;

final class ChapterButtonClickListener implements View.OnClickListener {
	final ChapterDialogThread owner;
    private final String path;

    ChapterButtonClickListener(ChapterDialogThread o, String p) {path = p; owner = o;}


	public final void onClick(View v) {
	
		if(owner.activity.chapterDialog!=null)owner.activity.chapterDialog.cancel();
	
		// The view tag holds the Long start offset that ChapterDialogThread set on each button.
		MediaFileUtils.startPopupPlayerFromActivity(
			owner.activity.context, path, (long) (Long)v.getTag()
		);
		
	}

}
