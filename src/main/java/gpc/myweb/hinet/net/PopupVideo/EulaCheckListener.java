package gpc.myweb.hinet.net.PopupVideo;

import android.widget.CompoundButton;

/**
 * Enables both buttons only while the agreement box is checked.
 */
final class EulaCheckListener implements
		CompoundButton.OnCheckedChangeListener {

	final EULA eula;

	EulaCheckListener(EULA eula0) {
		super();
		this.eula = eula0;
	}

	public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag)
	{
		boolean flag1;
		if(eula.agreeCheckBox.isChecked())
			flag1 = true;
		else
			flag1 = false;
		eula.acceptButton.setEnabled(flag1);
		eula.confirmButton.setEnabled(flag1);
	}
}
