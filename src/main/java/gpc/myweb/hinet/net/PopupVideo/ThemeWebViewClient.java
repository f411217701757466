/*
 * Keeps every link inside the theme browser: non-null URLs other than about:blank load in the same
 * WebView, and returning true stops any other handling.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class ThemeWebViewClient extends WebViewClient {
	final ThemeDownload download;
	ThemeWebViewClient(ThemeDownload download){
		this.download = download;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if(url != null) {
			if(!url.equals("about:blank")){
				view.loadUrl(url);
			}
		}
		return true;
	}
}
