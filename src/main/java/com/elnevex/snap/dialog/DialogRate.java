package com.elnevex.snap.dialog;

import android.app.Dialog;
import android.content.Context;

// SKELETON: to be replaced
public class DialogRate extends Dialog {
    public DialogRate(Context context, com.elnevex.snap.settings.Settings settings) { super(context); }
}
