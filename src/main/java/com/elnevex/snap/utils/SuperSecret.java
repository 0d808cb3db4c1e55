package com.elnevex.snap.utils;

import android.app.Activity;
import android.widget.ImageButton;

import com.elnevex.snap.draw.DrawView;

// SKELETON: to be replaced
public class SuperSecret {
    public void createSnapLogoBtn(Activity activity, ImageButton logoButton, DrawView drawView) {}
}
