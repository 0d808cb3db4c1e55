/*
 * Draws a horizontal rainbow bar with a marker and turns touches along it into a hue.
 * onSizeChanged builds the gradient for the current width, and onDraw paints it and places the
 * marker from mHue. onTouchEvent and setColor both write mHue and invalidate, so the marker
 * follows either source. Only touches reach the listener, each time with a new Paint.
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
 * Horizontal hue bar. Dragging reports the fully saturated color of the touched hue; setColor
 * only marks the hue of the given color and reports nothing.
 */
public class HuePicker extends View implements Picker {
    private final Paint mBarPaint = new Paint();
    private final Paint mMarkerPaint = new Paint();
    private float mHue = 0;
    private OnColorChangedListener mListener = null;

    public HuePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMarkerPaint.setStyle(Paint.Style.STROKE);
        mMarkerPaint.setStrokeWidth(4);
        mMarkerPaint.setColor(Color.WHITE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Red, yellow, green, cyan, blue, magenta and red again, every 60 degrees
        int[] colors = new int[7];
        for (int i = 0; i < colors.length; i++) {
            // Seven stops at 0, 60, ... 360 degrees; with null positions LinearGradient spaces
            // them evenly, so each 60 degrees of hue takes a sixth of the width.
            colors[i] = Color.HSVToColor(new float[]{i * 60, 1, 1});
        }
        mBarPaint.setShader(new LinearGradient(0, 0, w, 0, colors, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), mBarPaint);
        // Maps hue 0..360 onto 0..width, the inverse of onTouchEvent: hue 90 on a 600-pixel bar
        // gives x = 150, and the marker is 6 pixels wide around it, inset 2 from top and bottom.
        float x = mHue / 360 * getWidth();
        canvas.drawRect(x - 3, 2, x + 3, getHeight() - 2, mMarkerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Clamping keeps the hue in 0..360 during drags past the edges: on a 600-pixel bar, x =
        // 150 gives 90 degrees and x = -20 gives 0.
        float x = Math.max(0, Math.min(event.getX(), getWidth()));
        mHue = x / getWidth() * 360;
        invalidate();
        if (mListener != null) {
            Paint paint = new Paint();
            paint.setColor(Color.HSVToColor(new float[]{mHue, 1, 1}));
            mListener.colorChanged(paint);
        }
        // Returning true for every event keeps the moves of the drag coming after the down.
        return true;
    }

    @Override
    public void setColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Only the hue is kept; the given color's saturation and value are dropped.
        mHue = hsv[0];
        invalidate();
    }

    @Override
    public void setOnColorChangedListener(OnColorChangedListener listener) {
        mListener = listener;
    }
}
