/*
 * Provides the shared state and Tool methods for the drawing tools, so a subclass mainly has to
 * draw. Each paint setter copies values into the tool's own mPaint and then passes it to
 * mPaintUtils.updatePaint, so the outline paint follows every change. This means a subclass must
 * set mPaint and mPaintUtils before any paint setter or zoomToolSize is called.
 */
package com.elnevex.snap.tools;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.elnevex.snap.draw.ZoomHandler;

/** The base of the drawing tools: it keeps the canvas, paint, zoom handler and the outline and
 * shadow flags, and implements the Tool methods that the tools do not write themselves.
 */
public abstract class DefaultTool implements Tool {

	protected Canvas mCanvas;
	protected Paint mPaint;
	/**
	 * Updated from mPaint after each paint change here; getOutlinePaint reads from it.
	 */
	protected PaintUtils mPaintUtils;
	protected ZoomHandler mZoomHandler;
	protected boolean mOutlineEnabled = false;
	protected boolean mShadowEnabled = false;
	protected boolean mFinishedDrawing = false;

	private String mText = "";
	private int mX = 0, mY = 0;
	private PointF mCenter = new PointF();

	@Override
	public void setCanvas(Canvas canvas) {
		mCanvas = canvas;
	}

	@Override
	public Canvas getCanvas() {
		return mCanvas;
	}

	@Override
	public void drawOnCanvas(Canvas canv) {
		// Swaps in the given canvas for a single draw(null) call and then restores the old one, so
		// later drawing still goes to mCanvas.
		Canvas oldCanvas = mCanvas;
		mCanvas = canv;
		draw(null);
		mCanvas = oldCanvas;
	}

	@Override
	public boolean finishedDrawing() {
		return mFinishedDrawing;
	}

	@Override
	public void setFinished(boolean isFinished) {
		mFinishedDrawing = isFinished;
	}

	@Override
	public void setPaintColor(Paint paint) {
		// Only the colour is taken; the stroke width stays as it is.
		mPaint.setColor(paint.getColor());
		mPaintUtils.updatePaint(mPaint);
	}

	@Override
	public void setPaint(Paint paint) {
		mPaint.setColor(paint.getColor());
		mPaint.setStrokeWidth(paint.getStrokeWidth());
		mPaint.setAlpha(paint.getAlpha());
		mPaintUtils.updatePaint(mPaint);
	}

	@Override
	public Paint getPaint() {
		return mPaint;
	}

	@Override
	public Paint getOutlinePaint() {
		return mPaintUtils.getOutlinePaint();
	}

	@Override
	public void setText(String newText) {
		mText = newText;
	}

	@Override
	public String getText() {
		return mText;
	}

	@Override
	public void setZoomHandler(ZoomHandler newZoomHandler) {
		mZoomHandler = newZoomHandler;
	}

	@Override
	public ZoomHandler getZoomHandler() {
		return mZoomHandler;
	}

	@Override
	public void setShadowEnabled(boolean enabled) {
		mShadowEnabled = enabled;
	}

	@Override
	public boolean isShadowEnabled() {
		return mShadowEnabled;
	}

	@Override
	public void setOutlineEnabled(boolean enabled) {
		mOutlineEnabled = enabled;
	}

	@Override
	public boolean isOutlineEnabled() {
		return mOutlineEnabled;
	}

	@Override
	public void setX(int newX) {
		mX = newX;
	}

	@Override
	public int getX() {
		return mX;
	}

	@Override
	public void setY(int newY) {
		mY = newY;
	}

	@Override
	public int getY() {
		return mY;
	}

	@Override
	public void zoomToolSize(float multiplier) {
		// Multiplies the current width, so calls compound: a width of 5 with a multiplier of 2
		// becomes 10, and another call with 2 makes it 20.
		float newSize = multiplier * mPaint.getStrokeWidth();
		mPaint.setStrokeWidth(newSize);
		mPaintUtils.updatePaint(mPaint);
	}

	@Override
	public PointF getCenter() {
		return mCenter;
	}

	@Override
	public void setCenter(PointF center) {
		// Keeps the caller's object rather than a copy, so later changes to it show through
		// getCenter.
		mCenter = center;
	}

	@Override
	public RectF getMaskRect() {
		// The base class has no mask rect; a subclass can override this.
		return null;
	}
}
