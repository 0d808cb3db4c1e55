/*
 * Watches up to three directories for new screenshot files and, when one arrives, broadcasts its
 * path inside the app and launches SnapActivity with it. onCreate loads Settings and uses the
 * configured screenshot folder if it exists, or otherwise picks among three usual Screenshots
 * folders. It starts FileObservers only when the observer setting is on, and shows or hides the
 * tray notification to match. The static createObserver starts the service and registers the
 * caller's receiver for the broadcast; onDestroy ends every observer through stopWatching.
 */
package com.elnevex.snap.observer;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.FileObserver;
import android.os.IBinder;

import com.elnevex.snap.main.SnapActivity;
import com.elnevex.snap.settings.Settings;
import com.elnevex.snap.utils.PicOperations;

import java.io.File;

/**
 * This service running in the backround checks a directory for the creation of
 * a file and fires an intent once a file is created.
 * <p/>
 * The path comes from the settings; if it does not exist, the most likely
 * default screenshot paths are used instead.
 */

public class ObserveScreenshotService extends Service {

    /**
     * Action of the in-package broadcast sent on detection and of the filter that createObserver
     * registers.
     */
    public static final String BROADCAST_ACTION = "NEW_SCREENSHOT";
    private Intent obsIntent;
    /**
     * One observer per candidate folder; the second and third exist only when searchPath leaves
     * their paths non-null.
     */
    private FolderObserver observer = null;
    private FolderObserver observer2 = null;
    private FolderObserver observer3 = null;
    private final IBinder obBinder = new LocalBinder();
    private Settings obSettings = new Settings();
    /**
     * Full path of the last file that triggered a load; set from observer callbacks and cleared by
     * resetScreenshotPath.
     */
    private String sScreenshotPath = null;
    private String sSuspectedScreenshotPath = null;
    // just in case we are not sure where the screenshots really are
    private String sSuspectedScreenshotPath2 = null;
    private String sSuspectedScreenshotPath3 = null;

    public int mId = 0;


    @Override
    public IBinder onBind(Intent intent) {
        return obBinder;
    }


    /**
     * On Android O and later the service must call startForeground soon after
     * startForegroundService. Id 1 is the same id showNotification posts under. START_STICKY asks
     * the system to recreate the service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            Notification notification = TrayNotification.getNotification(getApplicationContext(), TrayNotification.OBSERVER_IS_WATCHING);
            startForeground(1, notification);
        }
        return START_STICKY;
    }


    @Override
    public void onCreate() {

        // Loaded before observe, so a restart from the settings screen picks up the paths and
        // switches that were just saved.
        obSettings.loadSettings(getApplicationContext());

        // this is when Observer thinks we took a screenshot and wants to launch
        // the edit directly
        if (obsIntent != null && obsIntent.getExtras() != null && obsIntent.getExtras().containsKey("LoadPic")) {

            startMainActivity(obsIntent.getExtras().getString("LoadPic"));
        }

        observe(obSettings.getScreenshotPath(), obSettings.isObserverOn());

        // The tray is left untouched when notifications are turned off.
        if (obSettings.isNotificationOn()) {
            if (obSettings.isObserverOn()) {
                TrayNotification.showNotification(getApplicationContext(), TrayNotification.OBSERVER_IS_WATCHING);
            } else {
                TrayNotification.hideNotification(getApplicationContext(), TrayNotification.OBSERVER_IS_WATCHING);
            }
        }
    }


    @Override
    public void onDestroy() {
        // Observers are stopped explicitly, since FileObserver keeps delivering events until
        // stopWatching.
        stopWatching();
        super.onDestroy();
    }


    /**
     * A configured folder that exists is watched alone; otherwise searchPath chooses one folder or
     * all three candidates.
     */
    private void observe(String obsPath, Boolean startObserving) {
        File dir = new File(obsPath);

        if (dir.exists() && !dir.equals("")) {
            // okay, the screenshot path that was set exists
            sSuspectedScreenshotPath = obsPath;

        } else {
            searchPath();
        }

        // When observing is off, the paths are still resolved and searchPath may still create
        // folders, but no observer starts.
        if (startObserving) {

            observer = createNewObserver(sSuspectedScreenshotPath);
            if (sSuspectedScreenshotPath2 != null)
                observer2 = createNewObserver(sSuspectedScreenshotPath2);

            if (sSuspectedScreenshotPath3 != null)
                observer3 = createNewObserver(sSuspectedScreenshotPath3);
        }
    }

