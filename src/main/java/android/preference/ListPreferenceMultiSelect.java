/*
 * Turns a single-choice list preference into a multi-choice one whose stored value is the chosen
 * entry values joined by ";". Before the dialog opens, restoreSelection parses the stored string
 * into the shared selected array. The dialog is built on that same array, and on a positive close
 * onDialogClosed rebuilds the joined string from it. The array is indexed like the entry values,
 * so entries and entry values must be the same length.
 */
package android.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;

public class ListPreferenceMultiSelect extends ListPreference
{

    /**
     * One tick per entry, indexed like getEntryValues(). It starts empty when no entries exist yet
     * and is rebuilt by setEntries.
     */
    boolean[] selected = new boolean[getEntries() == null ? 0 : getEntries().length];

    @Override
	public void setEntries(CharSequence[] entries)
    {
        super.setEntries(entries);
        // Replacing the entries clears every tick and keeps the array length equal to the new
        // list; a null entries array throws here.
        selected = new boolean[entries.length];
    }

    public ListPreferenceMultiSelect(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder)
    {
        CharSequence[] entries = getEntries();
        CharSequence[] entryValues = getEntryValues();

        // This check protects the index-by-index pairing of selected and entryValues in
        // restoreSelection and onDialogClosed.
        if (entries == null || entryValues == null || entries.length != entryValues.length)
            throw new IllegalStateException("ListPreference requires an entries array and an entryValues array which are both the same length");

        restoreSelection();
        // The dialog is handed the selected array itself as its initial checked state.
        builder.setMultiChoiceItems(entries, selected, new SelectionListener(this));
    }

    private void restoreSelection()
    {
        CharSequence[] entryValues = getEntryValues();
        String initialValue = getValue();
        // the stored value is a ";"-separated list of entry values
        String[] selectedValues = (initialValue == null || "".equals(initialValue)) ? null : initialValue.split(";");
        // ticks of a dialog that was cancelled are dropped first
        java.util.Arrays.fill(selected, false);
        if (selectedValues != null)
        {
            for (int i=0; i<selectedValues.length; i++)
            {
                // Values are trimmed, so a stored "a; b" matches entries "a" and "b". A value with
                // no matching entry is ignored, and a duplicate only ticks the same entry again.
                String value = selectedValues[i].trim();
                for (int j=0; j<entryValues.length; j++)
                {
                    CharSequence entryValue = entryValues[j];
                    if (entryValue.equals(value))
                    {
                        selected[j] = true;
                        break;
                    }
                }
            }
        }
    }

    @Override
	protected void onDialogClosed(boolean positiveResult)
    {
        CharSequence[] entryValues = getEntryValues();
        if (positiveResult && entryValues != null)
        {
            StringBuffer value = new StringBuffer();
            // Values are appended in entry order, not click order, so ticking c and then a (values
            // a, b, c) stores "a;c".
            for (int i=0; i<entryValues.length; i++)
            {
                if (selected[i])
                {
                    value.append(entryValues[i]).append(";");
                }
            }

            String val = value.toString();
            // An empty selection stores "" rather than null; the listener gets the same string.
            val = (val.length() > 0) ? val.substring(0, val.length()-1) : val;
            // The change listener can veto the new value, and a negative close never reaches here,
            // so in both cases the stored value stays unchanged.
            if (callChangeListener(val))
            {
                setValue(val);
            }
        }
    }
}
