/*
 * Robolectric tests of the screen opened by the main screen's colour and warning buttons. open
 * uses MainActivityTest's helpers to launch the main screen, click a button and build the activity
 * from the intent that click started, so each test sees the real extras. The tests check the red
 * fill, the analytics entry and banner unit, the warning frames swapping each second until
 * destroy, and an interstitial on every third back press.
 */
package com.rennenia.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LightActivityTest {

    /** Opens LightActivity with the intent that the main screen's button sends. */
    static ActivityController<LightActivity> open(int button) {
        MainActivity main = MainActivityTest.launch(true, false);
        MainActivityTest.click(main, button);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(LightActivity.class, intent).setup();
    }

    @Test
    public void redButtonFillsTheScreenWithRedAndBackReturns() {
        LightActivity light = open(R.id.red_button).get();
        ColorDrawable background = (ColorDrawable) light.findViewById(R.id.light_layout).getBackground();
        assertEquals(0xFFFF0000, background.getColor());
        // Index 0 is the main screen's start logged during open, so the light screen's own start
        // is the second entry.
        assertEquals("Screen started: LightActivity", ShadowLog.getLogsForTag("Analytics").get(1).msg);
        assertEquals(light.getString(R.string.adMobId), MainActivityTest.banner(light).getAdUnitId());
        MainActivityTest.click(light, R.id.back_button);
        assertTrue(light.isFinishing());
    }

    @Test
    public void warnLightSwapsItsFramesEverySecondUntilDestroyed() {
        ActivityController<LightActivity> controller = open(R.id.warn_button);
        LightActivity light = controller.get();
        assertEquals(R.drawable.bg, shadowOf(light.findViewById(R.id.light_layout).getBackground()).getCreatedFromResId());
        ImageView frame = light.findViewById(R.id.warnImage);
        assertEquals(View.VISIBLE, frame.getVisibility());
        assertEquals(R.drawable.w1, shadowOf(frame.getDrawable()).getCreatedFromResId());
        // Each one-second idle runs the pending frame swap, so the frame goes from w1 to w2 and
        // then back to w1.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(R.drawable.w2, shadowOf(frame.getDrawable()).getCreatedFromResId());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(R.drawable.w1, shadowOf(frame.getDrawable()).getCreatedFromResId());
        controller.pause().stop().destroy();
        // After destroy, another second leaves w1 in place, which shows the swap was not scheduled
        // again.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(R.drawable.w1, shadowOf(frame.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void interstitialShowsOnEveryThirdBackAndBackStillLeaves() {
        // Each pass opens a fresh LightActivity, so the back count toward the interstitial has to
        // live outside the activity instance. Only the third pass shows the ad, and every pass
        // must still finish the screen.
        for (int back = 1; back <= 3; back++) {
            LightActivity light = open(R.id.green_button).get();
            light.onBackPressed();
            // Runs work posted to the main looper before adShown looks for the dialog.
            ShadowLooper.idleMainLooper();
            assertTrue(light.isFinishing());
            assertEquals(back == 3, MainActivityTest.adShown());
        }
    }
}