    /**
     * Observer that checks the suspected screenshot path
     *
     * @param pathToWatch the directory to watch
     */
    private FolderObserver createNewObserver(String pathToWatch) {
        // Each observer is an anonymous subclass, so its loading marker and creation time belong
        // to that one folder.
        FolderObserver obFolderObserver = new FolderObserver(pathToWatch) {

            public String basePath = pathToWatch;


            @Override
            public void onEvent(int event, String path) {

                boolean doLoad = false;

                if (path != null) {

                    // on some phones, Screenshots are temporarily saved to a
                    // hidden file .Screenshot#####
                    // rename it to the visible name once it is created
                    if (path.startsWith(".Screenshot") && event == FileObserver.CREATE) {

                        String oldPath = completePath(basePath, path);
                        String newPath = completePath(basePath, path.substring(1));

                        File oldFile = new File(oldPath);
                        File newFile = new File(newPath);
                        oldFile.renameTo(newFile);
                    }

                    if (!path.startsWith(".Screenshot")) {

                        switch (event) {
                            // Replacing the remembered name with "modified" means a later
                            // CLOSE_WRITE for the same file is no longer treated as already
                            // loading.
                            case FileObserver.MODIFY:

                                // file is being modified
                                setLoading("modified");
                                break;

                            case FileObserver.CLOSE_WRITE:
                                // Loads only if this observer saw a CREATE within the last 9000
                                // ms. For example, CREATE at t and close at t+2000 loads, while a
                                // close with no earlier CREATE (timeCreated 0) is ignored.
                                if (System.currentTimeMillis() - getTimeCreated() < 9000)
                                    doLoad = true;

                                break;

                            // A file moved in is complete at once, so it loads with no time check.
                            case FileObserver.MOVED_TO:
                                doLoad = true;
                                break;

                            case FileObserver.CREATE:
                                setTimeCreated(System.currentTimeMillis());
                                doLoad = true;
                                break;

                            default:
                                break;
                        }

                        if (doLoad) {
                            // Blocks repeat events for one name, such as a CREATE followed by a
                            // CLOSE_WRITE with no MODIFY between them.
                            if (!isAlreadyLoading(path)) {
                                setLoading(path);

                                // OK, the file was created, we go
                                // into!
                                sScreenshotPath = basePath;

                                if (path != null) {
                                    sScreenshotPath = completePath(sScreenshotPath, path);

                                    // sScreenshotPath is updated for any file, but only names that
                                    // PicOperations accepts as images launch the editor.
                                    if (PicOperations.isImageFile(sScreenshotPath))
                                        startMainActivity(sScreenshotPath);

                                }
                            }
                        }
                    }
                }
            }
        };
        obFolderObserver.sBasePath = pathToWatch;
        // Events arrive on FileObserver's own thread, so onEvent and startMainActivity run off the
        // main thread.
        obFolderObserver.startWatching();

        return obFolderObserver;
    }


    /**
     * Adds a slash only when neither side supplies one. "/x/Screenshots" + "a.png" gives
     * "/x/Screenshots/a.png", and "/x/Screenshots/" + "a.png" adds none. Both strings must be
     * non-empty, or charAt throws.
     */
    private String completePath(String path1, String path2) {
        String tmpPath = path1;

        if (path1.charAt(path1.length() - 1) != '/' && path2.charAt(0) != '/') {
            tmpPath += "/";
        }

        tmpPath += path2;

        return tmpPath;
    }


