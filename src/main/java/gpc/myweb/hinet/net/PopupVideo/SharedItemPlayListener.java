package gpc.myweb.hinet.net.PopupVideo;

import android.view.View;

/**
 * Asks the open LAN share for the row's file, tagged with its path: once downloaded it plays here
 * and on the peer; nothing happens without a share browser and an open share.
 */
final class SharedItemPlayListener implements View.OnClickListener {

	private final int position;
	
	final PopupVideoAdapter adapter;
	
	SharedItemPlayListener(PopupVideoAdapter adapter1, int position1){
		adapter=adapter1;
		position=position1;
	}
	
	@Override
	public void onClick(View v) {
		String remotePath;
		String tag;
		
		// The position must still be valid for the media adapter's items, or get throws.
		MediaItem m = adapter.activity.listAdapter.remoteEntries.get(position);
		remotePath = m.path;
		// The path doubles as the tag, and the completion callback receives that tag back.
		tag = m.path;
		
		// With either the share browser or the open share null, the tap is ignored and nothing is
		// fetched.
		if(adapter.activity.upnpBrowser!=null && adapter.activity.activeServer!=null)
			adapter.activity.upnpBrowser.requestDownload(adapter.activity.activeServer, remotePath, tag);
	}
}
