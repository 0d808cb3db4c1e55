package com.elnevex.snap.dialog;

import android.app.Dialog;
import android.content.Context;

// SKELETON: to be replaced
public class DialogUpgradeToPro extends Dialog {
    public DialogUpgradeToPro(Context context, boolean fromFeature) { super(context); }
}
