/*
 * Reads and writes the app's small persistent flags through SharedPreferences. Two private
 * preference files are used: one holds the first-start flag and the license key, and a separate
 * one records whether the privacy policy was accepted. Every write uses apply(), so the value is
 * available to readers at once while the disk write finishes in the background.
 */
package com.elnevex.snap.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsUtils {

    private static final String TAG = "%%% - SPU";

    /**
     * Holds the first-start flag and the license key.
     */
    private static final String PREFS_NAME = "com.elnevex.snap.prefs";
    private static final String PREF_FIRST_START = "first_start";

    /**
     * A separate preferences file, so deleting or clearing the main file leaves the privacy choice
     * in place.
     */
    private static final String PREF_PRIVACY = "com.elnevex.snap.privacyprefs";
    private static final String PREF_PRIVACY_ACCEPTED = "accepted";

    private static final String PREF_USER = "user";
    private static final String PREF_LIC_KEY = "key";

    /**
     * Checks whether it is the first start and un-sets the flag afterwards.
     * @param context any context.
     * @return true if it is the first start.
     */


    public static boolean isFirstStart(final Context context){
        // Mode 0 is Context.MODE_PRIVATE, which keeps the file readable only by this app.
        SharedPreferences prefs = context. getSharedPreferences(PREFS_NAME, 0);
        // Defaults to true, so the first call on a fresh install returns true and later calls
        // return false after the flag is written below.
        boolean firstStart = prefs.getBoolean(PREF_FIRST_START, true);
        if (firstStart){
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putBoolean(PREF_FIRST_START, false);
            prefsEditor.apply();
        }
        return firstStart;
    }

    public static String getLicenseKey(final Context context){
        // Returns the default "" when no key was ever stored or after deleteLicenseKey removed it.
        return context.getSharedPreferences(PREFS_NAME, 0).getString(PREF_LIC_KEY, "");
    }

    public static void setLicenseKey(final Context context, final String myLicKey){
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString(PREF_LIC_KEY, myLicKey);
        prefsEditor.apply();
    }

    public static void deleteLicenseKey(final Context context){
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.remove(PREF_LIC_KEY);
        prefsEditor.apply();
    }

    public static void setAcceptedPrivacyPolicy(Context c, boolean b) {
        SharedPreferences prefs = c.getSharedPreferences(PREF_PRIVACY, 0);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean(PREF_PRIVACY_ACCEPTED, b);
        prefsEditor.apply();
    }
    public static boolean hasAcceptedPrivacyPolicy(Context c) {
        // Defaults to false, so the policy counts as not accepted until setAcceptedPrivacyPolicy
        // stores true.
        return c.getSharedPreferences(PREF_PRIVACY, 0).getBoolean(PREF_PRIVACY_ACCEPTED, false);
    }
}
