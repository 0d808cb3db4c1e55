/*
 * Drives the colour picker dialog under Robolectric with native graphics, so its views are laid
 * out and real colours are computed. Each test opens the dialog on a pen and drags the hue and
 * saturation/value views with synthetic touch events. It may also toggle the checkboxes and bars,
 * then closes the dialog with OK or Cancel. The listener records what OK hands over, and the pen's
 * paint shows whether the colour was written back.
 */
package com.elnevex.snap.colorpicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.elnevex.snap.R;
import com.elnevex.snap.draw.ZoomHandler;
import com.elnevex.snap.tools.Pen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickerDialogTest {
    private static final int START_COLOR = Color.rgb(40, 60, 200);
    /**
     * Counts listener calls. JUnit makes a new test instance for each test, so every test starts
     * at zero; the fields below keep the arguments of the latest call.
     */
    private int mCalls = 0;
    private int mColor;
    private boolean mOutline;
    private boolean mShadow;
    private int mAlpha;
    private float mSize;

    private final Picker.OnAnythingChangedListener mListener = new Picker.OnAnythingChangedListener() {
        @Override
        public void anythingChanged(Paint paint, boolean isOutline, boolean isShadow, int alpha, float size) {
            mCalls++;
            mColor = paint.getColor();
            mOutline = isOutline;
            mShadow = isShadow;
            mAlpha = alpha;
            mSize = size;
        }
    };

    /**
     * A pen drawing on a 20 by 20 bitmap, starting with START_COLOR and a stroke width of 12.
     */
    private static Pen createPen() {
        Pen pen = new Pen(new Canvas(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)), new ZoomHandler());
        Paint paint = new Paint();
        paint.setColor(START_COLOR);
        paint.setStrokeWidth(12);
        pen.init(paint);
        return pen;
    }

    private PickerDialog open(Pen pen) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The dialog gets the pen under test and a second, separate pen; only the first one's
        // paint is checked afterwards.
        PickerDialog dialog = new PickerDialog(activity, mListener, pen, createPen());
        dialog.show();
        // Idling the main looper runs the layout pass, so the views have a non-zero size before
        // drag reads it.
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    /** Drags on the view to the fraction fx, fy of its width and height. */
    private static void drag(View view, float fx, float fy) {
        float x = fx * view.getWidth();
        float y = fy * view.getHeight();
        // The down event lands at (1, 1). Only the move and up events, 10 and 20 ms later, carry
        // the target point.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void okHandsDraggedColorAndSettingsToTheListener() {
        Pen pen = createPen();
        PickerDialog dialog = open(pen);
        View hue = dialog.findViewById(R.id.hue_picker);
        View satVal = dialog.findViewById(R.id.satval_picker);
        View preview = dialog.findViewById(R.id.size_preview);
        assertTrue(hue instanceof HuePicker && satVal instanceof SatValPicker && preview instanceof SizePreview);
        assertTrue(hue.isShown() && satVal.isShown() && preview.isShown() && hue.getWidth() > 0);

        drag(hue, 1 / 3f, 0.5f);      // green
        drag(satVal, 1f, 0.5f);       // full saturation, half value
        dialog.findViewById(R.id.chkbox_color_outline).performClick();
        dialog.findViewById(R.id.chkbox_color_shadow).performClick();
        ((SeekBar) dialog.findViewById(R.id.opacity_bar)).setProgress(2);
        ((SeekBar) dialog.findViewById(R.id.size_bar)).setProgress(3);
        dialog.findViewById(R.id.picker_button_accept).performClick();

        assertEquals(1, mCalls);
        // Green at full saturation and half value is 0.5 * 255 = 127.5, so the green channel may
        // come out as 127 or 128, hence the tolerance of 1. Red and blue must be exactly 0.
        assertEquals(0, Color.red(mColor));
        assertEquals(0, Color.blue(mColor));
        assertEquals(127, Color.green(mColor), 1);
        // OK also writes the picked colour into the pen's paint.
        assertEquals(mColor, pen.getPaint().getColor());
        assertTrue(mOutline && mShadow);
        // Opacity bar progress 2 must give alpha 3 * 42 + 3 = 129, and size bar progress 3 a size
        // of 24.
        assertEquals(3 * 42 + 3, mAlpha);
        assertEquals(24f, mSize, 0);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void untouchedOkKeepsColorCancelHandsNothingSatValKeepsHue() {
        Pen pen = createPen();
        // OK without touching anything hands back the pen's starting colour unchanged.
        open(pen).findViewById(R.id.picker_button_accept).performClick();
        assertEquals(1, mCalls);
        assertEquals(START_COLOR, mColor);

        PickerDialog dialog = open(pen);
        drag(dialog.findViewById(R.id.hue_picker), 0.5f, 0.5f);
        drag(dialog.findViewById(R.id.satval_picker), 0.5f, 0.5f);
        // Cancel after dragging must neither call the listener nor change the pen's colour.
        dialog.findViewById(R.id.picker_button_cancel).performClick();
        assertEquals(1, mCalls);
        assertEquals(START_COLOR, pen.getPaint().getColor());

        dialog = open(pen);
        // START_COLOR has hue 240 + 60 * (40 - 60) / (200 - 40) = 232.5 degrees. Dragging only the
        // saturation/value view to its top right corner must keep that hue within a degree. It
        // must also bring saturation times value to about 1, which needs both to be near 1.
        drag(dialog.findViewById(R.id.satval_picker), 1f, 0f);   // the pen's hue, fully saturated
        dialog.findViewById(R.id.picker_button_accept).performClick();
        float[] hsv = new float[3];
        float[] start = new float[3];
        Color.colorToHSV(mColor, hsv);
        Color.colorToHSV(START_COLOR, start);
        assertEquals(start[0], hsv[0], 1);
        assertEquals(1f, hsv[1] * hsv[2], 0.01f);
    }
}
