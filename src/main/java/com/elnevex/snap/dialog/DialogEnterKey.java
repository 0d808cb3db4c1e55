package com.elnevex.snap.dialog;

import android.app.Dialog;
import android.content.Context;

// SKELETON: to be replaced
public class DialogEnterKey extends Dialog {
    public DialogEnterKey(Context context, android.widget.LinearLayout adLayout) { super(context); }
}
