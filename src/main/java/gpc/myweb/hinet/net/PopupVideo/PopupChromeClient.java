/*
 * WebChromeClient with default behavior that only holds the popup service; it overrides nothing.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.webkit.WebChromeClient;

final class PopupChromeClient extends WebChromeClient {
	PopupChromeClient(PopupPlayerService popupPlayerService) {
		this.service = popupPlayerService;
	}

	final PopupPlayerService service;
}
