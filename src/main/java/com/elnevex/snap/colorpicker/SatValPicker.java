/*
 * Draws a square of one hue that varies in saturation and value, and maps touches in it back to
 * saturation and value. mHsv is shared: onDraw reads all three entries, onTouchEvent writes only
 * saturation and value, and setColor overwrites all three. onDraw rebuilds its shaders on every
 * pass from the current hue. Only touches notify the listener.
 */
package com.elnevex.snap.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Saturation/value square for the current hue: saturation grows to the right, value to the top.
 * Dragging reports the color at the touched point; setColor takes the hue from the given color,
 * marks its saturation and value and reports nothing.
 */
public class SatValPicker extends View implements Picker {
    private final Paint mSquarePaint = new Paint();
    private final Paint mMarkerPaint = new Paint();
    /** hue, saturation, value */
    private final float[] mHsv = new float[]{0, 1, 1};
    private OnColorChangedListener mListener = null;

    public SatValPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMarkerPaint.setStyle(Paint.Style.STROKE);
        mMarkerPaint.setStrokeWidth(4);
        mMarkerPaint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // The hue's pure color is recomputed on each draw because setColor can change the hue at
        // any time.
        int hueColor = Color.HSVToColor(new float[]{mHsv[0], 1, 1});
        // First layer: white on the left to the pure hue on the right, full brightness everywhere.
        mSquarePaint.setShader(new LinearGradient(0, 0, w, 0, Color.WHITE, hueColor, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, w, h, mSquarePaint);
        // Second layer darkens downwards, transparent at the top to black at the bottom, so the
        // bottom row is black whatever the saturation.
        mSquarePaint.setShader(new LinearGradient(0, 0, 0, h, Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, w, h, mSquarePaint);
        // A point with saturation 0.5 and value 0.25 in a 400x400 square gives the marker at (200,
        // 300), radius 8.
        canvas.drawCircle(mHsv[1] * w, (1 - mHsv[2]) * h, 8, mMarkerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Clamping to 0..1 keeps saturation valid when the drag leaves the square.
        mHsv[1] = Math.max(0, Math.min(event.getX() / getWidth(), 1));
        // Screen y grows downward, so value is one minus the clamped fraction: the top edge gives
        // 1, the bottom 0.
        mHsv[2] = 1 - Math.max(0, Math.min(event.getY() / getHeight(), 1));
        invalidate();
        if (mListener != null) {
            Paint paint = new Paint();
            // The hue is the one from the last setColor, or 0 when setColor has not been called.
            paint.setColor(Color.HSVToColor(mHsv));
            mListener.colorChanged(paint);
        }
        return true;
    }

    @Override
    public void setColor(int color) {
        // Writes hue, saturation and value together, so later touches use the new hue.
        Color.colorToHSV(color, mHsv);
        invalidate();
    }

    @Override
    public void setOnColorChangedListener(OnColorChangedListener listener) {
        mListener = listener;
    }
}
