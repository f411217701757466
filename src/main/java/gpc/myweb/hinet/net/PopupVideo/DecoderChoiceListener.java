/*
 * Dismisses the dialog, then starts the popup player on the path with a decoder code chosen by
 * list position: item 0 maps to 2, item 1 to 9 and item 2 to 3.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.content.DialogInterface;

import gpc.myweb.hinet.net.TaskManager.MediaFileUtils;

final class DecoderChoiceListener implements DialogInterface.OnClickListener {
	final PopupVideoActivity activity;
    private final String path;

    DecoderChoiceListener(PopupVideoActivity att, String p) {path = p; activity = att;}


	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
        // Any other index only dismisses, since the dismiss call comes before the switch.
        switch (which) {
        	case 0: 
        		MediaFileUtils.startPopupPlayerWithDecoder(activity.context,
            	path, 2); 
            	break;
        	case 1: 
        		MediaFileUtils.startPopupPlayerWithDecoder(activity.context,
            	path, 9); 
            	break;
        	case 2:
        		MediaFileUtils.startPopupPlayerWithDecoder(activity.context,
            	path, 3); 
            	break;
        }
	}

}
