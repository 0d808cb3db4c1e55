package com.elnevex.snap.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.io.InputStream;

// SKELETON: to be replaced
public class ImageFileDecoder {
    public int isFileBigPic(String path, DisplayMetrics dm) { return 0; }
    public int isStreamBigPic(InputStream is, DisplayMetrics dm) { return 0; }
    public Bitmap decodeFileSmallPic(String path) { return null; }
    public Bitmap decodeFileBigPic(String path, DisplayMetrics dm) { return null; }
    public Bitmap decodeStreamSmallPic(InputStream is) { return null; }
    public Bitmap decodeStreamBigPic(InputStream is, DisplayMetrics dm) { return null; }
    public static Bitmap decodeStartPicScaled(DisplayMetrics dm, Context context) { return null; }
    public static Matrix getOrientationRotationMatrix(int orientation, int width, int height) { return null; }
    public static void checkOrientation(Bitmap bitmap, String path) {}
    public static int getOrientationFromGalleryPic(Context context, Uri uri) { return 0; }
}
