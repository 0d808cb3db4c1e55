package com.elnevex.snap.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

// SKELETON: to be replaced
public class MenuOverlay extends LinearLayout {
    public MenuOverlay(Context context, AttributeSet attrs) { super(context, attrs); }
    public void show() {}
    public void hide() {}
}
