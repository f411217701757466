/*
 * Steps repeatMode through 0 to 3 on each tap, with 3 wrapping to 0, then refreshes the buttons;
 * NextClickListener shuffles when the mode is 3.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.view.View;

final class RepeatModeClickListener implements View.OnClickListener {
    final PopupPlayerService service;

    RepeatModeClickListener(PopupPlayerService playerservice) {
        service = playerservice;
    }

    @Override
    public final void onClick(View view) {
        service.scheduleToolbarHide();
        service.repeatMode++;
        service.repeatMode = service.repeatMode % 4;
        service.updateButtons();
    }
}
