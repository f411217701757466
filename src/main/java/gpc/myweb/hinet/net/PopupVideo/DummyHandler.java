/*
 * Message 0 closes the Dummy activity and clears its static resumed flag; on SDK level 5 or later
 * it also calls BluetoothToggle.disableAnimation for the activity. Other codes are ignored, and
 * exceptions are only printed.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.os.Handler;
import android.os.Message;

import gpc.myweb.hinet.net.TaskManager.BluetoothToggle;

final class DummyHandler extends Handler {
	final Dummy dummy;
	
	DummyHandler(Dummy dummy){
		this.dummy = dummy;
	}

	@Override
	public void handleMessage(Message msg) {
		try{
			super.handleMessage(msg);
			switch(msg.what){
			case 0:
				Dummy.isResumed = false;
				dummy.finish();
				if(dummy.sdkVersion >= 5) (new BluetoothToggle()).disableAnimation(dummy.activity);
				break;
			default:
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
