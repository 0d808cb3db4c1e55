/*
 * Checks two flags in shared preferences. The first-start flag is true on the first call and false
 * after it. The privacy-policy flag starts false and keeps a stored true.
 */
package com.elnevex.snap.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPrefsUtilsTest {

    @Test
    public void firstStartIsReportedOnceAndPrivacyAcceptanceIsKept() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(SharedPrefsUtils.isFirstStart(context));
        // The first call uses up the flag, so later calls report false.
        assertFalse(SharedPrefsUtils.isFirstStart(context));

        assertFalse(SharedPrefsUtils.hasAcceptedPrivacyPolicy(context));
        SharedPrefsUtils.setAcceptedPrivacyPolicy(context, true);
        assertTrue(SharedPrefsUtils.hasAcceptedPrivacyPolicy(context));
    }
}
