package com.elnevex.snap.tools;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuff.Mode;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.elnevex.snap.draw.ZoomHandler;
import com.elnevex.snap.utils.GeneralUtils;

/** The rect handles the drawing of a rectangle onto the canvas.
 * It draws a stroked rectangle, optionally with an outline.
 */
public class Rect extends DefaultTool implements Tool {

	/** The starting point of the rect. */
	private Point pLineStart = new Point();

	/** The ending point of the rect. */
	private Point pLineEnd = new Point();

	public float fOldToolSize = 0;

	private RectF rect = new RectF();
	/** A constructor which sets the canvas to draw upon and the zoom handler.
	 *
	 * @param newCanvas The canvas to be drawn upon.
	 */
	public Rect(Canvas newCanvas, ZoomHandler zoomHandler) {
		mCanvas = newCanvas;
		setZoomHandler(zoomHandler);
	}

	/** Initialize the rect, set the style and paint.
	 *  The color and size are taken from the given paint.
	 */
	@Override
	public void init(Paint oldPaint) {
		mPaint = new Paint();
		mPaint.setColor(oldPaint.getColor());
		mPaint.setAntiAlias(true);
		mPaint.setStrokeCap(Cap.ROUND);
		mPaint.setStyle(Style.STROKE);
		mPaint.setStrokeWidth(oldPaint.getStrokeWidth());
		mPaint.setFilterBitmap(true);
		mPaintUtils = new PaintUtils(getChosenTool(), mPaint);
	}

	/** Handles the actual drawing of the rect.
	 * Depending on the movement in the event it updates the starting/ending point.
	 * It also draws the outline if it is enabled.
	 *
	 * @param event The current Motionevent with the correct coordinates.
	 */
	@Override
	public Canvas draw(MotionEvent event) {
		// After ACTION_UP, or for a null event, the canvas is wiped and the rect is redrawn from
		// the stored points. Further events no longer move it.
		if (!mFinishedDrawing && event != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Touch coordinates are truncated to whole pixels.
				pLineStart.set((int) event.getX(), (int) event.getY());
				pLineEnd.set((int) event.getX(), (int) event.getY());
				break;
			case MotionEvent.ACTION_UP:
				pLineEnd.set((int) event.getX(), (int) event.getY());
				mFinishedDrawing = true;
				break;
			case MotionEvent.ACTION_MOVE:
				pLineEnd.set((int) event.getX(), (int) event.getY());
				break;
			}
		} else {
			mCanvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
		}

		GeneralUtils.correctLines(pLineStart, pLineEnd);

		// The preview and editted version of the shape
		rect.set(pLineStart.x, pLineStart.y, pLineEnd.x,
				pLineEnd.y);

		GeneralUtils.correctRect(rect,
				pLineStart.x, pLineStart.y,
				pLineEnd.x, pLineEnd.y);

		// The outline goes first and the inside clear hollows it, then the stroke is drawn on top
		// so only a rim of outline remains.
		if (mOutlineEnabled) {
			mCanvas.drawRect(rect, mPaintUtils.getOutlinePaint());
			mCanvas.drawRect(rect, mPaintUtils.getInsideTransPaint());
		}

		mCanvas.drawRect(rect, mPaint);
		return mCanvas;
	}

	@Override
	public int getChosenTool() {
		return Tool.RECT;
	}

	@Override
	public PointF getCenter() {
		PointF center = new PointF();
		// Integer division truncates the center. Start 0 to end 5 gives 2, and start 10 to end 0
		// gives 5.
		center.set(((pLineEnd.x - pLineStart.x) / 2) + pLineStart.x, ((pLineEnd.y - pLineStart.y) / 2) + pLineStart.y);
		return center;
	}

	@Override
	public RectF getMaskRect() {
		// This is the same RectF that draw keeps updating, not a copy.
		return rect;
	}
}
