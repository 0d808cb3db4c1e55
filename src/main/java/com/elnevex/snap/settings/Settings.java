/*
 * Keeps the app's user preferences (storage paths, image format and compression, drawing tool
 * colors and sizes, and prompt flags) in memory, starting from the constructor's defaults, and
 * persists them to a one-line settings.txt file. The file's folder comes from getAppDataDirPath,
 * which reads a "savePath" entry from SharedPreferences and otherwise uses a folder named after
 * the app on external storage; setSavePath updates that entry. loadSettings reads the file and
 * hands the text to getContentFromFile, which assigns values purely by position, so its order must
 * match the string saveSettings builds. setDefaultSettings pulls the current DrawView tool state
 * into the fields, after which saveSettings can persist it.
 */
package com.elnevex.snap.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;

import com.elnevex.snap.R;
import com.elnevex.snap.draw.DrawView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Calendar;

public class Settings {

    /**
     * Starts as the text "null", not a null reference; saveSettings writes that text out as is
     * when no screenshot path was set.
     */
    private String sScreenshotPath;
    /**
     * Uses the same "null" text as an unset marker; saveSettings replaces it with sAppPath before
     * writing, so a saved file never stores "null" here.
     */
    private String sSavePath;
    /**
     * Folder that holds settings.txt; loadSettings and setSavePath refresh it from
     * getAppDataDirPath.
     */
    private String sAppPath;
    private boolean isFileFormatJpg;
    /**
     * Compression quality kept alongside the JPG flag; written and parsed back as a plain decimal
     * int.
     */
    private int nCompression;
    private boolean isObserverOn;
    private boolean analyticsOn;
    private boolean notificationOn;
    /**
     * Colors are packed ARGB ints. Color.rgb sets alpha to 255, so they are negative: markerColor
     * 0xFFFFFF00 is -256, which the file stores as "-256" and parseInt reads back unchanged.
     */
    private int paintColor;
    private int paintStrokeWidth;
    private int markerColor;
    private int markerStrokeWidth;
    private int textSize;
    private int textShadowSize;
    /**
     * Alpha of the pen paint, 0 to 255, where 255 is fully opaque.
     */
    private int opacity;
    private boolean paintOutlineEnabled;
    private boolean paintShadowEnabled;
    private boolean rateAskAgain;
    private boolean ashWebLegalDontAskAgain;
    private int lastTimeAdWasShown;
    private boolean keepOriginal;
    private boolean showShareMessage;

    /**
     * Every field gets a default here; loadSettings only overwrites fields whose position is
     * present in the file, so a shorter settings.txt leaves the remaining fields at these values.
     */
    public Settings() {
        sScreenshotPath = "null";
        sSavePath = "null";
        sAppPath = "null";
        isFileFormatJpg = true; // defaults (jpg true / png false)
        nCompression = 85; // default
        isObserverOn = true; // default
        analyticsOn = false;
        notificationOn = false;
        paintColor = Color.rgb(0, 123, 234);
        paintStrokeWidth = 30;
        markerColor = Color.rgb(255, 255, 0);
        markerStrokeWidth = 42;
        textSize = 72;
        textShadowSize = 0;
        opacity = 255;
        paintOutlineEnabled = false;
        paintShadowEnabled = true;
        rateAskAgain = true;
        ashWebLegalDontAskAgain = false;
        lastTimeAdWasShown = 0;
        keepOriginal = true;
        showShareMessage = true;
    }

