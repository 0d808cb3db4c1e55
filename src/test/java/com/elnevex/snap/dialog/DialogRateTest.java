/*
 * Checks the rate dialog's buttons: the negative one saves the never-ask-again choice, and the
 * positive one opens the store page. Each click works on settings loaded from the activity, and
 * the main looper is idled so the click's work is done before the asserts.
 */
package com.elnevex.snap.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.elnevex.snap.settings.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogRateTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private void click(int button) {
        Settings settings = new Settings();
        settings.loadSettings(activity);
        DialogRate dialog = new DialogRate(activity, settings);
        dialog.show();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void neverAgainIsSaved() {
        click(AlertDialog.BUTTON_NEGATIVE);
        // A fresh Settings reading back false proves the choice was persisted, not only set on the
        // object the dialog got.
        Settings loaded = new Settings();
        assertTrue(loaded.loadSettings(activity));
        assertFalse(loaded.isRateAskAgain());
    }

    @Test
    public void rateOpensStorePage() {
        click(AlertDialog.BUTTON_POSITIVE);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The store page is addressed by the package id through the market: scheme.
        assertEquals("market://details?id=com.elnevex.snap", intent.getDataString());
    }
}
