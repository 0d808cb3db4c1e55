/*
 * Builds the drawing editor by hand on a plain Activity, without SnapActivity. It sets up a
 * DrawView over a white 100x80 picture, a ToolSettingsBox with its own OK and cancel buttons, and
 * a vertical Toolbox, then wires them together. The single test walks the tool buttons. It checks
 * that cancel drops a stroke, OK applies one, and the last toolbox child undoes it. It also checks
 * that switching tools applies a pending stroke, and that the picker's outline choice reaches the
 * current tool but not the pen paint keeper.
 */
package com.elnevex.snap.toolboxes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ScrollView;

import com.elnevex.snap.R;
import com.elnevex.snap.draw.DrawView;
import com.elnevex.snap.settings.Settings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolboxTest {

    /**
     * The save path points into a fresh temporary folder for each run.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by the test before stroke() is called; stroke() reads its size and sends events to it.
     */
    DrawView dv;

    /**
     * Sends DOWN, MOVE and UP along the middle row at x = 1/4, 2/4 and 3/4 of the width; for a 400
     * px view that is 100, 200 and 300.
     */
    void stroke() {
        long now = SystemClock.uptimeMillis();
        float y = dv.getHeight() / 2f;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            MotionEvent e = MotionEvent.obtain(now, now, actions[i], dv.getWidth() * (i + 1) / 4f, y, 0);
            dv.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    @Test
    public void toolButtonsSetTheModeAndShowTheSettingsBoxWhoseButtonsWork() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Settings settings = new Settings();
        settings.setSavePath(activity, tmp.getRoot().getPath());
        // Settings are loaded after the save path is set.
        settings.loadSettings(activity);
        FrameLayout layout = new FrameLayout(activity);
        EditText editText = new EditText(activity);
        layout.addView(editText);
        activity.setContentView(layout);
        dv = new DrawView(activity, layout, activity.getResources().getDisplayMetrics(), settings, editText);
        Bitmap picture = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        dv.setBitmap(picture);
        // The main looper is idled so that work posted while the view and bitmap were set up runs
        // before tools are used.
        shadowOf(Looper.getMainLooper()).idle();

        Toolbox toolbox = new Toolbox(activity);
        ToolSettingsBox box = new ToolSettingsBox(activity);
        ImageButton ok = new ImageButton(activity), cancel = new ImageButton(activity);
        ImageButton zoom = new ImageButton(activity);
        // The settings box is created with the DrawView and the toolbox, and then each of them is
        // given the box. createContent runs once for hand mode before the toolbox is built.
        box.createToolSettingsBox(settings, Toolbox.BOX_HORIZONTAL, dv, toolbox, ok, cancel);
        toolbox.setToolSettingsBox(box);
        dv.setDvToolSettingsBox(box);
        box.createContent(DrawView.MODE_HAND);
        toolbox.createToolbox(settings, Toolbox.BOX_VERTICAL, dv, zoom, new ScrollView(activity));
        dv.setDvToolboxContent(toolbox.getToolBoxContent());
        // Before any tool is chosen, the box is out of sight and OK is not visible.
        box.moveToolboxOutOfSight();
        assertFalse(box.isShown() || ok.getVisibility() == View.VISIBLE);

        // Walks from MODE_TEXT down to MODE_PEN, using each mode constant as an index into the
        // toolbox content. Every click must set that mode and show the box and OK.
        for (int mode = DrawView.MODE_TEXT; mode >= DrawView.MODE_PEN; mode--) {
            toolbox.getToolBoxContent()[mode].performClick();
            assertEquals(mode, dv.EDIT_MODE);
            assertTrue(box.getVisibility() == View.VISIBLE && ok.getVisibility() == View.VISIBLE);
        }
        // Five children are expected, the last of which (index 4) acts as undo below.
        assertEquals(5, toolbox.getChildCount());

        stroke();
        // Cancel drops the pending stroke, so the bitmap equals the original.
        cancel.performClick();
        assertTrue(dv.getBitmap().sameAs(picture));
        stroke();
        // OK applies the stroke, and the undo child then restores the original picture.
        ok.performClick();
        assertFalse(dv.getBitmap().sameAs(picture));
        toolbox.getChildAt(4).performClick();
        assertTrue(dv.getBitmap().sameAs(picture));

        // switching to another tool applies the pending stroke
        stroke();
        toolbox.getToolBoxContent()[DrawView.MODE_RECT].performClick();
        assertFalse(dv.getBitmap().sameAs(picture));

        // the colour picker's OK reaches the current tool
        box.getBtnPickColor().performClick();
        // The latest dialog is the picker opened by the box's colour button.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((CheckBox) picker.findViewById(R.id.chkbox_color_outline)).setChecked(true);
        picker.findViewById(R.id.picker_button_accept).performClick();
        // Outline is expected on for the current tool only, and left off in the pen paint keeper.
        assertTrue(dv.getDvTool().isOutlineEnabled());
        assertFalse(dv.getDvPenPaintKeeper().isOutlineEnabled());
    }
}
