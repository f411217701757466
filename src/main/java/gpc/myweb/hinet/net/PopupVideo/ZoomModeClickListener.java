package gpc.myweb.hinet.net.PopupVideo;

import android.view.View;

final class ZoomModeClickListener implements View.OnClickListener {
    final PopupPlayerService service;

    ZoomModeClickListener(PopupPlayerService playerservice) {
        service = playerservice;
    }

    @Override
    public final void onClick(View view) {
        int maxCycle;
        service.resetAutoHide();
        // Four boost levels with software audio decoding, otherwise only two; levels above 1 fall
        // back to 0 when decoding changes.
        maxCycle = service.swDecodeAudio ? 4 : 2;
        // Example: with swDecodeAudio true, level 3 becomes 0; with it false, level 1 becomes 0.
        service.volumeBoostLevel = (service.volumeBoostLevel + 1) % maxCycle;
        service.playerCore.setVolumeBoost(service.volumeBoostLevel, service.audioChannel);
        service.refreshControls();
    }
}
