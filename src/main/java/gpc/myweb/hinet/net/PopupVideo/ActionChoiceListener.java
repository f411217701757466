/*
 * Maps a click in a list dialog to one of five player dialogs on the service. It matches the
 * clicked label against values in order, and it dismisses the dialog in every case.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.content.DialogInterface;

final class ActionChoiceListener implements DialogInterface.OnClickListener {
    private final String[] labels;
    private final String[] values;
    final PopupPlayerService service;
    ActionChoiceListener(PopupPlayerService playerService, String[] labelArray, String[] valueArray){
        service =playerService; labels=labelArray; values=valueArray;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The index selects from labels, so labels must follow the dialog's item order. A label
        // equal to no values entry runs nothing.
        String choice = labels[which];
        if(choice.equals(values[0]))
            PopupPlayerService.showDecoderDialog(service);
        else if(choice.equals(values[1]))
            PopupPlayerService.showAudioChannelDialog(service);
        else if(choice.equals(values[2]))
            PopupPlayerService.showSpeedDialog(service);
        else if(choice.equals(values[3]))
            PopupPlayerService.showVolumeBoostDialog(service);
        else if(choice.equals(values[4])) {
            PopupPlayerService.showMediaInfo(service);
            // Only the media info action reschedules the toolbar hide.
            service.scheduleToolbarHide();
        }
        dialog.dismiss();
    }
}
