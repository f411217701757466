/*
 * Stores the clicked index as the volume boost level and applies it together with the current
 * audio mode, then refreshes the buttons. Index 0 is the level the MUTE broadcast resets to.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.content.DialogInterface;

final class VolumeBoostSelectListener implements DialogInterface.OnClickListener {
    final PopupPlayerService service;
    VolumeBoostSelectListener(PopupPlayerService playerService){
        service = playerService;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        service.volumeBoost = which;
        service.mpc.setVolumeBoost(service.volumeBoost, service.audioMode);
        service.updateButtons();
    }
}
