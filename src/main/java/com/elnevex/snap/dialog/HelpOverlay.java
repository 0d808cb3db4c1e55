package com.elnevex.snap.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

// SKELETON: to be replaced
public class HelpOverlay extends FrameLayout {
    public HelpOverlay(Context context, AttributeSet attrs) { super(context, attrs); }
}
