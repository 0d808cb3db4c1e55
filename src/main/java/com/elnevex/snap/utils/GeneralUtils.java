package com.elnevex.snap.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elnevex.snap.R;
import com.elnevex.snap.dialog.NDialogAshAd;
import com.elnevex.snap.draw.DrawView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * Edition, network and drawing helpers shared by the whole app.
 */
public class GeneralUtils {

    private static final String PREFS_PROMO = "com.elnevex.snap.promoprefs";
    private static final String PREF_PROMO_UNLOCKED = "appturbo_unlocked";

    /**
     * True unless the app runs under the pro edition's application id.
     */
    public static boolean isFree(Context context) {
        return !com.elnevex.snap.screenshot.BuildConfig.APPLICATION_ID.equals(context.getPackageName());
    }

    /**
     * 1 for the pro edition, 2 for a free edition unlocked by a key or a promotion that the
     * licence server accepted, 0 otherwise.
     */
    public static int isPro(Context context) {
        if (!isFree(context))
            return 1;
        if (!SharedPrefsUtils.getLicenseKey(context).equals("") || isAppTurboUnlocked(context))
            return 2;
        return 0;
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Asks the vendor server, off the main thread, whether a promotion unlocks this device now;
     * only an accepted promotion is remembered.
     */
    public static void checkAppTurboPromoTime(final Context context) {
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String answer = askVendorServer(appContext, "promo", "package", appContext.getPackageName());
                if ("accepted".equals(answer)) {
                    appContext.getSharedPreferences(PREFS_PROMO, 0).edit()
                            .putBoolean(PREF_PROMO_UNLOCKED, true).apply();
                }
            }
        }).start();
    }

    public static boolean isAppTurboUnlocked(Context context) {
        return context.getSharedPreferences(PREFS_PROMO, 0).getBoolean(PREF_PROMO_UNLOCKED, false);
    }

    /**
     * GETs vendor_server_url + path with one query parameter and returns the first line of the
     * answer, or null when the server cannot be reached. Must run off the main thread.
     */
    public static String askVendorServer(Context context, String path, String key, String value) {
        try {
            URL url = new URL(context.getString(R.string.vendor_server_url) + path + "?" + key + "="
                    + URLEncoder.encode(value, "UTF-8"));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                    return null;
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                String line = reader.readLine();
                reader.close();
                return line == null ? "" : line.trim();
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A main-looper handler: a message with "isAdAvailable" set shows the vendor's own ad.
     */
    public static Handler createAshAdHandler(final Context context) {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.getData().getBoolean("isAdAvailable")) {
                    new NDialogAshAd(context).show();
                }
            }
        };
    }

    /**
     * The icon of an edit mode, as the toolbox and the zoom button show it.
     */
    public static int getIcon(int editMode) {
        switch (editMode) {
            case DrawView.MODE_PEN:
                return R.drawable.ic_pen;
            case DrawView.MODE_MARKER:
                return R.drawable.ic_marker;
            case DrawView.MODE_RECT:
                return R.drawable.ic_rect;
            case DrawView.MODE_TEXT:
                return R.drawable.ic_text;
            default:
                return R.drawable.ic_menu_hand;
        }
    }

    /**
     * White around dark colours and black around light ones, with the paint's opacity.
     */
    public static int calculateOutlineColor(Paint paint) {
        int color = paint.getColor();
        int brightness = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
        int outline = brightness < 128 ? Color.WHITE : Color.BLACK;
        return Color.argb(paint.getAlpha(), Color.red(outline), Color.green(outline), Color.blue(outline));
    }

    /**
     * Keeps both points of a drag on the canvas: negative coordinates become 0.
     */
    public static void correctLines(Point start, Point end) {
        start.set(Math.max(start.x, 0), Math.max(start.y, 0));
        end.set(Math.max(end.x, 0), Math.max(end.y, 0));
    }

    /**
     * Sets rect to the span of the two corners, whichever way the user dragged.
     */
    public static void correctRect(RectF rect, float x1, float y1, float x2, float y2) {
        rect.set(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2));
    }

    public static String getLocale() {
        return Locale.getDefault().getLanguage();
    }

    public static String getLinkToPrivacyPolicy() {
        return "http://linktarget.example/linktarget/?target=privacypolicy&lang=" + getLocale();
    }
}
