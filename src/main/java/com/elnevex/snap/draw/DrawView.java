package com.elnevex.snap.draw;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.elnevex.snap.settings.Settings;
import com.elnevex.snap.toolboxes.ToolSettingsBox;
import com.elnevex.snap.tools.Text;
import com.elnevex.snap.tools.Tool;

// SKELETON: to be replaced
public class DrawView extends View {
    public static final int MODE_HAND = 1, MODE_PEN = 2, MODE_MARKER = 3, MODE_RECT = 4, MODE_TEXT = 5;
    public int EDIT_MODE = MODE_HAND;
    public DrawView(Activity activity, FrameLayout layout, DisplayMetrics metrics, Settings settings, EditText editText) { super(activity); }
    public void init(Settings settings) {}
    public void setBitmap(Bitmap bitmap) {}
    public Bitmap getBitmap() { return null; }
    public void setEditMode(int mode, boolean apply) { EDIT_MODE = mode; }
    public Tool getDvTool() { return null; }
    public Tool getDvPenPaintKeeper() { return null; }
    public Paint getMarkerPaint() { return null; }
    public Text getDvText() { return null; }
    public EditMode getDvEditMode() { return null; }
    public Undo getDvUndo() { return null; }
    public View getDvBackground() { return null; }
    public void handleOriChange(DisplayMetrics metrics) {}
    public void setDvToolSettingsBox(ToolSettingsBox box) {}
    public ToolSettingsBox getDvToolSettingsBox() { return null; }
    public void setDvToolboxContent(ImageButton[] content) {}
    public void applyDrawing() {}
    public void cancelDrawing() {}
    public boolean undo() { return false; }
    public void setToolPaint(Paint paint, boolean outline, boolean shadow, int alpha, float size) {}
}
