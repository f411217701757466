package gpc.myweb.hinet.net.PopupVideo;

import android.view.View;
import android.widget.AdapterView;

import gpc.myweb.hinet.net.TaskManager.MediaFileUtils;

import java.io.File;
import java.util.ArrayList;

final class FileItemClickListener implements AdapterView.OnItemClickListener {
    final PopupVideoActivity activity;
    FileItemClickListener(PopupVideoActivity act){
        activity=act;
    }
    @Override
    public final void onItemClick(AdapterView<?> av, View item, final int which, long id) {
        // The adapter's listType decides the behaviour: 5 is UPnP, 1 is a single file, 3 is a
        // series, 4 is a folder listing, and 2 is tagged paths. The cursor and folder adapters
        // follow after these.
        if(activity.listAdapter!=null || activity.folderAdapter!= null) {
            if(activity.listAdapter!=null && activity.listAdapter.listType==5){
                // UPnP items request authorization with an empty credential.
                String selectedPath = ((MediaItem)activity.listAdapter.mediaItems.get(which)).path;
                if(activity.upnpBrowser!=null && activity.activeServer!=null){
                    activity.upnpBrowser.requestAuth(activity.activeServer, selectedPath, "");
                }
            }else if(activity.listAdapter!=null && activity.listAdapter.listType==1){
                // Playlist selection replaces the playlist with the single clicked path.
                activity.playList = new ArrayList();
                if(activity.listAdapter.paths!=null){
                    activity.selectedFileName = new File((String)activity.listAdapter.paths.get(which)).getName();
                    activity.playList.add((String)activity.listAdapter.paths.get(which));
                    activity.playSelectedFiles();
                }
            }else if(activity.listAdapter!=null && activity.listAdapter.listType==3){
                activity.presentActiveSeries((String)activity.listAdapter.paths.get(which));
            }else if(activity.listAdapter!=null && activity.listAdapter.listType==4){
                boolean isDir = ((MediaItem)activity.listAdapter.mediaItems.get(which)).type.equals("DIR");
                String newPath = ((MediaItem)activity.listAdapter.mediaItems.get(which)).path;
                if(isDir){
                    // Entering a directory switches to browse mode 1 before the series view is
                    // shown.
                    activity.browseMode = 1;
                    activity.setButtonsEnabled();
                    activity.ax = true;
                    activity.presentActiveSeries(newPath);
                }else{
                    File selectedFile = new File(newPath);
                    if(!selectedFile.exists()){
                        activity.showFileNotFound();
                    }else {
                        MediaFileUtils.startPopupPlayer(activity.context, newPath);
                    }
                }
            }else if(activity.listAdapter!=null && activity.listAdapter.listType==2){
                // When video info is still needed, it is fetched instead of starting playback.
                if(activity.needsVideoInfo()){
                    MediaFileUtils.getVideoIdAndDate(activity.context, activity.videoInfoTarget);
                }else{
                    if(activity.listAdapter.paths!=null){
                        // entries keep the file path after the first carriage return
                        String selectedPath = ((String)activity.listAdapter.paths.get(which)).split("\r")[1];
                        MediaFileUtils.startPopupPlayer(activity.context, selectedPath);
                    }
                }
            }else if(activity.listAdapter!=null && activity.listAdapter.cursor!=null){
                activity.listAdapter.cursor.moveToPosition(which);

                // Column 5 of the cursor holds the file path.
                String path = activity.listAdapter.cursor.getString(5);
                File selectedFile = new File(path);
                if(!selectedFile.exists()){
                    activity.showFileNotFound();
                }else {
                    MediaFileUtils.startPopupPlayer(activity.context, path);
                }
            }else if(activity.folderAdapter!=null && (activity.folderAdapter.cursor!=null || activity.folderAdapter.mediaItems!=null)){
                String path = null;
                if(activity.folderAdapter.cursor!=null){
                    activity.folderAdapter.cursor.moveToPosition(which);
                    path = activity.folderAdapter.cursor.getString(5);
                }else{
                    path = ((MediaItem)activity.folderAdapter.mediaItems.get(which)).path;
                    if(((MediaItem)activity.folderAdapter.mediaItems.get(which)).type.equals("DIR")){
                        activity.browseMode = 1;
                        activity.setButtonsEnabled();
                        activity.ax = true;
                        activity.presentActiveSeries(path);
                        return;
                    }
                }

                File selectedFile = new File(path);
                // Files missing from disk show a not-found message instead of starting the player.
                if(!selectedFile.exists()){
                    activity.showFileNotFound();
                }else {
                    MediaFileUtils.startPopupPlayer(activity.context, path);
                }
            }
        }
    }
}
