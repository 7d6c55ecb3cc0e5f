/*
 * Checks that the first start time is saved once and that isFirstDay holds until a day after it.
 * Time is moved by rewriting the value stored in the gego_sdk preferences.
 */
package cn.com.seltenex.persistent;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharePreferenceUtilsTest {

    @Test
    public void theFirstStartIsSavedOnceAndTheFirstDayEndsWithItsDay() {
        Context app = RuntimeEnvironment.getApplication();
        SharePreferenceUtils prefs = new SharePreferenceUtils(app);
        assertTrue(prefs.isFirstDay());
        assertTrue(prefs.setFirstStartAsPossible());
        assertFalse(prefs.setFirstStartAsPossible());
        assertTrue(prefs.isFirstDay());
        // Writing first_start 24 hours back with commit, which writes at once, ends the first day.
        // Saving still refuses because a value exists.
        app.getSharedPreferences("gego_sdk", Context.MODE_PRIVATE).edit()
                .putLong("first_start", System.currentTimeMillis() - 24 * 3600 * 1000L).commit();
        assertFalse(prefs.isFirstDay());
        assertFalse(prefs.setFirstStartAsPossible());
    }
}
