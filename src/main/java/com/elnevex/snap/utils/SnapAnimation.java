package com.elnevex.snap.utils;

import android.content.Context;
import android.widget.ImageButton;

// SKELETON: to be replaced
public class SnapAnimation {
    public static void moveZoom(ImageButton button, Context context, int icon) {}
}
