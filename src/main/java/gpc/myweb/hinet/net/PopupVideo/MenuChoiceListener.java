package gpc.myweb.hinet.net.PopupVideo;

import android.content.DialogInterface;

final class MenuChoiceListener implements DialogInterface.OnClickListener {
	final PopupVideoActivity activity;
    private final String path;

    MenuChoiceListener(PopupVideoActivity att, String p) {path = p; activity = att;}

    public final void onClick(DialogInterface dialog,
    	int which) {
	   // Item order must match the menu labels: 0 properties, 1 and 2 screenshots, 3 and 4
	   // the favourite and shared lists; other values just dismiss.
	   if(which==0)
	   {
	   		activity.showFileInfo(path.substring(path.lastIndexOf('/') + 1), path);
	   } else if(which==1)
	   {
	   	activity.genScreenshotThumbnails(path);
	   } else if(which==2)
	   {
	   	activity.genScreenshotThumbnails(path);
	   } else if(which==3)
	   {
	   		activity.toggleListEntry(path, activity.favoritePaths);
	   } else if(which==4)
	   {
	   		activity.toggleListEntry(path, activity.pinnedPaths);
	   }
	   
	   dialog.dismiss();
	}

}
