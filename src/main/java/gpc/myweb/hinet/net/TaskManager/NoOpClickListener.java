package gpc.myweb.hinet.net.TaskManager;

import android.content.DialogInterface;

/**
 * <p>The {@code NoOpClickListener} is a click listener that ignores
 * the click.</p>
 */
final class NoOpClickListener implements DialogInterface.OnClickListener {

  @Override
  public final void onClick(DialogInterface dialogInterface, int i) {
    // Do nothing
  }

}
