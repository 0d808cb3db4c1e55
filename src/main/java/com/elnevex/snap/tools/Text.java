/*
 * Renders the contents of an on-screen EditText onto the canvas as text, optionally with an
 * outline pass drawn first. init copies the incoming paint's color and text size into the tool's
 * own paint once and builds the PaintUtils that supplies the outline paint. setTextSize keeps the
 * tool paint, the caller's paint, the EditText and the outline paint at the same size, so it needs
 * init to have run first. setUpEditText places the EditText at the touch point through the zoom
 * handler, and draw ignores its event and repaints the text at those zoom offsets each time.
 */
package com.elnevex.snap.tools;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.elnevex.snap.draw.ZoomHandler;
import com.elnevex.snap.utils.GeneralUtils;

public class Text extends DefaultTool implements Tool {

    private String text = "";
    private Paint oldPaint;
    private boolean initialized = false;

    private int nDrawSize = 0;

    private EditText editText;

    public int typeface = 0, typestyle = 0, typesize = 5;
    public int progress = 0;

    private int editTextOffsetY = 40;
    private int editTextOffsetX = 20;

    RectF maskRect = new RectF();

    public Text(Canvas newCanvas, ZoomHandler zoomHandler, EditText dvEditText) {
        mCanvas = newCanvas;
        mZoomHandler = zoomHandler;
        editText = dvEditText;
    }

    @Override
    public void init(Paint oldPaint) {
        // Stored on every call, because setTextSize writes the size back into the most recently
        // passed paint.
        this.oldPaint = oldPaint;
        if (!initialized) {
            mPaint = new Paint();
            mPaint.setColor(oldPaint.getColor());
            mPaint.setAntiAlias(true);
            mPaint.setStrokeCap(Cap.ROUND);
            mPaint.setStyle(Style.FILL_AND_STROKE);
            mPaint.setFilterBitmap(true);
            mPaint.setTextSize(oldPaint.getTextSize());
            mPaint.setTypeface(Typeface.SANS_SERIF);

            mPaintUtils = new PaintUtils(getChosenTool(), mPaint);
            // PaintUtils builds a TEXT outline as STROKE at the full stroke width; this call turns
            // it into FILL_AND_STROKE at stroke width + 2 and copies the text size and typeface.
            mPaintUtils.updatePaint(mPaint);
            initialized = true;
        }
        // Runs on every init, not just the first, so a later paint and the EditText take the
        // tool's current text size.
        setTextSize(mPaint.getTextSize());
    }

    // Draws the text line by line, using the line height of the edit text.
    public void drawMultilineText(String multiline, float x, float y, Paint paint, Canvas canvas) {
        // split drops trailing empty strings, so "a\n\n" gives two lines, and "" still gives one
        // empty line.
        String[] linesArray = multiline.split("\n");
        int yOffset = 0;
        int lineHeight = editText.getLineHeight();

        for (int i = 0; i < linesArray.length; i++) {
            // y is a baseline, so line i is drawn i line heights below the first baseline; for
            // example, a line height of 40 puts baselines at y, y+40 and y+80.
            canvas.drawText(linesArray[i], x, y + yOffset, paint);
            yOffset += lineHeight;
        }

    }

    public void drawEditText() {
        editTextOffsetX = editText.getPaddingLeft();
        // Adding one line height moves the first baseline below the top padding, so the glyphs sit
        // inside the box instead of above it.
        editTextOffsetY = editText.getLineHeight() + (editText.getPaddingTop() - 6);
        // The outline goes first so the fill pass paints over its inner half.
        if (isOutlineEnabled()) {
            drawMultilineText(
                    editText.getText().toString(), editTextOffsetX + getZoomHandler().getZoOffsetX(),
                    (editTextOffsetY + getZoomHandler().getZoOffsetY()), mPaintUtils.getOutlinePaint(), mCanvas);
        }
        drawMultilineText(
                editText.getText().toString(), editTextOffsetX + getZoomHandler().getZoOffsetX(),
                (editTextOffsetY + getZoomHandler().getZoOffsetY()), mPaint, mCanvas);

    }

    @Override
    public Canvas draw(MotionEvent event) {
        drawEditText();
        return mCanvas;
    }

    public void zoomTextSize(float multiplier) {
        float oldSize = getPaint().getTextSize();
        // The new size is sqrt(multiplier * size), with no clamp.
        float newSize = (float) Math.sqrt(multiplier * oldSize);

        setTextSize(newSize);
        mPaintUtils.updatePaint(getPaint());
    }