    /**
     * Returns true only if settings.txt was found, read and parsed without an exception; on
     * failure the fields keep what they held, including any values parsed before the failure.
     */
    public boolean loadSettings(Context c) {

        String aDataRow = "";
        String aBuffer = "";

        boolean isLoadingSuccessful = false;

        // Resolved on every load so that a folder chosen through setSavePath is picked up.
        sAppPath = getAppDataDirPath(c);

        try {
            // Open the text file
            File inputFile = new File(sAppPath);
            // mkdir creates only the last folder level and reports failure by returning false
            // rather than throwing.
            if (!inputFile.exists()) {
                inputFile.mkdir();
            }
            inputFile = new File(sAppPath + "/" + "settings.txt");
            // Throws when the file doesn't exist yet, as on first run, so the method returns false
            // and the constructor defaults stay.
            FileInputStream fIn = new FileInputStream(inputFile);
            BufferedReader myReader = new BufferedReader(
                    new InputStreamReader(fIn));

            // Read text from file
            while ((aDataRow = myReader.readLine()) != null) {
                // Lines are joined without a separator; the format relies on '#' rather than line
                // breaks, and saveSettings writes everything on one line.
                aBuffer += aDataRow;
            }

            // Get content
            getContentFromFile(aBuffer);

            myReader.close();

            isLoadingSuccessful = true;

        } catch (Exception e) {
        }
        return isLoadingSuccessful;
    }

    /**
     * Writes every field to settings.txt in the fixed order getContentFromFile expects; exceptions
     * are swallowed, so callers get no sign when nothing was saved.
     */
    public void saveSettings(Context c) {
        // The "null" text is the constructor's unset marker; resolving it here lets saving work
        // even when loadSettings was never called.
        if (sAppPath.equals("null")) {
            sAppPath = getAppDataDirPath(c);
        }
        if (sSavePath.equals("null")) {
            sSavePath = sAppPath;
        }

        // Each field is key=value followed by '#', and every key after the first is preceded by a
        // space. The parser ignores keys and counts '#' signs, so a new field must be appended at
        // the end here and given the next stringIndex in getContentFromFile, or later values land
        // in the wrong fields.
        String settingsString = "ScreenshotPath=" + sScreenshotPath + "#"
                + " SavePath=" + sSavePath + "#" + " FileFormatIsJpg="
                + isFileFormatJpg + "#" + " Compression=" + nCompression + "#"
                + " ObserverOn=" + isObserverOn + "#" + " paintColor="
                + paintColor + "#" + " paintStrokeWidth=" + paintStrokeWidth
                + "#" + " markerColor=" + markerColor + "#"
                + " markerStrokeWidth=" + markerStrokeWidth + "#"
                + " textSize=" + textSize + "#" + " textShadowSize="
                + textShadowSize + "#" + " analytics=" + analyticsOn + "#"
                + " notification=" + notificationOn + "#"
                + " paintOutlineEnabled=" + paintOutlineEnabled + "#"
                + " paintShadowEnabled=" + paintShadowEnabled + "#"
                + " opacity=" + opacity + "#" + " rateAskAgain="
                + rateAskAgain + "#" + " lastTimeAdWasShown="
                + lastTimeAdWasShown + "#" + " ashWebLegalDontAskAgain="
                + ashWebLegalDontAskAgain + "#" + " keepOriginal="
                + keepOriginal+ "#" + " showShareMessage="
                + showShareMessage+ "#";

        try {

            File settingsFile = new File(sAppPath + "/" + "settings.txt");
            // createNewFile just returns false when the file already exists; the FileOutputStream
            // then truncates it, so the old content is fully replaced.
            settingsFile.createNewFile();
            FileOutputStream fOut = new FileOutputStream(settingsFile);
            OutputStreamWriter outWriter = new OutputStreamWriter(fOut);
            outWriter.write(settingsString.toCharArray());
            outWriter.close();
            fOut.close();
        } catch (Exception e) {
        }

    }

