/*
 * Handles numbered messages on the looper of the thread that created it and turns them into
 * changes on PopupVideoActivity: redraws, reloads, toasts, progress updates and dialogs. Message 8
 * ends a load. It closes the progress dialog and shows one of three views by displayMode: the
 * thumbnail browser, the full list or the compact list. It then restores the saved scroll position
 * and sets a title made of name, suffix, bracketed item count and a star for a predefined
 * playlist. An exception in any case is printed and swallowed, which leaves the rest of that case
 * undone.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import gpc.myweb.hinet.net.TaskManager.API_LV_11;
import gpc.myweb.hinet.net.TaskManager.MediaFileUtils;

import java.io.File;

final class MessageHandler extends Handler {
	final PopupVideoActivity activity;
	
	MessageHandler(PopupVideoActivity activity){
		this.activity=activity;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		try { 
			switch(msg.what){
			// Redraws the rows of both list views without changing their adapters.
			case 0:
				activity.fullListView.invalidateViews();
				activity.compactListView.invalidateViews();				
				break;
			// Reloads the played times before the list, so the list sees fresh data.
			case 144:
				activity.durationMap = MediaFileUtils.loadDurationMap();
				activity.reloadList();
				break;
			// Hides the title-bar spinner only if loading has already been cleared; during a load
			// this message does nothing.
			case 20:
				if(activity.loading==false)				
					activity.setProgressBarIndeterminateVisibility(false); 			
				break;
			// Message 8 sends this when it arrives during a media scan.
			case 28:
				Toast.makeText(activity.context, R.string.media_is_busy, Toast.LENGTH_SHORT).show();	
				break;
			case 24:
				activity.updateIcons();
				break;
			case 150:
				activity.navigateUp();
				break;
			case 8://rebuild the visible list for the current mode
				// The dialog is set to null as well as dismissed, so later checks see no dialog
				// rather than a closed one.
				if(activity.progressDialog!=null&&activity.progressDialog.isShowing()){
					activity.progressDialog.dismiss();
					activity.progressDialog=null;
				}
				
				// invalidateOptionsMenu exists only from API 11, so older platforms skip the menu
				// refresh here and again after the views are set.
				if(activity.sdkLevel>=11)
					(new API_LV_11()).invalidateOptionsMenu(activity.context);
				
				activity.emptyView.setVisibility(View.GONE);
				activity.setProgressBarIndeterminateVisibility(false);
				
				// While the media scanner runs the list is not rebuilt, only the busy message shows,
				// but the loading flag is still cleared.
				if(activity.mediaScanning){
					activity.handler.sendEmptyMessage(28);
					activity.loading=false;
					return;
				}
				
				// Copies the saved position back into the live scroll fields, which
				// ScrollPositionListener otherwise keeps updating from the list.
				activity.visibleItemCount=activity.savedVisibleItemCount;
				activity.firstVisibleItem=activity.savedPosition;
				
				// titleSuffix keeps a leading space, so titleSuffix.length()>1 means a real name was
				// found.
				String titleSuffix="";
				boolean isFolderList = false; 
				// List types 1 and 3 are folder lists; they add the picked root's name and force the
				// media list instead of the browser.
				if(activity.listAdapter!=null && (activity.listAdapter.viewMode==3 || activity.listAdapter.viewMode==1)){
					// A folderIndex of 0 adds no name; a higher index appends that entry of
					// folderList.
					if(activity.folderIndex>0){
						titleSuffix=" " + activity.folderList.get(activity.folderIndex);
					}
					isFolderList=true;
				}
				
				// In tab 1 the suffix comes from the first source present, in this order:
				// folderTitle, then the folder path of a viewMode 4 list, then the thumbnail
				// adapter's current path. Any of these replaces a folder-list suffix.
				if(activity.currentTab==1 && activity.folderTitle.length()>0)
					titleSuffix=" "+activity.folderTitle;
				else if(activity.currentTab==1 && activity.listAdapter!=null && activity.listAdapter.folderPath.length()>0 && activity.listAdapter.viewMode==4)
					titleSuffix=" "+ new File(activity.listAdapter.folderPath).getName();	
				else if(activity.currentTab==1 && activity.thumbnailAdapter!=null && activity.thumbnailAdapter.currentPath.length()>0)
					titleSuffix=" "+ new File(activity.thumbnailAdapter.currentPath).getName();	
				
				String predef_playlist="";
				if(activity.predefinedPlaylist.length()>0)
					predef_playlist="*";
				// Tabs 3, 4 and 5 use fixed strings, and tab 2 uses the categoryIndex entry of
				// my_list_type. With a browser and an active server, tab 5 uses the server name up
				// to the first "@-_bS@": "Den@-_bS@x" gives "Den". In other tabs a real suffix
				// empties btitle, so the folder name stands alone.
				String btitle = activity.defaultTitle;
				
				if(activity.currentTab==3)
					btitle = activity.context.getString(R.string.play4);
				else if(activity.currentTab==4)
					btitle = activity.context.getString(R.string.play5);
				else if(activity.currentTab==2)
					btitle = activity.context.getResources().getStringArray(R.array.my_list_type)[activity.categoryIndex];						
				else if(activity.currentTab==5 && activity.upnpBrowser!=null && activity.activeServer!=null)
					btitle = activity.activeServer.name.split("@-_bS@")[0];
				else if(activity.currentTab==5)
					btitle = activity.context.getString(R.string.play6);	
				else if(titleSuffix.length()>1)
					btitle="";
				
				int count;
				// Only this branch shows the browser. Mode 0 shows the full list, and every other
				// case shows the compact list, including mode 2 for folder lists and for tabs 4
				// and 5.
				if(activity.displayMode==2 && isFolderList==false && (activity.currentTab!=4 && activity.currentTab!=5) ){
					if(activity.thumbnailAdapter!=null && activity.thumbnailAdapter.getCount()!=0){	
						activity.browserListView.setAdapter(activity.thumbnailAdapter);
	
						// An out-of-range saved position becomes a tenth of the row count, so with
						// 250 rows the selection lands on row 25.
						if(activity.savedPosition<0 || activity.savedPosition>(activity.thumbnailAdapter.getCount()-1))
							activity.savedPosition = activity.browserListView.getCount()/10;
						activity.scrollIndexView.setVisibility(View.VISIBLE);
						activity.browserListView.setTextView(activity.scrollIndexView);
						activity.browserListView.setSelection(activity.savedPosition);
						
						// Gesture listeners are removed from all three views in browser mode, so
						// swiping between tabs works only on the full and compact lists.
						activity.browserListView.setOnTouchListener(null);
						activity.fullListView.setOnTouchListener(null);
						activity.compactListView.setOnTouchListener(null);
						
						activity.fullListView.setVisibility(View.GONE);
						activity.compactListView.setVisibility(View.GONE);
						activity.browserListView.setVisibility(View.VISIBLE);
						count=activity.thumbnailAdapter.getCount();
					}
					else{
						// With no adapter or no items, every list is hidden, the empty view shows
						// and the title count is 0.
						activity.fullListView.setVisibility(View.GONE);
						activity.compactListView.setVisibility(View.GONE);
						activity.browserListView.setVisibility(View.GONE);
						activity.emptyView.setVisibility(View.VISIBLE);
						count=0;
					}
				}
				else if(activity.displayMode==0){
					if(activity.listAdapter!=null && activity.listAdapter.getCount()!=0){
						activity.fullListView.setAdapter(activity.listAdapter);
						// Unlike in the browser, an out-of-range position here falls back to the
						// first row.
						if(activity.savedPosition<0 || activity.savedPosition>(activity.listAdapter.getCount()-1))
							activity.savedPosition=0;
						activity.fullListView.setSelection(activity.savedPosition);
						
						activity.compactListView.setOnTouchListener(null);
						activity.fullListView.setOnTouchListener( activity.gestureTouchListener );				
						
						activity.compactListView.setVisibility(View.GONE);
						activity.browserListView.setVisibility(View.GONE);
						activity.fullListView.setVisibility(View.VISIBLE);
						count=activity.listAdapter.getCount();
					}
					else{
						activity.fullListView.setVisibility(View.GONE);
						activity.compactListView.setVisibility(View.GONE);
						activity.browserListView.setVisibility(View.GONE);
						activity.emptyView.setVisibility(View.VISIBLE);
						count=0;
					}
					activity.updateIcons();				
				}
				else{
					if(activity.listAdapter!=null && activity.listAdapter.getCount()!=0){
						activity.compactListView.setAdapter(activity.listAdapter);
						if(activity.savedPosition<0 || activity.savedPosition>(activity.listAdapter.getCount()-1))
							activity.savedPosition=0;
						activity.compactListView.setSelection(activity.savedPosition);
						
						activity.browserListView.setOnTouchListener(null);								
						activity.compactListView.setOnTouchListener( activity.gestureTouchListener );
						
						activity.fullListView.setVisibility(View.GONE);
						activity.browserListView.setVisibility(View.GONE);
						activity.compactListView.setVisibility(View.VISIBLE);						
						count=activity.listAdapter.getCount();
					}
					else{
						activity.fullListView.setVisibility(View.GONE);
						activity.compactListView.setVisibility(View.GONE);
						activity.browserListView.setVisibility(View.GONE);
						activity.emptyView.setVisibility(View.VISIBLE);
						count=0;
					}
					activity.updateIcons();			
				}

				if(activity.sdkLevel>=11)
					(new API_LV_11()).invalidateOptionsMenu(activity.context);
				
				// Example: in tab 0, a folder list whose picked entry is "Movies", with 12 items
				// and a predefined playlist, gives the title " Movies [12]*" with a leading space,
				// because btitle was emptied.
				activity.setTitle( btitle + titleSuffix + " [" + count + "]" + predef_playlist);
				activity.loading=false;
				
				// For displayMode 0 and 1 the icons are refreshed once more, after loading has
				// been cleared.
				if( (activity.displayMode==0 || activity.displayMode==1) )
					activity.updateIcons();
				break;				
			// Moves the progress bar to msg.arg1, but only while the dialog is on screen.
			case 84: 
				if(activity.progressDialog!=null && activity.progressDialog.isShowing()){
						activity.progressDialog.setProgress(msg.arg1);				
				}
				break;
			case 85: 
				try {
					if(activity.progressDialog!=null &&activity.progressDialog.isShowing())
						activity.progressDialog.dismiss();
				} catch(Exception e){}	
				// arg1 of 0 shows the install_ffmpeg_complete dialog, whose button exits the app
				// through ExitDialogListener; any other arg1 only closes the progress dialog.
				if(msg.arg1==0){
					DialogInterface.OnClickListener dialogClickListener = new ExitDialogListener(this);
						
					MediaFileUtils.showResourceDialogFull(activity.context, R.string.install_ffmpeg, activity.context.getString(R.string.install_ffmpeg_complete), dialogClickListener, false);
				}
				break;	
			case 83:
				try {
					if(activity.progressDialog!=null&&activity.progressDialog.isShowing())				
						activity.progressDialog.dismiss();	
				} catch(Exception e){}		
				activity.reloadList();
				break;		
			case 456:
				activity.redrawItemButtons();
				break;
			case 452:
				try {
					if(activity.progressDialog!=null&&activity.progressDialog.isShowing())				
						activity.progressDialog.dismiss();	
				} catch(Exception e){}				
				// msg.obj must be an AlertDialog.Builder or null; any other type throws
				// ClassCastException, which the outer catch prints. The built dialog is kept in
				// chapterDialog.
				AlertDialog.Builder ab  = (AlertDialog.Builder)msg.obj;
				if(ab!=null){
					activity.chapterDialog = ab.create();
					activity.chapterDialog.show();					
				}
				break;
			}
		} catch(Exception e){ e.printStackTrace(); }
		// Every message reaches the base Handler.handleMessage, which does nothing, except message
		// 8 during a media scan, which returns first.
		super.handleMessage(msg);
	}
}
