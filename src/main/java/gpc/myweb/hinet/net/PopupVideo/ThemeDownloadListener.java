/*
 * Intercepts downloads started in the theme browser: only files whose guessed name ends in .zip go
 * on to ThemeDownload's download dialog, and anything else gets a not-available message.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import gpc.myweb.hinet.net.TaskManager.MediaFileUtils;

final class ThemeDownloadListener implements DownloadListener {
	final ThemeDownload download;
	ThemeDownloadListener(ThemeDownload download){
		this.download = download;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		// The name is guessed from Content-Disposition, the URL and the MIME type, so a link
		// ending in /blue.zip gives blue.zip; the suffix test is case-sensitive, so BLUE.ZIP is
		// refused.
		String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
		if(fileName != null){
			if(fileName.endsWith(".zip")){
				ThemeDownload.showDownloadDialog(download, url, fileName);
				return;
			}
		}
		MediaFileUtils.showDialogWithResourceMessage(download.context, R.string.download_theme, R.string.download_not_avaiable);
	}

}
