/*
 * The tests take the service intent that SnapActivity queued, build the service with Robolectric
 * as the system would, and check its notification count. Settings written beforehand decide
 * whether the observer starts and whether the original screenshot is kept. A file event is
 * injected by reading the service's private observer field through reflection and calling onEvent
 * directly. The resulting activity intent is then delivered to the running controller with
 * newIntent, and checking whether the file still exists shows whether it was deleted or kept.
 */
package com.elnevex.snap.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.FileObserver;
import android.view.ViewGroup;

import com.elnevex.snap.R;
import com.elnevex.snap.draw.DrawView;
import com.elnevex.snap.observer.ObserveScreenshotService;
import com.elnevex.snap.settings.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/**
 * Job 10: the screenshot observer started by SnapActivity opens a new screenshot in the editor,
 * and the settings screen and Quit stop it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SnapObserverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** Runs the service SnapActivity asked for, as the system would, and returns it. */
    private ObserveScreenshotService runStartedService() {
        // Removes the intent the activity passed to startService. The class check confirms it
        // asked for this service.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ObserveScreenshotService.class.getName(), started.getComponent().getClassName());
        ObserveScreenshotService service = Robolectric.buildService(ObserveScreenshotService.class, started)
                .create().startCommand(0, 1).get();
        // Exactly one notification must be posted once the service runs.
        assertEquals(1, shadowOf(nm).size());
        return service;
    }

    /** Settings as a user left them in an earlier run. */
    private void saveSettings(boolean observerOn, boolean keepOriginal) {
        // Loads the stored values first, so only the two flags change before saving.
        Settings settings = new Settings();
        settings.loadSettings(app);
        settings.setObserverOn(observerOn);
        settings.setKeepOriginal(keepOriginal);
        settings.saveSettings(app);
    }

    private void assertStopped() {
        // Removes the next intent passed to stopService and checks that it names the observer
        // service.
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(ObserveScreenshotService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void newScreenshotInTheWatchedFolderOpensInTheEditor() throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots");
        dir.mkdirs();
        File shot = new File(dir, "Screenshot_1.png");
        // A red 90×160 picture; its centre pixel is later read back from the editor.
        Bitmap red = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(shot)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Observer on and keep original off, so the screenshot is expected to be deleted once it
        // has been handed to the running editor.
        saveSettings(true, false);
        ActivityController<SnapActivity> controller = SnapRun.start(null);
        ObserveScreenshotService service = runStartedService();

        // the kernel's event for the new file
        Field field = ObserveScreenshotService.class.getDeclaredField("observer");
        // setAccessible lets the test read the private field. onEvent receives CREATE and the file
        // name relative to the watched folder.
        field.setAccessible(true);
        ((FileObserver) field.get(service)).onEvent(FileObserver.CREATE, shot.getName());
        SnapRun.settle();

        Intent open = shadowOf(app).getNextStartedActivity();
        // The service starts an activity whose Screenshot extra holds the full path of the new
        // file.
        assertEquals(shot.getPath(), open.getStringExtra("Screenshot"));
        ViewGroup drawLayout = (ViewGroup) controller.get().findViewById(R.id.draw_layout);
        DrawView drawView = null;
        // Finds the DrawView among the layout's children. If none is found it stays null and the
        // next line throws.
        for (int i = 0; i < drawLayout.getChildCount(); i++) {
            if (drawLayout.getChildAt(i) instanceof DrawView)
                drawView = (DrawView) drawLayout.getChildAt(i);
        }
        Bitmap shown = drawView.getBitmap();
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        // Before the intent reaches the running activity, the file is still there.
        assertTrue(shot.exists());

        // the started activity reaches the running singleTask SnapActivity; keep original is off
        controller.pause().newIntent(open).resume();
        SnapRun.settle();
        assertFalse(shot.exists());

        // another app names a picture outside the screenshot folder: it opens and is kept
        File other = new File(Environment.getExternalStorageDirectory(), "notes.png");
        try (FileOutputStream out = new FileOutputStream(other)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A bare intent with only the Screenshot extra. Although keep original is off, this file
        // lies outside the screenshot folder and must not be deleted.
        controller.pause().newIntent(new Intent().putExtra("Screenshot", other.getPath())).resume();
        SnapRun.settle();
        assertTrue(other.exists());
    }

    @Test
    public void turningTheObserverOffInSettingsStopsItsWatchingAndHidesTheNotification() throws Exception {
        // as on a phone: no screenshot folder has files, so the service watches all three
        // candidates, DCIM/Screenshots too (Robolectric's FileObserver fails on a missing folder)
        new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM).mkdirs();
        SnapActivity activity = SnapRun.start(null).get();
        ObserveScreenshotService service = runStartedService();
        activity.findViewById(R.id.settings_btn).performClick();
        Intent settingsIntent = shadowOf(activity).getNextStartedActivity();

        // Delivers the settings screen's result with ObserverOn false, as the settings screen
        // would on return.
        shadowOf(activity).receiveResult(settingsIntent, Activity.RESULT_OK, new Intent().putExtra("ObserverOn", false));

        assertStopped();
        // Stopping the observer must also remove its notification.
        assertEquals(0, shadowOf(nm).size());
        service.onDestroy(); // as the system does once the service is stopped
        // A new file in the folder the service watched must not open the editor once the service
        // is stopped.
        new File(service.getSuspectedScreenshotPath(), "Screenshot_2.png").createNewFile();
        // Waits 1.5 seconds of real time, so any late observer event would have arrived before the
        // check.
        Thread.sleep(1500);
        SnapRun.settle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void quitWithTheObserverOffStopsTheService() {
        // Observer off and keep original on; with the observer off, the start below must not start
        // the service.
        saveSettings(false, true);
        ActivityController<SnapActivity> controller = SnapRun.start(null);
        assertNull(shadowOf(app).getNextStartedService());

        // Quit followed by destroy must still send a stop for the service, even though it was
        // never started.
        controller.get().findViewById(R.id.quit_btn).performClick();
        controller.destroy();

        assertStopped();
    }
}
