/*
 * Applies reports from ThemeFileDownloadThread to ThemeDownload's progress dialog on the handler's
 * thread: message 84 carries the bytes received so far in arg1, and message 85 ends the download
 * with arg1 0 for success or 1 for failure.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.os.Handler;
import android.os.Message;

import gpc.myweb.hinet.net.TaskManager.MediaFileUtils;

final class ThemeDownloadHandler extends Handler {
	final ThemeDownload download;
	ThemeDownloadHandler(ThemeDownload download){
		this.download = download;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch(msg.what){
		case 84:					// 顯示檔案下載進度
			int currentCopy = msg.arg1;
			// Skipped when the dialog is absent or already closed, so late 84 messages change
			// nothing.
			if(download.progressDialog != null){
				if(download.progressDialog.isShowing()){
					download.progressDialog.setProgress(currentCopy);
				}
			}
			break;
		case 85:	// 檔案下載結束,關閉進度對話盒
			try {
				// Dismiss errors are ignored so the result message still appears.
				if(download.progressDialog != null) if(download.progressDialog.isShowing()) download.progressDialog.dismiss();
			} catch (Exception e) {}
			if(msg.arg1 == 0){
				MediaFileUtils.showDialogWithResourceMessage(download.context, R.string.download_theme, R.string.download_ok);
			} else {
				MediaFileUtils.showDialogWithResourceMessage(download.context, R.string.download_theme, R.string.group_share_download_fail);
			}
			break;
		default:
		}
	}

}
