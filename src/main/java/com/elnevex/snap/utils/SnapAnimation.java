package com.elnevex.snap.utils;

import android.content.Context;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import com.elnevex.snap.R;

/**
 * Animations of the editor's buttons.
 */
public class SnapAnimation {

    /**
     * Shows the given icon on the zoom button at once and lets the button pop up again.
     */
    public static void moveZoom(ImageButton button, Context context, int icon) {
        button.setImageResource(icon);
        button.startAnimation(AnimationUtils.loadAnimation(context, R.anim.show_zoom_btn));
    }
}
