/*
 * Checks the location picker opened from Home's drawer, where a searched place, a detected
 * position or a recent place is handed back to Home, and Home is expected to show that place's
 * centres. changeLocation drives one round trip: it opens the screen, lets a Pick act on it,
 * returns the result to Home and resumes Home. waitForPins polls until the map's pin names are
 * exactly the expected set. Two further tests check that back press closes the screen once the GPS
 * dialog is cancelled, and what GeoCoderUtil returns for one point.
 */
package com.gallazo.navicaranausers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.gallazo.TestSupport;
import com.gallazo.locationservices.GeoCoderUtil;
import com.gallazo.navicarnausers.R;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/** J11: Home's drawer opens UserLocationActivity; a searched, detected or recent place recentres the map. */
@RunWith(RobolectricTestRunner.class)
public class UserLocationActivityTest {

    /** Opens the screen from the drawer, lets pick() choose, hands the result back and resumes Home. */
    static void changeLocation(ActivityController<HomeActivity> home, Pick pick) throws Exception {
        // Selecting the drawer item only queues the intent; the screen is then built from that
        // intent, so its extras reach it.
        NavigationView drawer = (NavigationView) home.get().findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_user_location, 0);
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        // Home is paused before the picker is built, as it would be when the picker comes to the
        // front.
        home.pause();
        UserLocationActivity screen = Robolectric.buildActivity(UserLocationActivity.class, intent).setup().get();
        pick.pick(screen);
        // The picker finishes itself once a place is chosen; the result is read only after that.
        TestSupport.waitUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The result is handed back to Home before Home resumes, so Home already has the new place
        // when it reloads.
        shadowOf(home.get()).receiveResult(intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        home.resume();
    }

    /**
     * Lets a lambda that throws checked exceptions act on the open picker.
     */
    interface Pick {
        void pick(UserLocationActivity screen) throws Exception;
    }

    static void waitForPins(final HomeActivity home, String... names) throws Exception {
        final HashSet<String> expected = new HashSet<>(Arrays.asList(names));
        // Set equality means a missing pin or an extra pin keeps the wait going.
        TestSupport.waitUntil(() -> expected.equals(HomeMapFragmentTest.pins(home).keySet()));
    }

    @Test
    public void searchedDetectedOrRecentPlaceRecentresTheMap() throws Exception {
        ActivityController<HomeActivity> home = HomeMapFragmentTest.home(true, true);
        changeLocation(home, screen -> {
            final View noAddress = screen.findViewById(R.id.txtv_location_no_address);
            // The no-address text must be visible first; the recent list is empty at this point.
            TestSupport.waitUntil(() -> noAddress.getVisibility() == View.VISIBLE);
            ViewGroup places = (ViewGroup) screen.getFragmentManager().findFragmentById(R.id.place_autocomplete_fragment).getView();
            ((EditText) places.getChildAt(0)).setText("Pune");
            places.findViewById(R.id.place_autocomplete_search_button).performClick();
        });
        waitForPins(home.get(), "Shivajinagar Car Point");

        changeLocation(home, screen -> {
            // The location fix is simulated after the detect click, so the screen is already
            // waiting for a position when the fix arrives.
            screen.findViewById(R.id.lay_detect_your_location).performClick();
            Location fix = new Location(LocationManager.NETWORK_PROVIDER);
            fix.setLatitude(19.0760);
            fix.setLongitude(72.8777);
            shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        });
        waitForPins(home.get(), "Andheri Car Clinic", "Bandra Auto Hub");

        // Both places are listed as recent, by the address the stand-in lookup gives them.
        changeLocation(home, screen -> {
            final ViewGroup recent = (ViewGroup) screen.findViewById(R.id.lay_previous_location);
            // After two picks the recent list must hold exactly two rows.
            TestSupport.waitUntil(() -> recent.getChildCount() == 2);
            // The rows are keyed by their address text, so their order does not matter.
            Map<String, View> rows = new HashMap<>();
            for (int i = 0; i < recent.getChildCount(); i++) {
                rows.put(((TextView) recent.getChildAt(i).findViewById(R.id.txtv_recent_address)).getText().toString(), recent.getChildAt(i));
            }
            assertEquals(new HashSet<>(Arrays.asList("Pune, Maharashtra, India", "Mumbai, Maharashtra, India")), rows.keySet());
            rows.get("Pune, Maharashtra, India").performClick();
        });
        waitForPins(home.get(), "Shivajinagar Car Point");
    }

    @Test
    public void backLeavesOnceTheGpsDialogIsCancelled() {
        // The permission is granted and GPS is turned off, so detecting the location asks for GPS
        // through a dialog instead of waiting for a fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        UserLocationActivity screen = Robolectric.buildActivity(UserLocationActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                UserLocationActivity.class).putExtra("userAddressCall", false)).setup().get();
        screen.findViewById(R.id.lay_detect_your_location).performClick();
        // Cancelling the GPS dialog must leave the screen free to close on back.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    /** The stand-in lookup, as the platform's today, gives the whole address as its one line. */
    @Test
    public void oneLineGeocodedAddressIsKept() {
        LatLng pune = new LatLng(18.5204, 73.8567);
        // getFullAddress keeps a trailing line break after the one line, while getAddress returns
        // that line without it.
        assertEquals("Pune, Maharashtra, India\n", GeoCoderUtil.getFullAddress(pune, RuntimeEnvironment.getApplication()));
        assertEquals("Pune, Maharashtra, India", GeoCoderUtil.getAddress(pune, RuntimeEnvironment.getApplication()));
    }
}
