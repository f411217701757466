/*
 * Groups calls that need API level 11 or later: action bar background, web view zoom and hardware
 * layer, status bar visibility, options menu refresh and themed dialogs. Callers such as
 * HelpDialogListener use it only when MyApplication.sdkVersion is at least 11. give_me_dialog and
 * give_me_progress map MyApplication.currentTheme.backgroundMode and the SDK level to a built-in
 * theme in the same way. Changing that mapping therefore means changing both methods.
 */
package gpc.myweb.hinet.net.TaskManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import gpc.myweb.hinet.net.PopupVideo.MyApplication;

public class API_LV_11 {
	@SuppressWarnings("deprecation")
	public void setActionBarImage( Activity activity, int resId )
	{
		// Resources.getDrawable(int) is deprecated, which the annotation above silences.
		activity.getActionBar().setBackgroundDrawable( activity.getResources().getDrawable( resId ) );
	}
	@SuppressWarnings("deprecation")
	public void setActionBarImage( Activity activity, BitmapDrawable drawable )
	{
		activity.getActionBar().setBackgroundDrawable( drawable );
	}
	
	public void setDisplayZoomControls( WebSettings settings, boolean display )
	{
		settings.setDisplayZoomControls(display);
		settings.enableSmoothTransition();
	}
	
	public void hideSystemUi( View videoView, boolean hideActionBar )
	{
		if( videoView != null )
		{
			// Sets only the view's status bar flag; the action bar is not touched here.
			videoView.setSystemUiVisibility(View.STATUS_BAR_HIDDEN);
		}
	}
	public void showSystemUi( View videoView )
	{
		if( videoView != null )
		{
			videoView.setSystemUiVisibility(View.STATUS_BAR_VISIBLE);
		}
	}
	public void invalidateOptionsMenu( Activity activity )
	{
		activity.invalidateOptionsMenu();
	}
	public AlertDialog.Builder give_me_dialog( Context context )
	{
		int android_sdk_int = MyApplication.sdkVersion;
		int MyTheme = MyApplication.currentTheme.backgroundMode;
		// Starts from Holo dark, so any backgroundMode other than 0, 1 or 2, and a dark mode below
		// API 14, end up Holo dark.
		int android_built_in_theme = AlertDialog.THEME_HOLO_DARK;
		// Modes 0 and 2 are both treated as dark.
		if( MyTheme == 0 || MyTheme == 2 /* Dark */ )
		{
			if( android_sdk_int >= 14 )
			{
				android_built_in_theme = AlertDialog.THEME_DEVICE_DEFAULT_DARK;
			}
		}
		else if( MyTheme == 1 /* Light */ )
		{
			if( android_sdk_int >= 14 )
			{
				android_built_in_theme = AlertDialog.THEME_DEVICE_DEFAULT_LIGHT;
			}
			else if( android_sdk_int >= 11 )
			{
				android_built_in_theme = AlertDialog.THEME_HOLO_LIGHT;
			}
		}
		// The Builder constructor that takes a theme exists only from API 11.
		return new AlertDialog.Builder(context, android_built_in_theme);
	}
	
	public void setLayer( WebView webView )
	{
		webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
	}
	
	public ProgressDialog give_me_progress( Activity activity )
	{
		int android_sdk_int = MyApplication.sdkVersion;
		int MyTheme = MyApplication.currentTheme.backgroundMode;
		int android_built_in_theme = AlertDialog.THEME_HOLO_DARK;
		if( MyTheme == 0 || MyTheme == 2 /* Dark */ )
		{
			if( android_sdk_int >= 14 )
			{
				android_built_in_theme = AlertDialog.THEME_DEVICE_DEFAULT_DARK;
			}
		}
		else if( MyTheme == 1 /* Light */ )
		{
			if( android_sdk_int >= 14 )
			{
				android_built_in_theme = AlertDialog.THEME_DEVICE_DEFAULT_LIGHT;
			}
			else if( android_sdk_int >= 11 )
			{
				android_built_in_theme = AlertDialog.THEME_HOLO_LIGHT;
			}
		}
		// Uses the same theme choice as give_me_dialog.
		return new ProgressDialog(activity, android_built_in_theme);
	}
}
