/*
 * Drives SnapActivity under Robolectric with native graphics through first start, the choice among
 * autosaved pictures, a denied then granted storage request, pen and marker strokes with OK and
 * undo, the colour picker, rotation and Back. Most tests start through SnapRun.start, which
 * pre-accepts the privacy policy, grants storage and idles the main looper for two seconds. The
 * first and third tests build the activity themselves, so the privacy dialog and the storage
 * request stay observable. The helpers drawView and stroke are shared: the first finds the editor
 * view, and the second draws across it and returns the picture pixel under the stroke's middle, so
 * assertions read the bitmap where paint landed.
 */
package com.elnevex.snap.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.elnevex.snap.R;
import com.elnevex.snap.colorpicker.PickerDialog;
import com.elnevex.snap.dialog.DialogPrivacy;
import com.elnevex.snap.draw.DrawView;
import com.elnevex.snap.settings.Settings;
import com.elnevex.snap.toolboxes.ToolSettingsBox;
import com.elnevex.snap.utils.ImageFileDecoder;
import com.elnevex.snap.utils.SharedPrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** The start, draw, colour picker, rotation and Back jobs, run through SnapActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SnapStartDrawTest {

    /**
     * Only direct children of draw_layout are scanned, and the first DrawView is returned. Null
     * means the editor has not been created yet, which the tests use to tell that storage is still
     * being asked for.
     */
    static DrawView drawView(SnapActivity activity) {
        ViewGroup layout = activity.findViewById(R.id.draw_layout);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof DrawView) return (DrawView) layout.getChildAt(i);
        }
        return null;
    }

    /** Draws across the middle of the view; returns the picture point under the middle. */
    static int[] stroke(DrawView dv) {
        // The drag runs from a quarter to three quarters of the width at mid-height, and its three
        // events sit at f = 0, 0.5 and 1. So the MOVE lands on the view centre; for a 400 px wide
        // view the events fall at x 100, 200 and 300.
        SnapRun.drag(dv, dv.getWidth() / 4f, dv.getHeight() / 2f, dv.getWidth() * 3 / 4f, dv.getHeight() / 2f);
        // The zoom matrix maps picture coordinates to view coordinates, so its inverse turns the
        // view centre back into a picture point. For example, with a scale of 2 and a translation
        // of 40, view x 200 becomes picture x 80.
        Matrix inverse = new Matrix();
        dv.getDvPenPaintKeeper().getZoomHandler().getZoMatrix().invert(inverse);
        float[] p = {dv.getWidth() / 2f, dv.getHeight() / 2f};
        inverse.mapPoints(p);
        // The point is truncated to ints because getPixel takes integer pixel indices.
        return new int[]{(int) p[0], (int) p[1]};
    }

    /**
     * A lone ACTION_UP at (5, 5) with no preceding DOWN. The zoom test expects this single UP to
     * toggle the edit mode.
     */
    static void touchUp(View view) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void firstStartAsksPrivacyAndPermissionsThenShowsStartPictureAndHelpOnce() {
        // The activity is built directly rather than through SnapRun, so the policy is not yet
        // accepted and no permission is granted.
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, SnapActivity.class);
        SnapActivity activity = Robolectric.buildActivity(SnapActivity.class, launch).setup().get();
        AlertDialog privacy = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(privacy instanceof DialogPrivacy && privacy.isShowing());
        // No permission request may appear before the privacy dialog is accepted.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // Accepting the dialog and then idling the looper lets the permission request that follows
        // run.
        privacy.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).containsAll(Arrays.asList(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)));
        // The editor must not exist while storage is still being requested.
        assertNull(drawView(activity));
        // turning the phone while asked must not crash (no editor yet)
        activity.onConfigurationChanged(activity.getResources().getConfiguration());

        // The permission is granted in the shadow application first. The result array is
        // zero-filled, and zero equals PERMISSION_GRANTED, so every entry reads as granted.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        // Settling runs the delayed picture load.
        SnapRun.settle();
        // The expected start picture is decoded with the same display metrics, so both bitmaps
        // have equal size.
        Bitmap start = ImageFileDecoder.decodeStartPicScaled(activity.mDisplayMetrics, activity);
        assertTrue(drawView(activity).getBitmap().sameAs(start));
        // The help overlay is visible on this first run.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.help_overlay_layout).getVisibility());

        // A second start in the same application is expected to find the help already seen, so the
        // overlay is GONE.
        SnapActivity next = SnapRun.start(null).get();
        assertEquals(View.GONE, next.findViewById(R.id.help_overlay_layout).getVisibility());
    }

    @Test
    public void startShowsTheNewestOfTheAutosavedPictures() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Two 60x40 PNGs, one green and one red, are written into the app data folder as
        // default_file_name + 1 and + 2.
        File dir = new File(Settings.getAppDataDirPath(app));
        dir.mkdirs();
        Bitmap[] saved = new Bitmap[2];
        File[] files = new File[2];
        for (int i = 0; i < 2; i++) {
            saved[i] = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
            saved[i].eraseColor(i == 0 ? Color.GREEN : Color.RED);
            files[i] = new File(dir, app.getString(R.string.default_file_name) + (i + 1) + ".png");
            try (FileOutputStream out = new FileOutputStream(files[i])) {
                saved[i].compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // whatever order the folder lists them in, the newer one is shown
        for (int newer = 0; newer < 2; newer++) {
            // Timestamps are in milliseconds. In the first pass file 1 (green) is the newer one;
            // in the second pass file 2 (red) is. So picking by name or by listing order alone
            // would fail one of the passes.
            files[newer].setLastModified(2_000_000_000_000L);
            files[1 - newer].setLastModified(1_000_000_000_000L);
            // Each pass starts a fresh activity, so the newest file is chosen again after the
            // timestamps change.
            assertTrue(drawView(SnapRun.start(null).get()).getBitmap().sameAs(saved[newer]));
        }
    }

    @Test
    public void deniedStorageShowsTheToastAsksAgainAndALaterGrantOpensTheEditor() {
        Application app = RuntimeEnvironment.getApplication();
        // Only the policy is accepted, so setup ends with a storage request still pending.
        SharedPrefsUtils.setAcceptedPrivacyPolicy(app, true);
        ActivityController<SnapActivity> controller = Robolectric.buildActivity(SnapActivity.class,
                new Intent(Intent.ACTION_MAIN).setClass(app, SnapActivity.class)).setup();
        SnapActivity activity = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] denied = new int[request.requestedPermissions.length];
        // Filled with PERMISSION_DENIED (-1), unlike the zero-filled arrays elsewhere, which mean
        // granted.
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);

        // The result is delivered between pause and resume, as happens when a system dialog covers
        // the activity. The toast and the repeated request are checked after the resume.
        controller.pause();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        controller.resume();
        assertEquals(activity.getString(R.string.permission_needed), ShadowToast.getTextOfLatestToast());
        // A different request object proves that storage was asked for again.
        assertNotSame(request, shadowOf(activity).getLastRequestedPermission());
        assertNull(drawView(activity));

        shadowOf(app).grantPermissions(request.requestedPermissions);
        // The later grant reuses the first request's code and permissions.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        SnapRun.settle();
        assertNotNull(drawView(activity));
    }

    @Test
    public void penStrokeAppliedByOkIsUndoneAndZoomButtonTogglesHandMode() {
        SnapActivity activity = SnapRun.start(null).get();
        DrawView dv = drawView(activity);
        Bitmap before = dv.getBitmap();
        ViewGroup toolbox = activity.findViewById(R.id.scrollable_toolbox);
        // The first toolbox child selects the pen.
        toolbox.getChildAt(0).performClick();
        assertEquals(DrawView.MODE_PEN, dv.EDIT_MODE);
        int[] p = stroke(dv);
        // OK applies the pending stroke; the pixel under the stroke's middle must then differ from
        // the one saved before.
        activity.findViewById(R.id.btnOk).performClick();
        assertNotEquals(before.getPixel(p[0], p[1]), dv.getBitmap().getPixel(p[0], p[1]));

        // The last toolbox child is expected to undo the stroke back to the original bitmap.
        toolbox.getChildAt(toolbox.getChildCount() - 1).performClick();
        assertTrue(dv.getBitmap().sameAs(before));

        View zoom = activity.findViewById(R.id.zoom_btn);
        // Two single UP events on the zoom button switch to hand mode and then back to pen mode.
        touchUp(zoom);
        assertEquals(DrawView.MODE_HAND, dv.EDIT_MODE);
        touchUp(zoom);
        assertEquals(DrawView.MODE_PEN, dv.EDIT_MODE);
    }

    @Test
    public void colourPickedForThePenColoursTheNextStroke() {
        SnapActivity activity = SnapRun.start(null).get();
        DrawView dv = drawView(activity);
        ((ViewGroup) activity.findViewById(R.id.scrollable_toolbox)).getChildAt(0).performClick();
        ((ToolSettingsBox) activity.findViewById(R.id.toolSettingsBox1)).getBtnPickColor().performClick();
        // The looper is idled so the picker dialog gets shown.
        ShadowLooper.idleMainLooper();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof PickerDialog);
        View hue = picker.findViewById(R.id.hue_picker);
        // The drag goes along the hue bar from its left edge to two thirds of its width at
        // mid-height. The test expects this hue to give exact Color.BLUE, which is checked after
        // the stroke.
        SnapRun.drag(hue, 0, hue.getHeight() / 2f, hue.getWidth() * 2 / 3f, hue.getHeight() / 2f);
        picker.findViewById(R.id.picker_button_accept).performClick();

        int[] p = stroke(dv);
        activity.findViewById(R.id.btnOk).performClick();
        assertEquals(Color.BLUE, dv.getBitmap().getPixel(p[0], p[1]));
    }

    @Test
    public void markerStaysSeeThroughAfterThePickersOk() {
        SnapActivity activity = SnapRun.start(null).get();
        DrawView dv = drawView(activity);
        ((ViewGroup) activity.findViewById(R.id.scrollable_toolbox)).getChildAt(1).performClick();
        assertEquals(DrawView.MODE_MARKER, dv.EDIT_MODE);
        ((ToolSettingsBox) activity.findViewById(R.id.toolSettingsBox1)).getBtnPickColor().performClick();
        ShadowLooper.idleMainLooper();
        // The picker is accepted without any change, to check that OK alone keeps the marker
        // translucent.
        ShadowDialog.getLatestDialog().findViewById(R.id.picker_button_accept).performClick();

        int[] p = stroke(dv);
        // The pixel is read before OK, while the stroke is still pending and not yet in the
        // bitmap.
        int under = dv.getBitmap().getPixel(p[0], p[1]);
        activity.findViewById(R.id.btnOk).performClick();
        int marked = dv.getBitmap().getPixel(p[0], p[1]);
        assertNotEquals(under, marked);
        // The marked pixel must differ both from the pixel underneath and from the tool colour
        // forced opaque with OR 0xFF000000. This shows the marker blends rather than paints
        // opaquely.
        assertNotEquals(dv.getDvTool().getPaint().getColor() | 0xFF000000, marked);
    }

    @Test
    public void rotationKeepsAndFitsThePictureAndBackShowsTheAdThenMovesTaskToBack() {
        ActivityController<SnapActivity> controller = SnapRun.start(null);
        SnapActivity activity = controller.get();
        DrawView dv = drawView(activity);
        Bitmap before = dv.getBitmap();
        // The "+land" qualifier switches the resources to landscape, and configurationChange
        // dispatches the new configuration.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        SnapRun.settle();
        // The same instance is expected, meaning the activity handles the change itself instead of
        // being recreated.
        assertSame(activity, controller.get());
        assertTrue(dv.getBitmap().sameAs(before));
        // The full picture rectangle is mapped into view coordinates to see where it is drawn
        // after rotation.
        RectF shown = new RectF(0, 0, before.getWidth(), before.getHeight());
        dv.getDvPenPaintKeeper().getZoomHandler().getZoMatrix().mapRect(shown);
        int w = dv.getWidth(), h = dv.getHeight();
        assertTrue(activity.mDisplayMetrics.widthPixels > activity.mDisplayMetrics.heightPixels && w > h);
        // The picture must lie inside the view, with 1 px of slack for rounding.
        assertTrue(shown.toString(), shown.left >= -1 && shown.top >= -1 && shown.right <= w + 1 && shown.bottom <= h + 1);
        // Fitting means that one side fills the view within 2 px, so the picture is scaled to fit
        // rather than just kept in place.
        assertTrue(shown.toString(), shown.width() >= w - 2 || shown.height() >= h - 2);

        activity.onBackPressed();
        // The move to the back does not happen within onBackPressed itself; it is expected only
        // after the main looper runs.
        assertFalse(shadowOf(activity).isTaskMovedToBack());
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        // The activity stays alive, only moved behind, and is not finished.
        assertFalse(activity.isFinishing());
    }
}
