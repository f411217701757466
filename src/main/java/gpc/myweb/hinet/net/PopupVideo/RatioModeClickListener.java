package gpc.myweb.hinet.net.PopupVideo;

import android.view.View;

final class RatioModeClickListener implements View.OnClickListener {
    final PopupPlayerService service;

    RatioModeClickListener(PopupPlayerService playerservice) {
        service = playerservice;
    }

    @Override
    public final void onClick(View view) {
        service.resetAutoHide();
        // Cycles audioChannel through 0, 1, 2; the same value is also passed to setVolumeBoost
        // elsewhere.
        service.audioChannel = (service.audioChannel + 1) % 3;
        service.playerCore.setAudioChannel(service.audioChannel);
        service.refreshControls();
    }
}
