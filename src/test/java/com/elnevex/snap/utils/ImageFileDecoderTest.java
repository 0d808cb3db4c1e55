/*
 * Decodes real PNG files with native graphics against a 100×200 display, to test how
 * ImageFileDecoder sorts and decodes pictures. A large picture is scaled down, a small one is kept
 * at full size, and text bytes are rejected. Both the file path and the stream path are tested.
 */
package com.elnevex.snap.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageFileDecoderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes a blank w×h PNG to a new temp file and returns its path.
     */
    private String png(int w, int h) throws Exception {
        File f = tmp.newFile();
        FileOutputStream out = new FileOutputStream(f);
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return f.getPath();
    }

    @Test
    public void bigPicturesAreScaledToTheDisplaySmallOnesKeptGarbageRefused() throws Exception {
        DisplayMetrics dm = new DisplayMetrics();
        dm.widthPixels = 100;
        dm.heightPixels = 200;
        ImageFileDecoder decoder = new ImageFileDecoder();

        String big = png(800, 600);
        // In this test, 2 marks a picture bigger than the display and 1 marks one that fits.
        assertEquals(2, decoder.isFileBigPic(big, dm));
        Bitmap bmp = decoder.decodeFileBigPic(big, dm);
        // 800×600 comes back as 200×150, a quarter of each side, so the 4:3 shape is kept.
        assertEquals(200, bmp.getWidth());
        assertEquals(150, bmp.getHeight());

        // a stream is read twice: the probe, then the decode of a fresh one
        assertEquals(2, decoder.isStreamBigPic(new FileInputStream(big), dm));
        assertEquals(200, decoder.decodeStreamBigPic(new FileInputStream(big), dm).getWidth());

        String small = png(100, 150);
        // 100×150 fits inside 100×200, so it is reported as small and decoded at its own size.
        assertEquals(1, decoder.isFileBigPic(small, dm));
        assertEquals(150, decoder.decodeFileSmallPic(small).getHeight());

        File garbage = tmp.newFile();
        FileOutputStream out = new FileOutputStream(garbage);
        out.write("no picture".getBytes());
        out.close();
        // Non-image bytes must give neither code. The exact value is not pinned.
        int code = decoder.isFileBigPic(garbage.getPath(), dm);
        assertNotEquals(1, code);
        assertNotEquals(2, code);
        // Decoding bytes that are not an image gives null.
        assertNull(decoder.decodeFileSmallPic(garbage.getPath()));
    }
}
