/*
 * Shows the paint settings dialog for the current drawing tool and reports the user's choices when
 * they accept. onCreate finds the widgets and shows or hides them according to the tool type. It
 * then seeds the working fields (paintColor, paintSize, paintAlpha, outlineEnabled, shadowEnabled)
 * from the tool's paint and from paintKeeper. Every picker, seek bar and checkbox listener writes
 * one of those fields and calls updateSizePreview, so SizePreview always shows the combined state.
 * Only the accept button hands the fields to the OnAnythingChangedListener; cancel just dismisses.
 */
package com.elnevex.snap.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnevex.snap.R;
import com.elnevex.snap.tools.Tool;

/**
 * Picker dialog, containing two widgets - HuePicker and SatValPicker.
 *
 */
public class PickerDialog extends Dialog {
    protected static final String TAG = "Snap4Android (pck)";

    private SizePreview sizePreview = null;
    private Picker satValPicker = null;
    private Picker huePicker = null;
    private CheckBox chkboxShadow = null;
    private CheckBox chkboxOutline = null;
    private SeekBar skbarOpacity = null;
    private SeekBar skbarSize = null;
    private TextView tvSize = null;
    private TextView tvOpacity = null;


    /**
     * Working copies of the choices, edited by the listeners and only delivered on accept.
     */
    float paintSize = 0;
    int paintColor = 0;
    int paintAlpha = 0;
    boolean outlineEnabled = false;
    boolean shadowEnabled = false;
    /**
     * Size units per seek bar step: progress p maps to a size of (p + 1) * 6.
     */
    int colorMultiplier = 6;
    int colorSizeStufen = 9;

    /**
     * Used to derive the opacity step width in createSeekbars: 255 / (5 + 1) = 42 with integer
     * division.
     */
    int colorOpacityStufen = 5;

    /**
     * Supplies the starting alpha and size for the seek bars, while initialTool supplies the
     * colour, tool type and checkbox states and receives the accepted colour.
     */
    private final Tool paintKeeper;
    private final Tool initialTool;
    private Picker.OnAnythingChangedListener pckOnColorChangedListener = null;

    public PickerDialog(Context context, Picker.OnAnythingChangedListener listener, Tool tool, Tool penPaintKeeper ) {
        super(context);
        pckOnColorChangedListener = listener;
        initialTool = tool;
        paintKeeper = penPaintKeeper;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.color_picker);

        // The Picker casts assume the layout's views implement Picker.
        sizePreview = (SizePreview) findViewById(R.id.size_preview);
        satValPicker = (Picker) findViewById(R.id.satval_picker);
        huePicker = (Picker) findViewById(R.id.hue_picker);
        chkboxShadow = (CheckBox) findViewById(R.id.chkbox_color_shadow);
        chkboxOutline = (CheckBox) findViewById(R.id.chkbox_color_outline);
        skbarOpacity= (SeekBar) findViewById(R.id.opacity_bar);
        skbarSize = (SeekBar) findViewById(R.id.size_bar);
        tvSize   = (TextView) findViewById(R.id.size);
        tvOpacity = (TextView) findViewById(R.id.opacity);

        if(initialTool.getChosenTool() == Tool.STAMP){
            //hide color picker stuff as it is not needed here
            hideView((View) satValPicker);
            hideView((View) huePicker);
            hideView(tvSize);
            hideView(skbarSize);
            hideView(chkboxShadow);
            hideView(chkboxOutline);

            //this tool has just opacity
            showView(skbarOpacity);
            showView(tvOpacity);
        }else if (initialTool.getChosenTool() == Tool.BLUR) {
            hideView((View) satValPicker);
            hideView((View) huePicker);

            showView(tvSize);
            showView(skbarSize);

            hideView(chkboxShadow);
            hideView(chkboxOutline);

            // INVISIBLE instead of GONE keeps the opacity row's space in the layout while hiding
            // it for blur.
            tvOpacity.setVisibility(View.INVISIBLE);
            skbarOpacity.setVisibility(View.INVISIBLE);
        }else{
            //all other tools
            showView(chkboxShadow);
            showView(chkboxOutline);
            showView(skbarOpacity);
            showView(skbarSize);
            showView(tvSize);
            showView((View) satValPicker);
            showView(tvOpacity);
            showView((View) huePicker);
        }

        Paint p = new Paint();
        p.setColor(initialTool.getPaint().getColor());
        p.setStyle(Paint.Style.FILL_AND_STROKE);
        p.setPathEffect(null);
        p.setStrokeWidth(20);
        p.setXfermode(null);
        p.setAlpha(paintKeeper.getPaint().getAlpha());
        // The stroke width below tells text apart from other tools, so size comes from the text
        // size in one case and from the stroke width in the other.
        paintColor = initialTool.getPaint().getColor();
        if(initialTool.getPaint().getStrokeWidth() < 1){  //text has got StyleWidth 0.0
            paintSize = initialTool.getPaint().getTextSize();
            // The old paint passed here lets the preview show the tool's current look next to the
            // new one.
            sizePreview.setUpOldPaint(initialTool.getPaint().getColor(), initialTool.getPaint().getTextSize(), initialTool.getPaint().getAlpha());
        }else {  //other tools
            paintSize = initialTool.getPaint().getStrokeWidth();
            sizePreview.setUpOldPaint(initialTool.getPaint().getColor(), initialTool.getPaint().getStrokeWidth(), initialTool.getPaint().getAlpha());
        }

