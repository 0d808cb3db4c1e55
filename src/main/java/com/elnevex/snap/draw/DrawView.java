package com.elnevex.snap.draw;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.elnevex.snap.settings.Settings;
import com.elnevex.snap.toolboxes.ButtonHighlighting;
import com.elnevex.snap.toolboxes.ToolSettingsBox;
import com.elnevex.snap.tools.Pen;
import com.elnevex.snap.tools.Rect;
import com.elnevex.snap.tools.Text;
import com.elnevex.snap.tools.Tool;

/**
 * Shows the picture and lets the tools draw on it. A tool draws into a transparent pending layer
 * of the picture's size; applying merges that layer into the picture, cancelling drops it. Both
 * layers are kept in picture coordinates and shown through the zoom matrix, so drawings stay on
 * their spot of the picture when it is panned or zoomed in hand mode.
 */
public class DrawView extends View {
    public static final int MODE_HAND = 1, MODE_PEN = 2, MODE_MARKER = 3, MODE_RECT = 4, MODE_TEXT = 5;
    public int EDIT_MODE = MODE_HAND;

    /** The marker is see-through. */
    private static final int MARKER_ALPHA = 128;
    private static final int SHADOW_OFFSET = 6;

    private Bitmap mPicture, mOriginal, mPending;
    private boolean mHasPending = false;
    private Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Paint mShadowPaint = new Paint();

    private Paint mPenPaint = new Paint(), mMarkerPaint = new Paint(), mTextPaint = new Paint();
    private Pen mPen, mMarker;
    private Rect mRect;
    private Text mText;
    /** The tools, indexed by edit mode. */
    private Tool[] mTools = new Tool[MODE_TEXT + 1];
    private Tool mTool;

    private ZoomHandler mZoomHandler = new ZoomHandler();
    private EditMode mEditMode = new EditMode(this);
    private Undo mUndo;
    private View mBackground;
    private EditText mEditText;
    private DisplayMetrics mMetrics;
    private ToolSettingsBox mToolSettingsBox;
    private ImageButton[] mToolboxContent;

