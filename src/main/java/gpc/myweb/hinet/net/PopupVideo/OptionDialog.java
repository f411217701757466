package gpc.myweb.hinet.net.PopupVideo;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * Dialog wrapping a ColorPickerView laid out in the given number of columns; the selection goes to
 * source through DialogSelectionListener.
 */
public final class OptionDialog extends Dialog
{
	final ProgressCallback source;
	private final int columns;
	static int mode=0;

	public OptionDialog(Context context, ProgressCallback source, int columns)
	{
		super(context);
		// Setting the static mode to 2 affects every reader of OptionDialog.mode, not just this
		// instance.
		mode=2;
		this.source = source;
		this.columns = columns;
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
		ColorPickerView cpv=new ColorPickerView(getContext(), mListener, columns);
		root.addView(cpv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(root);
		setTitle(getContext().getString(R.string.perf3_3));
	}
}
