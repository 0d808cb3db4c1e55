package com.elnevex.snap.dialog;

import android.app.Dialog;
import android.content.Context;

// SKELETON: to be replaced
public class DialogHelp extends Dialog {
    public DialogHelp(Context context, HelpOverlay overlay) { super(context); }
}