    public int calculateUnderlayColor(Paint paint) {
        // Colors are packed signed ARGB ints, and those with a high alpha byte are negative, so
        // only colors below this threshold get a white underlay; every other value gets black.
        if (paint.getColor() < -8000000) {// midway between black and white in negative int
            return Color.WHITE;
        } else {
            return Color.BLACK;
        }
    }

    public void setUpEditText(MotionEvent motionEvent) {
        editText.setVisibility(View.VISIBLE);
        editText.requestFocus();
        setTextSize(getPaint().getTextSize());
        // The EditText's glyphs are hidden, so the text is seen only as drawEditText paints it on
        // the canvas.
        editText.setTextColor(Color.TRANSPARENT);
        // Each call pre-translates the zoom matrix again, so successive taps add their offsets to
        // the matrix.
        getZoomHandler().getZoMatrix().preTranslate(motionEvent.getX(), motionEvent.getY());
        getZoomHandler().setZoTranslationX(motionEvent.getX());
        getZoomHandler().setZoTranslationY(motionEvent.getY());
        editText.setX(getZoomHandler().getZoOffsetX());
        editText.setY(getZoomHandler().getZoOffsetY());
        editText.setText("");
        editTextOffsetX = editText.getPaddingLeft();
        editTextOffsetY = editText.getLineHeight() + (editText.getPaddingTop() - 6);
    }

    public int getnDrawSize() {
        return nDrawSize;
    }

    public void updatePaintUtils() {
        mPaintUtils.updatePaint(getPaint());
    }

    public void setnDrawSize(int nDrawSize) {
        this.nDrawSize = nDrawSize;
    }

    /*
     * Custom getter/setters
     */

    @Override
    public Paint getPaint() {
        return mPaint;
    }

    @Override
    public void setPaint(Paint colour) {
        mPaint.setColor(colour.getColor());
        mPaintUtils.getOutlinePaint().setColor(GeneralUtils.calculateOutlineColor(mPaint));
        // Only the color is copied from the argument, and the outline width here is +3, while the
        // next updatePaint resets it to +2.
        mPaintUtils.getOutlinePaint().setStrokeWidth(mPaint.getStrokeWidth() + 3);
    }

    @Override
    public void setZoomHandler(ZoomHandler zoomHandler) {
        mZoomHandler = zoomHandler;
        mZoomHandler.setZoomAllowed(false);
    }

    @Override
    public int getChosenTool() {
        return Tool.TEXT;
    }

    @Override
    public void setPaintColor(Paint newPaintColour) {
        mPaint.setColor(newPaintColour.getColor());
        mPaintUtils.updatePaint(mPaint);
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public void setText(String newText) {
        text = newText;
    }

    public Typeface getTypeface() {
        return mPaint.getTypeface();
    }

    public void setTypeFace(Typeface face) {
        // The style is read from the current typeface and applied to the new face, so choosing a
        // font keeps bold or italic.
        int oldStyle = mPaint.getTypeface().getStyle();
        mPaint.setTypeface(Typeface.create(face, oldStyle));
        mPaintUtils.getOutlinePaint().setTypeface(Typeface.create(face, oldStyle));
    }

    public void setTypeStyle(int style) {
        Typeface oldTypeFace = mPaint.getTypeface();
        mPaint.setTypeface(Typeface.create(oldTypeFace, style));
        mPaintUtils.getOutlinePaint().setTypeface(Typeface.create(oldTypeFace, style));
    }

    public void setTextSize(float paintSize) {
        mPaint.setTextSize(paintSize);
        oldPaint.setTextSize(paintSize);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, paintSize);
        mPaintUtils.updatePaint(mPaint);
    }

    @Override
    public void zoomToolSize(float multiplier) {}

    public void saveShadowSeekbarProgress(int progress) {
        this.progress = progress;
    }

    public int getShadowSeekbarProgress() {
        return progress;
    }

    @Override
    public PointF getCenter() {
        PointF center = new PointF();
        center.set(getX(), getY());
        return center;
    }

    @Override
    public RectF getMaskRect() {
        // The rect starts at the origin and is one shared instance that is reset on each call, so
        // callers get the same object back each time.
        maskRect.set(0, 0,
                editText.getWidth() + editText.getPaddingRight(),
                editText.getHeight() + editText.getLineHeight());
        return maskRect;
    }

    public EditText getEditText() {
        return editText;
    }
}
