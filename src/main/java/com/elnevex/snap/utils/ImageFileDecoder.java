package com.elnevex.snap.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import com.elnevex.snap.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes picture files and streams, scaled down to the display when they are too big for it.
 * isFileBigPic / isStreamBigPic read only the bounds and answer 2 (scale to the display), 1
 * (decode as is) or 0 (unreadable).
 */
public class ImageFileDecoder {

    /**
     * Bounds of the last probed picture. A stream can be read only once, so decodeStreamBigPic
     * takes the bounds of the isStreamBigPic call made on the first stream.
     */
    private int mOutWidth, mOutHeight;

    public int isFileBigPic(String path, DisplayMetrics dm) {
        InputStream is = openFile(path);
        int code = isStreamBigPic(is, dm);
        closeFile(is);
        return code;
    }

    public int isStreamBigPic(InputStream is, DisplayMetrics dm) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, options);
        return getSizeCode(options, dm);
    }

    public Bitmap decodeFileSmallPic(String path) {
        InputStream is = openFile(path);
        Bitmap bitmap = decodeStreamSmallPic(is);
        closeFile(is);
        return bitmap;
    }

    public Bitmap decodeFileBigPic(String path, DisplayMetrics dm) {
        isFileBigPic(path, dm);
        InputStream is = openFile(path);
        Bitmap bitmap = decodeStreamBigPic(is, dm);
        closeFile(is);
        return bitmap;
    }

    public Bitmap decodeStreamSmallPic(InputStream is) {
        return BitmapFactory.decodeStream(is, null, getDecodeOptions(1));
    }

    public Bitmap decodeStreamBigPic(InputStream is, DisplayMetrics dm) {
        return resize(BitmapFactory.decodeStream(is, null, getDecodeOptions(getSampleSize(dm))), dm);
    }

    /**
     * The start picture, scaled up or down so that it fits the display.
     */
    public static Bitmap decodeStartPicScaled(DisplayMetrics dm, Context context) {
        Bitmap startPic = BitmapFactory.decodeResource(context.getResources(), R.drawable.start_pic);
        if (startPic == null)
            return null;
        float factor = Math.min((float) dm.widthPixels / startPic.getWidth(),
                (float) dm.heightPixels / startPic.getHeight());
        Bitmap scaled = Bitmap.createScaledBitmap(startPic,
                Math.max(1, (int) (startPic.getWidth() * factor)),
                Math.max(1, (int) (startPic.getHeight() * factor)), true);
        if (scaled != startPic)
            startPic.recycle();
        return scaled;
    }

    /**
     * The matrix that turns a picture with the given EXIF orientation upright, or null when it
     * already is (ORIENTATION_NORMAL, ORIENTATION_UNDEFINED). Bitmap.createBitmap moves the result
     * back to the origin, so the size is not needed for the translation.
     */
    public static Matrix getOrientationRotationMatrix(int orientation, int width, int height) {
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            default:
                return null;
        }
        return matrix;
    }

    /**
     * Returns the EXIF orientation of the picture file at path, ORIENTATION_UNDEFINED when it has
     * none or path is no readable file. The bitmap is left as it is.
     */
    public static int checkOrientation(Bitmap bitmap, String path) {
        if (path == null)
            return ExifInterface.ORIENTATION_UNDEFINED;
        try {
            return new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);
        } catch (IOException e) {
            return ExifInterface.ORIENTATION_UNDEFINED;
        }
    }

    /**
     * The orientation of a gallery picture as an EXIF ORIENTATION_* constant: MediaStore's
     * ORIENTATION column (degrees) when the provider has it, else the EXIF tag of the file,
     * else ORIENTATION_NORMAL.
     */
    public static int getOrientationFromGalleryPic(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                switch (cursor.getInt(0)) {
                    case 90: return ExifInterface.ORIENTATION_ROTATE_90;
                    case 180: return ExifInterface.ORIENTATION_ROTATE_180;
                    case 270: return ExifInterface.ORIENTATION_ROTATE_270;
                    default: return ExifInterface.ORIENTATION_NORMAL;
                }
            }
        } catch (Exception e) {
            // no such column or provider: fall back to the file's EXIF tag
        } finally {
            if (cursor != null)
                cursor.close();
        }
        int orientation = checkOrientation(null, ImageFilePath.getPath(context, uri));
        return orientation == ExifInterface.ORIENTATION_UNDEFINED ? ExifInterface.ORIENTATION_NORMAL : orientation;
    }

    /** 2 for a picture bigger than the display, 1 for one that is not, 0 when nothing was read */
    private int getSizeCode(BitmapFactory.Options options, DisplayMetrics dm) {
        mOutWidth = options.outWidth;
        mOutHeight = options.outHeight;
        if (mOutWidth <= 0 || mOutHeight <= 0)
            return 0;
        if (isBiggerThanDisplay(mOutWidth, mOutHeight, dm))
            return 2;
        return 1;
    }

    private static boolean isBiggerThanDisplay(int width, int height, DisplayMetrics dm) {
        // Same rule as PicOperations.resizePicToDisplaySize: big means more pixels than 1.1 displays
        return (float) width * height > PicOperations.maxBmpSizeFactor * dm.widthPixels * dm.heightPixels;
    }

    /**
     * The largest power of two that still leaves the last probed picture bigger than the display
     * and its longer side at least the display's longer side, so resizePicToDisplaySize does the
     * exact scaling afterwards.
     */
    private int getSampleSize(DisplayMetrics dm) {
        int longerDisplaySide = Math.max(dm.widthPixels, dm.heightPixels);
        int sampleSize = 1;
        while (isBiggerThanDisplay(mOutWidth / (sampleSize * 2), mOutHeight / (sampleSize * 2), dm)
                && Math.max(mOutWidth, mOutHeight) / (sampleSize * 2) >= longerDisplaySide) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * Files are decoded through a FileInputStream (null when there is no such file, which the
     * decoder reads as unreadable) rather than BitmapFactory.decodeFile.
     */
    private static InputStream openFile(String path) {
        try {
            return new FileInputStream(path);
        } catch (Exception e) {
            return null;
        }
    }

    private static void closeFile(InputStream is) {
        try {
            if (is != null)
                is.close();
        } catch (IOException e) {
            // nothing was written, nothing is lost
        }
    }

    private static BitmapFactory.Options getDecodeOptions(int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inMutable = true;
        return options;
    }

    private static Bitmap resize(Bitmap bitmap, DisplayMetrics dm) {
        if (bitmap == null)
            return null;
        Bitmap resized = PicOperations.resizePicToDisplaySize(bitmap, dm);
        if (resized != bitmap)
            bitmap.recycle();
        return resized;
    }
}