    /**
     * Parses the one-line buffer by position: each '#' closes the next value, and the value is the
     * text after the last '=' seen before it. In "...# Compression=85#" the '=' sets startIndex to
     * the '8', the '#' ends the substring "85", and as the fourth field it goes to nCompression.
     */
    public void getContentFromFile(String aBuffer) {

        for (int i = 0; i < 7; i++) {
            int startIndex = 0;
            int stringIndex = 1;
            String subString = "";
            // Starts at 1; in files written by saveSettings the first character is the first
            // letter of a key, never '=' or '#'.
            for (int index = 1; index < aBuffer.length(); index++) { // get words between
                // startIndex moves at every '=', so only the last one before a '#' counts.
                if (aBuffer.charAt(index) == '=') { // after '=' & before '#' sign
                    startIndex = index + 1;
                }
                if (aBuffer.charAt(index) == '#') { // value ends here, startIndex points behind the last '='
                    if (stringIndex == 1) { // if first substring then
                        subString = aBuffer.substring(startIndex, index);
                        sScreenshotPath = subString;
                    }
                    if (stringIndex == 2) {
                        subString = aBuffer.substring(startIndex, index);
                        sSavePath = subString;
                    }
                    if (stringIndex == 3) {
                        // Booleans drop the last character and test only the first letter: "true#"
                        // yields "tru" and 't', "false#" yields "fals" and 'f', so only a value
                        // starting with 't' gives true.
                        subString = aBuffer.substring(startIndex, index - 1); // just for boolean
                        char b = subString.charAt(0);
                        isFileFormatJpg = b == 't';
                    }
                    if (stringIndex == 4) {
                        subString = aBuffer.substring(startIndex, index); // convert compression string to nCompression
                        // parseInt throws NumberFormatException on a non-numeric value;
                        // loadSettings catches it and returns false, and the later fields are not
                        // parsed.
                        nCompression = Integer.parseInt(subString);
                    }
                    if (stringIndex == 5) {
                        subString = aBuffer.substring(startIndex, index - 1);
                        char b = subString.charAt(0);
                        isObserverOn = b == 't';
                    }
                    if (stringIndex == 6) {
                        subString = aBuffer.substring(startIndex, index);
                        paintColor = Integer.parseInt(subString);
                    }
                    if (stringIndex == 7) {
                        subString = aBuffer.substring(startIndex, index);
                        paintStrokeWidth = Integer.parseInt(subString);
                    }
                    if (stringIndex == 8) {
                        subString = aBuffer.substring(startIndex, index);
                        markerColor = Integer.parseInt(subString);
                    }
                    if (stringIndex == 9) {
                        subString = aBuffer.substring(startIndex, index);
                        markerStrokeWidth = Integer.parseInt(subString);
                    }
                    if (stringIndex == 10) {
                        subString = aBuffer.substring(startIndex, index);
                        textSize = Integer.parseInt(subString);
                    }
                    if (stringIndex == 11) {
                        subString = aBuffer.substring(startIndex, index);
                        textShadowSize = Integer.parseInt(subString);
                    }
                    if (stringIndex == 12) {
                        subString = aBuffer.substring(startIndex, index - 1);
                        char b = subString.charAt(0);
                        analyticsOn = b == 't';
                    }
                    if (stringIndex == 13) {
                        subString = aBuffer.substring(startIndex, index - 1);
                        char b = subString.charAt(0);
                        notificationOn = b == 't';
                    }
                    if (stringIndex == 14) {
                        subString = aBuffer.substring(startIndex, index - 1);
                        char b = subString.charAt(0);
                        paintOutlineEnabled = b == 't';
                    }
                    if (stringIndex == 15) {
                        subString = aBuffer.substring(startIndex, index - 1);
                        char b = subString.charAt(0);
                        paintShadowEnabled = b == 't';
                    }
                    if (stringIndex == 16) {
                        subString = aBuffer.substring(startIndex, index);
                        opacity = Integer.parseInt(subString);
                    }
                    if (stringIndex == 17) {
                        subString = aBuffer.substring(startIndex, index - 1);
                        char b = subString.charAt(0);
                        rateAskAgain = b == 't';
                    }
                    if (stringIndex == 18) {
                        subString = aBuffer.substring(startIndex, index);
                        lastTimeAdWasShown = Integer.parseInt(subString);
                    }
                    if (stringIndex == 19) {
                        subString = aBuffer.substring(startIndex, index - 1);
                        char b = subString.charAt(0);
                        ashWebLegalDontAskAgain = b == 't';
                    }
                    if (stringIndex == 20) {
                        subString = aBuffer.substring(startIndex, index - 1);
                        char b = subString.charAt(0);
                        keepOriginal = b == 't';
                    }
                    if (stringIndex == 21) {
                        subString = aBuffer.substring(startIndex, index - 1);
                        char b = subString.charAt(0);
                        showShareMessage = b == 't';
                    }
                    // Counts every '#', so fields beyond the 21st are ignored and a file with
                    // fewer fields stops early, leaving the later fields untouched.
                    stringIndex++;
                }
            }

        }

    }

