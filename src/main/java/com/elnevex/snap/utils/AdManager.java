package com.elnevex.snap.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import com.appnext.ads.interstitial.Interstitial;
import com.elnevex.snap.settings.Settings;

// SKELETON: to be replaced
public class AdManager {
    public static boolean showAshAd(Context context, Settings settings, boolean isFirstStart, Runnable checkAd) { return false; }
    public static Interstitial createAppnextAd(Activity activity, Interstitial ad, Runnable onClosed) { return new Interstitial(activity, "x"); }
    public static void setUpGetProBottomDialog(Context context, LinearLayout layout) {}
}
