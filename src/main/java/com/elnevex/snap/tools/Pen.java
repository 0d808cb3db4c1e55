package com.elnevex.snap.tools;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.view.MotionEvent;

import com.elnevex.snap.draw.ZoomHandler;

/** The pen draws freehand paths onto the canvas.
 */
public class Pen extends DefaultTool implements Tool {

	/** A path that is constantly updated, used for drawing the transparent area, outline and stroke. */
	private Path pePath = new Path();

	private int nDrawSize = 0;

	private float fLastX = 0;
	private float fLastY = 0;

	private float fFirstX = 0;
	private float fFirstY = 0;

	private long lLastDrawTime = 0;

	private boolean initialized = false;

	/** Initializes the pen tool, sets the canvas to be drawn on and disables zooming.
	 *
	 * @param newCanvas The canvas to be drawn upon with the tool.
	 */
	public Pen(Canvas newCanvas, ZoomHandler zoomHandler) {
		mCanvas = newCanvas;
		mZoomHandler = zoomHandler;
		// Pinch zooming stays off while the pen is the active tool.
		mZoomHandler.setZoomAllowed(false);
	}

	/** Initialize the pen tool. Setup the style and paint of it,
	 * using a default color and size if no paint is given.
	 */
	@Override
	public void init(Paint oldPaint) {
		// The paint is set up only on the first init. Later calls keep the existing mPaint and
		// ignore the new oldPaint, but still get a fresh path and PaintUtils.
		if (!initialized) {

			if (oldPaint != null) {
				// mPaint is the caller's own object, so the cap, join, style and path effect set
				// below also change the caller's paint.
				mPaint = oldPaint;
				mPaint.setColor(oldPaint.getColor());
				mPaint.setStrokeWidth(oldPaint.getStrokeWidth());
			} else {
				mPaint = new Paint();
				// Without a paint the pen falls back to this color with a 25 stroke.
				mPaint.setColor(Color.rgb(255, 100, 100));
				mPaint.setStrokeWidth(25);
			}

			mPaint.setStrokeCap(Cap.ROUND);
			mPaint.setStrokeJoin(Join.ROUND);

			mPaint.setStyle(Style.STROKE);
			mPaint.setAntiAlias(true);
			mPaint.setPathEffect(new CornerPathEffect(80));

			setFinished(false);

			initialized = true;
		}
		pePath = new Path();
		// PaintUtils is built after the style is set, so its widths come from the final stroke
		// width.
		mPaintUtils = new PaintUtils(getChosenTool(), mPaint);
	}

	/** Extends the current path, which is then drawn onto the canvas.
	 *
	 * @param event The current Motionevent with the correct coordinates.
	 */
	@Override
	public Canvas draw(MotionEvent event) {
		if (event != null) {
			float fNewX = event.getX();
			float fNewY = event.getY();
			if(!finishedDrawing()) {

				// beginning of the path, save start pos to draw dot in case
				// of no further movement
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Each touch-down starts a new path. Earlier strokes stay on the canvas only
					// as already drawn pixels.
					pePath = new Path();
					fFirstX = fNewX;
					fFirstY = fNewY;

					// process the path beginning
					pePath.moveTo(fNewX, fNewY);
					pePath.lineTo(fNewX, fNewY);
				}

				// process the normal drawing
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					pePath.lineTo(fNewX, fNewY);
				}

				// is the starting draw point also the endpoint/end path?
				// draw a dot in this case, since LineTo does nothing here
				if (event.getAction() == MotionEvent.ACTION_UP) {

					// Exact float equality means any movement at all, even a fraction of a pixel,
					// skips the dot.
					if (fNewX == fFirstX && fNewY == fFirstY) {
						if (mOutlineEnabled) {
							mCanvas.drawPoint(fNewX, fNewY,
									mPaintUtils.getOutlinePaint());
							mCanvas.drawPoint(fNewX, fNewY,
									mPaintUtils.getInsideTransPaint());
						}
						mCanvas.drawPoint(fNewX, fNewY, mPaint);
					}

				}

				if(pePath != null) {
					// The order matters. The wide band clears first, then the outline is drawn,
					// then the inside clear hollows it, and the stroke goes on top. The whole path
					// is redrawn on every event.
					mCanvas.drawPath(pePath, mPaintUtils.getTransPaint());
					if(mOutlineEnabled) {
						mCanvas.drawPath(pePath, mPaintUtils.getOutlinePaint());
						mCanvas.drawPath(pePath, mPaintUtils.getInsideTransPaint());
					}
					mCanvas.drawPath(pePath, mPaint);
				}
			}
		}
		return mCanvas;
	}

	public int getnDrawSize() {
		return nDrawSize;
	}

	public void setnDrawSize(int nDrawSize) {
		this.nDrawSize = nDrawSize;
	}

	public float getfLastX() {
		return fLastX;
	}

	public void setfLastX(float fLastX) {
		this.fLastX = fLastX;
	}

	public float getfLastY() {
		return fLastY;
	}

	public void setfLastY(float fLastY) {
		this.fLastY = fLastY;
	}

	public long getlLastDrawTime() {
		return lLastDrawTime;
	}

	public void setlLastDrawTime(long lLastDrawTime) {
		this.lLastDrawTime = lLastDrawTime;
	}

	@Override
	public int getChosenTool() {
		return Tool.PEN;
	}

	@Override
	public void zoomToolSize(float multiplier) {
		float oldSize = getPaint().getStrokeWidth();
		// New size = multiplier * old size, clamped to 2..120.
		float newSize = multiplier * oldSize;
		if (newSize > 120) {
			newSize = 120;
		}
		if (newSize < 2) {
			newSize = 2;
		}

		getPaint().setStrokeWidth(newSize);
		setPaint(getPaint());
	}
}
