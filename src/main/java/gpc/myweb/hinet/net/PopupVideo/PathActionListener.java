package gpc.myweb.hinet.net.PopupVideo;

import android.content.DialogInterface;

final class PathActionListener implements DialogInterface.OnClickListener {
	final PopupVideoActivity activity;
    private final String path;

    PathActionListener(PopupVideoActivity att, String p) {path = p; activity = att;}

    public final void onClick(DialogInterface dialog, int which) {
		 // Ignores which button was pressed and always opens the path.
		 activity.presentActiveSeries(path);
	}

	
}
