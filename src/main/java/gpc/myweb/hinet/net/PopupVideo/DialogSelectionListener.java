package gpc.myweb.hinet.net.PopupVideo;

/**
 * Forwards the picked colour and mode to the dialog's source, then closes the dialog.
 */
final class DialogSelectionListener implements ColorPickListener {
    final OptionDialog dialog;
    DialogSelectionListener(OptionDialog dialog){
        this.dialog=dialog;
    }
    @Override
    public final void onColorPicked(int color, int mode) {
        dialog.source.onColorPicked(color,mode);
        dialog.dismiss();
    }
}
