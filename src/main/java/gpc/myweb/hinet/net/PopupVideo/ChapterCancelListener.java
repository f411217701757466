/*
 * When the chapter dialog is cancelled, clears the activity's reference to it and recycles each
 * chapter button's bitmap so that memory is freed.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageButton;

final class ChapterCancelListener implements DialogInterface.OnCancelListener {
	final ChapterDialogThread owner;
    private final ImageButton[] chapter_btns;

    ChapterCancelListener(ChapterDialogThread o, ImageButton[] buttons) {chapter_btns = buttons; owner = o;}


	public final void onCancel(DialogInterface d) {
       	        	// Once this is cleared, ChapterButtonClickListener finds no dialog to cancel.
       	        	owner.activity.chapterDialog = null;
               		for(ImageButton b: chapter_btns)
               		{
               			// Null slots and buttons whose drawable is not a bitmap are skipped, and a
               			// bitmap that is already recycled is left alone.
               			if(b!=null && b.getDrawable() instanceof BitmapDrawable) {
               			Bitmap bmp = ((BitmapDrawable)b.getDrawable()).getBitmap();
               			if(bmp!=null&&!bmp.isRecycled()) bmp.recycle();
               			System.gc();
               			}
               		}
	}

}
