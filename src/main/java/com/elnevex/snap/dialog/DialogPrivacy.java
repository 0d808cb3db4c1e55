package com.elnevex.snap.dialog;

import android.app.Dialog;
import android.content.Context;

// SKELETON: to be replaced
public class DialogPrivacy extends Dialog {
    public DialogPrivacy(android.app.Activity activity) { super(activity); }
}
