package com.elnevex.snap.tools;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.elnevex.snap.draw.ZoomHandler;

/** The Stamp is meant to draw "stamps" onto the Screenshot.<br>
 *  At the moment it doesn't draw anything.
 */
public class Stamp extends DefaultTool implements Tool {

	/** The current point of the stamp. due to the fact that it is constantly placed at one position
	 * it can be stored in a single point */
	private PointF centerPoint = new PointF(64,64);
	public float fOldToolSize = 0;
	private int nDrawSize = 0;
	
	public Stamp(Canvas newCanvas, ZoomHandler zoomHandler) {
		// The paint is fixed here. init and setPaintColor do nothing, so the stamp always stays
		// black with width 70.
		mCanvas = newCanvas;
		mZoomHandler = zoomHandler;
		mPaint = new Paint();
		mPaint.setColor(Color.BLACK);
		mPaint.setAntiAlias(true);
		mPaint.setStrokeCap(Cap.ROUND);
		mPaint.setStyle(Style.FILL_AND_STROKE);
		mPaint.setStrokeWidth(70);
		mPaint.setFilterBitmap(true);
	}

	@Override
	public void init(Paint oldPaint) {}

	@Override
	public Canvas draw(MotionEvent event) {
		// Callers get null here instead of a canvas.
		return null;
	}
	
	public int getnDrawSize() {
		return nDrawSize;
	}

	public void setnDrawSize(int nDrawSize) {
		this.nDrawSize = nDrawSize;
	}
	
	@Override
	public int getChosenTool() {
		return Tool.STAMP;
	}
	
	@Override
	public void setPaintColor(Paint newPaintColour) {}

	@Override
	public void setZoomHandler(ZoomHandler zoomHandler) {
		mZoomHandler = zoomHandler;
		// Zoom is disabled only through this setter. The constructor assigns the handler directly
		// and leaves zoom as it was.
		mZoomHandler.setZoomAllowed(false);
	}

	@Override
	public PointF getCenter() {
		// The same point object is reset to (64,64) on each call, so caller changes to it do not
		// last.
		centerPoint.set(64,64);
		return centerPoint;
	}
}
