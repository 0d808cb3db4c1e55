/*
 * Runs the licence key and picture upload paths against a local VendorServer on port 8765, backed
 * by a temporary folder. The test without a server expects the upload to fail with "-1" and a
 * toast. Upload results go through the same response handler the dialog uses, fed by a hand-built
 * message.
 */
package com.elnevex.snap.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnevex.snap.R;
import com.elnevex.snap.server.VendorServer;
import com.elnevex.snap.settings.Settings;
import com.elnevex.snap.utils.FreeEditionTest;
import com.elnevex.snap.utils.SharedPrefsUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VendorServerDialogsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private VendorServer server;
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Stops the server after each test that started one, so port 8765 is free for the next test.
     */
    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    @Test
    public void enteredKeyIsRefusedAndNotStored() throws Exception {
        server = VendorServer.start(8765, tmp.newFolder(), null);
        DialogEnterKey dialog = new DialogEnterKey(activity, new LinearLayout(activity));
        dialog.show();
        ((EditText) dialog.findViewById(R.id.edit_enter_key)).setText("ABCD-EFGH-1234");
        dialog.findViewById(R.id.btn_enter_key_ok).performClick();

        // The answer arrives as a toast, so the test polls until one exists before reading it.
        FreeEditionTest.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.key_refused), ShadowToast.getTextOfLatestToast());
        // A refused key leaves the stored licence key as an empty string.
        assertEquals("", SharedPrefsUtils.getLicenseKey(activity));
    }

    @Test
    public void uploadedPictureIsStoredServedBackAndLinkCopied() throws Exception {
        File storage = tmp.newFolder();
        server = VendorServer.start(8765, storage, null);
        Dialog dialog = new Dialog(activity);
        String url = upload(dialog);

        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertFalse(dialog.isShowing());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // After a successful upload the handler closes the passed dialog, shows an AlertDialog and
        // copies the returned URL to the clipboard.
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        Settings settings = new Settings();
        settings.loadSettings(activity);
        // The uploaded bytes are read from the first file in the app's temp folder. They must
        // match the first file the server stored and also what the returned URL serves.
        byte[] picture = Files.readAllBytes(new File(settings.getAppPath(), "temp").listFiles()[0].toPath());
        assertArrayEquals(picture, Files.readAllBytes(storage.listFiles()[0].toPath()));
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(picture, in.readAllBytes());
        }
    }

    @Test
    public void uploadWithoutServerTellsUser() throws Exception {
        Dialog dialog = new Dialog(activity);
        // No server is started here, so the upload returns "-1", and the handler still closes the
        // dialog and shows the failure toast.
        assertEquals("-1", upload(dialog));
        assertFalse(dialog.isShowing());
        assertEquals(activity.getString(R.string.ash_web_upload_failed), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Uploads a small picture and hands the result to the response handler, as DialogAshWeb does.
     */
    private String upload(Dialog dialog) {
        Settings settings = new Settings();
        settings.loadSettings(activity);
        // The temp folder under the app path is created first; the upload test later reads the
        // saved picture from it.
        new File(settings.getAppPath(), "temp").mkdirs();
        dialog.show();
        Handler handler = NAshWebUpload.createResponseHandler(activity, dialog);
        // The upload runs right here on the test thread and returns the URL, or "-1" on failure.
        String url = AshWebUpload.uploadToAshWeb(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), settings, activity);
        Message msg = handler.obtainMessage();
        Bundle bundle = new Bundle();
        // The handler reads the result under the "AshWebUrl" key.
        bundle.putString("AshWebUrl", url);
        msg.setData(bundle);
        handler.sendMessage(msg);
        // Idling the main looper delivers the message, so the handler's dialog, toast and
        // clipboard work is done before upload returns.
        ShadowLooper.idleMainLooper();
        return url;
    }
}
