/*
 * Hosts the screenshot editor: it puts one picture into a DrawView with toolboxes and a menu, and
 * saves, shares or discards the result. The picture can come from a "Screenshot" extra or
 * broadcast, a VIEW/EDIT/SEND intent, the gallery, the camera, the last auto-saved file, or a
 * bundled start picture. onCreate only sets the layout and builds the menu listener. The real
 * setup runs in startApp, which onResume calls once the privacy policy is accepted and permissions
 * are granted. Menu actions start activities whose results come back through onActivityResult by
 * request code. Most of them clear isAutoSaveAllowed so the next onPause skips one auto-save.
 */
package com.elnevex.snap.main;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.base.Appnext;
import com.elnevex.snap.R;
import com.elnevex.snap.dialog.DialogAshWeb;
import com.elnevex.snap.dialog.DialogAshWebLegal;
import com.elnevex.snap.dialog.DialogCreator;
import com.elnevex.snap.dialog.DialogPrivacy;
import com.elnevex.snap.dialog.DialogRate;
import com.elnevex.snap.dialog.DialogUpgradeToPro;
import com.elnevex.snap.dialog.NDialogAshAd;
import com.elnevex.snap.draw.DrawView;
import com.elnevex.snap.observer.ObserveScreenshotService;
import com.elnevex.snap.settings.Settings;
import com.elnevex.snap.toolboxes.MenuBox;
import com.elnevex.snap.toolboxes.ToolSettingsBox;
import com.elnevex.snap.toolboxes.Toolbox;
import com.elnevex.snap.utils.AdManager;
import com.elnevex.snap.utils.GeneralUtils;
import com.elnevex.snap.utils.ImageFileDecoder;
import com.elnevex.snap.utils.IntentCreator;
import com.elnevex.snap.utils.LicenseKey;
import com.elnevex.snap.utils.PermissionUtils;
import com.elnevex.snap.utils.PicOperations;
import com.elnevex.snap.utils.SharedPrefsUtils;
import com.elnevex.snap.utils.SnapAnimation;
import com.elnevex.snap.utils.SuperSecret;
import com.elnevex.snap.utils.ViewUtils;

import java.io.File;

public class SnapActivity extends Activity {

    /**
     * Request codes that tell the results apart in onActivityResult; each is used for exactly one
     * startActivityForResult call.
     */
    private static final int SAVE_FILE = 300;
    private static final int SHARE_FILE = 400;
    private static final int SETTINGS = 90;
    private static final int LOAD_PHOTO = 100;
    private static final int CAMERA_REQUEST = 1888;

    /**
     * Built inside the ad callback in startApp; it receives an "isAdAvailable" message only when
     * NDialogAshAd reports an ad.
     */
    public Handler ashAdHandler;

    /**
     * Refreshed in startApp and onConfigurationChanged, then passed to every decoder and to
     * DrawView so pictures are scaled to the current screen.
     */
    public DisplayMetrics mDisplayMetrics = new DisplayMetrics();

    /**
     * mIntent is the launch or latest accepted intent. mScreenshotIntent is the last broadcast
     * that carried a screenshot, and it is reloaded after a save whose result asks for
     * "GetScreenshot".
     */
    private Intent mIntent, mScreenshotIntent;
    private Toolbox mToolbox;
    private ToolSettingsBox mToolSettingsBox;
    private DrawView mDrawView;
    private Context mContext = this;
    private Settings mSettings;
    private PicOperations mPicOps = new PicOperations();
    private MenuBox menu;
    private MenuBox.MenuClickedListener clickedListener;
    private ImageButton btnZoom;
    private FrameLayout mainLayout;
    private DialogPrivacy dialogPrivacy;

