/*
 * Builds share intents from an edited 30×20 bitmap and checks them. The stream Uri must point to a
 * file that really decodes as a JPEG of the same width. The text extra must be present by default
 * and absent once the share message is turned off.
 */
package com.elnevex.snap.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.elnevex.snap.settings.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IntentCreatorTest {

    @Test
    public void shareIntentCarriesAReadableJpegAndTheMessageOnlyWhenOn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Settings settings = new Settings();
        PicOperations picOps = new PicOperations();
        // The share intent is built from this edited bitmap.
        picOps.setEditedBitmap(Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888));

        Intent share = IntentCreator.createShareIntent(context, picOps, settings);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        // The test reads the Uri's path as a local file.
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // Decoding fills options.outMimeType, so the check below tests the real encoding and not
        // only the declared type.
        BitmapFactory.Options options = new BitmapFactory.Options();
        assertEquals(30, BitmapFactory.decodeStream(new FileInputStream(uri.getPath()), null, options).getWidth());
        assertEquals("image/jpeg", options.outMimeType);
        // With default settings the share message is included.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).length() > 0);

        settings.setShowShareMessage(false);
        // Turning the setting off removes EXTRA_TEXT entirely, not just empties it.
        assertFalse(IntentCreator.createShareIntent(context, picOps, settings).hasExtra(Intent.EXTRA_TEXT));
    }
}
