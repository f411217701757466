package gpc.myweb.hinet.net.PopupVideo;

import android.view.View;

final class SeekBackLongClickListener implements View.OnLongClickListener {
    final PopupPlayerService service;

    SeekBackLongClickListener(PopupPlayerService playerservice) {
        service = playerservice;
    }

    @Override
    public final boolean onLongClick(View view) {

        service.resetAutoHide();
        // Backward jumps need the subtitle refresh; the forward long press skips it.
        service.scheduleSubtitleRefresh();
        // Can pass a negative target when the current position is below skipInterval.
        service.playerCore.seekTo(service.playerCore.getCurrentPosition() - service.skipInterval);

        PopupPlayerService.refreshSeekProgress(service);

        return true;
    }
}
