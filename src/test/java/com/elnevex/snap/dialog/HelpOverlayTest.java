/*
 * Checks that the help dialog's positive button reveals the hint overlay and that a tap on the
 * overlay hides it again.
 */
package com.elnevex.snap.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpOverlayTest {

    @Test
    public void helpDialogShowsHintsAndTapHidesThem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HelpOverlay overlay = new HelpOverlay(activity, null);
        // The overlay is hidden first, so VISIBLE afterwards can only come from the dialog's
        // button.
        overlay.setVisibility(View.GONE);
        DialogHelp dialog = new DialogHelp(activity, overlay);
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        overlay.performClick();
        assertEquals(View.GONE, overlay.getVisibility());
    }
}
