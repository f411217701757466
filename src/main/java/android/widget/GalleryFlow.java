/*
 * A cover-flow gallery that turns each child about its vertical axis by how far the child's centre
 * lies from the gallery's centre, and shifts it in depth, using one shared Camera. The same
 * per-child transformation hook also rewrites an optional caption TextView whenever the selected
 * position changes. The caption styles the adapter's description for that position with theme
 * colours and with the "use_big_font" preference, which is read once at construction. Rotations
 * depend on centerX, which is set in onSizeChanged.
 */
package android.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Camera;
import android.graphics.Color;
import android.graphics.Matrix;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;

import gpc.myweb.hinet.net.PopupVideo.MyApplication;
import gpc.myweb.hinet.net.PopupVideo.ThumbnailAdapter;
import gpc.myweb.hinet.net.TaskManager.MediaFileUtils;

public class GalleryFlow extends Gallery
{
    private TextView textView;
    private boolean useBigFont;

    /**
     * Last position whose caption was written. The value -1 means none yet, so the first
     * transformation pass always fills the caption.
     */
    public int selectedPosition = -1;
    /**
     * Default colour for the caption's first line, replaced by the theme's fontColor4 when that
     * colour is set.
     */
    int highlightColor = Color.rgb(200, 235, 255);

    public final void setTextView(TextView textView)
    {
        this.textView = textView;
    }

    public GalleryFlow(Context context)
    {
        super(context);
        readPreferences(context);
        // Without this, the gallery never calls getChildStaticTransformation for its children.
        this.setStaticTransformationsEnabled(true);
    }

    public GalleryFlow(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        readPreferences(context);
        this.setStaticTransformationsEnabled(true);
    }

    public GalleryFlow(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        readPreferences(context);
        this.setStaticTransformationsEnabled(true);
    }

    private void readPreferences(Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        useBigFont = prefs.getBoolean("use_big_font", false);
    }

    private Camera camera = new Camera();
    private int maxRotation = 45;
    private int depth = -300;
    private int centerX;

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t)
    {
        // The caption work sits inside a call made for every child on every layout pass, so it
        // only runs when the selection has changed.
        if (this.textView != null)
        {
            int pos = this.getSelectedItemPosition();
            if (selectedPosition != pos)
            {
                selectedPosition = pos;
                // The description must contain a "\n", because the spans below start or end at its
                // index.
                String s = ((ThumbnailAdapter)getAdapter()).descriptions[pos];
                SpannableString sb = new SpannableString(s);

                // -123 marks a theme colour that is not set
                if (MyApplication.currentTheme.fontColor4 != -123)
                    highlightColor = MyApplication.currentTheme.fontColor4;
                // The first line is highlighted unless the text contains "00:00" anywhere.
                if (!s.contains("00:00"))
                    sb.setSpan(new ForegroundColorSpan(highlightColor), 0, s.indexOf("\n"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The gray span covers the text from the "\r\n" up to the " / " separator.
                if (s.indexOf(" / ") != -1)
                    sb.setSpan(new ForegroundColorSpan(Color.GRAY), s.indexOf("\r\n"), s.indexOf(" / "), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Everything from the first line break onward is drawn at 60% size.
                sb.setSpan(new RelativeSizeSpan((float)0.6), s.indexOf("\n"), s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (useBigFont)
                    this.textView.setTextSize(24);
                else
                    this.textView.setTextSize(18);

                int fontColor = 0;
                int outlineColor = 0;
                // Uses the theme's fontColor1 with a contrasting outline when that colour is set.
                // Otherwise it uses black with a white outline for backgroundMode 1, and white
                // with a black outline for any other mode.
                if (MyApplication.currentTheme.fontColor1 != -123)
                {
                    fontColor = MyApplication.currentTheme.fontColor1;
                    outlineColor = MediaFileUtils.contrastTextColor(fontColor);
                }
                else if (MyApplication.currentTheme.backgroundMode == 1)
                {
                    fontColor = Color.BLACK;
                    outlineColor = Color.WHITE;
                }
                else
                {
                    fontColor = Color.WHITE;
                    outlineColor = Color.BLACK;
                }
                this.textView.setTextColor(fontColor);
                this.textView.setShadowLayer(1.3f, 2, 2, outlineColor);

                this.textView.setText(sb);
            }
        }

        final int childCenter = child.getLeft() + (child.getWidth() / 2);
        final int childWidth = child.getWidth();
        t.clear();
        t.setTransformationType(Transformation.TYPE_MATRIX);

        if (childCenter == centerX) {
            this.applyTransform((ImageView)child, t, 0);
        } else {
            // Rotation grows with the child's offset measured in child widths. For example,
            // centerX 240, child centre 340 and width 200 give -100/200*45 = -22.5, stored as -22.
            // Children more than one width away are clamped to ±45.
            int rotation = (int) ((float) (centerX - childCenter) / childWidth * this.maxRotation);
            if (Math.abs(rotation) > this.maxRotation) {
                rotation = (rotation < 0) ? -this.maxRotation : this.maxRotation;
            }
            this.applyTransform((ImageView)child, t, rotation);
        }
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // The centre of the content area: width 480 with left padding 10 and right padding 20
        // gives 450/2+10 = 235.
        this.centerX = (this.getWidth() - this.getPaddingLeft() - this.getPaddingRight()) / 2 + getPaddingLeft();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private void applyTransform(ImageView child, Transformation transformation, int rotationAngle)
    {
        // The camera is shared by all children, so save and restore keep one child's translations
        // from carrying over to the next.
        camera.save();

        final Matrix imageMatrix = transformation.getMatrix();
        final int imageHeight = child.getLayoutParams().height;
        final int imageWidth = child.getLayoutParams().width;
        final int rotation = Math.abs(rotationAngle);

        // With depth -300, a centred child gets zoomAmount -300 (net z -150 after the fixed +150
        // step), and a child at 22° gets -267. At the full 45° the zoom step below is skipped.
        final float zoomAmount = (float)(depth + rotation * 1.5);

        this.camera.translate(0.0f, 10.0f, 150.0f);
        if (rotation < this.maxRotation)
        {
            this.camera.translate(0.0f, 0.0f, zoomAmount);
        }

        this.camera.rotateY(rotationAngle);
        this.camera.getMatrix(imageMatrix);
        // Rotation pivots on the image centre taken from the layout params, so the child needs
        // explicit pixel sizes there.
        imageMatrix.preTranslate(-(imageWidth / 2), -(imageHeight / 2));
        imageMatrix.postTranslate(imageWidth / 2, imageHeight / 2);
        this.camera.restore();
    }

}
