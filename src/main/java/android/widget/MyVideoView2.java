/*
 * A Vitamio VideoView that measures itself from the size last passed to setVideoSize. That method
 * also fixes the surface buffer to the same size and requests a new layout and redraw.
 */
package android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

public class MyVideoView2 extends io.vov.vitamio.widget.VideoView
{
    int videoWidth = 0;
    int videoHeight = 0;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        return super.dispatchKeyEvent(event);
    }

    public MyVideoView2(Context context)
    {
        super(context);
    }

    public MyVideoView2(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MyVideoView2(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // getDefaultSize returns the video size for an UNSPECIFIED spec and the offered size
        // otherwise. A measured zero, for example from an EXACTLY 0 spec, falls back to the video
        // size.
        int width  = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        setMeasuredDimension((width == 0) ? videoWidth : width, (height == 0) ? videoHeight : height);
    }
    public final void setVideoSize(int width, int height)
    {
        videoWidth = width;
        videoHeight = height;
        getHolder().setFixedSize(width, height);
        requestLayout();
        invalidate();
    }

}
