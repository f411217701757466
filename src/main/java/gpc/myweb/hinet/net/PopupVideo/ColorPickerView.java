/*
 * Draws a 200-by-200 pixel color wheel: a ring painted with a sweep gradient around a filled
 * center disc showing the current color. Touches outside the disc pick a color from the touch
 * angle and repaint the disc. A press on the disc reports the disc's color to the
 * ColorPickListener, and the pressed and highlighted flags set in onTouchEvent drive the halo
 * drawn in onDraw.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.view.MotionEvent;
import android.view.View;

final class ColorPickerView extends View {
	private final Paint ringPaint;
	private final Paint centerPaint;
	private final int[] colors;

	private boolean pressed;
	private boolean highlighted;
	private final ColorPickListener listener;

	ColorPickerView(Context context, ColorPickListener l, int currentColor) {
		super(context);
		listener = l;
		// Nine gradient stops spread evenly around the ring, and the last is fully transparent, so
		// both the sweep and the angle lookup end at transparency just before wrapping back to
		// black.
		colors = new int[] { 0xFF000000, 0xFFFF0000, 0xFFFF00FF, 0xFF0000FF,
				0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFFFFFF, 0x00000000 };
		SweepGradient s = new SweepGradient(0, 0, colors, null);

		ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ringPaint.setShader(s);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(32);
		centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		centerPaint.setColor(currentColor);
		centerPaint.setStrokeWidth(5);
	}

	@Override
	final protected void onDraw(Canvas canvas) {
		// The stroke is 32 wide, so the radius is 100 - 16 = 84, which puts the stroke's outer
		// edge on the 200-pixel bounds once the canvas is moved to the center.
		float r = 100 - ringPaint.getStrokeWidth() * 0.5f;
		canvas.translate(100, 100);
		canvas.drawOval(new RectF(-r, -r, r, r), ringPaint);
		canvas.drawCircle(0, 0, 32, centerPaint);
		// A center press draws a stroked halo of radius 37, opaque while the finger is over the
		// disc and half transparent otherwise. The saved color is restored afterward because
		// setAlpha changed the paint's color.
		if (pressed) {
			int color = centerPaint.getColor();
			centerPaint.setStyle(Paint.Style.STROKE);
			if (highlighted)
				centerPaint.setAlpha(0xFF);
			else
				centerPaint.setAlpha(0x80);
			canvas.drawCircle(0, 0, 32 + centerPaint.getStrokeWidth(),
					centerPaint);
			centerPaint.setStyle(Paint.Style.FILL);
			centerPaint.setColor(color);
		}
	}

	@Override
	final protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(200, 200);
	}

	private static int interpolate(int a, int b, float p) {
		return a + Math.round(p * (b - a));
	}

	@Override
	final public boolean onTouchEvent(MotionEvent event) {
		float dx = event.getX() - 100;
		float dy = event.getY() - 100;
		// Only the 32-pixel center disc acts as a button; any other point, even outside the ring,
		// is treated as a pick by angle.
		boolean inCenter = Math.sqrt(dx * dx + dy * dy) <= 32;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pressed = inCenter;
			if (pressed) {
				highlighted = true;
				invalidate();
				break;
			}
			// a touch on the ring picks a color right away
		case MotionEvent.ACTION_MOVE:
			if (pressed) {
				if (highlighted != inCenter) {
					highlighted = inCenter;
					invalidate();
				}
			} else {
				// atan2 gives -pi..pi, so dividing by 2 pi gives -0.5..0.5, and adding one to
				// negatives maps the whole turn into 0..1.
				float angle = (float) Math.atan2(dy, dx) / 6.283185f;
				if (angle < 0) {
					angle = angle + 1;
				}
	            float p = angle;
	            int color;
                if (p <= 0) {
                    color = colors[0];
                } else if (p >= 1) {
                    color = colors[colors.length - 1];
                } else {
                    // Example: p = 0.3 scales to 2.4, so i = 2 and the fraction 0.4 blends stops 2
                    // and 3; red runs 255 + round(0.4 * -255) = 153.
                    p = p * (colors.length - 1);
                    int i = (int) p;
                    p -= i;

                    // calculate the color based on the position
                    int a0 = colors[i];
                    int a1 = colors[i + 1];
                    int red = interpolate(Color.red(a0), Color.red(a1), p);
                    int green = interpolate(Color.green(a0), Color.green(a1), p);
                    int blue = interpolate(Color.blue(a0), Color.blue(a1), p);
                    color = Color.argb(interpolate(Color.alpha(a0), Color.alpha(a1), p),
                    		red, green, blue);
                }
				centerPaint.setColor(color);
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			// A pick is reported only when the press both began and ended inside the disc; pressed
			// is cleared either way.
			if (pressed) {
				if (inCenter) {
					listener.onColorPicked(centerPaint.getColor(), OptionDialog.mode);
				}
				pressed = false; // so we draw w/o halo
				invalidate();
			}
			break;
		}
		return true;
	}
}
