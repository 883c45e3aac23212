/*
 * Drives the launcher and the first-run screens under Robolectric, seeding and reading the same
 * preferences the app uses, with the test server started before each test. The splash helper
 * builds the launcher and runs the main looper past its delay, so it has already started its next
 * screen. The tests check which screen follows from the stored latitude, intro flag and user id.
 * They check that the location screen stores a searched or detected position and then moves on to
 * the intro, and where the intro sends the user. Several tests drive lifecycles by hand to prove
 * that a timer or location fix arriving after a screen has gone starts nothing.
 */
package com.gallazo.navicaranausers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.gallazo.TestSupport;
import com.gallazo.data.AppPreferenceData;
import com.gallazo.navicarnausers.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;

/** J1 the splash's routes, J2 the first location (searched or detected), J3 the intro. */
@RunWith(RobolectricTestRunner.class)
public class StartRoutesTest {

    /**
     * Preferences over the test application's context, rebuilt in every setUp; tests seed routing
     * state through it before building a splash and read back what the screens stored.
     */
    AppPreferenceData prefs;

    @Before
    public void setUp() {
        // The server is started before any activity is built in a test, so every screen below is
        // created with it running.
        TestSupport.startServer();
        prefs = new AppPreferenceData(RuntimeEnvironment.getApplication());
    }

    /** Runs the launcher past its delay; it has started one screen and is finishing. */
    static Activity splash() {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // setup() has already run create, start and resume; idling the main looper for 2500 ms of
        // virtual time lets the splash's delayed route run, and the assertion below checks it
        // finished itself afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(splash.isFinishing());
        return splash;
    }