    /**
     * Tries three candidates in order; the first existing folder that holds files wins and the
     * other two are dropped. If none holds files, all three are kept and created. It returns true
     * in both cases.
     */
    private boolean searchPath() {

        // most possible candidates
        sSuspectedScreenshotPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                + "/Screenshots/";

        sSuspectedScreenshotPath2 = Environment.getExternalStorageDirectory() + "/Screenshots/";

        sSuspectedScreenshotPath3 = Environment.getExternalStorageDirectory()
                + "/" + Environment.DIRECTORY_DCIM + "/Screenshots/";


        // if a directory contains files, then it may not be a duplicate
        // screenshot path
        File candiDir1 = new File(sSuspectedScreenshotPath);
        File candiDir2 = new File(sSuspectedScreenshotPath2);
        File candiDir3 = new File(sSuspectedScreenshotPath3);

        File[] candiDirs = {candiDir1, candiDir2, candiDir3};

        for (int i = 0; i < candiDirs.length; i++) {
            File candiDir = candiDirs[i];
            if (candiDir.exists() && candiDir.isDirectory()) {
                File[] candiDirContent = candiDir.listFiles();
                if (candiDirContent != null && candiDirContent.length > 0) {
                    // getPath drops the trailing slash of the candidate string, and completePath
                    // adds it back when building file paths.
                    sSuspectedScreenshotPath = candiDir.getPath();
                    sSuspectedScreenshotPath2 = null;
                    sSuspectedScreenshotPath3 = null;
                    return true;
                }
            }
        }

        // none of the choices contained any files
        // so use them all, because in fact none of them may be the path!!
        for (int i = 0; i < candiDirs.length; i++) {
            // Missing candidates are created so every one of them can be watched.
            if (!candiDirs[i].exists())
                candiDirs[i].mkdir();
        }

        return true;
    }


    /**
     * Broadcasts first so a running receiver can react, then launches SnapActivity with the path
     * under "Screenshot" and the "ObserverStart" marker. FLAG_ACTIVITY_NEW_TASK is needed because
     * a service has no task of its own.
     */
    private void startMainActivity(String fileName) {

        sendToMainActivity(fileName);

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        final ComponentName cn = new ComponentName(getBaseContext(), SnapActivity.class);
        intent.setComponent(cn);
        intent.putExtra("Screenshot", fileName);
        intent.putExtra("ObserverStart", "observerStart");

        startActivity(intent);
    }


    private void sendToMainActivity(String fileName) {//send broadcast to Start the MainActivity
        Intent mIntent = new Intent();
        mIntent.setAction(ObserveScreenshotService.BROADCAST_ACTION);
        // setPackage limits delivery to receivers in this app.
        mIntent.setPackage(getPackageName());
        mIntent.putExtra("Screenshot", fileName);
        sendBroadcast(mIntent);
    }


    /**
     * starts the Observer service and registers the screenshot receiver
     *
     * @param context
     */
    public static void createObserver(Context context, BroadcastReceiver screenshotReceiver) {

        // start the background observer
        Intent observerIntent = new Intent(context, ObserveScreenshotService.class);
        PendingIntent pi = PendingIntent.getService(context, 0, observerIntent, 0);

        // On Android O and later, startForegroundService is used only when the app shows no
        // notification yet; otherwise a plain startService is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !TrayNotification.showsNotification(context)) {
            context.startForegroundService(observerIntent);
        } else {
            context.startService(observerIntent);
        }


        try {
            // Sending the service PendingIntent delivers another start command to the same
            // service.
            pi.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }

        // start screenshot listener
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ObserveScreenshotService.BROADCAST_ACTION);

        // The caller owns this registration and must unregister the receiver itself.
        context.registerReceiver(screenshotReceiver, intentFilter);
    }


    /**
     * Returned from onBind so a bound client in this process can reach the service instance.
     */
    private class LocalBinder extends Binder {

        public ObserveScreenshotService getService() {
            return ObserveScreenshotService.this;
        }
    }


    /**
     * Returns the path of the last screenshot found by the observer, or null
     */
    public String getScreenshotPath() {

        return sScreenshotPath;
    }


    /**
     * getScreenshotPath returns null after this until the next detection.
     */
    public void resetScreenshotPath() {

        sScreenshotPath = null;
    }


    public String getSuspectedScreenshotPath() {
        return sSuspectedScreenshotPath;
    }


    /**
     * Only observers that were actually created are stopped.
     */
    public void stopWatching() {
        if (observer != null)
            observer.stopWatching();
        if (observer2 != null)
            observer2.stopWatching();
        if (observer3 != null)
            observer3.stopWatching();
    }
}
