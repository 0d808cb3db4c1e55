package com.elnevex.snap.tools;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.elnevex.snap.draw.ZoomHandler;

/** Defines a tool to be used with our drawview.
 * Recommended to create a new interface when a
 * tool would need more values than the methods below.
 */
public interface Tool {

    /** The chosen Tool which is set at the moment.
     * Can be used for deciding which drawtool we have
     * and draw on the canvas as a consequence.<br>
     * 0 = No Tool chosen
     */
    public static final int chosenTool = 0;
    /**
     * These ids serve as switch case labels in PaintUtils, so they must stay distinct constants.
     * The value 0 means no tool.
     */
    public static final int PEN = 1;
    public static final int RECT = 2;
    /**
     * PaintUtils has no case for MARKER, OVAL, STAMP or BLUR, so these ids get its default styles.
     */
    public static final int MARKER = 3;
    public static final int ARROW = 4;
    /**
     * TEXT gets its own outline width and style in PaintUtils.updatePaint.
     */
    public static final int TEXT = 5;
    public static final int OVAL = 6;
    public static final int LINE = 7;
    public static final int STAMP = 8;
    public static final int BLUR = 9;

    /**
     * Initialize the current tool (includes setting the paint).
     * @param oldPaint The currently set Paint
     */
    public void init(Paint oldPaint);

    /** Set a standard back canvas which can be used to draw upon.
     *
     * @param canvas A standard canvas to draw upon.
     */
    public void setCanvas(Canvas canvas);

    /** Draws the created shapes / lines etc onto the canvas.
     *
     * @param canv The canvas to be drawn upon.
     */
    public void drawOnCanvas(Canvas canv);

    /** Draw the user input onto our drawview.
     * This works in case the user performs any kind of touch input.
     *
     * @param event The current event which has been performed and will be used to draw onto the canvas.
     * @return The current canvas used which has been drawn upon.
     */
    public Canvas draw(MotionEvent event);

    /** Returns the canvas which is used at the moment.
     *
     * @return The current canvas.
     */
    public Canvas getCanvas();

    /** Returns the used Tool as an integer (public constants above)
     *
     * @return The used Tool
     */
    public int getChosenTool();

    /** Returns whether the tool has finished drawing.
     *
     * @return Whether the drawing is finished or not.
     */
    public boolean finishedDrawing();
    
    /** Sets the Paint color of the tool (for example a new color handled by the colorpicker)
     *
     * @param paint The paint holding the new color.
     */
    public void setPaintColor(Paint paint);

    /** Sets the new Paint of the tool (which is bigger in most cases)
     *
     * @param paint The new paint which will be set.
     */
    public void setPaint(Paint paint);

    /** Sets the text to be viewed.
     *
     * @param newText The new text put into the text variable.
     */
    public void setText(String newText);

    /** Gets the text that should be displayed in the canvas view.
     *
     * @return The text of the class.
     */
    public String getText();

    /** Sets the zoomhandler of the tool.
     * @param newZoomHandler The new ZoomHandler
     */
    public void setZoomHandler(ZoomHandler newZoomHandler);

    /** Returns the zoom Handler of the tool which can be used.*/
    public ZoomHandler getZoomHandler();

    /** Sets if Shadow is enabled. */
    public void setShadowEnabled(boolean enabled);

    /** Returns true if Shadow is enabled.
     * @return Whether Shadow is enabled.
     */
    public boolean isShadowEnabled();

    /** Sets if Outline is enabled. */
    public void setOutlineEnabled(boolean enabled);

    /** Returns true if Outline is enabled.
     * @return Whether Outline is enabled.
     */
    public boolean isOutlineEnabled();

    /** Sets X of the current touch point.*/
    public void setX(int newX);

    /** Returns the X of the tool.
     *
     * @return the X coordinate.
     */
    public int getX();

    /** Sets Y of the current touch point.*/
    public void setY(int newY);

    /** Returns the Y of the tool.
     *
     * @return the Y coordinate.
     */
    public int getY();

    /** Gets the Paint of the current tool, which is also used for drawing.
     *
     * @return the paint
     */
    public Paint getPaint();

    /**
     * Zooms in / out on the size of the tool.
     * Not all tools work with it, but e.g. pen does.
     *
     * The input float is multiplied with the current size, and the result is set
     * as new size afterwards.
     *
     * @param multiplier The scale factor of the zooming.
     */
    public void zoomToolSize(float multiplier);

    /** Returns the Outline Paint.
     *
     * @return The outline paint.
     */
    public Paint getOutlinePaint();

    /** Returns the center point of the shape.
     * @return The center point.
     */
    public PointF getCenter();

    /**
     * Sets Center point of shape.
     * @param center
     */
    public void setCenter(PointF center);
    
    /**
     * Sets whether the tool has finished drawing.
     * @param isFinished
     */
    public void setFinished(boolean isFinished);
    
    /**
     * Rect and Text return a RectF field they keep reusing, so callers should copy it before
     * holding on to it.
     */
    public RectF getMaskRect();
}
