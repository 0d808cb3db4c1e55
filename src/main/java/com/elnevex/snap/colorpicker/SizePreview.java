/*
 * Draws two round-capped strokes across the middle of the view, the old paint over 10 to 40
 * percent of the width and the new one over 60 to 90 percent. setUpOldPaint and setUpPaint update
 * the paints and invalidate; onDraw only reads them and mOutline. createStroke gives all three
 * paints the same anti-aliased stroke style and round cap.
 */
package com.elnevex.snap.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.elnevex.snap.utils.GeneralUtils;

/**
 * Shows the old stroke (left) and the new one (right) side by side. The new one gets an outline
 * and a drop shadow when they are enabled.
 */
public class SizePreview extends View {
    private final Paint mOldPaint = createStroke();
    private final Paint mNewPaint = createStroke();
    private final Paint mOutlinePaint = createStroke();
    private boolean mOutline = false;

    public SizePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private static Paint createStroke() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        return paint;
    }

    public void setUpOldPaint(int color, float size, int alpha) {
        mOldPaint.setColor(color);
        // setAlpha must follow setColor, which replaces the alpha with the color's own.
        mOldPaint.setAlpha(alpha);
        mOldPaint.setStrokeWidth(size);
        invalidate();
    }

    public void setUpPaint(float size, int color, boolean outline, boolean shadow, int alpha) {
        mNewPaint.setColor(color);
        // Same order as in setUpOldPaint: color first, then the alpha that overrides it.
        mNewPaint.setAlpha(alpha);
        mNewPaint.setStrokeWidth(size);
        if (shadow) {
            // The shadow has half the stroke's alpha (200 gives 100), a blur radius of 6 and an
            // offset of 4 down and right.
            mNewPaint.setShadowLayer(6, 4, 4, Color.argb(alpha / 2, 0, 0, 0));
        } else {
            mNewPaint.clearShadowLayer();
        }
        mOutline = outline;
        // The outline is 3 wider than the stroke, as in PaintUtils
        mOutlinePaint.setColor(GeneralUtils.calculateOutlineColor(mNewPaint));
        // A 10-wide stroke gets a 13-wide outline, so 1.5 pixels of outline show on each side.
        mOutlinePaint.setStrokeWidth(size + 3);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float y = getHeight() / 2f;
        canvas.drawLine(w * 0.1f, y, w * 0.4f, y, mOldPaint);
        if (mOutline) {
            // The outline is drawn first, so the new stroke covers its middle and only the rim
            // stays visible.
            canvas.drawLine(w * 0.6f, y, w * 0.9f, y, mOutlinePaint);
        }
        canvas.drawLine(w * 0.6f, y, w * 0.9f, y, mNewPaint);
    }
}
