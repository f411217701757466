/*
 * A VideoView whose measured size follows one of three modes set through setAspectMode. ORIGINAL
 * fits the offered space to the video's aspect ratio, ZOOM takes the video's own size when it
 * fits, and FULL_SCREEN takes the whole space offered. setVideoSize only fixes the surface size
 * and requests layout, so the next onMeasure applies the mode.
 */
package android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

public class MyVideoView extends VideoView
{
    enum VideoScaleMode { ORIGINAL, FULL_SCREEN, ZOOM }

    /**
     * Height divided by width; onMeasure only checks whether it is zero.
     */
    float aspectRatio = 0;
    float videoWidth = 0;
    float videoHeight = 0;
    VideoScaleMode scaleMode = VideoScaleMode.ORIGINAL;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        return super.dispatchKeyEvent(event);
    }

    public MyVideoView(Context context)
    {
        super(context);
    }

    public MyVideoView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MyVideoView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width  = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        // Any zero size or ratio falls back to the full offered space, as FULL_SCREEN does.
        if (scaleMode != VideoScaleMode.FULL_SCREEN && aspectRatio != 0 && videoWidth != 0 && videoHeight != 0)
        {
            //original
            if (scaleMode == VideoScaleMode.ORIGINAL)
            {
                int w = (int)videoWidth;
                int h = (int)videoHeight;
                if (w > 0 && h > 0)
                {
               // Aspect ratios are compared by cross-multiplying. For example, video 1920x1080 in
               // a 1080x1080 space gives 1920*1080 > 1080*1080, so height becomes 1080*1080/1920 =
               // 607.
               if ( w * height  > width * h )
               {
                   height = width * h / w;
               }
               else if ( w * height  < width * h )
               {
                   width = height * w / h;
               }
                }
            }
            //zoom
            else if (scaleMode == VideoScaleMode.ZOOM)
            {
                // ZOOM shrinks to the native size only when both dimensions fit; a larger video
                // keeps the whole offered area.
                if (width >= videoWidth && height >= videoHeight)
                {
                    width  = (int)videoWidth;
                    height = (int)videoHeight;
                }
            }
        }
        setMeasuredDimension(width, height);
    }

    public final void setAspectMode(int mode, float videoWidth, float videoHeight)
    {
        // Mode 0 is ORIGINAL, 2 is ZOOM, and any other value is FULL_SCREEN.
        if (mode == 0)
            this.scaleMode = VideoScaleMode.ORIGINAL;
        else if (mode == 2)
            this.scaleMode = VideoScaleMode.ZOOM;
        else
            this.scaleMode = VideoScaleMode.FULL_SCREEN;

        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        try
        {
            this.aspectRatio = videoHeight/videoWidth;
        }
        catch (Exception ex)
        {
            this.aspectRatio = 0;
        }
    }


    public final void setVideoSize(int width, int height)
    {
        // Requesting layout makes onMeasure run again with the new mode and size.
        getHolder().setFixedSize(width, height);
        requestLayout();
        invalidate();
    }
}
