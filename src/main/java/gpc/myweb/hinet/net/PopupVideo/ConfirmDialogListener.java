/*
 * Answers the confirm prompt: positive runs onConfirmed, negative turns the confirm requirement
 * off and reloads the list, and the neutral button only clears the showing flag, which every press
 * clears first.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.content.DialogInterface;

final class ConfirmDialogListener implements DialogInterface.OnClickListener {
	final PopupVideoActivity activity;
	ConfirmDialogListener(PopupVideoActivity a1){activity = a1;}
	
	public final void onClick(
		DialogInterface dialogInterface, 
		int i
		) 
	{
			activity.confirmDialogShowing = false;
		
			if (i == DialogInterface.BUTTON_POSITIVE) {
				 activity.onConfirmed();
			}
			else if (i==DialogInterface.BUTTON_NEGATIVE)
			{
				activity.confirmRequired = false;
				activity.reloadList();
			}				
			
	}

}
