/*
 * Saves a bitmap as a JPEG or PNG file in the app's temp folder and uploads that file through
 * NAshWebUpload, returning the string the upload gives back. The result is "-1" when the bitmap or
 * settings is null or the file cannot be written.
 */
package com.elnevex.snap.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.StrictMode;

import com.elnevex.snap.R;
import com.elnevex.snap.settings.Settings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;

public class AshWebUpload {


    public static String uploadToAshWeb(Bitmap sharePic, Settings settings, Context context) {
        if (sharePic != null && settings != null) {
            // On API 24 and later, StrictMode's disableDeathOnFileUriExposure is invoked via
            // reflection; any failure is printed and the upload goes on.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                try{
                    Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                    m.invoke(null);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }

            // The image is compressed into memory first and then written to the file in one call.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            File shareFile;

            String date = Settings.getCurrentDate();

            if (settings.isFileFormatJpg()) {
                // JPEG uses the quality from settings; PNG is lossless, so the fixed 100 has no
                // effect on its output.
                sharePic.compress(Bitmap.CompressFormat.JPEG, settings.getCompression(), bytes);
                // The file name is a localized placeholder plus the current date, under the app
                // path's temp folder.
                shareFile = new File(settings.getAppPath() + "/temp" + File.separator + context.getString(R.string.shared_pic_placeholder)
                        + date + ".jpg");
            } else {
                sharePic.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                shareFile = new File(settings.getAppPath() + "/temp" + File.separator + context.getString(R.string.shared_pic_placeholder)
                        + date + ".png");
            }
            // A write failure is logged and ends the upload with "-1".
            try {
                shareFile.createNewFile();

                FileOutputStream fo = new FileOutputStream(shareFile);
                fo.write(bytes.toByteArray());
                fo.close();

            } catch (IOException e) {
                e.printStackTrace();
                return "-1";
            }

            // Whatever the post returns becomes the result, and the temp file is left in place.
            return NAshWebUpload.createHttpClientAndExecutePost(shareFile);
        }
        // "-1" is also returned when the bitmap or settings is null.
        return "-1";
    }

}
