package gpc.myweb.hinet.net.PopupVideo;

/**
 * Resets the player state to 0 before starting playback.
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