    public DrawView(Activity activity, FrameLayout layout, DisplayMetrics metrics, Settings settings, EditText editText) {
        super(activity);
        mMetrics = metrics;
        mEditText = editText;
        mUndo = new Undo(settings);

        mShadowPaint.setColor(Color.argb(128, 0, 0, 0));
        mShadowPaint.setMaskFilter(new BlurMaskFilter(SHADOW_OFFSET, BlurMaskFilter.Blur.NORMAL));

        mTools[MODE_PEN] = mPen = new Pen(new Canvas(), mZoomHandler);
        mTools[MODE_MARKER] = mMarker = new Pen(new Canvas(), mZoomHandler);
        mTools[MODE_RECT] = mRect = new Rect(new Canvas(), mZoomHandler);
        // The text tool keeps the touch point in a zoom handler of its own.
        mTools[MODE_TEXT] = mText = new Text(new Canvas(), new ZoomHandler(), editText);
        mTool = mPen;
        init(settings);
        mZoomHandler.setZoomAllowed(true);

        // The typed text is drawn by the text tool, the EditText itself stays transparent.
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                if (mTool == mText && mPending != null && mEditText.getVisibility() == View.VISIBLE) {
                    mPending.eraseColor(Color.TRANSPARENT);
                    mText.draw(null);
                    mHasPending = s.length() > 0;
                    invalidate();
                }
            }
        });

        mBackground = new View(activity);
        mBackground.setBackgroundColor(Color.rgb(32, 32, 32));
        layout.addView(mBackground, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Takes the saved pen, marker and text settings. */
    public void init(Settings settings) {
        mPenPaint.setColor(settings.getPaintColor());
        mPenPaint.setAlpha(settings.getOpacity());
        mPenPaint.setStrokeWidth(settings.getPaintStrokeWidth());
        mPen.init(mPenPaint);

        mMarkerPaint.setColor(settings.getMarkerColor());
        mMarkerPaint.setAlpha(MARKER_ALPHA);
        mMarkerPaint.setStrokeWidth(settings.getMarkerStrokeWidth());
        mMarker.init(mMarkerPaint);

        mRect.init(mPenPaint);

        mTextPaint.setColor(settings.getPaintColor());
        mTextPaint.setTextSize(settings.getTextSize());
        mText.init(mTextPaint);
        mText.setTextSize(settings.getTextSize());
        mText.saveShadowSeekbarProgress(settings.getTextShadowSize());

        for (Tool tool : new Tool[]{mPen, mRect, mText}) {
            tool.setOutlineEnabled(settings.isPaintOutlineEnabled());
            tool.setShadowEnabled(settings.isPaintShadowEnabled());
        }
    }

    /** Sets a copy of the bitmap as the picture, fitted to the view, with no drawings. */
    public void setBitmap(Bitmap bitmap) {
        mPicture = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        mOriginal = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        mPending = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        mUndo.deleteAllTemporaryPics();
        resetPending();
        if (getWidth() > 0) {
            fitPicture(getWidth(), getHeight());
        } else {
            fitPicture(mMetrics.widthPixels, mMetrics.heightPixels);
        }
    }

    /** Returns a new bitmap of the picture with its applied drawings; the caller recycles it. */
    public Bitmap getBitmap() {
        return mPicture == null ? null : mPicture.copy(Bitmap.Config.ARGB_8888, true);
    }

    /** Sets the edit mode; with apply the pending drawing is merged into the picture first. */
    public void setEditMode(int mode, boolean apply) {
        if (apply) {
            applyDrawing();
        }
        if (mode != MODE_HAND) {
            mTool = mTools[mode];
        }
        EDIT_MODE = mode;
        mEditMode.lastEditMode = mode;
        mZoomHandler.setZoomAllowed(mode == MODE_HAND);
        if (mToolboxContent != null) {
            for (int i = 0; i < mToolboxContent.length; i++) {
                if (mToolboxContent[i] == null) continue;
                if (i == mode) ButtonHighlighting.highlightButton(mToolboxContent[i]);
                else ButtonHighlighting.resetHighlightButton(mToolboxContent[i]);
            }
        }
    }

    /** Merges the pending drawing into the picture, with a drop shadow when the tool's shadow
     * is on, and records an undo step first.
     */
    public void applyDrawing() {
        if (mPicture == null) return;
        if (mHasPending) {
            mUndo.saveStep(mPicture);
            Canvas canvas = new Canvas(mPicture);
            if (mTool.isShadowEnabled()) {
                Bitmap shadow = mPending.extractAlpha();
                canvas.drawBitmap(shadow, SHADOW_OFFSET, SHADOW_OFFSET, mShadowPaint);
                shadow.recycle();
            }
            canvas.drawBitmap(mPending, 0, 0, null);
        }
        resetPending();
    }

    /** Drops the pending drawing. */
    public void cancelDrawing() {
        if (mPicture == null) return;
        resetPending();
    }

    /** Restores the picture from before the last applied drawing.
     *
     * @return false when there is nothing to undo.
     */
    public boolean undo() {
        Bitmap previous = mUndo.restoreStep();
        if (previous == null) {
            return false;
        }
        mPicture = previous;
        invalidate();
        return true;
    }

    /** Hands the colour picker's choice to the current tool (for the pen also the pen paint keeper). */
    public void setToolPaint(Paint paint, boolean outline, boolean shadow, int alpha, float size) {
        mTool.setOutlineEnabled(outline);
        mTool.setShadowEnabled(shadow);
        if (mTool == mText) {
            mText.getPaint().setColor(paint.getColor());
            mText.getPaint().setAlpha(alpha);
            mText.setTextSize(size);
        } else {
            Paint newPaint = new Paint(paint);
            newPaint.setAlpha(mTool == mMarker ? MARKER_ALPHA : alpha);
            newPaint.setStrokeWidth(size);
            mTool.setPaint(newPaint);
        }
    }

    /** Called by EditMode.clear(): the picture as it was loaded, undoable. */
    void clearDrawings() {
        if (mPicture == null) return;
        mUndo.saveStep(mPicture);
        mPicture = mOriginal.copy(Bitmap.Config.ARGB_8888, true);
        resetPending();
    }

    /** Empties the pending layer and gives every tool a fresh canvas for a new drawing. */
    private void resetPending() {
        mEditText.setVisibility(View.INVISIBLE);
        mEditText.setText("");
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        mPending.eraseColor(Color.TRANSPARENT);
        for (Tool tool : mTools) {
            if (tool == null) continue;
            tool.setCanvas(new Canvas(mPending));
            tool.setFinished(false);
        }
        mHasPending = false;
        invalidate();
    }

    private void fitPicture(int width, int height) {
        if (mPicture != null && width > 0 && height > 0) {
            mZoomHandler.fit(mPicture.getWidth(), mPicture.getHeight(), width, height);
            invalidate();
        }
    }

    public void handleOriChange(DisplayMetrics metrics) {
        mMetrics = metrics;
        fitPicture(metrics.widthPixels, metrics.heightPixels);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitPicture(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mPicture == null) return;
        canvas.save();
        canvas.concat(mZoomHandler.getZoMatrix());
        canvas.drawBitmap(mPicture, 0, 0, mBitmapPaint);
        canvas.drawBitmap(mPending, 0, 0, mBitmapPaint);
        canvas.restore();
    }

    /** Hand mode pans and zooms; a drawing mode hands the touch, in picture coordinates, to the
     * current tool. The text tool places the EditText where the user touched.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mPicture == null) return false;
        if (EDIT_MODE == MODE_HAND) {
            mZoomHandler.handleTouch(event);
            invalidate();
            return true;
        }
        Matrix inverse = new Matrix();
        mZoomHandler.getZoMatrix().invert(inverse);
        if (mTool == mText) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // The text is drawn at view coordinates, the canvas maps them onto the picture.
                mText.getCanvas().setMatrix(inverse);
                mText.setUpEditText(event);
                ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                        .showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
            }
            return true;
        }
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);
        MotionEvent picEvent = MotionEvent.obtain(event.getDownTime(), event.getEventTime(),
                event.getActionMasked(), point[0], point[1], event.getMetaState());
        // The pen adds to what it drew; the rectangle redraws its whole preview.
        if (mTool == mRect) {
            mPending.eraseColor(Color.TRANSPARENT);
        }
        mTool.draw(picEvent);
        picEvent.recycle();
        mHasPending = true;
        invalidate();
        return true;
    }

    public Tool getDvTool() {
        return mTool;
    }

    /** The pen itself keeps the pen paint, outline and shadow. */
    public Tool getDvPenPaintKeeper() {
        return mPen;
    }

    public Paint getMarkerPaint() {
        return mMarkerPaint;
    }

    public Text getDvText() {
        return mText;
    }

    public EditMode getDvEditMode() {
        return mEditMode;
    }

    public Undo getDvUndo() {
        return mUndo;
    }

    public View getDvBackground() {
        return mBackground;
    }

    public void setDvToolSettingsBox(ToolSettingsBox box) {
        mToolSettingsBox = box;
    }

    public ToolSettingsBox getDvToolSettingsBox() {
        return mToolSettingsBox;
    }

    /** The toolbox's tool buttons, indexed by edit mode; the current mode's one is highlighted. */
    public void setDvToolboxContent(ImageButton[] content) {
        mToolboxContent = content;
    }
}