    public boolean isNewScreenshot = false;
    /**
     * isAutoSaveAllowed is set false before leaving for another activity; the next onPause then
     * skips autoSave and sets it back to true. hasSetUp becomes true once the privacy policy is
     * accepted, so later resumes go straight to startApp.
     */
    private boolean isAutoSaveAllowed = true, hasSetUp = false;
    /**
     * isFirstStart is set when the settings fail to load, and AdManager.showAshAd replaces it with
     * its return value.
     */
    protected boolean hasJustReceived = false, isFirstStart = false;
    private DialogRate rateDialog;
    /**
     * The parity of adShown decides whether a back press shows an interstitial. lastEditMode keeps
     * the tool that was active when the zoom button switched to hand mode.
     */
    private int adShown = 0, lastEditMode = DrawView.MODE_HAND;
    /**
     * Set just before the camera intent starts, and handed to handleCameraRequest with the result.
     */
    protected long captureTime = 0;
    /**
     * MediaStore entry the camera writes into. It is removed again if the camera is cancelled.
     */
    private Uri photoUri;
    private Interstitial interstitial_Ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Created here, but it only reaches the menu in createMenu, which runs during startApp.
        clickedListener = new MenuBox.MenuClickedListener() {
            @Override
            public void onLoadPic(Intent photoPickerIntent) {
                startActivityForResult(photoPickerIntent, LOAD_PHOTO);
            }

            @Override
            public void onSave() {
                // The bitmap is parked in mPicOps so the SAVE_FILE result can write it once the
                // folder and file name are chosen.
                isAutoSaveAllowed = false;
                mPicOps.setEditedBitmap(mDrawView.getBitmap());
                Intent dirIntent = IntentCreator.createDirIntent(mContext, mSettings);
                startActivityForResult(dirIntent, SAVE_FILE);
            }

            @Override
            public void onTakePic() {

                // Current edits are saved before the camera result replaces the picture.
                autoSave();

                isAutoSaveAllowed = false;
                Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, "image.jpg");
                // A new MediaStore row is inserted only when checkPermissions returns false.
                // Otherwise the previous photoUri is passed as the output.
                if (!PermissionUtils.checkPermissions(mContext))
                    photoUri = getContentResolver().insert(
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                mDrawView.setEditMode(DrawView.MODE_HAND, false);
                captureTime = System.currentTimeMillis();
                // If no app handles ACTION_IMAGE_CAPTURE, nothing is started, but the flag and
                // capture time above are already set.
                if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(cameraIntent,
                            CAMERA_REQUEST);
                }
            }

            @Override
            public void onShare() {
                isAutoSaveAllowed = false;
                Bitmap bitmap = mDrawView.getBitmap();
                // With no bitmap nothing is shared, yet isAutoSaveAllowed stays false, so the next
                // onPause still skips its auto-save.
                if (bitmap != null) {
                    mPicOps.setEditedBitmap(bitmap);
                    Intent shareIntent = IntentCreator.createShareIntent(mContext, mPicOps, mSettings);
                    startActivityForResult(Intent.createChooser(shareIntent, getString(R.string.share)), SHARE_FILE);
                }
            }

            @Override
            public void onShowSettings() {
                isAutoSaveAllowed = false;
                Intent toggleSettingsIntent = IntentCreator.createToggleSettingsIntent(mContext, mSettings);
                startActivityForResult(toggleSettingsIntent, SETTINGS);
            }

            @Override
            public void onReset() {
                mDrawView.getDvEditMode().clear();
            }

