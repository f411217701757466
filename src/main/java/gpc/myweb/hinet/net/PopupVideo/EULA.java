/*
 * Shows the license text from the eula.html asset in a WebView. The agree button starts disabled,
 * and EulaCheckListener is attached to the checkbox. When opened from settings, decline and the
 * checkbox are hidden and agree is enabled at once. startNextActivity finishes this screen and
 * then opens storage selection when no working path is saved, or the main player activity
 * otherwise. The theme is picked from the app's background mode and platform level before the
 * layout is inflated.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;

import gpc.myweb.hinet.net.TaskManager.MediaFileUtils;

public class EULA extends Activity {
    WebView webView;
    CheckBox  checkBox;
    Button    agreeButton;
    Button    declineButton;
    Context context=this;
	boolean fromSettings=false;

	// closes the EULA and opens the storage selection or the main screen
	void startNextActivity() {
		finish();
		String workingPath = PreferenceManager.getDefaultSharedPreferences(this).getString("working_path", "");
		// An empty saved path, or none at all since the default is "", sends the user to
		// StorageSelect with fromEULA set.
		if (workingPath != null && workingPath.length() == 0) {
			Intent intent = new Intent();
			intent.putExtra("fromEULA", true);
			intent.setClass(context, StorageSelect.class);
			// NEW_TASK lets the next screen start on its own after this one has finished.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else {
			Intent intent = new Intent();
			intent.setClass(context, PopupVideoActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is stopped, cleared and detached from its parent before destroy, so it is no
        // longer in the layout when released.
        if (webView != null) {
            webView.stopLoading();
            webView.clearCache(true);
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.setVisibility(View.GONE);
            webView.removeAllViews();
            webView.clearView();
            webView.destroy();
            System.gc();
        }
    }
	
    
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
    	  int sdkInt=MyApplication.sdkVersion;
            // Values other than 0, 1 and 2 leave the theme from the manifest.
            int ct=MyApplication.currentTheme.backgroundMode;
          // set theme before inflate views.
          if(ct==0) // default theme
          {
              if(sdkInt>=14) // ICS or above
              this.setTheme(android.R.style.Theme_DeviceDefault);
          else  if(sdkInt>=11) // honeycomb or above
              this.setTheme(android.R.style.Theme_Holo);
          else
              this.setTheme(android.R.style.Theme_Black);
          }
          else  if(ct==1) // default light theme
          {
              if(sdkInt>=14) // ICS or above
              this.setTheme(android.R.style.Theme_DeviceDefault_Light);
          else  if(sdkInt>=11) // honeycomb or above
              this.setTheme(android.R.style.Theme_Holo_Light);
          else
              this.setTheme(android.R.style.Theme_Black);
          }
          else  if(ct==2) // wallpaper theme
          {
              if(sdkInt>=14) // ICS or above
              this.setTheme(android.R.style.Theme_DeviceDefault_Wallpaper);
              else  if(sdkInt>=11) // honeycomb or above
            	  context.setTheme(android.R.style.Theme_Holo_Wallpaper);
          else if(sdkInt>=5)
            	  context.setTheme(android.R.style.Theme_Wallpaper);
          else
            	  context.setTheme(android.R.style.Theme_Black);
          }
    	
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.eula);
        Intent it = this.getIntent();
        if (it != null) {
        	fromSettings = it.getBooleanExtra("from_settings", false);

        }
        try {
            checkBox = (CheckBox)findViewById(R.id.checkBox1);
            agreeButton = (Button)findViewById(R.id.Button01);
            declineButton = (Button)findViewById(R.id.Button02);
            EulaCheckListener c = new EulaCheckListener(this);
            checkBox.setOnCheckedChangeListener(c);
            webView = (WebView)findViewById(R.id.TextView01);
            // The asset is read as UTF-8 and loaded with a null base URL, so relative links in it
            // have no base.
            String eula = MediaFileUtils.readAssetText("eula.html", "utf-8", context);
            webView.loadDataWithBaseURL(null, eula,"text/html", "utf-8", null);
            agreeButton.setEnabled(false);
            agreeButton.setOnClickListener(new EulaAcceptListener(this));
            declineButton.setOnClickListener(new UninstallClickListener(this));
            // Opened from settings, the license was already accepted, so only the agree button
            // remains and it works without the checkbox.
            if (fromSettings) {
                declineButton.setVisibility(View.GONE);
                checkBox.setVisibility(View.GONE);
                agreeButton.setEnabled(true);
            }
        }
       catch(Exception e){e.printStackTrace();
                  }
    }
}
