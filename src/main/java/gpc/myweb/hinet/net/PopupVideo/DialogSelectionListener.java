package gpc.myweb.hinet.net.PopupVideo;

/**
 * Forwards the selected progress and time offset to the dialog's source, then closes the dialog.
 */
final class DialogSelectionListener implements ProgressCallback {
    final OptionDialog dialog;
    DialogSelectionListener(OptionDialog outer){
        dialog=outer;
    }
    @Override
    public final void onProgress(int progress, int timeOffset) {
        dialog.source.onProgress(progress,timeOffset);
        dialog.dismiss();
    }
}
