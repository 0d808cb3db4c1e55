package com.elnevex.snap.observer;

import android.os.FileObserver;
import android.util.Log;

/**
 * FileObserver that remembers the last path handed off for loading and the time of the last
 * CREATE, so one screenshot's burst of events is not loaded repeatedly.
 */
public class FolderObserver extends FileObserver {

    // screenshot may still load or be saved here.
    // if so, it will not be reloaded again (otherwise, it will screenshot
    // select/ crop twice!!)
    private String loadingRightNow = "";

    public String sBasePath;

    private long timeCreated = 0;


    public FolderObserver(String s) {
        super(s);

    }

    /**
     * Only builds the full path; ObserveScreenshotService supplies the working override.
     */
    @Override
    public void onEvent(int event, String path) {

        String fullPath = sBasePath;

        if (path != null) {
            fullPath += path;
        }
    }


    /**
     * Only one path is remembered, so this is true only for the value last passed to setLoading.
     */
    public boolean isAlreadyLoading(String path) {

        boolean res = false;

        if (loadingRightNow.equals(path)) {
            res = true;
            Log.d("%%%", "is already loading");
        }

        return res;
    }


    public void setLoading(String path) {
        loadingRightNow = path;
    }


    public long getTimeCreated() {
        return timeCreated;
    }


    public void setTimeCreated(long timeCreated) {
        this.timeCreated = timeCreated;
    }
}
