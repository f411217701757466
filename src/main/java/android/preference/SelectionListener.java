package android.preference;

import android.content.DialogInterface;

/**
 * Keeps ListPreferenceMultiSelect's ticks in step with the dialog's check boxes.
 */
final class SelectionListener implements DialogInterface.OnMultiChoiceClickListener
{
	final ListPreferenceMultiSelect preference;

	SelectionListener(ListPreferenceMultiSelect preference)
	{
		this.preference = preference;
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked)
	{
		// which is the tapped item's index into selected, so the array must cover every item in
		// the dialog.
		preference.selected[which] = isChecked;
	}
}
