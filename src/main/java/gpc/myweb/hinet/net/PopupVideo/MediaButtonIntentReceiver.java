/*
 * Receives media button broadcasts and forwards each key-down to PopupPlayerService's static
 * mediaButtonHandler as message 888 with the key code in arg1. Other actions, missing key events,
 * key-up events and an unset handler are all ignored, and any exception from sending is swallowed.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;

public class MediaButtonIntentReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String intentAction = intent.getAction();
		if (!Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
			return;
		}
		KeyEvent event = (KeyEvent) intent
				.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		if (event == null) {
			return;
		}
		int keyAction = event.getAction();
		if (keyAction == KeyEvent.ACTION_DOWN) {
			try {
				Handler handler = PopupPlayerService.mediaButtonHandler;
				if (handler != null)
					handler.sendMessage(handler.obtainMessage(888, event.getKeyCode(), 0));		

			} catch (Exception e) {
			}
		}

	}
}
