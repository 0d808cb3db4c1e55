package com.elnevex.snap.utils;

import android.content.Context;
import android.net.Uri;

// SKELETON: to be replaced
public class ImageFilePath {
    public static String getPath(Context context, Uri uri) { return null; }
}
