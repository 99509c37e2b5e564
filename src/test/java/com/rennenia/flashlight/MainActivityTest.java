/*
 * Robolectric tests of the flashlight's main screen, which also hold the static helpers
 * LightActivityTest uses. start sets whether the device reports a flash and, when torchMode is
 * asked for, gives the camera off and torch modes, then launches through the manifest's launcher
 * intent. The other helpers read private fields by reflection, click and idle the main looper, and
 * find the banner or a shown Ad dialog. unpaid resets the static purchase answer after every test.
 */
package com.rennenia.flashlight;

import static android.hardware.Camera.Parameters.FLASH_MODE_OFF;
import static android.hardware.Camera.Parameters.FLASH_MODE_TORCH;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.IabHelper;
import com.google.android.gms.ads.AdView;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Drawer list positions. Position 0 and FOOTER are the ends that
     * drawerHeaderAndFooterOnlyCloseIt checks only close the drawer.
     */
    static final int ABOUT = 1, OTHER_APPS = 2, SHARE = 3, REMOVE_ADS = 4, FOOTER = 5;

    @After
    public void unpaid() {
        // IabHelper keeps the paid answer in a static field that outlives a test, so leaving it
        // true would make purchases in later tests pay.
        IabHelper.answerPaid(false);
    }

    /** Another app holds the camera, so it cannot be opened. */
    @Implements(Camera.class)
    public static class ShadowCameraInUse extends ShadowCamera {
        @Implementation
        protected static Camera open() {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    static MainActivity launch(boolean flash, boolean torchMode) {
        return start(flash, torchMode).get();
    }

    /** Starts the manifest's launcher entry, as Android's launcher does. */
    static ActivityController<MainActivity> start(boolean flash, boolean torchMode) {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash);
        // Setting supported modes on a camera opened and released here is what the torch tests
        // expect to give the activity's own camera torch support.
        if (torchMode) {
            Camera c = Camera.open();
            shadowOf(c.getParameters()).setSupportedFlashModes("off", "torch");
            c.release();
        }
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Fails the test if the manifest's launcher entry is not MainActivity.
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    static Camera camera(MainActivity activity) {
        // Reads the activity's private camera field, which is null when opening failed, as in the
        // camera-in-use test.
        return ReflectionHelpers.getField(activity, "camera");
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling runs whatever the click posted, such as loads or dialogs, before the caller
        // asserts.
        ShadowLooper.idleMainLooper();
    }

    static boolean adShown() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // An interstitial is a Dialog whose content root's first child is a TextView reading
            // Ad. Only one still showing counts, so an ad dismissed earlier does not.
            View view = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
            if (dialog.isShowing() && view instanceof TextView && "Ad".equals(((TextView) view).getText().toString())) {
                return true;
            }
        }
        return false;
    }

    static AdView banner(Activity activity) {
        // Idles first so the banner's posted load has set its Ad text. The banner is the content
        // frame's last child because addContentView appends it after the layout.
        ShadowLooper.idleMainLooper();
        ViewGroup content = activity.findViewById(android.R.id.content);
        View last = content.getChildAt(content.getChildCount() - 1);
        return last instanceof AdView ? (AdView) last : null;
    }

    static void selectMenuItem(MainActivity activity, int position) {
        ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, position, 0);
        ShadowLooper.idleMainLooper();
    }

    static boolean drawerOpen(MainActivity activity) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The drawer slides by scrolling. 100 rounds of 16 ms idling plus computeScroll, about 1.6
        // s in all, let an open or close finish before the check.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
        return drawer.isDrawerOpen(Gravity.LEFT);
    }

    static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startShowsTheScreenAndOpensTheCamera() {
        MainActivity activity = launch(true, false);
        assertNotNull(activity.findViewById(R.id.preview));
        assertNotNull(activity.findViewById(R.id.sos_button));
        // At start the camera is opened and held even while the light is off.
        assertFalse(shadowOf(camera(activity)).isReleased());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    @Config(shadows = ShadowCameraInUse.class)
    public void startWithTheCameraInUseStillShowsTheScreen() {
        MainActivity activity = launch(true, false);
        // A failed open leaves the field null, yet the screen still inflates.
        assertNull(camera(activity));
        assertNotNull(activity.findViewById(R.id.power_button));
    }

    @Test
    public void stopGivesTheDarkCameraBackAndStartTakesItAgain() {
        ActivityController<MainActivity> controller = start(true, true);
        MainActivity activity = controller.get();
        Camera dark = camera(activity);
        // Stopping while dark gives the camera back, and the power click after restart must take a
        // new one.
        controller.pause().stop();
        assertTrue(shadowOf(dark).isReleased());
        controller.restart().resume();
        click(activity, R.id.power_button);
        Camera lit = camera(activity);
        assertEquals(FLASH_MODE_TORCH, lit.getParameters().getFlashMode());
        // A lit camera is kept through stop, and only destroy releases it.
        controller.pause().stop();
        assertFalse(shadowOf(lit).isReleased());
        controller.destroy();
        assertTrue(shadowOf(lit).isReleased());
    }

    @Test
    public void powerLightsAndDarkensTheTorch() {
        MainActivity activity = launch(true, true);
        Camera camera = camera(activity);
        click(activity, R.id.power_button);
        assertEquals(FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        // Torch light comes with a running preview, and power off ends both.
        assertTrue(shadowOf(camera).isPreviewing());
        click(activity, R.id.power_button);
        assertEquals(FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertFalse(shadowOf(camera).isPreviewing());
    }

    @Test
    public void withoutTorchModePowerFlashesThroughAutoFocusAndOffReleasesTheCamera() {
        MainActivity activity = launch(true, false);
        Camera camera = camera(activity);
        click(activity, R.id.power_button);
        // Without torch among the supported modes, lighting goes through autoFocus with the
        // preview running, and power off releases the camera.
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        assertTrue(shadowOf(camera).isPreviewing());
        click(activity, R.id.power_button);
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void sosRunsUntilPowerOffAndModesSwitchWhileLit() throws Exception {
        MainActivity activity = launch(true, true);
        Camera camera = camera(activity);
        click(activity, R.id.sos_button);
        click(activity, R.id.power_button);
        // SOS blinks on its own thread, read from a private field. Its timing is not tied to the
        // looper, so the loop polls up to 100 times at 10 ms for a torch phase.
        Thread sos = ReflectionHelpers.getField(activity, "thread");
        for (int i = 0; i < 100 && !FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode()); i++) {
            Thread.sleep(10);
        }
        assertEquals(FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertTrue(sos.isAlive());

        // Choosing torch while lit must end the SOS thread and leave the torch steadily on. Each
        // join waits at most 2 s.
        click(activity, R.id.torch_button);
        sos.join(2000);
        assertFalse(sos.isAlive());
        assertEquals(FLASH_MODE_TORCH, camera.getParameters().getFlashMode());

        // Choosing SOS while lit starts a new thread at once, and power off must end it.
        click(activity, R.id.sos_button);
        sos = ReflectionHelpers.getField(activity, "thread");
        assertTrue(sos.isAlive());
        click(activity, R.id.power_button);
        sos.join(2000);
        assertFalse(sos.isAlive());
    }

    @Test
    public void withoutFlashAnErrorShowsAndPowerStaysInert() {
        // With no flash reported but torch mode supported, the no-flash message shows, and power
        // must neither light nor preview the camera.
        MainActivity activity = launch(false, true);
        assertEquals(activity.getString(R.string.no_flash_prompt),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Camera camera = camera(activity);
        click(activity, R.id.power_button);
        assertNotEquals(FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertFalse(shadowOf(camera).isPreviewing());
    }

    @Test
    public void menuButtonOpensTheDrawerAndAboutShowsTheVersion() {
        MainActivity activity = launch(true, false);
        click(activity, R.id.menu_button);
        assertTrue(drawerOpen(activity));
        // Choosing About closes the drawer and opens a dialog holding the version view.
        selectMenuItem(activity, ABOUT);
        assertFalse(drawerOpen(activity));
        TextView version = ShadowDialog.getLatestDialog().findViewById(R.id.version);
        assertEquals("Version 1.0.1", version.getText().toString());
    }

    @Test
    public void drawerHeaderAndFooterOnlyCloseIt() {
        MainActivity activity = launch(true, false);
        for (int position : new int[] {0, FOOTER}) {
            click(activity, R.id.menu_button);
            assertTrue(drawerOpen(activity));
            selectMenuItem(activity, position);
            assertFalse(drawerOpen(activity));
        }
        // Neither end of the list may open a dialog or start an activity.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(started(activity));
    }

    @Test
    public void otherAppsListsTheAppsAndOpensTheTappedOne() {
        MainActivity activity = launch(true, false);
        selectMenuItem(activity, OTHER_APPS);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Calls the adapter's getView directly with a throwaway parent to read the row at position
        // 1. The row holds name, newline and description, with an icon as compound drawable 0, the
        // left one.
        TextView second = (TextView) shadowOf(dialog).getAdapter().getView(1, null, new FrameLayout(activity));
        assertEquals("Bubble Level\nA spirit level", second.getText().toString());
        assertNotNull(second.getCompoundDrawables()[0]);
        shadowOf(dialog).clickOnItem(1);
        // Tapping the row must start a view of that app's link from resources.
        assertEquals(activity.getString(R.string.alert_free_apps_app_link2), started(activity).getDataString());
    }

    @Test
    public void shareSendsNameAndGooglePlayLinkToAChooser() {
        MainActivity activity = launch(true, false);
        selectMenuItem(activity, SHARE);
        Intent chooser = started(activity);
        // The share intent is wrapped in a chooser, so the inner intent is read from EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Flashlight", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(activity.getString(R.string.httpLink), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void bannerOfItsUnitStaysAfterAnUnpaidPurchase() {
        MainActivity activity = launch(true, false);
        // Before any purchase, the banner carries the ad unit from resources and, once idled, the
        // Ad text.
        assertEquals(activity.getString(R.string.adMobId), banner(activity).getAdUnitId());
        assertEquals("Ad", banner(activity).getText().toString());
        selectMenuItem(activity, REMOVE_ADS);
        // With the default unpaid answer, the purchase leaves the banner in place.
        assertNotNull(banner(activity));
    }

    @Test
    public void paidPurchaseRemovesTheBannerForGood() {
        MainActivity activity = launch(true, false);
        IabHelper.answerPaid(true);
        selectMenuItem(activity, REMOVE_ADS);
        // A paid answer removes the banner at once. The fresh launch after it shows that the saved
        // ADS_REMOVED also keeps later screens bannerless.
        assertNull(banner(activity));
        assertNull(banner(launch(true, false)));
    }

    @Test
    public void likeOpensFacebookOnTheGooglePlayLink() {
        MainActivity activity = launch(true, false);
        click(activity, R.id.like_button);
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(activity.getString(R.string.httpLink)),
                started(activity).getDataString());
    }

    @Test
    public void interstitialShowsOnEverySecondPowerOn() {
        MainActivity activity = launch(true, true);
        // The three clicks turn the light on, off and on again. No ad appears after the first two,
        // and the second switch-on brings it up.
        click(activity, R.id.power_button);
        click(activity, R.id.power_button);
        assertFalse(adShown());
        click(activity, R.id.power_button);
        assertTrue(adShown());
    }

    @Test
    public void startIsReportedToAnalytics() {
        launch(true, false);
        // The first Analytics entry is the main screen's onStart.
        assertEquals("Screen started: MainActivity", ShadowLog.getLogsForTag("Analytics").get(0).msg);
    }

    @Test
    public void every119thStartAsksForARatingThatOpensTheMarket() {
        // Seeding RATE at 117 makes the next launch count 118, which must not prompt, and the one
        // after count 119, which must.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("RATE", 117).commit();
        launch(true, false);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        MainActivity activity = launch(true, false);
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Flashlight", shadowOf(rate).getTitle().toString());
        assertEquals(R.drawable.ico, shadowOf(rate).getIconId());
        // The positive button must open the market link from resources.
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.marketLink), started(activity).getDataString());
    }

    @Test
    public void backLeavesReleasesTheCameraAndEndsTheSos() throws Exception {
        MainActivity activity = launch(true, true);
        Camera camera = camera(activity);
        click(activity, R.id.sos_button);
        click(activity, R.id.power_button);
        Thread sos = ReflectionHelpers.getField(activity, "thread");
        // Back must finish the screen, release the camera and end the SOS thread within the 2 s
        // join.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(camera).isReleased());
        sos.join(2000);
        assertFalse(sos.isAlive());
    }
}
