package com.elnevex.snap.toolboxes;

import android.widget.ImageButton;

/**
 * Highlights menu buttons: a highlighted button is fully opaque and slightly larger, a normal one
 * is a little transparent at its own size.
 */
public class ButtonHighlighting {
    private static final int ALPHA_NORMAL = 204;
    private static final int ALPHA_HIGHLIGHTED = 255;
    private static final float SCALE_NORMAL = 1.0f;
    private static final float SCALE_HIGHLIGHTED = 1.15f;

    /**
     * Sets the image alpha (0..255) and the scale of the button.
     */
    public static void setAlphaAndScaleButton(ImageButton button, int alpha, float scale) {
        button.setImageAlpha(alpha);
        button.setScaleX(scale);
        button.setScaleY(scale);
    }

    public static void highlightButton(ImageButton button) {
        setAlphaAndScaleButton(button, ALPHA_HIGHLIGHTED, SCALE_HIGHLIGHTED);
    }

    public static void resetHighlightButton(ImageButton button) {
        setAlphaAndScaleButton(button, ALPHA_NORMAL, SCALE_NORMAL);
    }
}
