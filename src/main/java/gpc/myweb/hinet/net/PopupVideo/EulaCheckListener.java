package gpc.myweb.hinet.net.PopupVideo;

import android.widget.CompoundButton;

/**
 * Enables the agree button only while the agreement box is checked.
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
		if(eula.checkBox.isChecked())
			flag1 = true;
		else
			flag1 = false;
		eula.agreeButton.setEnabled(flag1);
	}
}
