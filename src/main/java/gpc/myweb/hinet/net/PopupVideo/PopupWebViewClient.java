/*
 * Keeps link navigation inside the same WebView. Every URL other than about:blank is logged and
 * loaded by the view itself, and returning true stops the system from opening it elsewhere.
 * onPageFinished adds nothing to the default.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class PopupWebViewClient extends WebViewClient {
    final PopupPlayerService service;
    PopupWebViewClient(PopupPlayerService playerService){
        service = playerService;
    }
    @Override
    public final void onPageFinished(WebView view, final String url) {
        super.onPageFinished(view, url);
    }
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        if(url!=null && !url.equals("about:blank")){
            Log.i("gpc","url="+url);
            view.loadUrl(url);
        }
        return true;
    }
}
