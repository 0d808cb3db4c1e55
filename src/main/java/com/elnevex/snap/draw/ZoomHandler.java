package com.elnevex.snap.draw;

import android.graphics.Matrix;

// SKELETON: to be replaced
public class ZoomHandler {
    private Matrix zoMatrix = new Matrix();
    public void setZoomAllowed(boolean allowed) {}
    public float getZoOffsetX() { return 0; }
    public float getZoOffsetY() { return 0; }
    public Matrix getZoMatrix() { return zoMatrix; }
    public void setZoTranslationX(float x) {}
    public void setZoTranslationY(float y) {}
}
