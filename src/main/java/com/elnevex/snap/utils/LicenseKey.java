package com.elnevex.snap.utils;

import android.content.Context;

/**
 * Checks a stored licence key with the licence server (vendor server, path "license").
 */
public class LicenseKey {

    /**
     * The licence server's answer for a valid key; any other answer refuses it.
     */
    public static final String ACCEPTED = "accepted";

    /**
     * Asks the licence server, off the main thread, about the stored key. A refused key is
     * deleted; when the server cannot be reached the key stays until the next check.
     */
    public static void checkKeyFileOnline(Context context) {
        final Context appContext = context.getApplicationContext();
        final String key = SharedPrefsUtils.getLicenseKey(appContext);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String answer = GeneralUtils.askVendorServer(appContext, "license", "key", key);
                if (answer != null && !ACCEPTED.equals(answer)) {
                    SharedPrefsUtils.deleteLicenseKey(appContext);
                }
            }
        }).start();
    }
}
