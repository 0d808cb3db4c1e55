package com.elnevex.snap.utils;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;

import com.elnevex.snap.dialog.DialogCreator;
import com.elnevex.snap.draw.DrawView;

/**
 * Binds the app logo button of the editor.
 */
public class SuperSecret {

    /**
     * A tap on the logo shows the about dialog. The drawing view is not used.
     */
    public void createSnapLogoBtn(final Activity activity, ImageButton logoButton, DrawView drawView) {
        logoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCreator.createAboutDialog(activity);
            }
        });
    }
}
