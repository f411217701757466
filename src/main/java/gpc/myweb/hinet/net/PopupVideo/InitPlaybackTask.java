package gpc.myweb.hinet.net.PopupVideo;

/**
 * Seeks the player to the start and plays.
 */
final class InitPlaybackTask implements Runnable {
    final PopupPlayerService service;
    InitPlaybackTask(PopupPlayerService playerService){
        service = playerService;
    }
    @Override
    public final void run() {
        service.mpc.seekTo(0);
        service.mpc.start();
    }
}
