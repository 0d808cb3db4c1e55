/*
 * Checks the privacy dialog's two answers on a Robolectric activity. Back must not close it,
 * accepting stores the acceptance and dismisses it, and declining finishes the activity without
 * storing anything.
 */
package com.elnevex.snap.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.elnevex.snap.utils.SharedPrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogPrivacyTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * A one-element array, so the dismiss lambda can count into it.
     */
    private final int[] dismissed = {0};

    private DialogPrivacy showAndClick(int button) {
        DialogPrivacy dialog = new DialogPrivacy(activity);
        dialog.show();
        // Set after show, so the listener counts only dismissals caused by the back press or the
        // button click.
        dialog.setOnDismissListener(d -> dismissed[0]++);
        // Back must not get past the dialog.
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        return dialog;
    }

    @Test
    public void acceptStoresAcceptanceAndDismisses() {
        showAndClick(AlertDialog.BUTTON_POSITIVE);
        assertTrue(SharedPrefsUtils.hasAcceptedPrivacyPolicy(activity));
        assertEquals(1, dismissed[0]);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void declineFinishesWithoutAcceptingOrStartingTheApp() {
        showAndClick(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertFalse(SharedPrefsUtils.hasAcceptedPrivacyPolicy(activity));
        // Declining makes the dialog go away without firing the dismiss listener, and the activity
        // itself is finishing instead.
        assertEquals(0, dismissed[0]);
    }
}