    static String route() {
        // getNextStartedActivity removes the intent it returns from the recorded starts, so
        // calling it again on the same splash gives null unless a second screen was started.
        return shadowOf(splash()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void splashRoutesByWhatTheDeviceHasStored() {
        // Each step stores one more value and builds a fresh splash. Nothing stored leads to the
        // location screen. Adding a latitude leads to the intro with ToIntroScreen set true.
        // Adding the intro flag leads to login, and adding a user id leads to home.
        assertEquals(HelpAndLocationActivity.class.getName(), route());
        prefs.storeIt(AppPreferenceData.UserLatitude, 12.97f);
        Intent intro = shadowOf(splash()).getNextStartedActivity();
        assertEquals(IntroScreenActivity.class.getName(), intro.getComponent().getClassName());
        assertTrue(intro.getBooleanExtra("ToIntroScreen", false));
        prefs.storeIt(AppPreferenceData.SHOW_INTRO_SCREEN, true);
        assertEquals(LoginActivity.class.getName(), route());
        prefs.storeIt(AppPreferenceData.USER_ID, "1001");
        assertEquals(HomeActivity.class.getName(), route());
    }

    @Test
    public void splashRotatedOrLeftDuringItsWaitRoutesOnceOrNotAtAll() {
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // recreate tears the activity down and builds a new one, as on rotation; after the delay
        // exactly one start may be recorded, which the null check two lines below enforces.
        splash.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(HelpAndLocationActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(splash.get()).getNextStartedActivity());

        splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Back is pressed and the activity fully destroyed before its 2500 ms wait ends, so the
        // delayed route must not start any screen once the looper is idled.
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void searchedPlaceIsStoredThenIntro() throws Exception {
        HelpAndLocationActivity location = TestSupport.next(splash());
        // The autocomplete fragment's first child view is used as its text field; typing there and
        // tapping the manual-entry text stands in for picking a suggestion.
        ViewGroup places = (ViewGroup) location.getFragmentManager().findFragmentById(R.id.place_autocomplete).getView();
        ((EditText) places.getChildAt(0)).setText("pune");
        location.findViewById(R.id.txtv_enter_text_manually).performClick();

        // Floats are compared with delta 0, so the stored value must equal these exact float
        // literals: 18.5204f and 73.8567f for the searched text.
        assertEquals(18.5204f, prefs.getStoredFloatValue(AppPreferenceData.UserLatitude), 0);
        assertEquals(73.8567f, prefs.getStoredFloatValue(AppPreferenceData.UserLongitude), 0);
        // The stored location list is a JSON array string; one search adds exactly one entry.
        assertEquals(1, new JSONArray(prefs.getStoredValue(AppPreferenceData.LocationArray)).length());
        assertTrue(location.isFinishing());
        assertEquals(IntroScreenActivity.class.getName(), shadowOf(location).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void detectedLocationIsStoredThenIntro() throws Exception {
        ShadowLocationManager manager = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        // Both providers are enabled and fine location granted, so the detect tap can listen for
        // fixes without a permission prompt.
        manager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        manager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        HelpAndLocationActivity location = TestSupport.next(splash());
        location.findViewById(R.id.lay_detect_user_location).performClick();

        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(12.9352);
        fix.setLongitude(77.6245);
        fix.setTime(System.currentTimeMillis());
        // The fix is timestamped now; the simulated update goes to any registered listener, and
        // idling the main looper runs callbacks posted there.
        manager.simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(12.9352f, prefs.getStoredFloatValue(AppPreferenceData.UserLatitude), 0);
        assertEquals(77.6245f, prefs.getStoredFloatValue(AppPreferenceData.UserLongitude), 0);
        assertTrue(location.isFinishing());
        assertEquals(IntroScreenActivity.class.getName(), shadowOf(location).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backLeavesTheLocationScreenWhenDetectionIsRefused() {
        // Built directly rather than through the splash, with no permission granted, so the detect
        // tap below leads to a permission request.
        HelpAndLocationActivity location = Robolectric.buildActivity(HelpAndLocationActivity.class).setup().get();
        location.findViewById(R.id.lay_detect_user_location).performClick();
        // Both location permissions come back denied with request code 20; back must still finish
        // the screen after that refusal.
        location.onRequestPermissionsResult(20, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        location.onBackPressed();
        assertTrue(location.isFinishing());
    }

    @Test
    public void placePickedWhileDetectingIsKept() throws Exception {
        ShadowLocationManager manager = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        manager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        manager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<HelpAndLocationActivity> controller = Robolectric.buildActivity(HelpAndLocationActivity.class).setup();
        HelpAndLocationActivity location = controller.get();
        // Detection is started first, then a place is searched before any fix arrives; the
        // searched place wins and the intro is started.
        location.findViewById(R.id.lay_detect_user_location).performClick();
        ViewGroup places = (ViewGroup) location.getFragmentManager().findFragmentById(R.id.place_autocomplete).getView();
        ((EditText) places.getChildAt(0)).setText("pune");
        location.findViewById(R.id.txtv_enter_text_manually).performClick();
        assertEquals(IntroScreenActivity.class.getName(), shadowOf(location).getNextStartedActivity().getComponent().getClassName());
        // The screen is destroyed before the fix below is simulated, so the detection listener
        // must no longer store anything or start a screen.
        controller.pause().stop().destroy();

        // A fix that comes after the screen has gone changes nothing.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(12.9352);
        fix.setLongitude(77.6245);
        fix.setTime(System.currentTimeMillis());
        manager.simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        // The latitude still equals the searched place's 18.5204f, not the later fix's 12.9352,
        // and no second start was recorded.
        assertEquals(18.5204f, prefs.getStoredFloatValue(AppPreferenceData.UserLatitude), 0);
        assertNull(shadowOf(location).getNextStartedActivity());
    }

    @Test
    public void introIsShownOnceThenLoginOrHome() throws Exception {
        // A stored latitude with no intro flag makes the splash route to the intro.
        prefs.storeIt(AppPreferenceData.UserLatitude, 12.97f);
        IntroScreenActivity intro = TestSupport.next(splash());
        intro.findViewById(R.id.btn_intro_get_started).performClick();
        // Tapping get started stores the intro flag as true, which the splash test shows sends
        // later launches past the intro.
        assertTrue(prefs.getStoredBooleanValue(AppPreferenceData.SHOW_INTRO_SCREEN));
        assertTrue(intro.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());

        prefs.storeIt(AppPreferenceData.USER_ID, "1001");
        // Built directly this time; with a user id stored, the same button leads to home instead
        // of login.
        intro = Robolectric.buildActivity(IntroScreenActivity.class).setup().get();
        intro.findViewById(R.id.btn_intro_get_started).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }
}
