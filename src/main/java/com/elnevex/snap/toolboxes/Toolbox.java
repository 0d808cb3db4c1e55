package com.elnevex.snap.toolboxes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.elnevex.snap.R;
import com.elnevex.snap.draw.DrawView;
import com.elnevex.snap.settings.Settings;
import com.elnevex.snap.utils.GeneralUtils;

/**
 * The toolbox: one button per drawing mode (pen, marker, rectangle, text) and the undo button.
 * A tool button switches the DrawView to its mode and shows the tool settings box for it.
 */
public class Toolbox extends LinearLayout {
    public static final int BOX_HORIZONTAL = 0, BOX_VERTICAL = 1;

    /** The tool buttons, indexed by edit mode. */
    private ImageButton[] mToolButtons;
    private ToolSettingsBox mToolSettingsBox;

    public Toolbox(Context context) {
        super(context);
    }

    public Toolbox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setToolSettingsBox(ToolSettingsBox box) {
        mToolSettingsBox = box;
    }

    /**
     * Fills the box with its buttons; calling it again replaces them.
     */
    public void createToolbox(Settings settings, int orientation, final DrawView drawView,
                              final ImageButton zoomButton, ScrollView scrollView) {
        removeAllViews();
        setOrientation(orientation == BOX_VERTICAL ? VERTICAL : HORIZONTAL);
        mToolButtons = new ImageButton[DrawView.MODE_TEXT + 1];
        for (int mode = DrawView.MODE_PEN; mode <= DrawView.MODE_TEXT; mode++) {
            final int editMode = mode;
            ImageButton button = new ImageButton(getContext());
            button.setImageResource(GeneralUtils.getIcon(mode));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switching to another tool applies the pending drawing.
                    // The DrawView highlights this mode's button (setDvToolboxContent).
                    drawView.setEditMode(editMode, editMode != drawView.EDIT_MODE);
                    mToolSettingsBox.createContent(editMode);
                    zoomButton.setImageResource(R.drawable.ic_menu_hand);
                }
            });
            mToolButtons[mode] = button;
            addView(button);
        }
        ImageButton undoButton = new ImageButton(getContext());
        undoButton.setImageResource(R.drawable.ic_undo);
        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawView.undo();
            }
        });
        addView(undoButton);
    }

    /** The tool buttons, indexed by edit mode (the others are null). */
    public ImageButton[] getToolBoxContent() {
        return mToolButtons;
    }
}
