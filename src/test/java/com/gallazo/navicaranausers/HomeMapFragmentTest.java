/*
 * Covers the map of centres in Home: markers for centres near the camera, the marker card's
 * service list, its branches for a user with no car or no mobile number, the list button before
 * the map is ready, and a granted location permission. home builds a logged-in Home for a fresh
 * user on the test server, with the camera's place stored. pins reads the map's markers as child
 * views keyed by their text. Other tests reuse both helpers and the BENGALURU set.
 */
package com.gallazo.navicaranausers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.gallazo.TestSupport;
import com.gallazo.data.AppPreferenceData;
import com.gallazo.data.RawData;
import com.gallazo.navicarnausers.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

/** J8: the map in Home, its centres around the camera and the marker card's branches. */
@RunWith(RobolectricTestRunner.class)
public class HomeMapFragmentTest {

    /**
     * The stored place the map starts on; the tests expect exactly the five BENGALURU centres as
     * markers around it.
     */
    static final float LAT = 12.9352f, LON = 77.6245f;
    /**
     * The last user built by home, kept so a test can type that user's mobile number; each call
     * replaces it.
     */
    static JSONObject user;

    /**
     * A new user (with a Swiftline LX car if car, without a mobile number unless mobile) logs in
     * through LoginActivity with the location stored; returns Home once the cars and the map's
     * centres have loaded.
     */
    static ActivityController<HomeActivity> home(boolean car, boolean mobile) throws Exception {
        TestSupport.startServer();
        user = TestSupport.newUser();
        String userID = TestSupport.call("UserLogin", user).getString("userID");
        if (car) {
            TestSupport.addCar(userID, 1, 1, "KA01AB1234");
        }
        // Without a mobile number, the profile is saved with an empty mobileNo while a name and
        // the user's email are still sent.
        if (!mobile) {
            TestSupport.call("UpdateProfile", new JSONObject().put("userID", userID).put("userName", "Ravi Kumar")
                    .put("email", user.getString("email")).put("mobileNo", ""));
        }
        // Fine location is granted up front so the map has permission when Home starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AppPreferenceData prefs = new AppPreferenceData(RuntimeEnvironment.getApplication());
        prefs.storeIt(AppPreferenceData.UserLatitude, LAT);
        prefs.storeIt(AppPreferenceData.UserLongitude, LON);
        prefs.storeIt(AppPreferenceData.HomeHelpScreen, true);
        RawData.setMyCarsDataModelList(null);
        RawData.setTempCartDataModel(null);

        LoginActivity login = TestSupport.logIn(user);
        // Home is built from the intent LoginActivity started, so it gets whatever extras login
        // passes on.
        final ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                shadowOf(login).getNextStartedActivity()).setup();
        // Returns only once the cars are loaded and at least one marker is on the map.
        TestSupport.waitUntil(() -> RawData.getMyCarsDataModelList() != null && !pins(home.get()).isEmpty());
        return home;
    }

    /** The map's markers by title. */
    static Map<String, View> pins(HomeActivity home) {
        // Under test each marker is a text view child of the map view, its text being the title. A
        // duplicate title keeps its first position but the later view.
        ViewGroup map = (ViewGroup) home.findViewById(R.id.service_station_result_map);
        Map<String, View> pins = new LinkedHashMap<>();
        for (int i = 0; i < map.getChildCount(); i++) {
            pins.put(((TextView) map.getChildAt(i)).getText().toString(), map.getChildAt(i));
        }
        return pins;
    }

    static final HashSet<String> BENGALURU = new HashSet<>(Arrays.asList("Koramangala Car Care", "Indiranagar Auto Works",
            "MG Road Motors", "HSR Layout Garage", "Jayanagar Service Point"));

    @Test
    public void markersShowTheCentresNearTheCameraAndTheCardAddsAService() throws Exception {
        HomeActivity home = home(true, true).get();
        assertEquals(BENGALURU, pins(home).keySet());

        // Clicking a marker shows the details card and hides the list button.
        pins(home).get("Koramangala Car Care").performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_service_station_details).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.fab_service_list).getVisibility());
        assertEquals("Koramangala Car Care", ((TextView) home.findViewById(R.id.txte_service_card_map_name)).getText().toString());
        final RecyclerView services = (RecyclerView) home.findViewById(R.id.recycler_service_list_map);
        TestSupport.waitUntil(() -> services.getAdapter() != null && services.getChildCount() > 0);
        // A hatchback: the SUV-only underbody coating is not offered.
        assertEquals(3, services.getAdapter().getItemCount());
        assertEquals("General Service", ((TextView) services.getChildAt(0).findViewById(R.id.txt_service_opt)).getText().toString());

        // After the service tap, the test waits for the details screen to start. It then checks
        // that centre 1 was selected and that service 1 was put first in the temporary cart.
        services.getChildAt(0).performClick();
        TestSupport.waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(ServiceCentreDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(1, RawData.getSelectedServiceCenterDataModel().getServiceCenterID());
        assertEquals(1, RawData.getTempCartDataModel().getTempCartServicesDataModelList().get(0).getServiceID());
    }

    @Test
    public void cardSendsToAddCarWithoutACarAndToTheEnquiryWithoutServices() throws Exception {
        // Without a car, the marker tap starts add-car with FromSendEnquire, shows a toast and
        // keeps the card hidden.
        HomeActivity home = home(false, true).get();
        pins(home).get("Koramangala Car Care").performClick();
        Intent addCar = shadowOf(home).getNextStartedActivity();
        assertEquals(AddCarActivity.class.getName(), addCar.getComponent().getClassName());
        assertEquals(HomeMapFragment.FromSendEnquire, addCar.getIntExtra("AddCarActivity", 0));
        assertEquals("Please add at least one car.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, home.findViewById(R.id.layout_service_station_details).getVisibility());

        // A car but no mobile number: the enquiry asks for one in the profile first.
        ActivityController<HomeActivity> controller = home(true, false);
        // The controller is kept so Home can be paused and resumed after the profile is saved.
        home = controller.get();
        pins(home).get("HSR Layout Garage").performClick();
        final View enquire = home.findViewById(R.id.btn_map_service_enquire);
        TestSupport.waitUntil(() -> enquire.getVisibility() == View.VISIBLE);
        // For this centre the no-service text shows along with the enquire button.
        assertEquals(View.VISIBLE, home.findViewById(R.id.txtv_map_no_service_aval).getVisibility());
        enquire.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please add your mobile number.", shadowOf(ask).getMessage().toString());
        // Agreeing starts the profile screen, and the test waits until that start has been
        // recorded.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final HomeActivity host = home;
        TestSupport.waitUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
        final MyProfileActivity profile = TestSupport.next(home);
        final EditText mobile = (EditText) profile.findViewById(R.id.txte_my_profile_mobile_no);
        // The test waits until the profile's email has loaded, so the new mobile number and name
        // are typed after the loaded values.
        TestSupport.waitUntil(() -> ((EditText) profile.findViewById(R.id.txte_my_profile_email)).length() > 0);
        mobile.setText(user.getString("mobileNumber"));
        ((EditText) profile.findViewById(R.id.txte_my_profile_name)).setText("Ravi K");
        shadowOf(profile).clickMenuItem(R.id.menu_done);
        TestSupport.waitUntil(profile::isFinishing);
        // Home, shown again, has the new name in its drawer.
        controller.pause().resume();
        assertEquals("Ravi K", ((TextView) ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0)
                .findViewById(R.id.txtv_nav_user_name)).getText().toString());

        // Now that a number is saved, the same button sends the enquiry, and the latest dialog
        // confirms it.
        enquire.performClick();
        TestSupport.waitUntil(() -> "Your request has been processed."
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }

    @Test
    public void listButtonTappedBeforeTheCameraSettlesListsAroundTheStoredPlace() throws Exception {
        TestSupport.startServer();
        AppPreferenceData prefs = new AppPreferenceData(RuntimeEnvironment.getApplication());
        prefs.storeIt(AppPreferenceData.UserLatitude, LAT);
        prefs.storeIt(AppPreferenceData.UserLongitude, LON);
        prefs.storeIt(AppPreferenceData.HomeHelpScreen, true);
        // Home resumed but not yet drawn: the map has not been handed over.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).create().start().resume().get();
        // The tap starts the list at once, and the stored latitude is unchanged, so the list works
        // from the stored place.
        home.findViewById(R.id.fab_service_list).performClick();
        assertEquals(CarServiceListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(LAT, prefs.getStoredFloatValue(AppPreferenceData.UserLatitude), 0);
    }

    @Test
    public void grantedLocationPermissionSetsTheMapUpAgain() throws Exception {
        HomeActivity home = home(true, true).get();
        // A different place is stored after Home is up, so only a fresh map setup would centre on
        // it.
        new AppPreferenceData(home).storeIt(AppPreferenceData.UserLatitude, 18.5204f);
        new AppPreferenceData(home).storeIt(AppPreferenceData.UserLongitude, 73.8567f);
        // The answer to the map's request comes to Home; the map, set up again, centres on the stored place.
        home.onRequestPermissionsResult(20, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // A marker near the new place appearing shows that the map set itself up again around the
        // stored coordinates.
        UserLocationActivityTest.waitForPins(home, "Shivajinagar Car Point");
    }
}
