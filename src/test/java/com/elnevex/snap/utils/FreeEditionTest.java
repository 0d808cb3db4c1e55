/*
 * Robolectric tests of the free edition's upsell, licence and vendor-ad paths. Two tests start the
 * local VendorServer on port 8765 and keep it in the server field so the After method can stop it.
 * Work that finishes later is awaited with waitFor, which polls a condition while draining the
 * main looper.
 */
package com.elnevex.snap.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevex.snap.R;
import com.elnevex.snap.dialog.DialogUpgradeToPro;
import com.elnevex.snap.dialog.NDialogAshAd;
import com.elnevex.snap.server.VendorServer;
import com.elnevex.snap.settings.Settings;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FreeEditionTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Stays null in tests that start no server, such as the Get Pro bar test.
     */
    private VendorServer server;

    @After
    public void stopServer() {
        // Stopping the server frees port 8765 before the next test binds to it again.
        if (server != null) server.stop();
    }

    /** Polls the condition for up to 5 s, running the main looper in between. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 100 rounds of 50 ms, about 5 s. The loop ends early once the condition holds.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            // Runs messages posted to the main looper, so handlers and dialogs triggered from
            // other threads get to run.
            ShadowLooper.idleMainLooper();
        }
        // Checks one last time, so a timeout returns false.
        return condition.getAsBoolean();
    }

    @Test
    public void getProBarOpensUpgradeDialogWithStorePageOfPro() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout adLayout = new LinearLayout(activity);
        // Starting as GONE lets the next assertion prove that the setup call made the bar visible.
        adLayout.setVisibility(View.GONE);
        activity.setContentView(adLayout);

        AdManager.setUpGetProBottomDialog(activity, adLayout);
        assertEquals(View.VISIBLE, adLayout.getVisibility());
        // Clicks the first child added to the layout.
        adLayout.getChildAt(0).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogUpgradeToPro);

        ShadowDialog.getLatestDialog().findViewById(R.id.btn_get_pro).performClick();
        // Picks up the intent started by the dialog's button.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.elnevex.snap.screenshot.pro", intent.getDataString());
    }

    @Test
    public void storedKeyRefusedByLicenceServerIsDeleted() throws Exception {
        // Starts with no ad text. The server answers "refused" to every /license request.
        server = VendorServer.start(8765, tmp.newFolder(), null);
        final Context context = RuntimeEnvironment.getApplication();
        SharedPrefsUtils.setLicenseKey(context, "key-the-stand-in-refuses");

        LicenseKey.checkKeyFileOnline(context);
        // The online check finishes later, so the test polls until the stored key is the empty
        // string.
        assertTrue(waitFor(() -> SharedPrefsUtils.getLicenseKey(context).equals("")));
        assertEquals(0, GeneralUtils.isPro(context));
    }

    @Test
    public void vendorAdIsShownOnceADayAndNotOnFirstStart() throws Exception {
        // The server's /ad answer is this text, which the dialog is expected to show.
        server = VendorServer.start(8765, tmp.newFolder(), "Try our other apps");
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Settings settings = new Settings();
        final AtomicInteger checks = new AtomicInteger();
        // The counter records how often showAshAd actually runs the check.
        Runnable checkAd = () -> { // as SnapActivity.startApp passes it
            checks.incrementAndGet();
            Handler handler = GeneralUtils.createAshAdHandler(activity);
            // Posts a message with isAdAvailable true to the handler only when an ad is available.
            if (NDialogAshAd.checkIfAdAvailable()) {
                Message msg = handler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isAdAvailable", true);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        };

        // On first start no ad is due. The final count shows the check did not run here.
        assertFalse(AdManager.showAshAd(activity, settings, true, checkAd));
        assertFalse(AdManager.showAshAd(activity, settings, false, checkAd));
        // The dialog appears later through the handler, so the test waits for it.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof NDialogAshAd));
        assertEquals("Try our other apps",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_ash_ad)).getText().toString());

        // A second call on the same day. The 300 ms pause gives any check started here time to be
        // counted.
        AdManager.showAshAd(activity, settings, false, checkAd);
        Thread.sleep(300);
        // Only the second of the three calls ran the check.
        assertEquals(1, checks.get());
    }
}
