package com.elnevex.snap.toolboxes;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.elnevex.snap.colorpicker.Picker;
import com.elnevex.snap.colorpicker.PickerDialog;
import com.elnevex.snap.draw.DrawView;
import com.elnevex.snap.settings.Settings;
import com.elnevex.snap.utils.GeneralUtils;

/**
 * The settings box of the current tool: the colour button opens the colour picker for the tool,
 * OK applies the pending drawing and Cancel drops it.
 */
public class ToolSettingsBox extends LinearLayout {

    private ImageButton mBtnPickColor;
    private ImageButton mBtnOk, mBtnCancel;

    public ToolSettingsBox(Context context) {
        super(context);
    }

    public ToolSettingsBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Creates the colour button and hooks up the OK and Cancel buttons; calling it again
     * replaces them.
     */
    public void createToolSettingsBox(Settings settings, int orientation, final DrawView drawView,
                                      Toolbox toolbox, ImageButton ok, ImageButton cancel) {
        removeAllViews();
        setOrientation(orientation == Toolbox.BOX_VERTICAL ? VERTICAL : HORIZONTAL);
        mBtnOk = ok;
        mBtnCancel = cancel;

        final Picker.OnAnythingChangedListener listener = new Picker.OnAnythingChangedListener() {
            @Override
            public void anythingChanged(Paint paint, boolean isOutline, boolean isShadow, int alpha, float size) {
                drawView.setToolPaint(paint, isOutline, isShadow, alpha, size);
            }
        };
        mBtnPickColor = new ImageButton(getContext());
        mBtnPickColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PickerDialog(getContext(), listener, drawView.getDvTool(), drawView.getDvPenPaintKeeper()).show();
            }
        });
        addView(mBtnPickColor);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawView.applyDrawing();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawView.cancelDrawing();
            }
        });
    }

    public ImageButton getBtnPickColor() {
        return mBtnPickColor;
    }

    /** Shows the box for a drawing mode; hand mode has none. */
    public void createContent(int editMode) {
        if (editMode == DrawView.MODE_HAND) {
            moveToolboxOutOfSight();
            return;
        }
        mBtnPickColor.setImageResource(GeneralUtils.getIcon(editMode));
        setVisibility(View.VISIBLE);
        mBtnOk.setVisibility(View.VISIBLE);
        mBtnCancel.setVisibility(View.VISIBLE);
    }

    /** Hides the box with its OK and Cancel buttons. */
    public void moveToolboxOutOfSight() {
        setVisibility(View.INVISIBLE);
        mBtnOk.setVisibility(View.INVISIBLE);
        mBtnCancel.setVisibility(View.INVISIBLE);
    }
}
