package com.elnevex.snap.colorpicker;

import android.graphics.Paint;

/**
 * Interface definitions for color picker widgets, such as HuePicker and
 * SatValPicker.
 */
public interface Picker {
    /**
     * Interface definition for a callback to be invoked when the color changes.
     */
    interface OnColorChangedListener {
        /**
         * Called when the color has changed.
         * 
         * @param paint
         *        new color
         */
        void colorChanged(Paint paint);
    }

    /**
     * Reports every dialog setting at once. PickerDialog calls it only when OK is pressed, and
     * passes alpha and size as separate arguments rather than inside the paint.
     */
    interface OnAnythingChangedListener {
        /**
         * Called when any of the picker settings has changed.
         *
         * @param paint
         *        paint holding the chosen color
         * @param isOutline
         *        whether the outline is enabled
         * @param isShadow
         *        whether the shadow is enabled
         * @param alpha
         *        chosen opacity
         * @param size
         *        chosen size
         */
        void anythingChanged(Paint paint, boolean isOutline, boolean isShadow, int alpha, float size);
    }

    /**
     * Defines the color to represent.
     * 
     * @param color
     *        color, represented by integer
     */
    void setColor(int color);


    /**
     * Sets the listener
     * 
     * @param listener
     *        Listener
     */
    void setOnColorChangedListener(OnColorChangedListener listener);
}
