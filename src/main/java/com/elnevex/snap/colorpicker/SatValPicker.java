package com.elnevex.snap.colorpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

// SKELETON: to be replaced
public class SatValPicker extends View implements Picker {
    public SatValPicker(Context context, AttributeSet attrs) { super(context, attrs); }
    public void setColor(int color) {}
    public void setOnColorChangedListener(OnColorChangedListener listener) {}
}