    public static String getCurrentDate() {
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1. The hour is on the 24-hour clock, so 3 PM
        // gives "15h". Nothing is zero-padded, so month 3 and minute 7 appear as ".3." and "7m".
        String currentDay = "_" + c.get(Calendar.YEAR) + "." + (c.get(Calendar.MONTH) + 1) + "." + c.get(Calendar.DATE) + "_" + c.get(Calendar.HOUR_OF_DAY) + "h" + c.get(Calendar.MINUTE) + "m" + c.get(Calendar.SECOND) + "s";
        return currentDay;
    }

    public void setScreenshotPath(String path) {
        sScreenshotPath = path;
    }

    public String getScreenshotPath() {
        return sScreenshotPath;
    }

    public String getSavePath() {
        return sSavePath;
    }

    /**
     * Persists the chosen folder in the "AshPreferences" store under "savePath", the same key
     * getAppDataDirPath reads; settings.txt itself is not rewritten until saveSettings runs.
     */
    public void setSavePath(Context c, String savePath) {
        // Settings
        SharedPreferences settings = c.getSharedPreferences("AshPreferences",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("savePath", savePath);

        // Commit changes
        editor.commit();

        // commit has already written the preference synchronously, so getAppDataDirPath gives
        // the new folder, where loadSettings looks for settings.txt from now on.
        sSavePath = savePath;
        sAppPath = getAppDataDirPath(c);
    }

    public boolean isFileFormatJpg() {
        return isFileFormatJpg;
    }

    public void setFileFormatIsJpg(boolean fileFormatIsJpg) {
        isFileFormatJpg = fileFormatIsJpg;
    }

    public int getCompression() {
        return nCompression;
    }

    public void setCompression(int compression) {
        nCompression = compression;
    }

    public boolean isObserverOn() {
        return isObserverOn;
    }

    public void setObserverOn(boolean observerOn) {
        isObserverOn = observerOn;
    }

    public String getAppPath() {
        return sAppPath;
    }

    public int getPaintColor() {
        return paintColor;
    }

    public void setPaintColor(int paintColor) {
        this.paintColor = paintColor;
    }

    public int getPaintStrokeWidth() {
        return paintStrokeWidth;
    }

    public void setPaintStrokeWidth(int paintStrokeWidth) {
        this.paintStrokeWidth = paintStrokeWidth;
    }

    public int getMarkerColor() {
        return markerColor;
    }

    public void setMarkerColor(int markerColor) {
        this.markerColor = markerColor;
    }

    public int getMarkerStrokeWidth() {
        return markerStrokeWidth;
    }

    public void setMarkerStrokeWidth(int markerStrokeWidth) {
        this.markerStrokeWidth = markerStrokeWidth;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getTextShadowSize() {
        return textShadowSize;
    }

    public void setTextShadowSize(int textShadowSize) {
        this.textShadowSize = textShadowSize;
    }

    public boolean isAnalyticsOn() {
        return analyticsOn;
    }

    public void setAnalyticsOn(boolean isAnalyticsAllowed) {
        analyticsOn = isAnalyticsAllowed;
    }

    /**
     * From Android 8.0 (API 26) this always reports true, whatever was stored; below that the
     * saved flag decides. The setter and the file still keep the stored value either way.
     */
    public boolean isNotificationOn() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return true;
        } else {
            return notificationOn;
        }
    }

    public void setNotificationOn(boolean notificationOn) {
        this.notificationOn = notificationOn;
    }

    public boolean isPaintOutlineEnabled() {
        return paintOutlineEnabled;
    }

    public void setPaintOutlineEnabled(boolean paintOutlineEnabled) {
        this.paintOutlineEnabled = paintOutlineEnabled;
    }

    public boolean isPaintShadowEnabled() {
        return paintShadowEnabled;
    }

    public void setPaintShadowEnabled(boolean paintShadowEnabled) {
        this.paintShadowEnabled = paintShadowEnabled;
    }

