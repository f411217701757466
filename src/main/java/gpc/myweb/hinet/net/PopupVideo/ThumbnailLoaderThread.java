/*
 * Loads list thumbnails on a worker thread for a window of positions around the visible rows,
 * stores them in the adapter's thumbnails array and posts message 0 after each one. A bitmap comes
 * from the cursor (id and column 5) or, in view mode 4, from remoteEntries. A stop or next-level
 * request ends the loop early. The run ends by clearing loadingThumbnails and posting 24 for a
 * next-level request or 20 otherwise; forceLoad also refetches slots that are already filled.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.graphics.Bitmap;

final class ThumbnailLoaderThread extends Thread{
	final PopupVideoActivity activity;
	private final boolean forceLoad;
    ThumbnailLoaderThread(PopupVideoActivity att, boolean force) {forceLoad = force; activity = att;}

    public void run() {
        try {
            int maxPos = activity.listAdapter.getCount()-1;
            final int firstVisible = activity.firstVisibleItem;
            final int columns = activity.columnCount;
            final int visibleCount = activity.visibleItemCount;
            
            // The window spans half a screen above and two and a half screens below the first
            // visible row: first 10 with 8 visible gives 6 to 30, clamped to 0 and to the last
            // position.
            int maxViewableScope = (int) (firstVisible+2.5*visibleCount);
            int minViewableScope = (int) (firstVisible-0.5*visibleCount);
            if(minViewableScope<=0) minViewableScope = 0;
            if(maxViewableScope>maxPos) maxViewableScope = maxPos;
            
            // reloadCount is eight screens or the window size, whichever is larger, capped at 48
            // above SDK 10 and at 24 otherwise, so 8 visible gives 64, cut to 48.
            int reloadCount = visibleCount*8;
            if(reloadCount<(maxViewableScope-minViewableScope))
            {
            	reloadCount = (maxViewableScope-minViewableScope);
            }
            
            if(activity.sdkLevel>10)
            {
            	if(reloadCount>48)
            	{
            		reloadCount = 48;
            	}
            } else
            {
            	if(reloadCount>24)
            	{
            		reloadCount = 24;
            	}
            }
            
            // upper bound on thumbnails held in memory at once
            int maxLoaded = reloadCount*columns;
            
            // The stop flags are read on every pass, so a request ends loading at the next
            // position.
            for (int i = 0; i < activity.listAdapter.getCount(); i++) {
            	if(activity.stopRequested || activity.nextLevelRequested) break;
            	if((i<minViewableScope||i>maxViewableScope)) continue;

                // Only empty slots are filled here; a filled slot is refetched only under
                // forceLoad.
                if (activity.listAdapter!=null && activity.listAdapter.thumbnails[i] == null) {
                    // With 48 and 3 columns the cap is 144; below the cap a null fetch leaves the
                    // slot empty and the count unchanged.
                    if(activity.listAdapter.loadedCount<maxLoaded) {
                        try {
                        	Bitmap b;
                        	if(activity.listAdapter.viewMode!=4)
                        	{
                            	activity.listAdapter.cursor.moveToPosition(i);
                               	long id = activity.listAdapter.cursor.getLong(0);
            		    		b = VideoThumbnail.getThumbnail(activity.context,id,activity.listAdapter.cursor.getString(5), true);
                            } else
                            {
                               MediaItem currentItem = activity.listAdapter.remoteEntries.get(i);
                               b = VideoThumbnail.getThumbnail(activity.context,currentItem.id, 
                               	currentItem.path, true);
                            }
                            
                            activity.listAdapter.thumbnails[i] = b;
                            
                            if (activity.listAdapter.thumbnails[i] != null) {
                            	activity.listAdapter.loadedCount++;
                                activity.handler.sendEmptyMessage(0);
                            } 

                        } catch (Exception e) {
                        	e.printStackTrace();
                        }
                    } else if(activity.freeThumbnailsOutside(minViewableScope, 
                    	maxViewableScope)
                    ) {
                    // When freeThumbnailsOutside reports freed room, i is stepped back so the same
                    // position is tried again; otherwise the position is skipped.
                    --i;
                    	
                    }
                } else if(forceLoad){
                	Bitmap b;
                   if(activity.listAdapter.viewMode!=4)
                   {
                   	activity.listAdapter.cursor.moveToPosition(i);
                   	long id = activity.listAdapter.cursor.getLong(0);
            		b = VideoThumbnail.getThumbnail(activity.context,id,activity.listAdapter.cursor.getString(5), true);
                   } else
                   {
                       MediaItem currentItem = activity.listAdapter.remoteEntries.get(i);
                       b = VideoThumbnail.getThumbnail(activity.context,currentItem.id, 
                       currentItem.path, true);
                   }
                   
                   // A null refetch recycles the old bitmap and lowers the count, while a non-null
                   // one replaces it and leaves the count unchanged.
                   if(b==null)
                   {
                   			if(!activity.listAdapter.thumbnails[i].isRecycled())
                   			activity.listAdapter.thumbnails[i].recycle();
                   			activity.listAdapter.loadedCount -= 1;
                   }
                   
                   activity.listAdapter.thumbnails[i] = b;
                   activity.handler.sendEmptyMessage(0);
                }
            }

            // Cleared before the final message is posted, so the flag is already false when that
            // message arrives.
            activity.loadingThumbnails = false;
            // Stop takes precedence over next-level when both are set, and a stop posts the same
            // 20 as a normal finish.
            if(activity.stopRequested)
            {
            	activity.handler.sendEmptyMessage(20);
            }else if(activity.nextLevelRequested)
            {
            	activity.handler.sendEmptyMessage(24);
            }
            else activity.handler.sendEmptyMessage(20);
        } catch (Exception e) {
        	e.printStackTrace();
        	// the screen still hears that loading ended
        	activity.handler.sendEmptyMessage(20);
        }
        // Cleared again after the catch so the exception path also leaves the flag false.
        activity.loadingThumbnails = false;
    }
}
