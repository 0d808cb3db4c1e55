/*
 * Drives SnapActivity's picture flows: loading from a gallery pick, taking a photo with the
 * camera, opening pictures from view and send intents, saving through DirectoryChooser, sharing,
 * applying a settings result, clear, autosave on pause, quit, and discard. Robolectric plays the
 * other apps. Host answers queries with one row pointing at a file, serve registers that file's
 * bytes under a content URI, and each intent started for a result is taken and answered with
 * receiveResult. Test pictures are one-colour bitmaps of a chosen size, so checks can compare the
 * shown bitmap's size and pixel colour.
 */
package com.elnevex.snap.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;

import com.elnevex.snap.R;
import com.elnevex.snap.dialog.DialogRate;
import com.elnevex.snap.dir.DirectoryChooser;
import com.elnevex.snap.draw.DrawView;
import com.elnevex.snap.settings.Settings;
import com.elnevex.snap.settings.ToggleSettings;
import com.elnevex.snap.toolboxes.Toolbox;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/** Jobs 4 to 8 run through SnapActivity's menu; the gallery, camera and other apps are the host. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SnapPicturesTest {

    /**
     * The authority under which Host is registered; content URIs built with it reach Host.
     */
    private static final String GALLERY = "com.elnevex.snap.test.gallery";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Gallery stand-in: every row is the picture at {@link #path}, whose bytes
     * {@link #serve} hands to openInputStream. */
    public static class Host extends ContentProvider {
        /**
         * Static so the provider instance Robolectric creates and the test share the same path.
         * Each test that uses Host sets it before registering.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor has exactly the requested columns and one row. The DATA column holds path
            // and every other column holds 0, so the projection {DATA} yields the row {path}.
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < row.length; i++)
                row[i] = MediaStore.Images.Media.DATA.equals(projection[i]) ? path : (Object) 0;
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Answers with the given URI plus a "1" segment as the new row's URI.
            return Uri.withAppendedPath(uri, "1");
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Writes PNG when the name ends in .png and JPEG otherwise, at quality 100, into the rule's
     * root folder, replacing any earlier file of the same name.
     */
    private File picture(String name, int w, int h, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(tmp.getRoot(), name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        return file;
    }

    private static Uri serve(String uri) {
        // The supplier opens Host.path each time the URI is opened, not at registration. A missing
        // file surfaces as an IllegalStateException because the supplier cannot throw checked
        // exceptions.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(Uri.parse(uri), () -> {
            try {
                return new FileInputStream(Host.path);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        return Uri.parse(uri);
    }

    /**
     * Returns the first DrawView child of the draw layout, or null if there is none.
     */
    private static DrawView drawView(Activity activity) {
        ViewGroup layout = (ViewGroup) activity.findViewById(R.id.draw_layout);
        for (int i = 0; i < layout.getChildCount(); i++)
            if (layout.getChildAt(i) instanceof DrawView)
                return (DrawView) layout.getChildAt(i);
        return null;
    }

    private static void overflow(Activity activity, int id) {
        // Opens the overflow menu and clicks an entry without idling the looper in between.
        activity.findViewById(R.id.overflow_btn).performClick();
        activity.findViewById(id).performClick();
    }

    private static Intent started(Activity activity) {
        // Removes the next intent started for a result, which the test then answers with
        // receiveResult.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void galleryPictureBiggerThanTheDisplayIsScaledToFit() throws Exception {
        // The path is set before the provider is registered, so the first query already points at
        // the picture.
        Host.path = picture("big.png", 2000, 2000, Color.RED).getPath();
        Robolectric.setupContentProvider(Host.class, GALLERY);
        SnapActivity activity = SnapRun.start(null).get();

        activity.findViewById(R.id.load_pic_btn).performClick();
        Intent pick = started(activity);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(serve("content://" + GALLERY + "/images/7")));

        Bitmap shown = drawView(activity).getBitmap();
        // A 2000×2000 picture is expected to end up with both sides equal to the display's longer
        // side. For example, a 320×470 display gives 470×470.
        int longer = Math.max(activity.mDisplayMetrics.widthPixels, activity.mDisplayMetrics.heightPixels);
        assertEquals(longer, shown.getWidth());
        assertEquals(longer, shown.getHeight());
        assertEquals(Color.RED, shown.getPixel(10, 10));
    }

    @Test
    public void twoCameraPicturesInARowAreReadFromMediaStoreAndShown() throws Exception {
        // Registers a camera activity so that ACTION_IMAGE_CAPTURE resolves to a handler.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        SnapActivity activity = SnapRun.start(null).get();

        // Two captures, 64 and then 32 wide, check that the second photo is shown rather than the
        // first one again.
        for (int width : new int[]{64, 32}) {
            activity.findViewById(R.id.take_pic_btn).performClick();
            Intent capture = started(activity);
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
            Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // the camera writes its photo to the file of the row that the app inserted
            Cursor row = activity.getContentResolver().query(output, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            assertTrue(row.moveToFirst());
            // Copies a blue JPEG over the file that the inserted row's DATA column names.
            Files.copy(picture("camera.jpg", width, 48, Color.BLUE).toPath(), Paths.get(row.getString(0)),
                    StandardCopyOption.REPLACE_EXISTING);
            // RESULT_OK with no data, so the picture must be read from the output row and not from
            // the result intent.
            shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);

            Bitmap shown = drawView(activity).getBitmap();
            assertEquals(width, shown.getWidth());
            assertEquals(48, shown.getHeight());
        }
    }

    @Test
    public void pictureViewedOrSentByAnotherAppIsShown() throws Exception {
        File viewed = picture("viewed.png", 60, 40, Color.GREEN);
        SnapActivity activity = SnapRun.start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(viewed))).get();
        assertEquals(60, drawView(activity).getBitmap().getWidth());

        Host.path = picture("sent.jpg", 50, 70, Color.BLUE).getPath();
        Robolectric.setupContentProvider(Host.class, GALLERY);
        // A send intent carrying the image as EXTRA_STREAM under a content URI served from
        // Host.path; a second SnapActivity start receives it.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, serve("content://" + GALLERY + "/images/8"));
        Bitmap shown = drawView(SnapRun.start(send).get()).getBitmap();
        assertEquals(50, shown.getWidth());
        assertEquals(70, shown.getHeight());
    }

    @Test
    public void saveWritesTheChosenFileAndAsksForARating() throws Exception {
        SnapActivity activity = SnapRun.start(null).get();
        // The save entry opens DirectoryChooser for a result, suggesting a name that starts with
        // elnevex_snap.
        overflow(activity, R.id.save_btn);
        Intent chooser = started(activity);
        assertEquals(DirectoryChooser.class.getName(), chooser.getComponent().getClassName());
        assertTrue(chooser.getStringExtra(DirectoryChooser.FILE_NAME).startsWith("elnevex_snap"));

        File folder = tmp.newFolder("saved");
        // Answers with Folder and FileName as DirectoryChooser returns them. The check that
        // follows expects the file to be written as mine.jpg.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putExtra("Folder", folder.getPath()).putExtra("FileName", "mine"));

        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the header, which is enough to get the mime type and width
        // without decoding pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(new FileInputStream(new File(folder, "mine.jpg")), null, options);
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(drawView(activity).getBitmap().getWidth(), options.outWidth);
        // After saving, a rating dialog is expected to be on top and showing.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogRate);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void twoSharesSendTheSavedJpegWithTheMessage() {
        SnapActivity activity = SnapRun.start(null).get();
        for (int i = 0; i < 2; i++) { // the second share overwrites the first one's file
            activity.findViewById(R.id.share_btn).performClick();
            Intent chooser = started(activity);
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("image/jpeg", send.getType());
            Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
            // The stream URI names a file on disk that must not be empty.
            assertTrue(new File(stream.getPath()).length() > 0);
            assertEquals(activity.getString(R.string.share_message, activity.getString(R.string.app_name)),
                    send.getStringExtra(Intent.EXTRA_TEXT));

            // Answering the chooser must raise the shared toast on both rounds.
            shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
            assertEquals(activity.getString(R.string.pic_was_shared), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void settingsResultIsAppliedAndSavedInTheNewSaveFolder() throws Exception {
        SnapActivity activity = SnapRun.start(null).get();
        overflow(activity, R.id.settings_btn);
        Intent settings = started(activity);
        assertEquals(ToggleSettings.class.getName(), settings.getComponent().getClassName());
        // The default settings are JPEG at compression 85.
        assertTrue(settings.getBooleanExtra("FileFormatIsJpg", false));
        assertEquals(85, settings.getIntExtra("Compression", 0));

        String folder = tmp.newFolder("chosen").getPath();
        // These extras are what the settings screen returns; the activity is expected to apply
        // them and store them.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, new Intent()
                .putExtra("SavePath", folder).putExtra("FileFormatIsJpg", false).putExtra("Compression", 40));

        Settings loaded = new Settings();
        // A new Settings instance reads back what the activity stored.
        assertTrue(loaded.loadSettings(activity));
        assertEquals(folder, loaded.getSavePath());
        assertFalse(loaded.isFileFormatJpg());
        assertEquals(40, loaded.getCompression());
        overflow(activity, R.id.settings_btn);
        // The next settings launch must carry the new compression of 40, not the default.
        assertEquals(40, started(activity).getIntExtra("Compression", 0));
    }

    @Test
    public void clearRemovesDrawingsEachPauseAutosavesAndQuitFinishes() throws Exception {
        ActivityController<SnapActivity> controller = SnapRun.start(null);
        SnapActivity activity = controller.get();
        DrawView view = drawView(activity);
        Bitmap loaded = view.getBitmap();
        ((Toolbox) activity.findViewById(R.id.scrollable_toolbox)).getToolBoxContent()[DrawView.MODE_PEN].performClick();
        SnapRun.drag(view, view.getWidth() * 0.2f, view.getHeight() * 0.5f, view.getWidth() * 0.8f, view.getHeight() * 0.5f);
        // btnOk commits the stroke to the bitmap.
        activity.findViewById(R.id.btnOk).performClick();
        assertFalse(view.getBitmap().sameAs(loaded));
        overflow(activity, R.id.clear_btn);
        // Clear brings back the picture as it was first loaded.
        assertTrue(view.getBitmap().sameAs(loaded));

        controller.pause();
        Settings settings = new Settings();
        settings.loadSettings(activity);
        // Keeps only PNG files whose names contain elnevex_snap. Exactly one must exist after the
        // first pause, holding the cleared picture.
        File[] saved = new File(settings.getSavePath()).listFiles((dir, name) -> name.contains("elnevex_snap") && name.endsWith(".png"));
        assertEquals(1, saved.length);
        assertTrue(BitmapFactory.decodeStream(new FileInputStream(saved[0])).sameAs(loaded));

        controller.resume();
        SnapRun.drag(view, view.getWidth() * 0.5f, view.getHeight() * 0.2f, view.getWidth() * 0.5f, view.getHeight() * 0.8f);
        activity.findViewById(R.id.btnOk).performClick();
        Bitmap drawn = view.getBitmap();
        assertFalse(drawn.sameAs(loaded));
        controller.pause(); // the second autosave overwrites the first
        // The same file saved by the first pause now holds the picture with the vertical stroke.
        assertTrue(BitmapFactory.decodeStream(new FileInputStream(saved[0])).sameAs(drawn));

        controller.resume();
        overflow(activity, R.id.quit_btn);
        // Quit must finish the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void discardOfAForeignPictureAsksAndYesDeletesIt() throws Exception {
        File foreign = picture("foreign.png", 60, 40, Color.GREEN);
        SnapActivity activity = SnapRun.start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(foreign))).get();
        // The picture came from outside through a view intent. Discarding it asks for
        // confirmation, and the file stays until the user answers.
        overflow(activity, R.id.discard_btn);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.really_delete), shadowOf(dialog).getMessage().toString());
        assertTrue(foreign.exists());

        // The positive button deletes the file and finishes the activity once the looper has run.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(foreign.exists());
        assertTrue(activity.isFinishing());
    }
}
