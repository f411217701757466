/*
 * WebView download hook: when the guessed file name contains .swf, it shows the flash-required
 * text, turns the web view black and calls showFlashRequired. Other downloads are only logged.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.graphics.Color;
import android.util.Log;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

final class PopupDownloadListener implements DownloadListener {

	PopupDownloadListener(PopupPlayerService popupPlayerService) {
		this.service = popupPlayerService;
	}

	@Override
	public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		// The name is guessed from the URL, Content-Disposition and MIME type, and ".swf" may
		// appear anywhere in it.
		String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
		Log.i("gpc", "d2=" + fileName);
		if (fileName != null && fileName.contains(".swf")) {
			service.serviceRef.getString(R.string.flash_first);
			service.timingText2.setText(R.string.flash_first);
			service.webView.setBackgroundColor(Color.BLACK);
			PopupPlayerService.showFlashRequired(service);
		}
	}

	final PopupPlayerService service;
}
