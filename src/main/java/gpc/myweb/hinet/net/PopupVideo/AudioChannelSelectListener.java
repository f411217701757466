/*
 * Stores the clicked index as the service's audio mode, then applies it to the player as the audio
 * channel and refreshes the buttons. The index is used unchanged as the mode.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.content.DialogInterface;

final class AudioChannelSelectListener implements DialogInterface.OnClickListener {
    final PopupPlayerService service;
    AudioChannelSelectListener(PopupPlayerService playerService){
        service = playerService;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        service.audioMode = which;
        service.mpc.setAudioChannel(service.audioMode);
        service.updateButtons();
    }
}