    public int getOpacity() {
        return opacity;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public boolean isRateAskAgain() {
        return rateAskAgain;
    }

    public void setRateAskAgain(boolean rateAskAgain) {
        this.rateAskAgain = rateAskAgain;
    }

    public int getLastTimeAdWasShown() {
        return lastTimeAdWasShown;
    }

    public void setLastTimeAdWasShown(int lastTimeAdWasShown) {
        this.lastTimeAdWasShown = lastTimeAdWasShown;
    }

    public boolean isAshWebLegalDontAskAgain() {
        return ashWebLegalDontAskAgain;
    }

    public void setAshWebLegalDontAskAgain(boolean ashWebLegalDontAskAgain) {
        this.ashWebLegalDontAskAgain = ashWebLegalDontAskAgain;
    }

    public void setKeepOriginal(boolean keepOriginal) {
        this.keepOriginal = keepOriginal;
    }

    public boolean isKeepOriginal() {
        return keepOriginal;
    }

    public void setShowShareMessage(boolean showShareMessage) {
        this.showShareMessage = showShareMessage;
    }

    public boolean isShareMessageShown() {
        return showShareMessage;
    }

    /**
     * Gets current app data dir. Checks if users chose to save in custom dir.
     * Otherwise takes default.
     *
     * @param c Context
     * @return savePath Used as save path, path to app related folder on SD card
     *         or custom dir.
     */
    public static String getAppDataDirPath(Context c) {

        // Settings
        SharedPreferences settings = c.getSharedPreferences("AshPreferences",
                Context.MODE_PRIVATE);
        // The empty default means no custom folder was ever stored, which falls through to the
        // external storage path below.
        String savePath = settings.getString("savePath", "");

        // A stored value of two characters or fewer, such as "" or "/a", is replaced by the
        // external storage root plus the app_name string.
        if (savePath == null || savePath.length() <= 2 // to prevent a possibly wrong app path
                || savePath == getOldAppDataDirPath(c)) {
            // Builds the same path that getOldAppDataDirPath returns.
            savePath = Environment.getExternalStorageDirectory().toString()
                    + "/" + c.getString(R.string.app_name);
        }
        return savePath;
    }

    /**
     * Path to app related folder on SD card.
     *
     * @param c Context
     * @return path to the app folder on external storage
     */
    public static String getOldAppDataDirPath(Context c) {
        // Built the same way as the fallback in getAppDataDirPath: external storage root, a slash,
        // then the app_name resource string.
        return Environment.getExternalStorageDirectory().toString() + "/"
                + c.getString(R.string.app_name);
    }

    /**
     * Copies the DrawView's current pen, marker and text values into these fields without saving
     * them; saveSettings has to run afterwards for them to reach settings.txt.
     */
    public void setDefaultSettings(DrawView mDrawView) {
        // Get current settings
        setPaintColor(mDrawView.getDvPenPaintKeeper().getPaint().getColor());
        // Paint stroke widths are floats; the cast truncates, so 30.7 becomes 30.
        setPaintStrokeWidth((int) mDrawView.getDvPenPaintKeeper().getPaint().getStrokeWidth());
        setMarkerColor(mDrawView.getMarkerPaint().getColor());
        setMarkerStrokeWidth((int) mDrawView.getMarkerPaint().getStrokeWidth());
        // When there is no text tool, textSize and textShadowSize keep their previous values.
        if (mDrawView.getDvText() != null) {
            setTextSize((int) mDrawView.getDvText().getPaint().getTextSize());
            setTextShadowSize(mDrawView.getDvText().getShadowSeekbarProgress());
        }
        setPaintOutlineEnabled(mDrawView.getDvPenPaintKeeper().isOutlineEnabled());
        setPaintShadowEnabled(mDrawView.getDvPenPaintKeeper().isShadowEnabled());
        // Opacity is taken from the pen paint's alpha alone, 0 to 255; the marker paint's alpha is
        // not read.
        setOpacity(mDrawView.getDvPenPaintKeeper().getPaint().getAlpha());
    }
}
