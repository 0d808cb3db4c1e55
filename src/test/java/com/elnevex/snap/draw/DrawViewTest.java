/*
 * Tests DrawView on a white 100×80 picture drawn with Robolectric's native graphics, using touch
 * events aimed at picture coordinates. setUp builds the settings and then the view through
 * createDrawView. The save-and-load test calls createDrawView again to get a second view from
 * loaded settings. The touch helpers map picture points through the zoom handler's matrix, so
 * strokes land on the same pixels whatever the pan or zoom. Pen, rectangle, shadow, undo, clear,
 * text and saved pen settings are all checked by reading single pixels or comparing whole bitmaps.
 */
package com.elnevex.snap.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.elnevex.snap.settings.Settings;
import com.elnevex.snap.tools.Pen;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawViewTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * setUp resets these before every test. createDrawView replaces editText each time it runs, so
     * editText always belongs to the newest view.
     */
    Activity activity;
    Settings settings;
    DrawView dv;
    EditText editText;
    Bitmap picture;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        settings = new Settings();
        settings.setSavePath(activity, tmp.getRoot().getPath());
        settings.loadSettings(activity);
        // Shadow off and stroke width 4 keep lines thin, so pixels six rows from a line's centre
        // stay white unless a test turns the shadow on.
        settings.setPaintShadowEnabled(false);
        settings.setPaintStrokeWidth(4);
        settings.setTextSize(20);
        // This bitmap is kept as the reference that the sameAs checks compare against.
        picture = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        dv = createDrawView(settings);
    }

    DrawView createDrawView(Settings s) {
        FrameLayout layout = new FrameLayout(activity);
        editText = new EditText(activity);
        layout.addView(editText);
        activity.setContentView(layout);
        DrawView view = new DrawView(activity, layout, activity.getResources().getDisplayMetrics(), s, editText);
        view.setBitmap(picture);
        // Drains the main looper so any work the view queued while being built or given its bitmap
        // runs before the caller uses it.
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    /** Touches the view where the picture point (px, py) is shown. */
    void touch(int action, float px, float py) {
        // mapPoints rewrites the array in place. For example, under a pure scale of 2, the picture
        // point (50, 40) becomes the screen point (100, 80).
        float[] p = {px, py};
        dv.getDvPenPaintKeeper().getZoomHandler().getZoMatrix().mapPoints(p);
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, p[0], p[1], 0);
        dv.dispatchTouchEvent(e);
        e.recycle();
    }

    void drag(float x1, float y1, float x2, float y2) {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        // The midpoint makes each drag a three-point path. drag(10, 20, 90, 20) passes through
        // (50, 20), the pixel the pen test reads.
        touch(MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2);
        touch(MotionEvent.ACTION_MOVE, x2, y2);
        touch(MotionEvent.ACTION_UP, x2, y2);
    }

    /** Pinches the view: two fingers around (cx, cy) move from distance d1 to d2. */
    void pinch(float cx, float cy, float d1, float d2) {
        // Pointer ids 0 and 1 stay fixed across all three events, so the view can track each
        // finger. pinch sends no first down, so a single-finger ACTION_DOWN must come before it.
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
        }
        long now = SystemClock.uptimeMillis();
        float[] dists = {d1, d1, d2};
        // The first event is a second finger joining, with pointer index 1 stored in the action's
        // index bits. The two moves that follow carry both fingers.
        int[] actions = {MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE};
        // Frames use distances d1, d1, d2, and the centre drifts 10 pixels right each frame. For
        // pinch(cx, cy, 100, 120), the fingers sit at cx±50, then cx+10±50, then cx+20±60, so only
        // the last frame changes the spread.
        for (int k = 0; k < 3; k++) {
            coords[0].x = cx + 10 * k - dists[k] / 2;
            coords[1].x = cx + 10 * k + dists[k] / 2;
            coords[0].y = coords[1].y = cy;
            MotionEvent e = MotionEvent.obtain(now, now, actions[k], 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
            dv.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /**
     * Exact equality with opaque white, so antialiased edge pixels and shadow tints count as
     * changed.
     */
    boolean isWhite(Bitmap b, int x, int y) {
        return b.getPixel(x, y) == Color.WHITE;
    }

    @Test
    public void penAndRectChangeOnlyTheirPixelsWhenAppliedAndCancelDropsThem() {
        // hand mode: pan and zoom first, the drawings must still land on their picture spot
        float fitScale = dv.getDvPenPaintKeeper().getZoomHandler().getZoMatrix().mapRadius(1);
        touch(MotionEvent.ACTION_DOWN, 50, 40);
        pinch(dv.getWidth() / 2f, dv.getHeight() / 2f, 100, 120);
        float scale = dv.getDvPenPaintKeeper().getZoomHandler().getZoMatrix().mapRadius(1);
        // The finger spread goes from 100 to 120, a ratio of 1.2, so the expected scale is 1.2
        // times the fit scale, within 0.01.
        assertEquals(1.2f * fitScale, scale, 0.01f);

        dv.setEditMode(DrawView.MODE_PEN, false);
        drag(10, 20, 90, 20);
        // The pen stroke through (50, 20) is not yet on the bitmap. cancelDrawing then drops it,
        // so applyDrawing has nothing to commit and the picture is unchanged.
        assertTrue(isWhite(dv.getBitmap(), 50, 20));
        dv.cancelDrawing();
        dv.applyDrawing();
        assertTrue(dv.getBitmap().sameAs(picture));

        drag(10, 20, 90, 20);
        // The later check that (50, 20) is no longer white expects this uncancelled pen stroke to
        // be kept when the mode switches with true.
        dv.setEditMode(DrawView.MODE_RECT, true);
        assertEquals(DrawView.MODE_RECT, dv.getDvEditMode().lastEditMode);
        // The rectangle's edges run at x 20 and 70 and at y 40 and 70. The checks at (20, 55) and
        // (45, 70) hit edges, (45, 55) is inside and must stay white because only the outline is
        // drawn, and (50, 5) and (90, 55) are outside.
        drag(20, 40, 70, 70);
        dv.applyDrawing();
        Bitmap result = dv.getBitmap();
        assertFalse(isWhite(result, 50, 20));
        assertFalse(isWhite(result, 20, 55));
        assertFalse(isWhite(result, 45, 70));
        assertTrue(isWhite(result, 45, 55));
        assertTrue(isWhite(result, 50, 5));
        assertTrue(isWhite(result, 90, 55));
    }

    @Test
    public void shadowIsDrawnBelowTheDrawing() {
        dv.setEditMode(DrawView.MODE_PEN, false);
        dv.getDvTool().setShadowEnabled(true);
        drag(10, 20, 90, 20);
        dv.applyDrawing();
        Bitmap result = dv.getBitmap();
        // With the shadow on, a pixel six rows below the 4-wide line at y 20 changes while the one
        // six rows above stays white, so the shadow falls downward.
        assertFalse(isWhite(result, 50, 26));
        assertTrue(isWhite(result, 50, 14));
    }

    @Test
    public void undoAndClearRestoreThePicture() {
        dv.setEditMode(DrawView.MODE_PEN, false);
        drag(10, 20, 90, 20);
        dv.applyDrawing();
        Bitmap first = dv.getBitmap();
        drag(10, 60, 90, 60);
        // The check that follows expects switching to hand mode with true to commit the second
        // stroke.
        dv.setEditMode(DrawView.MODE_HAND, true);
        assertFalse(dv.getBitmap().sameAs(first));
        // Undo steps are stored as picture files in the temp folder under the app path.
        assertTrue(new File(settings.getAppPath() + "/temp").list().length > 0);

        // Two undos step back through the two committed strokes. A third returns false once the
        // loaded picture is reached.
        assertTrue(dv.undo());
        assertTrue(dv.getBitmap().sameAs(first));
        assertTrue(dv.undo());
        assertTrue(dv.getBitmap().sameAs(picture));
        assertFalse(dv.undo());

        dv.setEditMode(DrawView.MODE_PEN, false);
        drag(10, 20, 90, 20);
        dv.applyDrawing();
        drag(10, 60, 90, 60);
        dv.applyDrawing();
        // clear drops both committed strokes at once and brings back the loaded picture.
        dv.getDvEditMode().clear();
        assertTrue(dv.getBitmap().sameAs(picture));

        // Once the temporary pictures are deleted, undo has nothing to return to and returns
        // false.
        dv.getDvUndo().deleteAllTemporaryPics();
        assertEquals(0, new File(settings.getAppPath() + "/temp").list().length);
        assertFalse(dv.undo());
    }

    @Test
    public void typedTextIsAppliedAtTheTouchedSpot() {
        dv.setEditMode(DrawView.MODE_TEXT, false);
        // In text mode the tap sets where the text goes. The typed text reaches the bitmap only
        // when applyDrawing runs.
        touch(MotionEvent.ACTION_DOWN, 40, 30);
        touch(MotionEvent.ACTION_UP, 40, 30);
        editText.setText("WW");
        assertTrue(dv.getBitmap().sameAs(picture));
        dv.applyDrawing();
        Bitmap result = dv.getBitmap();
        int changed = 0;
        // Every changed pixel must lie at or right of x 40 and at or below y 30, and more than 20
        // must change. This shows the two glyphs at size 20 were drawn starting at the tap point.
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 80; y++) {
                if (!isWhite(result, x, y)) {
                    changed++;
                    assertTrue(x + "," + y, x >= 40 && y >= 30);
                }
            }
        }
        assertTrue(changed > 20);
    }

    @Test
    public void penSettingsSurviveSaveAndLoad() {
        dv.setEditMode(DrawView.MODE_PEN, false);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        // The checks after the reload read these arguments back as outline on, shadow on, alpha
        // 129 and stroke width 18.
        dv.setToolPaint(paint, true, true, 129, 18);
        dv.getMarkerPaint().setColor(Color.GREEN);
        // Copies the view's current tool state into the settings before they are written.
        settings.setDefaultSettings(dv);
        settings.saveSettings(activity);

        Settings loaded = new Settings();
        assertTrue(loaded.loadSettings(activity));
        DrawView restored = createDrawView(loaded);
        Paint pen = restored.getDvPenPaintKeeper().getPaint();
        // Colours are compared without their alpha bits because alpha is set separately to 129.
        assertEquals(Color.RED & 0xFFFFFF, pen.getColor() & 0xFFFFFF);
        assertEquals(129, pen.getAlpha());
        assertEquals(18, pen.getStrokeWidth(), 0);
        assertTrue(restored.getDvPenPaintKeeper().isOutlineEnabled());
        assertTrue(restored.getDvPenPaintKeeper().isShadowEnabled());
        assertEquals(Color.GREEN & 0xFFFFFF, restored.getMarkerPaint().getColor() & 0xFFFFFF);
        // Text size 20 comes from setUp's setTextSize and must survive the save and the reload.
        assertEquals(20, restored.getDvText().getPaint().getTextSize(), 0);
        assertNotEquals(255, restored.getMarkerPaint().getAlpha());
    }

    @Test
    public void penSizeZoomsByTheMultiplier() {
        // The pen is built on a blank canvas with a new ZoomHandler, with no DrawView involved.
        Pen pen = new Pen(new Canvas(), new ZoomHandler());
        Paint paint = new Paint();
        paint.setStrokeWidth(25);
        pen.init(paint);
        // Each call multiplies the width given to init, not the previous result: 25×1 is 25, then
        // 25×2 is 50.
        pen.zoomToolSize(1);
        assertEquals(25, pen.getPaint().getStrokeWidth(), 0);
        pen.zoomToolSize(2);
        assertEquals(50, pen.getPaint().getStrokeWidth(), 0);
    }
}
