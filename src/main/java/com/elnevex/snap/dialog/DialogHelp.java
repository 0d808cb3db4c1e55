/*
 * Builds an alert dialog with the help text and two buttons. The positive button makes the given
 * overlay visible; the negative one has no listener, and AlertDialog dismisses on either click.
 */
package com.elnevex.snap.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.elnevex.snap.R;

/**
 * Short help text. "Show hints" shows the help overlay over the editor; both buttons close the
 * dialog.
 */
public class DialogHelp extends AlertDialog {

    public DialogHelp(Context context, final HelpOverlay overlay) {
        super(context);
        setIcon(R.drawable.ic_snap_logo);
        setTitle(R.string.help);
        setMessage(context.getString(R.string.help_dialog_txt));

        setButton(BUTTON_POSITIVE, context.getString(R.string.show_hints), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                overlay.setVisibility(View.VISIBLE);
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(R.string.close_btn_txt), (DialogInterface.OnClickListener) null);
    }
}
