/*
 * Turns UPnP discovery and transfer callbacks into activity state and uiHandler messages. Device
 * lists move to the UI thread, are stored as mediaServers and re-resolve the active server by id
 * and name. The result then either fetches that server's file list or posts 150, 100 or 101.
 * Downloads become handler messages; one finished with a control message also sends INIT to the
 * server and opens the player with an "upnp_control" tag.
 */
package gpc.myweb.hinet.net.PopupVideo;

import gpc.myweb.hinet.net.TaskManager.MediaFileUtils;
import gpc.myweb.hinet.net.discovery.ShareInfo;
import gpc.myweb.hinet.net.discovery.SsdpManager;
import gpc.myweb.hinet.net.discovery.TransferListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Handles UPnP discovery and transfer callbacks. Discovery callbacks are ignored unless tab 5 is
 * showing.
 */
final class UpnpDeviceListener implements TransferListener {
    final PopupVideoActivity activity;
    UpnpDeviceListener(PopupVideoActivity act){
        activity=act;
    }
    @Override
    public final void onDevicesChanged(final List list) {
        // the discovery threads call this: the dialogs and the list are the main thread's
        activity.runOnUiThread(new Runnable() {
            public void run() {
                showServers(list);
            }
        });
    }
    private void showServers(List list) {
        // The tab check runs on the UI thread, so a list that arrives while another tab shows is
        // dropped, not kept for later.
        if(activity.currentTab!=5) return;

        // A copy is stored, so later changes to the caller's list do not alter mediaServers.
        activity.mediaServers = new ArrayList(list);
        // A search waiting on this update closes its dialog, calls searchMediaServers and clears
        // the pending flag.
        if(activity.serverSearchPending && activity.searchDialog!=null && activity.searchDialog.isShowing()){
            activity.searchDialog.dismiss();
            activity.searchMediaServers();
            activity.serverSearchPending = false;
        }
        if(activity.activeServer!=null) {
            // look the active server up again in the refreshed list
            ShareInfo newActiveServer=null;
            Iterator iterator = activity.mediaServers.iterator();
            while(iterator.hasNext()){
                ShareInfo info = (ShareInfo)iterator.next();
                // Both id and name must match, so a server that changed either counts as gone.
                if(info.id.equals(activity.activeServer.id) && info.name.equals(activity.activeServer.name)) {
                    newActiveServer = info;
                    break;
                }
            }
            activity.activeServer = newActiveServer;
            // When the server is no longer listed, activeServer is null and message 150 is posted;
            // otherwise its file list is requested again.
            if(activity.activeServer==null)
                activity.uiHandler.sendEmptyMessage(150);
            else
                activity.upnpBrowser.requestFileList(activity.activeServer);
        }else {
            if(activity.mediaServers.size() >0){
                // With servers found, 100 is posted if the server list is visible and 101 if not;
                // an empty list also posts 101.
                if(activity.serverListVisible)
                    activity.uiHandler.sendEmptyMessage(100);
                else
                    activity.uiHandler.sendEmptyMessage(101);
            }else {
                activity.activeServer = null;
                activity.uiHandler.sendEmptyMessage(101);
            }
        }
    }
    @Override
    public final void onDownloadState(int what, long total, String savePath, long sessionBytes) {
        // total and sessionBytes are cast to int, so values above the int range wrap around.
        activity.uiHandler.sendMessage(activity.uiHandler.obtainMessage(what, (int)total, (int)sessionBytes, savePath));
    }
    @Override
    public final void onDownloadComplete(long size, final String filename, String msg) {
        // A null or empty msg means a plain download, so message 3 carries the size and file name
        // instead.
        if(msg!=null && msg.length()>0){
            activity.uiHandler.sendEmptyMessage(200);
            ShareInfo server = activity.activeServer;
            // a server that was cleared meanwhile has nobody to tell
            if(activity.upnpBrowser != null && server != null) {
                SsdpManager.sendTcpMediaControl(server.id, server.name, activity.upnpBrowser.getSharePassword(), "INIT", msg);
                // The tag becomes "upnp_control" + msg + "\r\n" + id + "\r\n" + name + "\r\n" +
                // share password.
                msg+="\r\n"+server.id+"\r\n"+server.name+"\r\n"+ activity.upnpBrowser.getSharePassword();
                final String tag = "upnp_control"+msg;
                // the download thread calls this: the player's first-use help dialog is the main thread's
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        MediaFileUtils.startPopupPlayerWithTag(activity.context, filename, tag);
                    }
                });
            }
        }else
            activity.uiHandler.sendMessage(activity.uiHandler.obtainMessage(3, (int)size, 0, filename));
    }
    @Override
    public final void onDeviceEvent(ShareInfo server, int eventType) {
        if(activity.currentTab != 5) return;
        // A null server carries a status: events 0, 1 and 2 post 151, 152 and 153, and any other
        // value posts nothing.
        if(server==null){
            if(eventType==0)
                activity.uiHandler.sendEmptyMessage(151);
            else if(eventType==1)
                activity.uiHandler.sendEmptyMessage(152);
            else if(eventType==2)
                activity.uiHandler.sendEmptyMessage(153);
        }else{
            // A non-null server is presented on the calling thread, without moving to the UI
            // thread.
            activity.presentActiveMediaServer(server);
        }
    }
}
