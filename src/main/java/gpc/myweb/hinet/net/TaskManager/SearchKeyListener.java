package gpc.myweb.hinet.net.TaskManager;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * <p>The {@code SearchKeyListener} swallows the first press of the
 * search key. Returns {@code true} if the {@code keyCode} is
 * {@link KeyEvent#KEYCODE_SEARCH} and the key is not repeating.</p>
 */
final class SearchKeyListener implements DialogInterface.OnKeyListener {

  /**
   * Returning true consumes the event, so the first search key press does not cancel the dialog.
   * Repeats fall through to default handling.
   */
  @Override
  public final boolean onKey(DialogInterface dialogInterface,
                             int keyCode,
                             KeyEvent keyEvent) {
    return (keyCode == KeyEvent.KEYCODE_SEARCH &&
            keyEvent.getRepeatCount() == 0);
  }

}
