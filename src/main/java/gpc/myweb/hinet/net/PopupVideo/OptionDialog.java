/*
 * Shows a colour picker in a plain dialog: onCreate builds a centred vertical LinearLayout with
 * 10-pixel padding holding one ColorPickerView started at the constructor colour, wired to a
 * DialogSelectionListener that receives this dialog, and takes its title from a string resource.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * Dialog wrapping a ColorPickerView that starts at the given colour; the picked colour goes to
 * source through DialogSelectionListener.
 */
public final class OptionDialog extends Dialog
{
	final ColorPickListener source;
	private final int color;
	static int mode=0;

	public OptionDialog(Context context, ColorPickListener source, int color)
	{
		super(context);
		// Every construction sets the static mode to 2; the value is shared by all instances and
		// by any code reading OptionDialog.mode.
		mode=2;
		this.source = source;
		this.color = color;
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		DialogSelectionListener mListener=new DialogSelectionListener(this);
		LinearLayout root=new LinearLayout(getContext());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		root.setPadding(10, 10, 10, 10);
		ColorPickerView cpv=new ColorPickerView(getContext(), mListener, color);
		root.addView(cpv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(root);
		setTitle(getContext().getString(R.string.perf3_3));
	}
}
