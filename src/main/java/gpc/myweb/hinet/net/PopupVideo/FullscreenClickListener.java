/*
 * Passes a tap on its view to the service's static toggleFullscreen; the listener holds only the
 * service and keeps no state.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.view.View;

final class FullscreenClickListener implements View.OnClickListener {
    final PopupPlayerService service;

    FullscreenClickListener(PopupPlayerService playerservice) {
        service = playerservice;
    }

    @Override
    public final void onClick(View view) {
        PopupPlayerService.toggleFullscreen(service);
    }
}
