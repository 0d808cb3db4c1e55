package com.elnevex.snap.main;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.elnevex.snap.settings.Settings;
import com.google.android.gms.common.util.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class deals with the incoming intents whenever the app is opened with
 * an intent to show or edit an image
 */

class ImageLoader {

    /**
     * Returns a file path for the image carried by the intent, or "" when it carries none. For
     * ACTION_SEND with a content URI, the stream is copied into shared_snap.jpg under the app
     * path, and that file's path is returned.
     */
    public static String getPathFromIntent(Intent mIntent,
                                           Settings mSettings,
                                           ContentResolver contentResolver) {
        String path = "";

        if (Intent.ACTION_SEND.equals(mIntent.getAction())) {
            Bundle extras = mIntent.getExtras();

            if (extras.containsKey(Intent.EXTRA_STREAM)) {
                Uri uri = extras.getParcelable(Intent.EXTRA_STREAM);
                String scheme = uri.getScheme();

                path = uri.getPath(); // might be set below

                // A content URI's path is not a file on disk, so the data is copied to a local
                // file before use.
                if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
                    try {
                        InputStream inputStream;
                        inputStream = contentResolver.openInputStream(uri);

                        // the path to save an intent loaded picture
                        path = mSettings.getAppPath() + File.separator + "shared_snap.jpg";

                        OutputStream outputStream = new FileOutputStream(path);
                        // copy the stream (and thus make sure we can read the
                        // file)
                        IOUtils.copyStream(inputStream, outputStream);

                        inputStream.close();
                        outputStream.close();

                    } catch (IOException e) {
                        // A failed copy is only logged; path then keeps whichever value was last
                        // assigned.
                        e.printStackTrace();
                    }
                } else {
                    path = uri.getPath();
                }
            }
        } else if (mIntent.getData() != null
                && mIntent.getData().getPath() != null)
            path = mIntent.getData().getPath();
        return path;
    }
}
