/*
 * Handles a tap in the activity's file list or thumbnail grid, with the list adapter's viewMode
 * picking the branch. Mode 5 requests a UPnP download, 1 plays one local file through a fresh play
 * list, 3 opens a series, 4 opens a directory or plays a file, and 2 plays a path from an entry or
 * first fetches video info. Otherwise a cursor row or thumbnail item is played, and thumbnail
 * directories open as a series. Missing files show a not-found message instead of starting the
 * player.
 */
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
        // With neither adapter present the tap is ignored.
        if(activity.listAdapter!=null || activity.thumbnailAdapter!= null) {
            if(activity.listAdapter!=null && activity.listAdapter.viewMode==5){
                // UPnP items are downloaded; the empty tag asks for no remote playback.
                String selectedPath = activity.listAdapter.remoteEntries.get(which).path;
                if(activity.upnpBrowser!=null && activity.activeServer!=null){
                    activity.upnpBrowser.requestDownload(activity.activeServer, selectedPath, "");
                }
            }else if(activity.listAdapter!=null && activity.listAdapter.viewMode==1){
                // The play list is replaced even when localEntries is null; then nothing is added
                // and playback does not start.
                activity.playList = new ArrayList();
                if(activity.listAdapter.localEntries!=null){
                    // The name is the last path segment, for example "/sdcard/a/b.mp4" gives
                    // "b.mp4".
                    activity.selectedFileName = new File(activity.listAdapter.localEntries.get(which)).getName();
                    activity.playList.add(activity.listAdapter.localEntries.get(which));
                    activity.playSelectedFiles();
                }
            }else if(activity.listAdapter!=null && activity.listAdapter.viewMode==3){
                activity.presentActiveSeries(activity.listAdapter.localEntries.get(which));
            }else if(activity.listAdapter!=null && activity.listAdapter.viewMode==4){
                // Entries typed "DIR" are directories, and any other type is treated as a playable
                // file.
                boolean isDir = activity.listAdapter.remoteEntries.get(which).type.equals("DIR");
                String newPath = activity.listAdapter.remoteEntries.get(which).path;
                if(isDir){
                    // Entering a directory switches to tab 1 before the series view is shown.
                    activity.currentTab = 1;
                    activity.setTabState();
                    activity.openedFromParent = true;
                    activity.presentActiveSeries(newPath);
                }else{
                    File selectedFile = new File(newPath);
                    // The check is on the local file system, so a path that does not exist here
                    // shows the not-found message.
                    if(!selectedFile.exists()){
                        activity.showFileNotFound();
                    }else {
                        MediaFileUtils.startPopupPlayer(activity.context, newPath);
                    }
                }
            }else if(activity.listAdapter!=null && activity.listAdapter.viewMode==2){
                // When video info is needed, the tap fetches it for videoInfoTarget instead of
                // playing, and the tapped entry is not used.
                if(activity.needsVideoInfo()){
                    MediaFileUtils.getVideoIdAndDate(activity.context, activity.videoInfoTarget);
                }else{
                    if(activity.listAdapter.localEntries!=null){
                        // entries keep the file path after the first carriage return
                        String selectedPath = activity.listAdapter.localEntries.get(which).split("\r")[1];
                        MediaFileUtils.startPopupPlayer(activity.context, selectedPath);
                    }
                }
            }else if(activity.listAdapter!=null && activity.listAdapter.cursor!=null){
                activity.listAdapter.cursor.moveToPosition(which);

                // Column 5 of the row is the path that is checked and played below.
                String path = activity.listAdapter.cursor.getString(5);
                File selectedFile = new File(path);
                if(!selectedFile.exists()){
                    activity.showFileNotFound();
                }else {
                    MediaFileUtils.startPopupPlayer(activity.context, path);
                }
            }else if(activity.thumbnailAdapter!=null && (activity.thumbnailAdapter.cursor!=null || activity.thumbnailAdapter.items!=null)){
                String path = null;
                // The thumbnail cursor takes precedence over the items list when both are set.
                if(activity.thumbnailAdapter.cursor!=null){
                    activity.thumbnailAdapter.cursor.moveToPosition(which);
                    path = activity.thumbnailAdapter.cursor.getString(5);
                }else{
                    path = activity.thumbnailAdapter.items.get(which).path;
                    if(activity.thumbnailAdapter.items.get(which).type.equals("DIR")){
                        activity.currentTab = 1;
                        activity.setTabState();
                        activity.openedFromParent = true;
                        activity.presentActiveSeries(path);
                        // Returning skips the existence check, since a directory is shown rather
                        // than played.
                        return;
                    }
                }

                File selectedFile = new File(path);
                if(!selectedFile.exists()){
                    activity.showFileNotFound();
                }else {
                    MediaFileUtils.startPopupPlayer(activity.context, path);
                }
            }
        }
    }
}
