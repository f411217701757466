/*
 * Runs the device-number check off the UI thread, passing it the license result for the settings
 * screen's context, then posts message 8 to that screen's handler.
 */
package gpc.myweb.hinet.net.PopupVideo;

import gpc.myweb.hinet.net.TaskManager.MediaFileUtils;

/*
 * 在背景執行緒中執行檢查,完成後通知設定畫面
 */
final class DataLoadThread extends Thread {
	final Preferences prefs;
	DataLoadThread(Preferences prefs){
		this.prefs = prefs;
	}

	public void run(){
		try{
			DeviceNumberChecker numberChecker = new DeviceNumberChecker();
			numberChecker.checkDeviceNumber(prefs.context, MediaFileUtils.checkLicense(prefs.context));
			// Reached only when the check throws nothing; after an exception message 8 is never
			// sent.
			prefs.handler.sendEmptyMessage(8);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
