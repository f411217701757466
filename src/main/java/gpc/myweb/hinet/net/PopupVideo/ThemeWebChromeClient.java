/*
 * Keeps a ThemeDownload reference but overrides nothing, so WebChromeClient defaults apply.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.webkit.WebChromeClient;

final class ThemeWebChromeClient extends WebChromeClient {
	final ThemeDownload download;
	ThemeWebChromeClient(ThemeDownload download){
		this.download = download;
	}
}
