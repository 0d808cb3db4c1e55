package com.elnevex.snap.main;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.elnevex.snap.host.MediaStoreProvider;
import com.elnevex.snap.utils.SharedPrefsUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Starts SnapActivity for the job tests as a user who has already accepted the privacy policy
 * and granted storage, with the device's MediaStore, then lets the picture load (SnapActivity
 * loads it 1.7 s later).
 */
class SnapRun {

    static ActivityController<SnapActivity> start(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SharedPrefsUtils.setAcceptedPrivacyPolicy(app, true);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        if (intent == null)
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(app, SnapActivity.class);
        ActivityController<SnapActivity> controller = Robolectric.buildActivity(SnapActivity.class, intent).setup();
        settle();
        return controller;
    }

    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** A drag across the view from (x1, y1) to (x2, y2), in view coordinates. */
    static void drag(View view, float x1, float y1, float x2, float y2) {
        long now = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            float f = i / 2f;
            MotionEvent e = MotionEvent.obtain(now, now, actions[i], x1 + (x2 - x1) * f, y1 + (y2 - y1) * f, 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
    }
}