        // Listeners are built after the views are looked up; the hue listener in createPicker
        // writes into satValPicker, so both pickers must already be assigned.
        createOnColorChangeListener();

        createCheckboxes();

        createSeekbars();

        createPicker();

        createAcceptAndCancelButton();

        // Runs last, once createCheckboxes and createSeekbars have set every field the preview
        // reads.
        updateSizePreview();
    }

    private void hideView(View view){
        view.setVisibility(View.GONE);
    }

    private void showView(View view){
        view.setVisibility(View.VISIBLE);
    }

    private void createSeekbars(){
        //opacity
        int prog = (255/(colorOpacityStufen + 1));
        // Inverse of getAlphaFromProgress: with step 42, an alpha of 255 gives 255 / 42 - 1 = 5,
        // and an alpha of 45 gives 0.
        skbarOpacity.setProgress((paintKeeper.getPaint().getAlpha()/prog)-1);
        //size
        skbarSize.setProgress((int)(paintKeeper.getPaint().getStrokeWidth()/colorMultiplier)-1);
        skbarSize.setMax(20);
        // Text gets a larger range: 30 steps reach a size of 186, while 20 steps give at most 126.
        if(initialTool.getPaint().getStrokeWidth() < 1.0f) { // text
            skbarSize.setMax(30);
            skbarSize.setProgress((int) (paintKeeper.getPaint().getTextSize() / colorMultiplier) - 1);
        }
        // Set directly because the seek bar listeners are attached only after the initial
        // setProgress calls, so those calls do not update paintAlpha.
        paintAlpha = paintKeeper.getPaint().getAlpha();

        skbarOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Re-reads the final position on release, so the field matches even if a progress
                // callback was skipped.
                paintAlpha = getAlphaFromProgress(skbarOpacity.getProgress());
                updateSizePreview();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                paintAlpha = getAlphaFromProgress(progress);

                updateSizePreview();
            }
        });

        skbarSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                int progress = skbarSize.getProgress();
                progress +=1;
                progress = progress * colorMultiplier;
                paintSize = progress;
                updateSizePreview();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Converts the zero-based position to a size of at least 6, e.g. progress 0 gives
                // 6 and progress 20 gives 126.
                progress +=1;
                progress = progress * colorMultiplier;
                paintSize = progress;
                updateSizePreview();
            }
        });

    }

    private void createOnColorChangeListener(){
        // Listener to the saturation/value picker
        Picker.OnColorChangedListener svLstr = new Picker.OnColorChangedListener() {
            @Override
            public void colorChanged(Paint paint) {

                paintColor = paint.getColor();
                updateSizePreview();
            }

        };
        // Starts the saturation/value area on the tool's current colour; its listener only updates
        // the working colour and the preview.
        satValPicker.setColor(initialTool.getPaint().getColor());
        satValPicker.setOnColorChangedListener(svLstr);
    }

    private void createCheckboxes(){
        chkboxOutline.setChecked(initialTool.isOutlineEnabled());
        chkboxShadow.setChecked(initialTool.isShadowEnabled());

        outlineEnabled = initialTool.isOutlineEnabled();
        shadowEnabled = initialTool.isShadowEnabled();

        chkboxOutline.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                outlineEnabled = isChecked;
                updateSizePreview();
            }

        });

        chkboxShadow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                shadowEnabled = isChecked;
                updateSizePreview();
            }
        });


    }

    private void updateSizePreview(){
        sizePreview.setUpPaint(paintSize, paintColor,outlineEnabled, shadowEnabled, paintAlpha);
    }

    private void createPicker(){
        Picker huePicker = ((Picker) findViewById(R.id.hue_picker));
        // The Hue picker listener also passes the color on to the SVPicker
        Picker.OnColorChangedListener hueLstr = new Picker.OnColorChangedListener() {
            @Override
            public void colorChanged(Paint paint) {
                satValPicker.setColor(paint.getColor());

                paintColor = paint.getColor();
                updateSizePreview();
            }
        };

        huePicker.setOnColorChangedListener(hueLstr);
        huePicker.setColor(initialTool.getPaint().getColor());

    }

    /**
     * Maps progress to alpha in steps of 42 plus 3, so progress 0 gives 45 and progress 5 gives
     * 255; it also stores the result in paintAlpha as a side effect.
     */
    private int getAlphaFromProgress(int progress){
        float alphaStep = 42.0f;
        paintAlpha = (int)((progress+1) * alphaStep)+3;
        return paintAlpha;
    }

    private void createAcceptAndCancelButton(){
        Button okButton = (Button) findViewById(R.id.picker_button_accept);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the colour is written into the tool's paint here; alpha and size reach the
                // caller through the listener arguments.
                initialTool.getPaint().setColor(paintColor);

                // Outline and shadow are read from the checkboxes themselves, not from the copies
                // kept in the fields.
                pckOnColorChangedListener.anythingChanged(initialTool.getPaint(), chkboxOutline.isChecked(), chkboxShadow.isChecked(), paintAlpha, paintSize);
                dismiss();
            }
        });
        Button cancelButton = (Button) findViewById(R.id.picker_button_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves the tool's paint and the listener untouched.
                dismiss();
            }
        });
    }

}
