/*
 * On any dialog click, starts a VIEW intent for the fixed vendor address, using the context stored
 * at construction.
 */
package gpc.myweb.hinet.net.TaskManager;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * <p>The {@code OpenWebsiteListener} opens the vendor website
 * in a browser.</p>
 */
final class OpenWebsiteListener implements DialogInterface.OnClickListener {

  /**
   * Used to start the activity; it is set once and never changed.
   */
  private final Context context;
  
  OpenWebsiteListener( Context _context) {
    this.context = _context;
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int i) {
	  try
	  {
	      Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.vendor.example"));
	      context.startActivity(intent);
	  }
	  catch( Exception ex ) { }
  }

}
