/*
 * Runs SnapActivity through its overflow menu and its free-edition paths, each started through
 * SnapRun. Every click is followed by draining the main looper, so queued work and dialogs appear
 * before the checks. A local VendorServer on port 8765 either serves an ad text or stores uploads
 * in a temporary folder. stopServer stops it after each test so the port is free for the next one.
 * The tests check menu visibility, which dialog is on top, the intents the activity starts, and
 * that an offline start asks for no ad.
 */
package com.elnevex.snap.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevex.snap.R;
import com.elnevex.snap.dialog.AshWebUpload;
import com.elnevex.snap.dialog.DialogEnterKey;
import com.elnevex.snap.dialog.DialogHelp;
import com.elnevex.snap.dialog.DialogUpgradeToPro;
import com.elnevex.snap.dialog.NAshWebUpload;
import com.elnevex.snap.dialog.NDialogAshAd;
import com.elnevex.snap.server.VendorServer;
import com.elnevex.snap.settings.Settings;
import com.elnevex.snap.utils.FreeEditionTest;


import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/**
 * The overflow menu and the free edition, run through SnapActivity as a user runs them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SnapMenuTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Only tests that start a server set this field. JUnit creates a new test instance for each
     * test, so it is null otherwise and stopServer skips it.
     */
    private VendorServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /**
     * Idling after the click lets handlers the click queued, such as closing the menu or showing a
     * dialog, run before the assertions.
     */
    private static void click(SnapActivity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void overflowMenuOpensClosesAndRunsItsEntries() {
        SnapActivity activity = SnapRun.start(null).get();
        View menu = activity.findViewById(R.id.overflow_menu_layout);
        View help = activity.findViewById(R.id.help_overlay_layout);
        help.performClick(); // the first start's hints
        click(activity, R.id.overflow_btn);
        assertEquals(View.VISIBLE, menu.getVisibility());
        click(activity, R.id.overflow_btn);
        // isShown is false if the view or any parent is not visible, so this passes whether the
        // menu was hidden or made gone.
        assertFalse(menu.isShown());

        click(activity, R.id.overflow_btn);
        // Opening help also closes the menu. Confirming the help dialog brings the hints overlay
        // back, and a click dismisses it before the next entry.
        click(activity, R.id.help_btn);
        assertFalse(menu.isShown());
        DialogHelp dialogHelp = (DialogHelp) ShadowDialog.getLatestDialog();
        dialogHelp.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(help.isShown());
        help.performClick();

        click(activity, R.id.overflow_btn);
        click(activity, R.id.use_as_wp_btn);
        // getNextStartedActivity removes the oldest recorded intent, so each entry's intent is
        // read right after its click.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SET_WALLPAPER,
                chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getAction());

        click(activity, R.id.overflow_btn);
        click(activity, R.id.about_btn);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(about.isShowing());
        assertEquals(activity.getString(R.string.about), shadowOf(about).getTitle().toString());

        click(activity, R.id.overflow_btn);
        click(activity, R.id.recommend_btn);
        Intent recommend = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, recommend.getAction());
        assertTrue(recommend.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getPackageName()));
    }

    @Test
    public void freeEditionShowsVendorAdOnLaterStartGetProBarAndEnterKey() throws Exception {
        SnapRun.start(null).pause().stop().destroy(); // the first start: it writes the settings
        // The server starts only after the first run has closed, so the ad check applies to the
        // later start.
        server = VendorServer.start(8765, tmp.newFolder(), "ad text");
        SnapActivity activity = SnapRun.start(null).get();

        // The ad arrives asynchronously. waitFor is given a condition on the latest dialog, and
        // the test fails if it reports false.
        assertTrue(FreeEditionTest.waitFor(() -> ShadowDialog.getLatestDialog() instanceof NDialogAshAd));
        assertEquals("ad text", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.tv_ash_ad)).getText().toString());

        LinearLayout adLayout = activity.findViewById(R.id.adMobLayout);
        assertTrue(adLayout.isShown());
        // The ad bar's first child leads to the upgrade dialog.
        adLayout.getChildAt(0).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogUpgradeToPro);

        click(activity, R.id.overflow_btn);
        assertTrue(activity.findViewById(R.id.enter_key_btn).isShown());
        click(activity, R.id.enter_key_btn);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogEnterKey);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void ashWebOpensUpgradeDialogInFreeEditionAndBehindItUploadsAnUndrawnPicture() throws Exception {
        SnapActivity activity = SnapRun.start(null).get();
        // In the free edition this button opens the upgrade dialog instead of uploading anything.
        click(activity, R.id.ash_web_btn);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogUpgradeToPro);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // the pro branch's upload (DialogAshWeb) of the picture as it was opened
        File storage = tmp.newFolder();
        // No ad text is given here; the server is used only to receive the upload into storage.
        server = VendorServer.start(8765, storage, null);
        Settings settings = new Settings();
        settings.loadSettings(activity);
        // The response handler is created first, with a new Dialog that is never shown.
        NAshWebUpload.createResponseHandler(activity, new Dialog(activity));
        String url = AshWebUpload.uploadToAshWeb(SnapStartDrawTest.drawView(activity).getBitmap(), settings, activity);
        // The upload must return a URL on the local server, and exactly one file must land in its
        // storage folder.
        assertTrue(url, url.startsWith("http://127.0.0.1:8765/"));
        assertEquals(1, storage.listFiles().length);
    }

    @Test
    public void offlineStartAsksForNoAd() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Settings settings = new Settings();
        settings.loadSettings(app);
        // Saving the settings once makes this run count as a later start, so an online run could
        // show an ad.
        settings.saveSettings(app); // not the first start
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        // The server has an ad ready, so its absence shows that no request was made, not that no
        // ad was available.
        server = VendorServer.start(8765, tmp.newFolder(), "ad text");
        SnapRun.start(null);

        for (int i = 0; i < 20; i++) { // time for an ad request to come back
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(ShadowDialog.getLatestDialog() instanceof NDialogAshAd);
        settings.loadSettings(app);
        // A value of 0 means no ad time was ever recorded in this offline run.
        assertEquals(0, settings.getLastTimeAdWasShown());
    }
}
