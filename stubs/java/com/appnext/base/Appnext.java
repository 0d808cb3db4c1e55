package com.appnext.base;

import android.content.Context;

/**
 * Stand-in for the Appnext ad SDK's entry point (the SDK is served by no registry). It only
 * remembers that it was initialised; no ad network is contacted.
 */
public class Appnext {

    private static boolean initialized = false;

    public static void init(Context context) {
        initialized = true;
    }
}
