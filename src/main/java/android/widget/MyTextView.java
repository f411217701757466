/*
 * A TextView that reads the "use_scroll" preference (default true) once at construction and
 * returns it from isFocused instead of the real focus state.
 */
package android.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

public class MyTextView extends TextView
{
    /**
     * The context is stored so that loadScrollPreference can run after the super constructor.
     */
    private Context context = null;
    private boolean scrollEnabled = true;

    public MyTextView(Context context)
    {
        super(context);
        this.context = context;
        loadScrollPreference();
    }
    public MyTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        loadScrollPreference();
    }
    public MyTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
        loadScrollPreference();
    }

    private void loadScrollPreference()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Read only once, so changing the preference later does not affect views that already
        // exist.
        scrollEnabled = prefs.getBoolean("use_scroll", true);
    }


    // reports focus according to the "use_scroll" preference, so marquee text
    // keeps scrolling only when that preference is on
    @Override
    public boolean isFocused()
    {
        return scrollEnabled;
    }
}
