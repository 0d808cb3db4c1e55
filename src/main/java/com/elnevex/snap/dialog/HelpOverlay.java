package com.elnevex.snap.dialog;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnevex.snap.R;

/**
 * Dark, semi-transparent layer over the editor with hints next to the buttons. It starts as the
 * layout says (gone); whoever makes it visible shows the hints, and a tap anywhere hides it.
 */
public class HelpOverlay extends FrameLayout {

    public HelpOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.argb(200, 0, 0, 0));

        // The menu buttons sit in the bar above this overlay, aligned right; the toolbox is on the
        // left, the zoom (hand) button on the right, both centered vertically.
        addHint(R.string.help_hint_menu, Gravity.TOP | Gravity.RIGHT);
        addHint(R.string.help_hint_toolbox, Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addHint(R.string.help_hint_zoom, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        addHint(R.string.help_hint_close, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        // Clickable, so the tap does not reach the drawing below.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
            }
        });
    }

    private void addHint(int textId, int gravity) {
        TextView hint = new TextView(getContext());
        hint.setText(textId);
        hint.setTextColor(Color.WHITE);
        hint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        hint.setGravity(gravity);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        hint.setPadding(pad, pad, pad, pad);
        addView(hint, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
    }
}
