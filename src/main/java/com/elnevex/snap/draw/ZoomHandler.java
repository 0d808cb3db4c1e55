package com.elnevex.snap.draw;

import android.graphics.Matrix;
import android.view.MotionEvent;

/** Keeps the matrix that maps the picture onto the view. In hand mode a drag pans the picture
 * and a pinch zooms it around the fingers' midpoint.
 */
public class ZoomHandler {

    private Matrix zoMatrix = new Matrix();
    private float[] zoValues = new float[9];
    private boolean zoZoomAllowed = false;

    /** The midpoint, finger distance and finger count of the last handled touch. */
    private float zoLastX, zoLastY, zoLastDist;
    private int zoLastCount = 0;

    public void setZoomAllowed(boolean allowed) {
        zoZoomAllowed = allowed;
    }

    public float getZoOffsetX() {
        zoMatrix.getValues(zoValues);
        return zoValues[Matrix.MTRANS_X];
    }

    public float getZoOffsetY() {
        zoMatrix.getValues(zoValues);
        return zoValues[Matrix.MTRANS_Y];
    }

    public Matrix getZoMatrix() {
        return zoMatrix;
    }

    public void setZoTranslationX(float x) {
        zoMatrix.getValues(zoValues);
        zoValues[Matrix.MTRANS_X] = x;
        zoMatrix.setValues(zoValues);
    }

    public void setZoTranslationY(float y) {
        zoMatrix.getValues(zoValues);
        zoValues[Matrix.MTRANS_Y] = y;
        zoMatrix.setValues(zoValues);
    }

    /** Scales a picture of the given size to fit the view and centers it; the zoom is reset. */
    void fit(int picWidth, int picHeight, int viewWidth, int viewHeight) {
        float scale = Math.min((float) viewWidth / picWidth, (float) viewHeight / picHeight);
        zoMatrix.setScale(scale, scale);
        zoMatrix.postTranslate((viewWidth - picWidth * scale) / 2, (viewHeight - picHeight * scale) / 2);
    }

    /** Pans with one finger and pans and zooms with two.
     *
     * @return false when zooming is not allowed.
     */
    boolean handleTouch(MotionEvent event) {
        if (!zoZoomAllowed) {
            return false;
        }
        int count = Math.min(event.getPointerCount(), 2);
        float x = event.getX(0), y = event.getY(0), dist = 0;
        if (count == 2) {
            x = (x + event.getX(1)) / 2;
            y = (y + event.getY(1)) / 2;
            dist = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
        }
        // A finger added or lifted only restarts the gesture, so the picture does not jump.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && count == zoLastCount) {
            zoMatrix.postTranslate(x - zoLastX, y - zoLastY);
            if (count == 2 && zoLastDist > 0) {
                zoMatrix.postScale(dist / zoLastDist, dist / zoLastDist, x, y);
            }
        }
        zoLastX = x;
        zoLastY = y;
        zoLastDist = dist;
        zoLastCount = count;
        return true;
    }
}
