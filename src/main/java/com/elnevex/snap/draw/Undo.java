package com.elnevex.snap.draw;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.elnevex.snap.settings.Settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** Keeps the undo steps as PNG files in the temp folder of the app path.
 */
public class Undo {

    private Settings mSettings;
    private ArrayList<File> mSteps = new ArrayList<File>();
    private int mCounter = 0;

    Undo(Settings settings) {
        mSettings = settings;
    }

    private File getTempDir() {
        return new File(mSettings.getAppPath() + "/temp");
    }

    /** Stores the picture as the newest step. */
    void saveStep(Bitmap picture) {
        File dir = getTempDir();
        dir.mkdirs();
        File step = new File(dir, "undo_" + mCounter++ + ".png");
        try {
            FileOutputStream out = new FileOutputStream(step);
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            mSteps.add(step);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Removes the newest step and returns its picture, or null when there is none. */
    Bitmap restoreStep() {
        if (mSteps.isEmpty()) {
            return null;
        }
        File step = mSteps.remove(mSteps.size() - 1);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        Bitmap picture = null;
        try {
            FileInputStream in = new FileInputStream(step);
            picture = BitmapFactory.decodeStream(in, null, options);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        step.delete();
        return picture;
    }

    /** Deletes every file in the temp folder, which it creates if missing (AshWebUpload writes
     * there too), and forgets the steps.
     */
    public void deleteAllTemporaryPics() {
        File dir = getTempDir();
        dir.mkdirs();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        mSteps.clear();
    }
}
