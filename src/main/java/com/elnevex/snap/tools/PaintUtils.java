package com.elnevex.snap.tools;

import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.elnevex.snap.utils.GeneralUtils;

/** This class can control all paint-style things such as trans-outside, trans-inside or outline.<br>
 * It creates the three different sets of paint styles and optimizes them for the drawn tool (eg. rounder outline in pen)
 */
public class PaintUtils {

	/** Extra transparent style width */
	static final int transAdder = 18;
	/** Paint used in the inner transparent area (similar to outline but without the real outline) <br>Pen has rounded outlines
	 * whereas the other tools configured here have sharper corners*/
	Paint transInsidePaint = new Paint();
	/** Paint used in the outer transparent area of the outline*/
	Paint transPaint = new Paint();
	/** Paint used in the outline of the preview */
	Paint outlinePaint = new Paint();

	/** The tool that currently is being used, used for deciding the outline basestyle.*/
	int chosenTool = 0;

	/** This constructor creates the different paints and optimizes them for the chosen tool.
	 *
	 * @param toolChosenTool The chosen Tool used.
	 * @param oldPaint The default paint, used to get information.
	 */
	public PaintUtils(int toolChosenTool, Paint oldPaint) {

        // The inside paint clears with CLEAR mode at exactly the tool's stroke width. Drawn over
        // the wider outline, it leaves only a thin rim of outline on each side of the stroke.
        transInsidePaint.setStrokeCap(Cap.ROUND);
        transInsidePaint.setStyle(Style.STROKE);
        transInsidePaint.setAntiAlias(true);
        // The radius of 80 rounds the corners of freehand paths. RECT, ARROW and LINE reset this
        // to null in the switch below, so their corners stay sharp.
        transInsidePaint.setPathEffect(new CornerPathEffect(80));
        transInsidePaint.setColor(Color.TRANSPARENT);
        transInsidePaint.setStrokeWidth(oldPaint.getStrokeWidth());
        transInsidePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        transPaint = new Paint();

        transPaint.setStrokeCap(Cap.ROUND);
        transPaint.setStrokeJoin(Paint.Join.ROUND);
        transPaint.setStyle(Style.STROKE);
        transPaint.setAntiAlias(true);

        transPaint.setColor(Color.TRANSPARENT);
        // The outer band is 18 wider than the stroke and clears with CLEAR mode. A 25 stroke gives
        // a 43 band, which wipes 9 on each side before the outline is drawn.
        transPaint.setStrokeWidth(oldPaint.getStrokeWidth() + transAdder);
        transPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        outlinePaint = new Paint();
        outlinePaint.setColor(GeneralUtils.calculateOutlineColor(oldPaint));
        outlinePaint.setAntiAlias(true);
        outlinePaint.setStrokeCap(Cap.ROUND);
        outlinePaint.setStyle(Style.STROKE);
        // The outline is 3 wider than the stroke, e.g. 25 gives 28. After the inside clear of 25,
        // about 1.5 of outline shows on each side.
        outlinePaint.setStrokeWidth(oldPaint.getStrokeWidth() + 3);
        outlinePaint.setFilterBitmap(true);
        outlinePaint.setDither(true);

		chosenTool = toolChosenTool;

		// Here we handle all tool-related configurations
		switch(chosenTool) {
		case Tool.PEN:
			outlinePaint.setPathEffect(new CornerPathEffect(80));
			transPaint.setPathEffect(new CornerPathEffect(80));
			transInsidePaint.setStrokeJoin(Join.ROUND);
			break;
		case Tool.RECT:
			transInsidePaint.setPathEffect(null);
			transInsidePaint.setStrokeCap(Cap.SQUARE);
			break;
		case Tool.ARROW:
			transInsidePaint.setPathEffect(null);
			transInsidePaint.setStrokeCap(Cap.BUTT);
			outlinePaint.setStrokeCap(Cap.BUTT);
			break;
		case Tool.LINE:
			transInsidePaint.setPathEffect(null);
			transInsidePaint.setStrokeCap(Cap.SQUARE);
			outlinePaint.setStrokeCap(Cap.SQUARE);
			break;
		case Tool.TEXT:
			// For TEXT the outline width starts equal to the stroke. updatePaint later switches it
			// to FILL_AND_STROKE with width stroke + 2.
			outlinePaint.setStyle(Paint.Style.STROKE);
			outlinePaint.setTextSize(oldPaint.getTextSize());
			outlinePaint.setTypeface(oldPaint.getTypeface());
			outlinePaint.setStrokeWidth(oldPaint.getStrokeWidth());
			break;
		}
		if(chosenTool == Tool.PEN) {
			outlinePaint.setPathEffect(new CornerPathEffect(80));
			transPaint.setPathEffect(new CornerPathEffect(80));
		}

	}

	/** Updates the different paints to match the style of the new color.
	 *
	 * @param oldPaint The master paint style.
	 */
	public void updatePaint(Paint oldPaint) {

		// Only the PEN band width follows size changes. Other tools keep the band width set at
		// construction.
		if(chosenTool == Tool.PEN)
			transPaint.setStrokeWidth(oldPaint.getStrokeWidth() + transAdder);
		else if(chosenTool == Tool.TEXT) {
			outlinePaint.setStyle(Style.FILL_AND_STROKE);
			outlinePaint.setTextSize(oldPaint.getTextSize());
			outlinePaint.setTypeface(oldPaint.getTypeface());
		}
		transInsidePaint.setStrokeWidth(oldPaint.getStrokeWidth());
		outlinePaint.setColor(GeneralUtils.calculateOutlineColor(oldPaint));
		// Text outlines grow by 2 and all other tools by 3, so text glyphs keep a thinner halo.
		if(chosenTool != Tool.TEXT)
			outlinePaint.setStrokeWidth(oldPaint.getStrokeWidth() + 3);
		else
			outlinePaint.setStrokeWidth(oldPaint.getStrokeWidth() + 2);

	}

	/** Returns a transparent Paint with the size of the tool paint, which clears
	 * the area inside the outline.
	 *
	 * @return The inside transparent paint.
	 */
	public Paint getInsideTransPaint() {
		// The getters return the live paints, not copies. Changing them, as Text does, changes
		// every later draw that uses them.
		return transInsidePaint;
	}

	/** Returns the outline paint.
	 *
	 * @return The outline paint.
	 */
	public Paint getOutlinePaint() {
		return outlinePaint;
	}

	/** Returns the transparent paint which has a size a little bigger than the normal style.
	 *
	 * @return the trans paint.
	 */
	public Paint getTransPaint() {
		return transPaint;
	}
}
