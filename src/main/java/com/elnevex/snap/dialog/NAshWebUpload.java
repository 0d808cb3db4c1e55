package com.elnevex.snap.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;

import java.io.File;

// SKELETON: to be replaced
public class NAshWebUpload {
    public static String createHttpClientAndExecutePost(File file) { return "-1"; }
    public static Handler createResponseHandler(Context context, Dialog dialog) { return new Handler(); }
}
