package com.elnevex.snap.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.elnevex.snap.R;
import com.elnevex.snap.dir.DirectoryChooser;
import com.elnevex.snap.settings.Settings;
import com.elnevex.snap.settings.ToggleSettings;

import java.io.File;

/**
 * Builds the intents the menu starts: folder chooser, share, settings screen and recommend.
 */
public class IntentCreator {

    /**
     * The folder chooser for saving: starts at the save path and asks for a file name, prefilled
     * with the default name and the current date.
     */
    public static Intent createDirIntent(Context context, Settings settings) {
        Intent dirIntent = new Intent(context, DirectoryChooser.class);
        dirIntent.putExtra(DirectoryChooser.START_PATH, settings.getSavePath());
        dirIntent.putExtra(DirectoryChooser.FILE_NAME,
                context.getString(R.string.default_file_name) + Settings.getCurrentDate());
        return dirIntent;
    }

    /**
     * Saves the edited picture as the temporary JPEG in the app folder and returns the send
     * intent with its file Uri, plus the share message when the setting is on.
     */
    public static Intent createShareIntent(Context context, PicOperations picOps, Settings settings) {
        Uri savedUri = PicOperations.savePic(picOps.getEditedBitmap(), null, true,
                settings.getCompression(), context, true, null);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");
        if (savedUri != null)
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(savedUri.getPath())));
        if (settings.isShareMessageShown())
            shareIntent.putExtra(Intent.EXTRA_TEXT,
                    context.getString(R.string.share_message, context.getString(R.string.app_name)));
        return shareIntent;
    }

    /**
     * The settings screen with the current values as the extras ToggleSettings reads.
     */
    public static Intent createToggleSettingsIntent(Context context, Settings settings) {
        Intent settingsIntent = new Intent(context, ToggleSettings.class);
        settingsIntent.putExtra("ScreenshotPath", settings.getScreenshotPath());
        settingsIntent.putExtra("SavePath", settings.getSavePath());
        settingsIntent.putExtra("Compression", settings.getCompression());
        settingsIntent.putExtra("FileFormatIsJpg", settings.isFileFormatJpg());
        settingsIntent.putExtra("isObserverOn", settings.isObserverOn());
        settingsIntent.putExtra("NotificationOn", settings.isNotificationOn());
        settingsIntent.putExtra("KeepOriginal", settings.isKeepOriginal());
        settingsIntent.putExtra("ShowShareMessage", settings.isShareMessageShown());
        return settingsIntent;
    }

    /**
     * A plain text recommendation with the app's store link.
     */
    public static Intent createRecommendIntent(Context context) {
        String appName = context.getString(R.string.app_name);
        Intent recommendIntent = new Intent(Intent.ACTION_SEND);
        recommendIntent.setType("text/plain");
        recommendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.recommend_subject, appName));
        recommendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.recommend_text, appName,
                context.getString(R.string.store_link, context.getPackageName())));
        return recommendIntent;
    }
}
