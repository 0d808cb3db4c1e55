/*
 * Applies the results that other screens hand back: gallery picks go to PicOperations, camera
 * captures are found through MediaStore and decoded into the edited bitmap, and settings-screen
 * extras are copied into Settings. After copying them it saves Settings and then starts, stops or
 * restarts the screenshot observer service and its tray notification. The camera handler returns
 * false after showing a toast when loading fails, the gallery handler passes on PicOperations'
 * result, and the settings handler always returns true.
 */
package com.elnevex.snap.main;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.elnevex.snap.R;
import com.elnevex.snap.observer.ObserveScreenshotService;
import com.elnevex.snap.observer.TrayNotification;
import com.elnevex.snap.settings.Settings;
import com.elnevex.snap.utils.ImageFileDecoder;
import com.elnevex.snap.utils.PicOperations;

public class ResultHandler {

    /**
     * Forwards to PicOperations.loadPicFromGallery and returns its success flag unchanged; the
     * data argument is not passed on.
     */
    public boolean handleSelectPhoto(Context context, Intent data, PicOperations mPicOps, ContentResolver contentResolver, DisplayMetrics metrics) {
        return mPicOps.loadPicFromGallery(context, data, contentResolver, metrics);
    }

    /**
     * Reads the file path of the captured image from MediaStore's DATA column, stores its EXIF
     * orientation in picOps, then decodes it the way isFileBigPic decides. It returns false for an
     * unknown isFileBigPic result or an exception, both with the could-not-load toast.
     */
    public boolean handleCameraRequest(Context context, Intent data, PicOperations picOps,
                                                Settings mSettings, DisplayMetrics metrics,
                                                ContentResolver contentResolver,
                                                long timeCapturedCamera,
                                                Uri imgUri) {
        Cursor cursor;
        int column_index_data;

        try {
            String[] projection = {MediaStore.Images.Media.DATA};

            // loadInBackground runs the query on the calling thread and returns the cursor
            // directly.
            CursorLoader loader = new CursorLoader(context, imgUri, projection, null, null, null);
            cursor = loader.loadInBackground();
            column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // If the cursor has no rows, getString throws, and the catch below turns that into the
            // toast and false.
            cursor.moveToFirst();

            String realPath = cursor.getString(column_index_data);
            cursor.close();

            // With a null DATA value the stored orientation is left as it was, and null is still
            // passed to isFileBigPic below.
            if(realPath != null) {
                ExifInterface exif = new ExifInterface(realPath);
                int rotation;
                // Falls back to ORIENTATION_NORMAL when the file has no orientation tag.
                rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                picOps.setCurrentPictureOri(rotation);

                // A second query on the same URI reads MediaStore's own ORIENTATION column,
                // separate from the EXIF value stored above.
                cursor = contentResolver.query(
                        imgUri,
                        new String[] { MediaStore.Images.ImageColumns.ORIENTATION },
                        null, // Unuseful since we know our single item id
                        null,
                        null
                );

                if (cursor.getCount() == 1) {
                    cursor.moveToFirst();

                    // The first column is the one we want
                    int orientation = cursor.getInt(0);
                }
                // Closed whether or not exactly one row came back.
                cursor.close();
            }

            ImageFileDecoder imgFileDec = new ImageFileDecoder();

            // isFileBigPic returns a code: 1 decodes at full size, 2 decodes scaled with the
            // display metrics, and any other value falls to default even though default is listed
            // first.
            switch (imgFileDec.isFileBigPic(realPath, metrics)) {
                default:
                    Toast.makeText(context,
                            context.getString(R.string.could_not_load_the_pic),
                            Toast.LENGTH_LONG).show();
                    return false;
                case 1:
                    picOps.setEditedBitmap(imgFileDec.decodeFileSmallPic(realPath));
                    break;
                case 2:
                    picOps.setEditedBitmap(imgFileDec.decodeFileBigPic(realPath, metrics));
                    break;
            }
        } catch (Exception e) {
            // Any failure in the queries, the EXIF read or decoding ends here, so the caller sees
            // false and the user sees the same message as for an unknown size code.
            e.printStackTrace();
            Toast.makeText(context, context.getString(R.string.could_not_load_the_pic),
                    Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Copies each setting only when its key is present, so a partial result changes only those
     * settings. It then saves and, if needed, restarts the observer service.
     */
    public boolean handleSettings(Context context, Intent data, PicOperations mPicOps, Settings mSettings) {

        // doObserver indicates whether to restart the observer after
        // saving the settings, e.g. when the Screenshot Path changes
        // or the observer is turned on
        boolean doObserver = false;
        // With no extras nothing is changed or saved, and true is still returned.
        if(data.getExtras() != null) {

            Bundle extras = data.getExtras();

            if (extras.getString("ScreenshotPath") != null) {
                // An unchanged path needs no restart. A new path is stored and flags a restart,
                // which the ObserverOn block below can still override. For example, a new path
                // arriving together with ObserverOn=false leaves the service stopped.
                if (mSettings.getScreenshotPath().equals(extras.getString("ScreenshotPath"))) {
                    doObserver = false;
                } else {
                    mSettings.setScreenshotPath(data.getStringExtra("ScreenshotPath"));
                    doObserver = true;
                }
            }

            if (extras.getString("SavePath") != null) {
                mSettings.setSavePath(context, data.getStringExtra("SavePath"));
            }

            // getInt gives 0 for a missing key, so 0 stands for "not sent" and a compression of 0
            // can never be set here.
            if (extras.getInt("Compression") != 0) {
                mSettings.setCompression(extras.getInt("Compression"));
            }

            // Boolean keys are tested with containsKey because getBoolean's default false could
            // not be told apart from a real false.
            if (extras.containsKey("FileFormatIsJpg")) {
                mSettings.setFileFormatIsJpg(extras.getBoolean("FileFormatIsJpg"));
            }

            if (extras.containsKey("ObserverOn")) {
                mSettings.setObserverOn(extras.getBoolean("ObserverOn"));

                // if observer is turned off, shutdown the
                // background service
                if (!mSettings.isObserverOn()) {
                    Intent observerIntent = new Intent(context, ObserveScreenshotService.class);
                    context.stopService(observerIntent);
                    // hideNotification cancels every notification of the app, not only the
                    // observer one.
                    TrayNotification.hideNotification(context.getApplicationContext(), TrayNotification.OBSERVER_IS_WATCHING);

                    // no need to restart observer, it is already shutdown
                    doObserver = false;
                } else {
                    // so the observer is turned on, make sure we
                    // start it up after saving the settings
                    doObserver = true;
                }
            }

            if (extras.containsKey("AnalyticsOn")) {
                boolean analyticsOn = extras.getBoolean("AnalyticsOn");

                mSettings.setAnalyticsOn(analyticsOn);
            }

            if (extras.containsKey("NotificationOn")) {
                boolean notificationOn = extras.getBoolean("NotificationOn");

                mSettings.setNotificationOn(notificationOn);

                // Hiding first matters because showNotification posts nothing while any app
                // notification is active; clearing the tray lets the fresh one appear.
                if (notificationOn) {
                    if (mSettings.isObserverOn()) {
                        TrayNotification.hideNotification(context.getApplicationContext(), TrayNotification.OBSERVER_IS_WATCHING);
                        TrayNotification.showNotification(context.getApplicationContext(), TrayNotification.OBSERVER_IS_WATCHING);
                    } else {
                        TrayNotification.hideNotification(context.getApplicationContext(), TrayNotification.OBSERVER_IS_WATCHING);
                    }
                } else {
                    TrayNotification.hideNotification(context.getApplicationContext(), TrayNotification.OBSERVER_IS_WATCHING);
                }
            }

            if (extras.containsKey("KeepOriginal")) {
                boolean keepOriginal = extras.getBoolean("KeepOriginal");

                mSettings.setKeepOriginal(keepOriginal);
            }

            if (extras.containsKey("ShowShareMessage")) {
                boolean showShareMessage = extras.getBoolean("ShowShareMessage");

                mSettings.setShowShareMessage(showShareMessage);
            }

            // save all these settings
            mSettings.saveSettings(context);

            // The service is stopped and then started again through the PendingIntent, so onCreate
            // runs anew and watches the saved path.
            if (doObserver) {
                Intent observerIntent = new Intent(context, ObserveScreenshotService.class);
                context.stopService(observerIntent);
                PendingIntent pi = PendingIntent.getService(context, 0, observerIntent, 0);

                try {
                    pi.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached on every path, including when there were no extras.
        return true;
    }
}
