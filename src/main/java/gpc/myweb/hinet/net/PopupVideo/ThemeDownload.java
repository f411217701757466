/*
 * Hosts a WebView that browses a theme site, with ThemeWebViewClient, ThemeWebChromeClient and
 * ThemeDownloadListener each given this activity. showDownloadDialog replaces any open progress
 * dialog with a new non-cancelable horizontal one, then starts a ThemeFileDownloadThread for the
 * URL and file name. progressDialog and handler are fields those helpers can reach through the
 * activity, and onDestroy tears the WebView down.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import gpc.myweb.hinet.net.TaskManager.API_LV_11;
import gpc.myweb.hinet.net.TaskManager.API_LV_7;
import gpc.myweb.hinet.net.TaskManager.MediaFileUtils;

public class ThemeDownload extends Activity
{
	WebView webView;
	Context context = this;
	private WebChromeClient chromeClient = new ThemeWebChromeClient(this);
	ProgressDialog progressDialog = null;
	Handler handler = new ThemeDownloadHandler(this);

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The WebView is stopped, its cache cleared and the view detached from its parent before
		// destroy, then the field is nulled so later code sees no view. The cast requires the view
		// to still have a parent.
		if(webView!=null)
		{
			webView.stopLoading();
			webView.clearCache(true);
			((ViewGroup) webView.getParent()).removeView(webView);
			webView.setVisibility(View.GONE);
			webView.removeAllViews();
			webView.clearView();
			webView.destroy();
			webView = null;
			System.gc();
		}
	}

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState)
	{
		int sdkInt = MyApplication.sdkVersion;
		int theme = MyApplication.currentTheme.backgroundMode;
		if (theme == 0)
		{
			if (sdkInt >= 14)
				setTheme(android.R.style.Theme_DeviceDefault);
			else if (sdkInt >= 11)
				setTheme(android.R.style.Theme_Holo);
			else
				setTheme(android.R.style.Theme_Black);
		} else if (theme == 1)
		{
			if (sdkInt >= 14)
				setTheme(android.R.style.Theme_DeviceDefault_Light);
			else if (sdkInt >= 11)
				setTheme(android.R.style.Theme_Holo_Light);
			else
				setTheme(android.R.style.Theme_Black);
		} else if (theme == 2)
		{
			if (sdkInt >= 14)
				setTheme(android.R.style.Theme_DeviceDefault_Wallpaper);
			else if (sdkInt >= 11)
				context.setTheme(android.R.style.Theme_Holo_Wallpaper);
			else if (sdkInt >= 5)
				context.setTheme(android.R.style.Theme_Wallpaper);
			else
				context.setTheme(android.R.style.Theme_Black);
		}
		// The theme is set before super.onCreate and setContentView so that the views are inflated
		// with it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.theme_download);
		webView = (WebView) findViewById(R.id.TextView01);
		// Hiding the zoom controls and setting the layer need API 11, and overview mode needs API
		// 7; older devices skip these calls.
		if (MyApplication.sdkVersion >= 11)
		{
			new API_LV_11().setDisplayZoomControls(webView.getSettings(), false);
			new API_LV_11().setLayer(webView);
		}
		if (MyApplication.sdkVersion >= 7)
			new API_LV_7().setLoadWithOverviewMode(webView.getSettings(), false);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
		webView.getSettings().setPluginsEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);

		webView.setWebViewClient(new ThemeWebViewClient(this));
		webView.setWebChromeClient(chromeClient);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setSaveFormData(true);
		webView.getSettings().setSavePassword(false);
		webView.setDownloadListener(new ThemeDownloadListener(this));
		// 以下两组命令才会产生缩放功能
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.loadUrl("https://themes.example/site/videoplayer");
	}

	static void showDownloadDialog(ThemeDownload download, String url, String fileName)
	{
		String message = download.context.getString(R.string.plz);
		// Only one progress dialog exists at a time: a dialog that is showing is dismissed before
		// the new one replaces it.
		if (download.progressDialog != null && download.progressDialog.isShowing())
			download.progressDialog.dismiss();
		download.progressDialog = null;
		download.progressDialog = new ProgressDialog(download.context);
		download.progressDialog.setTitle(R.string.download_theme);
		download.progressDialog.setMessage(message);
		download.progressDialog.setOnKeyListener(MediaFileUtils.onKeyListener);
		download.progressDialog.setCancelable(false);
		download.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// A failure to show the dialog is ignored, and the download thread starts anyway.
		try
		{
			download.progressDialog.show();
		} catch (Exception e)
		{
			;
		}
		new ThemeFileDownloadThread(download, fileName, url).start();
	}
}
