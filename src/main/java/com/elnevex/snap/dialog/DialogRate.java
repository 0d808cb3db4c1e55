/*
 * Builds an alert dialog with three buttons. AlertDialog dismisses after any button click, so the
 * neutral one needs no listener. The positive and negative buttons both go through stopAsking,
 * which clears the rate flag and saves the settings with the given context.
 */
package com.elnevex.snap.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.elnevex.snap.R;
import com.elnevex.snap.settings.Settings;

/**
 * Asks the user to rate the app. Rate opens the app's store page, Never again and Rate stop
 * asking (stored in the settings file), Later only closes.
 */
public class DialogRate extends AlertDialog {

    public DialogRate(final Context context, final Settings settings) {
        super(context);
        setIcon(R.drawable.ic_snap_logo);
        setTitle(R.string.rate_dialog_title);
        setMessage(context.getString(R.string.rate_dialog_txt));

        setButton(BUTTON_POSITIVE, context.getString(R.string.rate_now), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The store page is found through the running app's own package name.
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + context.getPackageName())));
                // The flag is cleared only after startActivity returns.
                stopAsking(context, settings);
            }
        });
        setButton(BUTTON_NEUTRAL, context.getString(R.string.rate_later), (DialogInterface.OnClickListener) null);
        setButton(BUTTON_NEGATIVE, context.getString(R.string.rate_never), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                stopAsking(context, settings);
            }
        });
    }

    /**
     * Clears the flag and then saves, so the choice is written with the context the dialog was
     * built with.
     */
    private static void stopAsking(Context context, Settings settings) {
        settings.setRateAskAgain(false);
        settings.saveSettings(context);
    }
}
