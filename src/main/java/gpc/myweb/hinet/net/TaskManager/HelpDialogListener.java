package gpc.myweb.hinet.net.TaskManager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import gpc.myweb.hinet.net.PopupVideo.MyApplication;
import gpc.myweb.hinet.net.PopupVideo.R;

/**
 * <p>The {@code HelpDialogListener} remembers that the drag help was seen
 * and shows the floating help dialog.</p>
 */
final class HelpDialogListener implements DialogInterface.OnClickListener {

  private final Context context;
  
  /**
   * The context is used both for preferences and for starting the follow-up dialog.
   */
  HelpDialogListener( Context _context) {
    this.context = _context;
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int i) {
	  
	  SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
	  SharedPreferences.Editor prefEditor = prefs.edit();
      // Records that the drag help was shown, so it can be skipped next time. commit writes the
      // preference synchronously.
      prefEditor.putBoolean( "drag_help6", true);
      prefEditor.commit();
	  
	  // The themed builder needs API 11, so older devices fall back to the plain builder.
	  AlertDialog.Builder builder = MyApplication.sdkVersion >= 11 ? new API_LV_11().give_me_dialog(context.getApplicationContext()) : new AlertDialog.Builder(context.getApplicationContext());
	  AlertDialog newAlert = builder.setTitle( R.string.floating_help )
		     .setMessage( R.string.i_know2 )
		     .setPositiveButton(R.string.ok, null)
		     .create();
      // built on the application context, so it is shown as a system alert window
      newAlert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
      // The OK button passes no listener and just closes the dialog.
      newAlert.show();
  }

}