            @Override
            public void onDiscardPic() {
                // discardPic is tried only when a bitmap exists. If it is not attempted or fails,
                // the user is asked about deleting the current file; if it succeeds, the previous
                // auto-save or the start picture is loaded instead.
                mPicOps.setEditedBitmap(mDrawView.getBitmap());
                boolean deleted = false;
                if (mPicOps.getEditedBitmap() != null) {
                    deleted = mPicOps.discardPic(mSettings.getAppPath(), mContext);
                }
                isAutoSaveAllowed = false;
                // The path is read after discardPic, so it names whatever picture mPicOps points
                // to at this moment.
                final File file = new File(mPicOps.getCurrentPicturePath());
                if (!deleted) {
                    AlertDialog.Builder builder = DialogCreator.createDeleteDialog(mContext);
                    // Either answer finishes the activity; only "yes" deletes the file and
                    // refreshes the gallery first.
                    builder.setNegativeButton(R.string.no,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    dialog.cancel();
                                    finish();
                                }
                            });
                    builder.setPositiveButton(R.string.yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    mPicOps.deleteFile(file);
                                    Toast.makeText(
                                            mContext,
                                            mContext.getString(R.string.screenshot_has_been_discarded),
                                            Toast.LENGTH_SHORT).show();
                                    dialog.cancel();
                                    mPicOps.updateGallery(mContext,
                                            menu.getmOverlay(), file);
                                    finish();
                                }
                            });
                    builder.show();
                } else {
                    Toast.makeText(mContext,
                            mContext.getString(R.string.screenshot_has_been_discarded),
                            Toast.LENGTH_SHORT).show();
                    mPicOps.updateGallery(mContext, menu.getmOverlay(), file);
                    // Unlike the dialog branch, the activity stays open and shows the next
                    // picture.
                    createFirstPic();
                }

            }

            @Override
            public void onUseAshWeb() {
                // An isPro value of 0 gets the upgrade dialog instead of the feature.
                if (GeneralUtils.isPro(mContext) == 0) {
                    DialogUpgradeToPro dialog = new DialogUpgradeToPro(mContext, true);
                    dialog.show();
                } else {
                    // Auto-save stays allowed here, unlike the other actions, so pausing while the
                    // dialog is up still saves the picture.
                    isAutoSaveAllowed = true;
                    mPicOps.setEditedBitmap(mDrawView.getBitmap());
                    // The legal notice is shown first unless the user chose not to be asked again.
                    if (mSettings.isAshWebLegalDontAskAgain()) {
                        DialogAshWeb ashWebDialog = new DialogAshWeb(mContext, mPicOps, mSettings);
                        ashWebDialog.show();
                    } else {
                        DialogAshWebLegal ashWebLegal = new DialogAshWebLegal(mContext, mSettings, mPicOps);
                        ashWebLegal.show();
                    }
                }
            }

            @Override
            public void onQuit() {
                // With the observer setting on, the service keeps running and the temporary undo
                // pictures are kept; otherwise both are cleaned up before finishing.
                if (!mSettings.isObserverOn()) {
                    Intent observerIntent = new Intent(mContext, ObserveScreenshotService.class);
                    mContext.stopService(observerIntent);
                    if (mDrawView != null && mDrawView.getDvUndo() != null) {
                        mDrawView.getDvUndo().deleteAllTemporaryPics();
                    }
                }
                finish();
            }
        };

    }

    @Override
    protected void onResume() {
        super.onResume();
        // First pass: when the policy is not yet accepted, the dialog is created once (the null
        // check stops duplicates across resumes) and startApp waits until it is dismissed. Later
        // resumes call startApp directly.
        if (!hasSetUp) {
            if (!SharedPrefsUtils.hasAcceptedPrivacyPolicy(this)){
                if (dialogPrivacy == null) {
                    dialogPrivacy = new DialogPrivacy(this);
                    dialogPrivacy.show();
                    dialogPrivacy.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            startApp();
                            hasSetUp = true;
                        }
                    });
                }
            }else{
                hasSetUp = true;
                startApp();
            }
        } else {
            startApp();
        }
    }

    @Override
    protected void onPause() {

        // Restore full opacity in case the layout was dimmed.
        if (mainLayout != null) mainLayout.setAlpha(1f);
        // Auto-save runs only when no menu action has cleared the flag; a skipped pass re-arms the
        // flag for the next pause.
        if (isAutoSaveAllowed) {
            super.onPause();
            autoSave();
        } else {
            super.onPause();
            isAutoSaveAllowed = true;
        }
    }

    private void startApp() {
        Log.d("%%%", "start app");
        // When permissions are missing, this pass only requests them; onRequestPermissionsResult
        // calls startApp again with the answer.
        if (PermissionUtils.arePermissionsNeeded(mContext)) {
            Log.d("%%%", "start app needed perm");
            PermissionUtils.checkPermissions(mContext);
        } else {
            Log.d("%%%", "create");
            if (mainLayout != null) mainLayout.setAlpha(1f);
            if (GeneralUtils.isFree(mContext)) {
                // Only a free build with an isPro value of 0 checks the promo time, and only an
                // isPro value of 2 checks the key file online.
                if (GeneralUtils.isPro(mContext) == 0)
                    GeneralUtils.checkAppTurboPromoTime(mContext);
                if (!GeneralUtils.isAppTurboUnlocked(mContext) && GeneralUtils.isOnline(mContext)
                        && GeneralUtils.isPro(mContext) == 2)
                    LicenseKey.checkKeyFileOnline(mContext);
            }
            btnZoom = (ImageButton) findViewById(R.id.zoom_btn);
            getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
            // Kept from an earlier pass if set; checkForScreenshots reads getIntent again anyway.
            if (mIntent == null) {
                mIntent = getIntent();
            }
            if (mSettings == null) {
                createSettings();
            }
            // Temporary undo pictures from a previous session are dropped on every start.
            if (mDrawView != null && mDrawView.getDvUndo() != null) {
                mDrawView.getDvUndo().deleteAllTemporaryPics();
            }

            // The fallback picture is loaded only when the intent brings no screenshot and mPicOps
            // holds no bitmap yet, so an edited picture survives a resume.
            if ((mIntent.getExtras() == null || !mIntent.getExtras().containsKey("Screenshot"))
                    && mPicOps.getEditedBitmap() == null) {

                createFirstPic();
            }

            createMenu();
            // The receiver is registered only with the observer on; onDestroy tolerates the case
            // where it was never registered.
            if (mSettings.isObserverOn()) {
                ObserveScreenshotService.createObserver(this, receiver);
            }

            boolean hasNewScreenshot = checkForScreenshots();
            // The in-house ad is considered only when no new picture arrived and the device is
            // online.
            if (!hasNewScreenshot && GeneralUtils.isOnline(mContext)) {
                isFirstStart = AdManager.showAshAd(mContext, mSettings, isFirstStart, new Runnable() {
                    @Override
                    public void run() {
                        ashAdHandler = GeneralUtils.createAshAdHandler(mContext);
                        if (NDialogAshAd.checkIfAdAvailable()) {
                            Message msg = ashAdHandler.obtainMessage();
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isAdAvailable", true);
                            msg.setData(bundle);
                            ashAdHandler.sendMessage(msg);
                        }
                    }
                });
            }
            if (mainLayout != null) mainLayout.setAlpha(1f);
            // The Appnext interstitial is prepared on the same terms that onBackPressed uses to
            // show one: online, isPro value 0, and an even adShown.
            if (GeneralUtils.isOnline(mContext) && GeneralUtils.isPro(mContext) == 0
                    && adShown % 2 == 0) {
                Appnext.init(mContext);
                AdManager.createAppnextAd(this, interstitial_Ad, new Runnable() {
                    @Override
                    public void run() {
                        adClosed();
                    }
                });
            }
        }
    }

    /**
     * Handles screenshot broadcasts from the observer service while the activity runs.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras() != null && intent.getExtras().containsKey("Screenshot")) {
                // The old bitmap is dropped so the new screenshot replaces it instead of being
                // skipped as already loaded.
                mPicOps.setEditedBitmap(null);
                mScreenshotIntent = intent;
                loadScreenshot(mScreenshotIntent.getExtras().getString("Screenshot"));
                hasJustReceived = true;
                // The extra is taken off mIntent so a later startApp does not load the same file
                // again.
                mIntent.removeExtra("Screenshot");

            }
        }
    };

    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // not registered: startApp registers it only with the observer on
        }
        // Temporary undo pictures do not outlive the activity.
        if (mDrawView != null && mDrawView.getDvUndo() != null) {
            mDrawView.getDvUndo().deleteAllTemporaryPics();
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only VIEW, EDIT and SEND actions, or any intent with extras, replace the current intent.
        // The onResume that follows then picks it up in checkForScreenshots; other intents are
        // ignored.
        if (intent.getAction() != null) {
            if (intent.getAction().equals("android.intent.action.VIEW")
                    || intent.getAction().equals("android.intent.action.EDIT")
                    || intent.getAction().equals("android.intent.action.SEND")) {
                setIntent(intent);
            }
        }
        if (intent.getExtras() != null) {
            setIntent(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A fresh ResultHandler is made for every result; none keeps state between calls.
        ResultHandler resultHandler = new ResultHandler();

        switch (requestCode) {
            case SETTINGS:
                if (resultCode == RESULT_OK)
                    resultHandler.handleSettings(this, data, mPicOps, mSettings);
                break;
            case LOAD_PHOTO:
                if (resultCode == RESULT_OK) {
                    // Hand mode is set before the new picture arrives so no tool is left active on
                    // it.
                    if (mDrawView != null) mDrawView.setEditMode(DrawView.MODE_HAND, false);
                    if (resultHandler.handleSelectPhoto(mContext, data, mPicOps, getContentResolver(), mDisplayMetrics)) {
                        createDrawView(mPicOps.getEditedBitmap());
                        // The picture name comes from the gallery file when its path can be
                        // resolved; otherwise the previous name is kept.
                        String galleryPath = PicOperations.getPathFromGalleryPath(data.getData(), getContentResolver());
                        if (galleryPath != null) {
                            File file = new File(galleryPath);
                            mPicOps.setCurrentPictureName(file.getName());
                        }
                    }
                }
                break;
            case CAMERA_REQUEST: // result of the camera intent started in onTakePic
                if (resultCode == RESULT_OK) {
                    if (resultHandler.handleCameraRequest(this, data, mPicOps, mSettings, mDisplayMetrics, getContentResolver(), captureTime, photoUri)) {
                        createDrawView(mPicOps.getEditedBitmap());
                    }
                }else{
                    // Cancelling the camera removes the MediaStore entry made for its output.
                    PicOperations.deleteThumbnailFromUri(mContext, photoUri);
                }
                break;
            case SAVE_FILE:
                if (resultCode == RESULT_OK) {
                    // The folder picker returns the chosen "Folder" and "FileName". The bitmap was
                    // stored in mPicOps by onSave.
                    String folder = data.getStringExtra("Folder");
                    String fileName = data.getStringExtra("FileName");
                    mPicOps.savePic(folder, mSettings.isFileFormatJpg(),
                            mSettings.getCompression(), this, false,
                            fileName);
                    if (data != null) {
                        // The picker can ask for the last broadcast screenshot to be loaded after
                        // saving.
                        if (data.hasExtra("GetScreenshot")) {
                            if (mScreenshotIntent.getExtras() != null) {
                                loadScreenshot(mScreenshotIntent.getExtras().getString("Screenshot"));
                            }
                        }
                    }
                    if (mSettings.isRateAskAgain()) {
                        rateDialog = new DialogRate(mContext, mSettings);
                        rateDialog.show();
                    }
                }
                break;
            case SHARE_FILE:
                if (resultCode == RESULT_OK)
                    Toast.makeText(this, getString(R.string.pic_was_shared), Toast.LENGTH_SHORT).show();
                // Unlike saving, sharing shows the rate dialog whatever the result code.
                if (mSettings.isRateAskAgain()) {
                    DialogRate rateDialog = new DialogRate(mContext, mSettings);
                    rateDialog.show();
                }
                break;
        }
    }

    /**
     * Runs when an interstitial closes. Starting from adShown 0: the back press makes it 1 and
     * shows the ad; this call presses back again, which makes it 2 and sends the task back; then
     * it becomes 3. The next back press (4) skips the ad, and the one after shows it again.
     */
    private void adClosed() {
        onBackPressed();
        adShown++;
    }

    @Override
    public void onBackPressed() {
        // The back button sends the task to the background instead of finishing the activity. When
        // the conditions hold, it shows an ad first and does the same from adClosed.
        if (GeneralUtils.isOnline(mContext) && GeneralUtils.isPro(mContext) == 0 && adShown % 2 == 0) {
            adShown++;
            interstitial_Ad = AdManager.createAppnextAd(this, interstitial_Ad, new Runnable() {
                @Override
                public void run() {
                    adClosed();
                }
            });
            interstitial_Ad.showAd();
        } else {
            adShown++;
            moveTaskToBack(true);
        }
    }

    private void createFirstPic() {
        // A last auto-save path without the "elnevex" part falls back to the start picture. The
        // start picture is also used when loading the auto-save leaves no bitmap.
        String lastPic = mPicOps.getLastAutoSavePath(mSettings);
        if (!lastPic.contains("elnevex")) {
            createDefaultPic();
        } else {
            mPicOps.loadScreenshot(mSettings.getAppPath(), lastPic, mDisplayMetrics, this);
        }
        if (mPicOps.getEditedBitmap() == null)
            createDefaultPic();
        if (mPicOps.getEditedBitmap() != null)
            createDrawView(mPicOps.getEditedBitmap());
    }

    private void createSettings() {
        mSettings = new Settings();
        // A failed load marks this run as a first start, which the ad logic uses.
        if (!mSettings.loadSettings(this)) isFirstStart = true;
    }

    private void createDefaultPic() {
        mPicOps.setEditedBitmap(ImageFileDecoder.decodeStartPicScaled(mDisplayMetrics, mContext));
        mPicOps.setCurrentPictureName(mContext.getString(R.string.default_file_name) + ".png");
    }

    private void createMenu() {
        menu = (MenuBox) findViewById(R.id.menu_box);
        menu.createMenu(mContext, findViewById(R.id.main_layout),
                (LinearLayout) findViewById(R.id.adMobLayout), clickedListener);
    }

    /**
     * Returns false for a null or recycled bitmap and changes nothing then. Otherwise it builds or
     * reinitialises the DrawView and toolboxes and shows a copy of the bitmap. It is synchronized
     * because both the UI thread and the delayed load call it.
     */
    private synchronized boolean createDrawView(Bitmap editedBitmap) {
        boolean result;
        if (editedBitmap == null || editedBitmap.isRecycled()) {
            result = false;
        } else {

            // The view is created once; later pictures reuse it through init. mainLayout is null
            // again afterwards, so the mainLayout checks in onPause, startApp and
            // onConfigurationChanged do nothing.
            if (mDrawView == null) {
                mainLayout = (FrameLayout) findViewById(R.id.draw_layout);
                EditText editText = (EditText) findViewById(R.id.drawViewEditText);
                mDrawView = new DrawView(this, mainLayout, mDisplayMetrics, mSettings, editText);
                mainLayout = null;
            } else {
                mDrawView.init(mSettings);
            }

            Animation animFadeIn =
                    AnimationUtils.loadAnimation(mContext, R.anim.toolbox_fade_in);
            RelativeLayout tbLayout = (RelativeLayout) findViewById(R.id.toolboxes_layer);
            tbLayout.startAnimation(animFadeIn);
            // The zoom button appears only when the toolbox fade-in ends.
            animFadeIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    showZoomBtn();
                }
            });

            createToolBox();

            System.gc();

            // A mutable ARGB_8888 copy is drawn on, because the incoming bitmap is recycled
            // further down.
            Bitmap bitmap = editedBitmap.copy(Bitmap.Config.ARGB_8888, true);
            // A positive stored orientation rotates the copy by the matrix for that orientation.
            // The orientation is then reset to 0 so the next picture is not rotated again.
            if (mPicOps.getCurrentPictureOri() > 0) {
                Matrix mat = ImageFileDecoder.getOrientationRotationMatrix(mPicOps.getCurrentPictureOri(), editedBitmap.getWidth(), editedBitmap.getHeight());
                if (mat != null)
                    if (bitmap.getWidth() > 0 && bitmap.getHeight() > 0)
                        if (!bitmap.isRecycled())
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, true);

            }
            ImageFileDecoder.checkOrientation(bitmap, mPicOps.getCurrentPicturePath());

            mDrawView.setBitmap(bitmap);
            mPicOps.setCurrentPictureOri(0);
            // The draw view and its background go to the bottom of their parent, so the toolboxes
            // stay drawn above them.
            moveToBack(mDrawView);
            moveToBack(mDrawView.getDvBackground());

            createAds(mainLayout);

            createZoomButton();
            // mPicOps may still hold this reference, but the DrawView now owns the copy.
            editedBitmap.recycle();
            // The help overlay is shown on first start.
            if (SharedPrefsUtils.isFirstStart(mContext)) {
                findViewById(R.id.help_overlay_layout).setVisibility(View.VISIBLE);
            }
            new SuperSecret().createSnapLogoBtn(this, (ImageButton) findViewById(R.id.snap_logo_btn), mDrawView);
            result = true;
        }
        return result;
    }

    private void showZoomBtn() {
        // Animating only when hidden stops the show animation from repeating on every new picture.
        if (btnZoom.getVisibility() != View.VISIBLE) {
            Animation animShowZoomBtn =
                    AnimationUtils.loadAnimation(mContext, R.anim.show_zoom_btn);
            btnZoom.startAnimation(animShowZoomBtn);
            btnZoom.setVisibility(View.VISIBLE);
        }
    }

    private void createZoomButton() {
        // The button stays hidden until the toolbox fade-in calls showZoomBtn.
        btnZoom.setVisibility(View.INVISIBLE);
        btnZoom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts on release only. From a tool it remembers the tool and switches to hand
                // mode, passing true only when the tool has finished drawing. From hand mode it
                // restores the remembered tool and its icon. Returning false lets the touch reach
                // the button's other handlers.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (mDrawView.EDIT_MODE != DrawView.MODE_HAND) {
                        lastEditMode = mDrawView.EDIT_MODE;
                        SnapAnimation.moveZoom(btnZoom, mContext, GeneralUtils.getIcon(lastEditMode));
                        if (mDrawView.getDvTool().finishedDrawing())
                            mDrawView.setEditMode(DrawView.MODE_HAND, true);
                        else mDrawView.setEditMode(DrawView.MODE_HAND, false);
                    } else {
                        mToolSettingsBox.getBtnPickColor().setImageResource(GeneralUtils.getIcon(lastEditMode));
                        SnapAnimation.moveZoom(btnZoom, mContext, R.drawable.ic_menu_hand);
                        mDrawView.setEditMode(lastEditMode, false);
                    }
                }
                return false;
            }
        });
    }

    public void createAds(FrameLayout layout) {
        // The layout argument is not read; only an isPro value of 0 sets up the get-pro bar in
        // adMobLayout.
        if (GeneralUtils.isPro(mContext) == 0) {
            LinearLayout adMobLayout = (LinearLayout) findViewById(R.id.adMobLayout);
            AdManager.setUpGetProBottomDialog(mContext, adMobLayout);
        }
    }

    /**
     * Order matters: the settings box needs the draw view and toolbox first. The toolbox is built
     * with the draw view and zoom button, and only then can its content be handed to the draw
     * view. The settings box starts out of sight.
     */
    private void createToolBox() {
        mToolbox = (Toolbox) findViewById(R.id.scrollable_toolbox);
        mToolSettingsBox = (ToolSettingsBox) findViewById(R.id.toolSettingsBox1);
        mToolSettingsBox.createToolSettingsBox(
                mSettings,
                Toolbox.BOX_HORIZONTAL,
                mDrawView,
                mToolbox,
                (ImageButton) findViewById(R.id.btnOk),
                (ImageButton) findViewById(R.id.btnCancel));
        mToolbox.setToolSettingsBox(mToolSettingsBox);
        mDrawView.setDvToolSettingsBox(mToolSettingsBox);
        mDrawView.getDvToolSettingsBox().createContent(DrawView.MODE_HAND);

        ScrollView toolboxScrollView = (ScrollView) findViewById(R.id.toolboxScrollView);
        mToolbox.createToolbox(mSettings, Toolbox.BOX_VERTICAL, mDrawView, btnZoom, toolboxScrollView);
        mDrawView.setDvToolboxContent(mToolbox.getToolBoxContent());
        mToolSettingsBox.moveToolboxOutOfSight();
    }

    /**
     * Returns true if a picture came from the intent
     *
     * @return true for new screenshot
     */
    private boolean checkForScreenshots() {
        boolean hasScreenshot = true;
        mIntent = getIntent();
        // A "Screenshot" extra wins over the intent action. The file is loaded, removed when
        // keeping it is off, and the extra is dropped so the next resume does not load it again.
        if (mIntent.getExtras() != null && mIntent.getExtras().containsKey("Screenshot")) {
            loadScreenshot(mIntent.getExtras().getString("Screenshot"));
            if (!mSettings.isKeepOriginal()) {
                File file = new File(mIntent.getExtras().getString("Screenshot"));
                // only an original in the screenshot folder is deleted, not any file that is named
                if (new File(mSettings.getScreenshotPath()).equals(file.getParentFile())) file.delete();
            }
            mIntent.removeExtra("Screenshot");

        } else if (mIntent.getAction() != null) {
            // For shared or opened images the path comes from the intent. If that path is not an
            // image file, the gallery path of the data Uri is tried. Clearing the action stops a
            // reload on the next resume.
            if (Intent.ACTION_VIEW.equals(mIntent.getAction())
                    || Intent.ACTION_EDIT.equals(mIntent.getAction())
                    || Intent.ACTION_SEND.equals(mIntent.getAction())) {
                String path = ImageLoader.getPathFromIntent(mIntent, mSettings, getContentResolver());
                if (!PicOperations.isImageFile(path))
                    path = PicOperations.getPathFromGalleryPath(mIntent.getData(), this.getContentResolver());
                mDrawView.setEditMode(DrawView.MODE_HAND, false);
                loadScreenshot(path);
                mIntent.setAction("");
            } else hasScreenshot = false;
        } else hasScreenshot = false;
        return hasScreenshot;
    }

    /**
     * Single handler, so a new load can cancel a pending one.
     */
    private Handler han;

    private synchronized void loadScreenshot(String path) {
        // The string "null" means no screenshot folder is set yet. The folder of the first loaded
        // file becomes it; for a file /a/b/shot.png the stored value is "/a/b/".
        if (mSettings.getScreenshotPath().equals("null")) {
            File newScreenshotFolder = new File(path);
            if (newScreenshotFolder.getParent() != null) {
                String newScreenshotPath = newScreenshotFolder.getParent() + "/";
                mSettings.setScreenshotPath(newScreenshotPath);
                mSettings.saveSettings(mContext);
            }
        }

        if (mDrawView != null) {
            // The view is hidden while decoding, and the delayed step fades it back in.
            mDrawView.setVisibility(View.GONE);
        }

        mPicOps.loadScreenshot(mSettings.getAppPath(), path, mDisplayMetrics,
                getApplicationContext());

        // After the delay the work moves to the UI thread, shows the view again and rebuilds it
        // from the decoded bitmap, if decoding produced one.
        Runnable runLoadDrawable = new Runnable() {
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mDrawView != null) {
                            if (mDrawView.getVisibility() != View.VISIBLE) {
                                mDrawView.setVisibility(View.VISIBLE);
                                ViewUtils.fadeInView(mContext, mDrawView, true);
                            }
                        }
                        if (mPicOps.getEditedBitmap() != null) {
                            createDrawView(mPicOps.getEditedBitmap());
                        }
                    }
                });
            }
        };

        if (han == null) {
            han = new Handler();
        } else {
            // Loads that are still pending are dropped, so when several arrive within 1700 ms only
            // the last one reaches the draw view.
            han.removeCallbacksAndMessages(null);
        }
        han.postDelayed(runLoadDrawable, 1700);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Nothing is resized before the policy is accepted, because the editor is not set up until
        // then.
        if (SharedPrefsUtils.hasAcceptedPrivacyPolicy(this)) {
            getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
            if (mDrawView != null) mDrawView.handleOriChange(mDisplayMetrics);
            if (mainLayout != null) createAds(mainLayout);
        }
    }

    private void autoSave() {
        if (mDrawView != null) {
            // The edit mode's stored lastEditMode is set again with flag true before the bitmap is
            // read for saving.
            mDrawView.setEditMode(mDrawView.getDvEditMode().lastEditMode, true);
            mPicOps.setEditedBitmap(mDrawView.getBitmap());
            if (mPicOps.getEditedBitmap() != null) {
                // A missing or "null" save path falls back to the app folder.
                if (mSettings.getSavePath() == null || mSettings.getSavePath().equals("null")) {
                    mPicOps.autoSave(mSettings.getAppPath(), this);
                } else {
                    mPicOps.autoSave(mSettings.getSavePath(), this);
                }
            }
            // Settings are updated from the draw view and saved even when there was no bitmap to
            // save.
            mSettings.setDefaultSettings(mDrawView);
            mSettings.saveSettings(this);
        }
    }

    /**
     * Moves currentView to index 0 of its parent by bringing the first child to the front index
     * times; the other children keep their cyclic order. With children [A,B,C,V,D], V at index 3:
     * after three moves the list is [V,D,A,B,C].
     */
    public void moveToBack(View currentView) {
        ViewGroup vg = (ViewGroup) currentView.getParent();
        int index = vg.indexOfChild(currentView);
        for (int i = 0; i < index; i++) {
            vg.bringChildToFront(vg.getChildAt(0));
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults) {
        // Each denied permission shows its own toast. Write-storage access, once granted, restarts
        // the observer service by stopping it and sending a PendingIntent for it.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(mContext, mContext.getString(R.string.permission_needed), Toast.LENGTH_LONG).show();
            }
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED && permissions[i].equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Intent observerIntent = new Intent(mContext, ObserveScreenshotService.class);
                mContext.stopService(observerIntent);
                PendingIntent pi = PendingIntent.getService(mContext, 0, observerIntent, 0);
                try {
                    pi.send();
                } catch (PendingIntent.CanceledException ex) {
                    ex.printStackTrace();
                }
            }
        }
        // A cancelled request (empty arrays, as when one is already pending) asks nothing again.
        if (grantResults.length > 0) startApp();

    }
}
