/*
 * Closes the dialog whichever button was clicked; the button index is never checked.
 */
package gpc.myweb.hinet.net.TaskManager;

import android.content.DialogInterface;

/**
 * <p>Simple listener that dismisses the dialog.</p>
 */
final class DismissClickListener implements DialogInterface.OnClickListener {

  @Override
  public final void onClick(final DialogInterface dialogInterface, final int i) {
    dialogInterface.dismiss();
  }

}
