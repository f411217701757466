/*
 * Handles the stop dialog's buttons. OK stores this notification id in server.cancelledId, which
 * the matching transfer loop checks before each chunk. Cancel resets cancelledId to 0.
 */
package gpc.myweb.hinet.net.discovery;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
	private final int notificationId;
	final StopReceiver receiver;

	ConfirmClickListener(StopReceiver receiver, int id) {
		this.receiver = receiver;
		this.notificationId = id;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		dialog.dismiss();
		switch (whichButton) {
		case DialogInterface.BUTTON_POSITIVE:
			receiver.server.cancelledId = notificationId;
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			receiver.server.cancelledId = 0;
			break;
		}
	}
}
