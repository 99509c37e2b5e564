/*
 * Checks that countingTrigger counts each key on its own. Seven calls on A with n = 3 fire on the
 * 3rd and 6th only, and the two interleaved calls on B leave B's next call, its third, firing.
 */
package com.rennenia.applib.logic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void countingTriggerFiresOnEveryNthCallPerKey() {
        Context context = RuntimeEnvironment.getApplication();
        boolean[] fired = new boolean[7];
        for (int i = 0; i < 7; i++) {
            fired[i] = Settings.countingTrigger(context, "A", 3);
            if (i < 2) {
                Settings.countingTrigger(context, "B", 3);
            }
        }
        assertArrayEquals(new boolean[] {false, false, true, false, false, true, false}, fired);
        assertTrue(Settings.countingTrigger(context, "B", 3));
    }
}
