package gpc.myweb.hinet.net.PopupVideo;

import android.view.View;

final class AudioChannelClickListener implements View.OnClickListener {
    final PopupPlayerService service;

    AudioChannelClickListener(PopupPlayerService playerservice) {
        service = playerservice;
    }

    @Override
    public final void onClick(View view) {
        service.scheduleToolbarHide();
        // Cycles audioMode through 0, 1, 2; the same value is also passed to setVolumeBoost
        // elsewhere.
        service.audioMode = (service.audioMode + 1) % 3;
        // Only the channel changes here; the volume boost stays as it was last set.
        service.mpc.setAudioChannel(service.audioMode);
        // Redrawn after the change so the button shows the new mode.
        service.updateButtons();
    }
}
