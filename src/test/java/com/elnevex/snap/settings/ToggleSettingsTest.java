/*
 * Checks ToggleSettings against a Settings object in both directions. The object is packed into
 * the launch intent by IntentCreator, and the screen's widgets are expected to show its values.
 * The result intent left on Back is passed to ResultHandler.handleSettings, which writes the
 * changes into the same object. The second test creates screenshot folders on Robolectric's
 * external storage to check which folder the restore button picks, and that the folder chooser
 * opens at it.
 */
package com.elnevex.snap.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnevex.snap.R;
import com.elnevex.snap.main.ResultHandler;
import com.elnevex.snap.utils.IntentCreator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ToggleSettingsTest {

    @Test
    public void settingsScreenShowsTheSettingsAndItsResultChangesThem() {
        Context context = RuntimeEnvironment.getApplication();
        Settings settings = new Settings();
        settings.setScreenshotPath("/sdcard/Pictures/Screenshots/");
        // The save path is given without a trailing slash; the screen is expected to show it with
        // one appended.
        settings.setSavePath(context, "/sdcard/Saved");
        settings.setCompression(70);
        settings.setKeepOriginal(false);

        ToggleSettings activity = Robolectric.buildActivity(ToggleSettings.class,
                IntentCreator.createToggleSettingsIntent(context, settings)).setup().get();
        RadioButton png = (RadioButton) activity.findViewById(R.id.radioPNG);
        CheckBox observer = (CheckBox) activity.findViewById(R.id.observerCheckBox);
        assertEquals("/sdcard/Pictures/Screenshots/", ((TextView) activity.findViewById(R.id.chooseScreenshotFolder)).getText().toString());
        assertEquals("/sdcard/Saved/", ((TextView) activity.findViewById(R.id.chooseSaveFolder)).getText().toString());
        assertEquals(70, ((SeekBar) activity.findViewById(R.id.seekBarCompr)).getProgress());
        // No file format is set on this Settings, yet JPG is expected checked and PNG unchecked.
        // The observer and share-message boxes are also expected on without being set here.
        assertTrue(((RadioButton) activity.findViewById(R.id.radioJPG)).isChecked());
        assertFalse(png.isChecked());
        assertTrue(observer.isChecked());
        assertFalse(((CheckBox) activity.findViewById(R.id.keepOriginalCheckBox)).isChecked());
        assertTrue(((CheckBox) activity.findViewById(R.id.showShareMessageCheckBox)).isChecked());

        // Choosing PNG and unticking the observer box are the two changes the result must carry.
        // Back then ends the screen with RESULT_OK.
        png.performClick();
        observer.performClick();
        activity.onBackPressed();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // handleSettings is passed null as its third argument and updates settings in place from
        // the result intent.
        new ResultHandler().handleSettings(context, shadowOf(activity).getResultIntent(), null, settings);
        assertFalse(settings.isFileFormatJpg());
        assertFalse(settings.isObserverOn());
        // Values the user did not touch must survive the round trip unchanged.
        assertEquals(70, settings.getCompression());
        assertEquals("/sdcard/Pictures/Screenshots/", settings.getScreenshotPath());
        assertFalse(settings.isKeepOriginal());
    }

    @Test
    public void restoreTakesTheFirstFolderWithPicturesAsAFullPathThatTheFolderChooserOpens() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // the first two candidates hold one file each, so the DCIM folder is taken
        File pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots");
        File root = new File(Environment.getExternalStorageDirectory(), "Screenshots");
        pictures.mkdirs();
        root.mkdirs();
        new File(pictures, "a.png").createNewFile();
        new File(root, "b.png").createNewFile();
        Settings settings = new Settings();
        settings.setScreenshotPath("/sdcard/Pictures/Screenshots/");
        ToggleSettings activity = Robolectric.buildActivity(ToggleSettings.class,
                IntentCreator.createToggleSettingsIntent(context, settings)).setup().get();

        // Restore picks the folder, clicking the path then starts the chooser, and Back leaves the
        // result intent.
        activity.findViewById(R.id.btnRestoreScreenshotFolder).performClick();
        activity.findViewById(R.id.chooseScreenshotFolder).performClick();
        activity.onBackPressed();

        String dcim = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM + "/Screenshots";
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser's StartPath has no trailing slash, but the stored screenshot path gains one.
        assertEquals(dcim, chooser.getStringExtra("StartPath"));
        new ResultHandler().handleSettings(context, shadowOf(activity).getResultIntent(), null, settings);
        assertEquals(dcim + "/", settings.getScreenshotPath());
    }
}
