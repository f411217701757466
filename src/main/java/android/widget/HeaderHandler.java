package android.widget;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Moves RefreshableListView2's header in steps; arg1 is the height now. Message 0 slides it back to
 * the release threshold and then runs the refresh; message 1 folds it away.
 */
final class HeaderHandler extends Handler
{
    private static final int STEP = 20;
    private final RefreshableListView2 list;

    HeaderHandler(RefreshableListView2 list)
    {
        this.list = list;
    }

    @Override
    public void handleMessage(Message msg)
    {
        int height = msg.arg1;
        // Message 0 shrinks the header by STEP every 10 ms while it is above the threshold; e.g.
        // from 95 with a threshold of 50 it shows 95, 75 and 55, then takes the next branch.
        if (msg.what == 0 && height > list.pullThreshold)
        {
            list.setHeaderHeight(height);
            sendMessageDelayed(obtainMessage(0, height - STEP, 0), 10);
        }
        else if (msg.what == 0 && list.loadingStarted)
        {
            // Reached only while loadingStarted is set; otherwise message 0 at or below the
            // threshold does nothing and the header stays as it is.
            list.setHeaderHeight(list.pullThreshold);
            list.loadingStarted = false;
            if (list.refreshListener != null)
                list.refreshListener.onRefresh(list);
            list.refreshing = false;
            list.arrow.setVisibility(View.VISIBLE);
            list.progress.setVisibility(View.GONE);
            sendMessage(obtainMessage(1, list.pullThreshold, 0));
        }
        else if (msg.what == 1)
        {
            // The last step is clamped at 0, so a height that is not a multiple of STEP never goes
            // below zero, and 0 ends the folding.
            list.setHeaderHeight(height > 0 ? height : 0);
            if (height > 0)
                sendMessageDelayed(obtainMessage(1, height - STEP, 0), 10);
        }
    }
}
