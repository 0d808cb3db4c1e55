/*
 * Static helpers ask Android for runtime permissions and report whether the storage permissions
 * are granted. The checks apply only from API 23 on; on older versions every permission counts as
 * granted and nothing is requested. checkPermissions and hasPermissionsPhoneStateOnly share the
 * static list alPermissionsToBeAsked: the first rebuilds it, and the second appends to whatever it
 * already holds before sending it all as one request. The Activity passes the system's results to
 * handleRequestPermissionsResult, which only logs whether the first permission was granted.
 */
package com.elnevex.snap.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.elnevex.snap.main.SnapActivity;

import java.util.ArrayList;

public class PermissionUtils {

    /**
     * Request codes passed to requestPermissions and matched against requestCode in
     * handleRequestPermissionsResult; each value must stay distinct for the switch to tell
     * requests apart.
     */
    public static final int MY_PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE = 0;
    public static final int MY_PERMISSION_REQUEST_CLEAR_APP_CACHE = 1;
    public static final int MY_PERMISSION_REQUEST_KILL_BACKGROUND_PROCESSES = 2;
    public static final int MY_PERMISSION_REQUEST_WAKE_LOCK = 3;
    public static final int MY_PERMISSION_REQUEST_WRITE_HISTORY_BOOKMARKS = 4;
    public static final int MY_PERMISSION_REQUEST_READ_HISTORY_BOOKMARKS = 5;
    public static final int MY_PERMISSION_REQUEST_EXPAND_STATUS_BAR = 6;
    public static final int MY_PERMISSION_REQUEST_WRITE_SETTINGS = 7;
    public static final int MY_PERMISSION_REQUEST_CHANGE_WIFI_STATE = 8;
    public static final int MY_PERMISSION_REQUEST_ACCESS_WIFI_STATE = 9;
    public static final int MY_PERMISSION_REQUEST_ACCESS_NETWORK_STATE = 10;
    public static final int MY_PERMISSION_REQUEST_CHANGE_NETWORK_STATE = 11;
    public static final int MY_PERMISSION_REQUEST_WRITE_SYNC_SETTINGS = 12;
    public static final int MY_PERMISSION_REQUEST_READ_SYNC_SETTINGS = 13;
    public static final int MY_PERMISSION_REQUEST_BLUETOOTH = 14;
    public static final int MY_PERMISSION_REQUEST_BLUETOOTH_ADMIN = 15;
    public static final int MY_PERMISSION_REQUEST_INSTALL_SHORTCUT = 16;
    public static final int MY_PERMISSION_REQUEST_RECEIVE_BOOT_COMPLETED = 17;
    public static final int MY_PERMISSION_REQUEST_INTERNET = 18;

    public static final int MY_PERMISSION_REQUEST_ALL = 666;

    public static boolean hasJustAsked = false;


    /**
     * Empty, so checkAndRequestPermissions with this list loops zero times and never asks for
     * anything.
     */
    public static final String[] SCHEDULER_PERMISSIONS = new String[]{

    };

