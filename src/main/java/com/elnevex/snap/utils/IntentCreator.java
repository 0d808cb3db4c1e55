package com.elnevex.snap.utils;

import android.content.Context;
import android.content.Intent;

import com.elnevex.snap.settings.Settings;

// SKELETON: to be replaced
public class IntentCreator {
    public static Intent createDirIntent(Context context, Settings settings) { return new Intent(); }
    public static Intent createShareIntent(Context context, PicOperations picOps, Settings settings) { return new Intent(); }
    public static Intent createToggleSettingsIntent(Context context, Settings settings) { return new Intent(); }
    public static Intent createRecommendIntent(Context context) { return new Intent(); }
}
