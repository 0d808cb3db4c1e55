package com.elnevex.snap.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.elnevex.snap.R;

/**
 * Small helpers for views.
 */
public class ViewUtils {

    /**
     * Makes the view visible, fading it in when fadeIn is true.
     */
    public static void fadeInView(Context context, View view, boolean fadeIn) {
        if (fadeIn) {
            view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.toolbox_fade_in));
        }
        view.setVisibility(View.VISIBLE);
    }
}
