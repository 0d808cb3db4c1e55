package com.elnevex.snap.toolboxes;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.elnevex.snap.draw.DrawView;
import com.elnevex.snap.settings.Settings;

// SKELETON: to be replaced
public class Toolbox extends LinearLayout {
    public static final int BOX_HORIZONTAL = 0, BOX_VERTICAL = 1;
    public Toolbox(Context context) { super(context); }
    public Toolbox(Context context, AttributeSet attrs) { super(context, attrs); }
    public void setToolSettingsBox(ToolSettingsBox box) {}
    public void createToolbox(Settings settings, int orientation, DrawView drawView, ImageButton zoomButton, ScrollView scrollView) {}
    public ImageButton[] getToolBoxContent() { return null; }
}
