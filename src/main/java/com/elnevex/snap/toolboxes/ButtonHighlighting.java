package com.elnevex.snap.toolboxes;

import android.widget.ImageButton;

// SKELETON: to be replaced
public class ButtonHighlighting {
    public static void setAlphaAndScaleButton(ImageButton button, int alpha, float scale) {}
    public static void highlightButton(ImageButton button) {}
    public static void resetHighlightButton(ImageButton button) {}
}
