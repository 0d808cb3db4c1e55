package com.elnevex.snap.toolboxes;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.elnevex.snap.draw.DrawView;
import com.elnevex.snap.settings.Settings;

// SKELETON: to be replaced
public class ToolSettingsBox extends LinearLayout {
    public ToolSettingsBox(Context context) { super(context); }
    public ToolSettingsBox(Context context, AttributeSet attrs) { super(context, attrs); }
    public void createToolSettingsBox(Settings settings, int orientation, DrawView drawView, Toolbox toolbox, ImageButton ok, ImageButton cancel) {}
    public ImageButton getBtnPickColor() { return null; }
    public void createContent(int editMode) {}
    public void moveToolboxOutOfSight() {}
}