    /**
     * Storage permissions checked by hasPermission; arePermissionsNeeded and checkPermissions test
     * the same two names directly.
     */
    public static final String[] MAIN_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };


    public static void checkAndRequestPermissions(
            Activity activity,
            final String[] permissionsList
    ){
        // LOLLIPOP_MR1 is API 22, so this is the same API 23+ gate the other methods write as ">=
        // M".
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            for(String p : permissionsList) {
                // As soon as one permission is missing, the whole list is requested, including
                // entries already granted, and the break stops a second dialog for the next
                // missing one.
                if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                    activity.requestPermissions(
                            permissionsList,
                            MY_PERMISSION_REQUEST_ALL
                    );
                    break;
                }
            }
        }
    }

    public static ArrayList<String> alPermissionsToBeAsked;
    /**
     * Unlike checkPermissions, this only reads the state and never shows a dialog, which makes it
     * usable from non-Activity contexts such as getImageContentUri.
     */
    public static boolean hasPermission(Context context){
        boolean returner = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for(String perm : MAIN_PERMISSIONS)
                if (context.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                    returner = false;
                }
        }
        return returner;
    }


    /**
     * Gives the opposite of hasPermission for the same two permissions, written as one expression
     * with no request made.
     */
    public static boolean arePermissionsNeeded(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (
                context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        || context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED);
    }

    public static boolean checkPermissions(final Context context) {
        boolean pPermissionsNeeded = false;
        Log.d("%%%", "check persmission");
        // A fresh list on each call throws away anything left from earlier calls, including
        // READ_PHONE_STATE added by hasPermissionsPhoneStateOnly.
        alPermissionsToBeAsked = new ArrayList<>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                pPermissionsNeeded = true;
                // READ is added before WRITE, so with both missing the array is [READ, WRITE];
                // with only WRITE missing it is [WRITE].
                alPermissionsToBeAsked.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                pPermissionsNeeded = true;
                alPermissionsToBeAsked.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            Log.d("%%%", "check persmission, needed = " + pPermissionsNeeded);
            if (pPermissionsNeeded) {

                String [] permissionArray = new String[alPermissionsToBeAsked.size()];
                for(int i = 0 ; i < alPermissionsToBeAsked.size(); i++) {
                    permissionArray[i] = alPermissionsToBeAsked.get(i);
                }

                // The cast fails when the context is not an Activity; the empty catch then
                // swallows it, so no dialog appears but the method still returns true.
                try {
                    ( (Activity) context).requestPermissions(
                        permissionArray,
                            44
                    );
                    // Only ask for these permissions on runtime when running Android 6.0 or higher
                } catch (Exception e) {}
            }
        }
        // True means at least one storage permission was missing when checked, not that it is
        // still missing after the dialog.
        return pPermissionsNeeded;
    }
    public static boolean hasPermissionsPhoneStateOnly(Context context) {
        boolean aRunIt = true;
        // The phone-state check runs only when GeneralUtils.isFree(context) returns true;
        // otherwise the method returns true without checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && GeneralUtils.isFree(context)) {
            if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                aRunIt = false;
                if (alPermissionsToBeAsked == null)
                    alPermissionsToBeAsked = new ArrayList<>();
                // Appends rather than resets, so storage permissions left in the list by an
                // earlier checkPermissions call are requested again in the same dialog.
                alPermissionsToBeAsked.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (!aRunIt) {

                String [] permissionArray = new String[alPermissionsToBeAsked.size()];
                alPermissionsToBeAsked.toArray(permissionArray);
                // An exact class comparison: a subclass of SnapActivity or any other Activity gets
                // no request, though the method still returns false.
                if (context.getClass() == SnapActivity.class) {
                    ((Activity) context).requestPermissions(
                            permissionArray,
                            44
                    );
                }
                // Only ask for these permissions on runtime when running Android 6.0 or higher
            }
        }
        return aRunIt;
    }

    // Runs the action right away if the permission is granted, otherwise requests it; returns true if it was requested
    public static boolean checkPermissionAndAsk(final Context context, String permiToCheck, Runnable actionWithPermi) {
        boolean aRunIt = true;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (context.checkSelfPermission(permiToCheck) != PackageManager.PERMISSION_GRANTED) {
                // Permission is not granted, request it.

                String arrayPermissions[] = new String[1];
                // Always uses the INSTALL_SHORTCUT request code whatever permission is checked, so
                // every result from this method lands in that case of
                // handleRequestPermissionsResult.
                arrayPermissions[0] = permiToCheck;
                ( (Activity) context).requestPermissions(
                        arrayPermissions,
                        MY_PERMISSION_REQUEST_INSTALL_SHORTCUT // resultNr
                );

                // When a request is made the action is not queued; nothing shown here runs it
                // after the user grants the permission.
                aRunIt = false;
            }

            if(aRunIt) {
                actionWithPermi.run();
            }
        } else {
            actionWithPermi.run();
        }
        // Below API 23 the action runs at once and the method returns false.
        return !aRunIt;
    }

    public static void handleRequestPermissionsResult(Context mContext, int requestCode, String permissions[], int[] grantResults) {

        // Only the first grant result is read; with several permissions in one request, a denial
        // of the second or later one is not seen.
        switch (requestCode) {
            case MY_PERMISSION_REQUEST_INSTALL_SHORTCUT : {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Log.d("%%%", "granted");

                } else {
                    Log.d("%%%", "denied");
                }
                return;
            }
            // checkAndRequestPermissions uses this code, while checkPermissions and
            // hasPermissionsPhoneStateOnly send the literal 44, which matches neither case and
            // falls through to the plain return.
            case MY_PERMISSION_REQUEST_ALL : {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Log.d("%%%", "granted");

                } else {
                    Log.d("%%%", "denied");
                }

        }
        }
        return;

    }
}
