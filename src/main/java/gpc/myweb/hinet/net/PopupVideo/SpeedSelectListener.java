/*
 * Sets the speed at the clicked index as the service's play speed, applies it to the player and
 * refreshes the buttons. speeds needs an entry for every dialog item.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.content.DialogInterface;

final class SpeedSelectListener implements DialogInterface.OnClickListener {
    private final float[] speeds;
    final PopupPlayerService service;
    SpeedSelectListener(PopupPlayerService playerService,float[] speedArray){
        service=playerService; speeds=speedArray;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        service.playSpeed = speeds[which];
        service.mpc.setPlaybackSpeed(service.playSpeed);
        service.updateButtons();
    }
}
