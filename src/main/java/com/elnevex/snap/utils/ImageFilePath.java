package com.elnevex.snap.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Resolves the file path behind a picture Uri.
 */
public class ImageFilePath {

    /**
     * The path of a file: Uri, the MediaStore DATA column of a content: Uri, or null when there
     * is none.
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri,
                        new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    if (columnIndex != -1)
                        path = cursor.getString(columnIndex);
                }
            } catch (Exception e) {
                // a provider without a DATA column has no file path
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        return path;
    }
}
