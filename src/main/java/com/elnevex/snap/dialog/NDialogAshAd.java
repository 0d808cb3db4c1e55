package com.elnevex.snap.dialog;

import android.app.Dialog;
import android.content.Context;

// SKELETON: to be replaced
public class NDialogAshAd extends Dialog {
    public NDialogAshAd(Context context) { super(context); }
    public static boolean checkIfAdAvailable() { return false; }
}
