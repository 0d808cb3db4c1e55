package com.elnevex.snap.utils;

import android.content.Context;

// SKELETON: to be replaced
public class LicenseKey {
    public static void checkKeyFileOnline(Context context) {}
}
