package com.elnevex.snap.colorpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

// SKELETON: to be replaced
public class SizePreview extends View {
    public SizePreview(Context context, AttributeSet attrs) { super(context, attrs); }
    public void setUpOldPaint(int color, float size, int alpha) {}
    public void setUpPaint(float size, int color, boolean outline, boolean shadow, int alpha) {}
}
