package gpc.myweb.hinet.net.discovery;

import android.app.Dialog;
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
		case Dialog.BUTTON_POSITIVE|Dialog.BUTTON1:
			receiver.server.cancelledId = notificationId;
			break;
		case Dialog.BUTTON_NEGATIVE|Dialog.BUTTON2:
			receiver.server.cancelledId = 0;
			break;
		}
	}
}
