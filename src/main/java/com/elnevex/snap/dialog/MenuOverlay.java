package com.elnevex.snap.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.elnevex.snap.R;

/**
 * The overflow menu: a list of buttons declared in the layout. MenuBox binds the buttons and
 * opens or closes it with show and hide.
 */
public class MenuOverlay extends LinearLayout {

    public MenuOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Makes the menu visible with a short fade in.
     */
    public void show() {
        setVisibility(VISIBLE);
        startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.toolbox_fade_in));
    }

    /**
     * Removes the menu from the screen at once (GONE, so it takes no touches).
     */
    public void hide() {
        clearAnimation();
        setVisibility(GONE);
    }
}
