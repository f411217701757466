/*
 * Cycles the volume boost level on each tap and applies it to mpc together with the current
 * audioMode, then refreshes the buttons.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.view.View;

final class VolumeBoostClickListener implements View.OnClickListener {
    final PopupPlayerService service;

    VolumeBoostClickListener(PopupPlayerService playerservice) {
        service = playerservice;
    }

    @Override
    public final void onClick(View view) {
        int maxCycle;
        service.scheduleToolbarHide();
        // softwareAudio allows four levels (0 to 3); otherwise there are only two (0 and 1).
        maxCycle = service.softwareAudio ? 4 : 2;
        // Example: with softwareAudio true, level 3 becomes 0; with it false, level 1 becomes 0.
        service.volumeBoost = service.volumeBoost + 1 < maxCycle ? service.volumeBoost + 1 : 0;
        service.mpc.setVolumeBoost(service.volumeBoost, service.audioMode);
        service.updateButtons();
    }
}
