package com.elnevex.snap.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.core.callbacks.OnAdClosed;
import com.elnevex.snap.R;
import com.elnevex.snap.dialog.DialogUpgradeToPro;
import com.elnevex.snap.dialog.NDialogAshAd;
import com.elnevex.snap.settings.Settings;

/**
 * The free edition's ads: the vendor's own ad, the Appnext interstitial and the "get pro" bar.
 */
public class AdManager {

    private static final String APPNEXT_PLACEMENT_ID = "snap-editor-interstitial";
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    /**
     * Runs checkAd (which asks the vendor server for its own ad) on a new thread, at most once
     * a day: Settings.lastTimeAdWasShown keeps the day number of the last check. The first start
     * shows nothing.
     *
     * @return the new isFirstStart, always false.
     */
    public static boolean showAshAd(Context context, Settings settings, boolean isFirstStart, Runnable checkAd) {
        if (isFirstStart)
            return false;
        int today = (int) (System.currentTimeMillis() / DAY_MS);
        if (settings.getLastTimeAdWasShown() != today) {
            settings.setLastTimeAdWasShown(today);
            settings.saveSettings(context);
            NDialogAshAd.setContext(context);
            new Thread(checkAd).start();
        }
        return false;
    }

    /**
     * Creates the interstitial when ad is null, lets it run onClosed when the user closes it
     * and loads it.
     */
    public static Interstitial createAppnextAd(Activity activity, Interstitial ad, final Runnable onClosed) {
        if (ad == null)
            ad = new Interstitial(activity, APPNEXT_PLACEMENT_ID);
        ad.setOnAdClosedCallback(new OnAdClosed() {
            @Override
            public void onAdClosed() {
                onClosed.run();
            }
        });
        ad.loadAd();
        return ad;
    }

    /**
     * Fills the bottom layout with the "get pro" bar, which opens DialogUpgradeToPro.
     */
    public static void setUpGetProBottomDialog(final Context context, LinearLayout layout) {
        layout.removeAllViews();
        Button bar = new Button(context);
        bar.setText(R.string.get_pro_bar_txt);
        bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogUpgradeToPro(context, false).show();
            }
        });
        layout.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.setVisibility(View.VISIBLE);
    }
}
