/*
 * Forwards every shared-list change to the manager so it refreshes its mode label.
 */
package gpc.myweb.hinet.net.discovery;

final class ModeLabelRefresher implements SharedListListener {
    final SsdpManager manager;

    ModeLabelRefresher(final SsdpManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onSharedListChanged() {
        manager.refreshModeLabel();
    }
}
