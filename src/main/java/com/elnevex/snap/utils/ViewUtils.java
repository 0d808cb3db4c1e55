package com.elnevex.snap.utils;

import android.content.Context;
import android.view.View;

// SKELETON: to be replaced
public class ViewUtils {
    public static void fadeInView(Context context, View view, boolean fadeIn) {}
}
