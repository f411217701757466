/*
 * Runs on a java.util.Timer thread and only posts message 100 to the service's handler, so each
 * tick's work runs on the handler's thread instead.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.os.Message;

import java.util.TimerTask;

public final class HeartbeatTask extends TimerTask {
    final PopupPlayerService service;
    public HeartbeatTask(PopupPlayerService playerService){
        service = playerService;
    }
    @Override
    public final void run() {
        Message tick = service.handler.obtainMessage(100);
        service.handler.sendMessage(tick);
    }
}
