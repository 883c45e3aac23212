/*
 * Exercises a service centre's detail screen against the local server: adding services, services
 * with add-ons and parts to the user's temporary cart, the confirmation that clears a cart held at
 * another centre, reviews, failed requests, and the enquiry for a centre without services. Most
 * tests log a new user in; every test selects a centre from a ServiceCenterList reply into
 * RawData, then builds the screen and drives its tab fragments through polling helpers that scroll
 * to a row, wait for a dialog or wait for a toast. Results are read back from the server's
 * GetTempCart reply. The network is cut by pointing the HTTP proxy at a closed port, and setUp
 * restarts the server and clears RawData's cart before each test.
 */
package com.gallazo.navicaranausers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.gallazo.TestSupport;
import com.gallazo.connection.GetDataSets;
import com.gallazo.data.AppPreferenceData;
import com.gallazo.data.RawData;
import com.gallazo.data.ServiceCentreDataModel;
import com.gallazo.navicarnausers.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

/** J12: a centre's services (with and without add-ons), parts and reviews; the cart's rules; the enquiry. */
@RunWith(RobolectricTestRunner.class)
public class ServiceCentreDetailsActivityTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
        // RawData outlives a single test, so its cart model is cleared to start each test without
        // an earlier cart.
        RawData.setTempCartDataModel(null);
    }

    /** Logs a new user in through LoginActivity; with variant > 0 the user has that car, loaded as Home loads it. */
    static String logIn(int variant) throws Exception {
        JSONObject user = TestSupport.newUser();
        LoginActivity login = TestSupport.logIn(user);
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The new user's ID is read back from the preferences that login stored.
        String userID = new AppPreferenceData(login).getStoredValue(AppPreferenceData.USER_ID);
        if (variant > 0) {
            // The car is added on the server only; the app sees it after the reload below.
            TestSupport.addCar(userID, variant, 1, "KA01AB1234");
        }
        // Cleared to null so the wait below ends only when GetDataSets has loaded the list again;
        // otherwise a list left by an earlier test would end it at once.
        RawData.setMyCarsDataModelList(null);
        new GetDataSets(login).getDataSets(100);
        TestSupport.waitUntil(() -> RawData.getMyCarsDataModelList() != null);
        return userID;
    }

    /** Selects the centre from a ServiceCenterList reply, as the centre list and the map do. */
    static void selectCentre(int id) throws Exception {
        // Fetches up to ten centres around a fixed point within a search radius of 20 and selects
        // the one with the given ID; when none matches, the earlier selection stays.
        JSONArray centres = TestSupport.call("ServiceCenterList", new JSONObject().put("Lat", 12.95).put("Long", 77.62)
                .put("searchRadius", 20).put("index", 0).put("offset", 10)).getJSONArray("serviceCenterList");
        for (int i = 0; i < centres.length(); i++) {
            if (centres.getJSONObject(i).getInt("serviceCentreID") == id) {
                RawData.setSelectedServiceCenterDataModel(ServiceCentreDataModel.parseServiceCentreList(centres.getJSONObject(i)));
            }
        }
    }

    static ServiceCentreDetailsActivity open(int centre) throws Exception {
        selectCentre(centre);
        Intent intent = new Intent().putExtra("InitServicePartList", true);
        return Robolectric.buildActivity(ServiceCentreDetailsActivity.class, intent).setup().get();
    }

    /** The tab's view: 0 services, 1 parts, 2 reviews. */
    static View tab(ServiceCentreDetailsActivity details, int tab) {
        for (Fragment fragment : details.getSupportFragmentManager().getFragments()) {
            // Reviews are found by fragment type; services and parts share a fragment class and
            // are told apart by its column-count argument, 0 or 1.
            if (tab == 2 ? fragment instanceof ServiceCentreReviewFragment
                    : fragment instanceof CarServicesAvailableFragment && fragment.getArguments().getInt("column-count") == tab) {
                return fragment.getView();
            }
        }
        // A missing tab fails the test at once instead of returning null.
        throw new AssertionError("no tab " + tab);
    }

    /** Taps Add on the row named name once the tab lists it (scrolling down to it). */
    static void add(final ServiceCentreDetailsActivity details, int tab, final String name) throws Exception {
        final RecyclerView list = (RecyclerView) tab(details, tab).findViewById(R.id.list);
        // A one-element array lets the polling lambda hand out the row it finds, since captured
        // locals must be effectively final.
        final View[] row = new View[1];
        TestSupport.waitUntil(() -> {
            // Only rows laid out on screen are children, so each poll scans them and, when the
            // name is absent, scrolls 100 pixels down before the next poll; with two rows of the
            // same name the later one is kept.
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView rowName = (TextView) list.getChildAt(i).findViewById(R.id.list_service_name_txt);
                if (rowName != null && rowName.getText().toString().equals(name)) {
                    row[0] = list.getChildAt(i);
                }
            }
            list.scrollBy(0, row[0] == null ? 100 : 0);
            return row[0] != null;
        });
        row[0].findViewById(R.id.btn_list_service_add).performClick();
    }

    /** The dialog shown once the latest is not a progress dialog, or not the one given. */
    static AlertDialog dialog(final AlertDialog not) throws Exception {
        TestSupport.waitUntil(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // ProgressDialog extends AlertDialog, so a loading spinner is skipped here; passing
            // the previous dialog as not waits for a new dialog instead of the one already
            // answered.
            return dialog != null && dialog != not && !(dialog instanceof ProgressDialog) && dialog.isShowing();
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void waitForToast(final String text) throws Exception {
        TestSupport.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Reset so a later wait for the same text, such as the second already-in-cart toast,
        // cannot match this one.
        ShadowToast.reset();
    }

    static final String NETWORK_ERROR = "Network error, please try again.";

    /** Takes the network away (the proxy then points at a closed port) or gives it back. */
    static void offline(boolean off) {
        if (off) {
            System.setProperty("http.proxyPort", "1");
        } else {
            TestSupport.startServer();
        }
    }

    @Test
    public void addsAServiceAServiceWithAnAddOnAndAPartOnceEachAndShowsReviews() throws Exception {
        String userID = logIn(1);
        ServiceCentreDetailsActivity details = open(1);
        assertEquals("Koramangala Car Care", details.getTitle().toString());

        // A service without add-ons goes straight into the cart with its own toast.
        add(details, 0, "Car Wash");
        waitForToast("Service is added in cart.");

        add(details, 0, "General Service");
        // General Service has add-ons, so a dialog lists them; its rows fill after it shows, so
        // their count is awaited.
        ListView addOns = dialog(null).getListView();
        TestSupport.waitUntil(() -> addOns.getChildCount() == 2);
        assertEquals("Interior vacuum", ((TextView) addOns.getChildAt(1).findViewById(R.id.txtv_add_on_service_name)).getText().toString());
        // Tapping the second add-on adds the service together with it.
        addOns.getChildAt(1).performClick();
        waitForToast("Service and Adon are added in cart.");

        add(details, 1, "Air Filter");
        waitForToast("Part is added in cart.");
        // A second add of the same item, part or service, is refused with one shared toast.
        add(details, 1, "Air Filter");
        waitForToast("This item is already in cart.");
        add(details, 0, "Car Wash");
        waitForToast("This item is already in cart.");

        // The server's cart lists General Service before Car Wash, though Car Wash was added
        // first; the chosen add-on has ID 2.
        JSONObject cart = TestSupport.call("GetTempCart", new JSONObject().put("userID", userID));
        assertEquals(1, cart.getInt("serviceCenterID"));
        assertEquals("General Service", cart.getJSONArray("listServices").getJSONObject(0).getString("serviceName"));
        assertEquals(2, cart.getJSONArray("listServices").getJSONObject(0).getJSONArray("listAddons").getJSONObject(0).getInt("addonID"));
        assertEquals("Car Wash", cart.getJSONArray("listServices").getJSONObject(1).getString("serviceName"));
        assertEquals("Air Filter", cart.getJSONArray("listParts").getJSONObject(0).getString("partName"));

        ((TabLayout) details.findViewById(R.id.tabs_service_centre)).getTabAt(2).select();
        final RecyclerView reviews = (RecyclerView) tab(details, 2).findViewById(R.id.list_reviews);
        TestSupport.waitUntil(() -> reviews.getChildCount() >= 2);
        assertEquals("Anil M", ((TextView) reviews.getChildAt(0).findViewById(R.id.txt_row_reviews_cust_name)).getText().toString());
        assertEquals("02 Mar 2024", ((TextView) reviews.getChildAt(0).findViewById(R.id.txt_row_reviews_date)).getText().toString());
        assertEquals(4.5f, ((RatingBar) reviews.getChildAt(0).findViewById(R.id.rating_row_reviews)).getRating(), 0.01f);
    }

    @Test
    public void aServiceWithAddOnsIsAddedAloneFromTheirDialog() throws Exception {
        String userID = logIn(1);
        ServiceCentreDetailsActivity details = open(1);
        add(details, 0, "General Service");
        // The dialog's positive button adds the service with no add-on chosen.
        dialog(null).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("Service is added in cart.");
        JSONObject service = TestSupport.call("GetTempCart", new JSONObject().put("userID", userID)).getJSONArray("listServices").getJSONObject(0);
        assertEquals("General Service", service.getString("serviceName"));
        assertEquals(0, service.getJSONArray("listAddons").length());
    }

    @Test
    public void aCartAtAnotherCentreIsClearedOnlyAfterTheConfirm() throws Exception {
        String userID = logIn(1);
        ServiceCentreDetailsActivity first = open(1);
        add(first, 1, "Brake Pads");
        waitForToast("Part is added in cart.");

        ServiceCentreDetailsActivity second = open(2);
        add(second, 0, "AC Service");
        // With the cart held at centre 1, the first add at centre 2 asks before clearing it.
        AlertDialog confirm = dialog(null);
        assertEquals("Your cart contains product. If you select another service center cart will be cleared.",
                shadowOf(confirm).getMessage().toString());
        // No leaves the cart at centre 1.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(1, TestSupport.call("GetTempCart", new JSONObject().put("userID", userID)).getInt("serviceCenterID"));

        add(second, 0, "AC Service");
        // The latest dialog is still the answered confirmation, so it is passed as not to wait for
        // the new one; Yes clears the parts and moves the cart to centre 2.
        dialog(confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("Service is added in cart.");
        JSONObject cart = TestSupport.call("GetTempCart", new JSONObject().put("userID", userID));
        assertEquals(2, cart.getInt("serviceCenterID"));
        assertEquals("AC Service", cart.getJSONArray("listServices").getJSONObject(0).getString("serviceName"));
        assertEquals(0, cart.getJSONArray("listParts").length());
    }

    @Test
    public void aServiceAddedOnTheMapCardKeepsThePartsInTheCart() throws Exception {
        HomeActivity home = HomeMapFragmentTest.home(true, true).get();
        ServiceCentreDetailsActivity details = open(1);
        add(details, 1, "Air Filter");
        waitForToast("Part is added in cart.");

        // Tapping the centre's pin fills the map card's service list; tapping its first row adds
        // that service.
        HomeMapFragmentTest.pins(home).get("Koramangala Car Care").performClick();
        final RecyclerView services = (RecyclerView) home.findViewById(R.id.recycler_service_list_map);
        TestSupport.waitUntil(() -> services.getChildCount() > 0);
        assertEquals("General Service", ((TextView) services.getChildAt(0).findViewById(R.id.txt_service_opt)).getText().toString());
        services.getChildAt(0).performClick();
        waitForToast("Service is added in cart.");
        // The centre opens with no count of earlier adds in its subtitle.
        assertNull(TestSupport.<ServiceCentreDetailsActivity>next(home).getSupportActionBar().getSubtitle());
        // The map home's user ID comes from its preferences; its cart holds the part from the
        // details screen and the service from the map together.
        JSONObject cart = TestSupport.call("GetTempCart", new JSONObject().put("userID", new AppPreferenceData(home).getStoredValue(AppPreferenceData.USER_ID)));
        assertEquals("General Service", cart.getJSONArray("listServices").getJSONObject(0).getString("serviceName"));
        assertEquals("Air Filter", cart.getJSONArray("listParts").getJSONObject(0).getString("partName"));
    }

    @Test
    public void anAddThatFailsIsNotKeptInTheCart() throws Exception {
        HomeActivity home = HomeMapFragmentTest.home(true, true).get();
        ServiceCentreDetailsActivity details = open(1);
        add(details, 1, "Air Filter");
        waitForToast("Part is added in cart.");
        HomeMapFragmentTest.pins(home).get("Koramangala Car Care").performClick();
        final RecyclerView services = (RecyclerView) home.findViewById(R.id.recycler_service_list_map);
        TestSupport.waitUntil(() -> services.getChildCount() > 0);

        // Offline, both adds fail: a part from the details screen and a service from the map card.
        offline(true);
        add(details, 1, "Brake Pads");
        waitForToast(NETWORK_ERROR);
        services.getChildAt(0).performClick();
        waitForToast(NETWORK_ERROR);
        offline(false);
        // Tried again, neither is refused as already in the cart.
        add(details, 1, "Brake Pads");
        waitForToast("Part is added in cart.");
        services.getChildAt(0).performClick();
        waitForToast("Service is added in cart.");
    }

    @Test
    public void listsThatFailAfterTheScreenIsLeftDoNotCrash() throws Exception {
        logIn(1);
        selectCentre(1);
        // The lists' requests wait on a server that never answers, and fail once it is gone.
        ServerSocket silent = new ServerSocket(0);
        // Port 0 takes any free port, whose number then becomes the proxy port.
        System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
        try {
            // The screen runs its whole lifecycle to destroy while its list requests are still
            // pending.
            Robolectric.buildActivity(ServiceCentreDetailsActivity.class, new Intent().putExtra("InitServicePartList", true))
                    .setup().pause().stop().destroy();
            // Closing the socket makes those requests fail after the screen is gone; the error
            // toast must still appear without a crash.
            silent.close();
            waitForToast(NETWORK_ERROR);
        } finally {
            // Restores the server even when the wait fails, so later tests have a network.
            offline(false);
        }
    }

    @Test
    public void aCentreWithoutServicesOffersTheEnquiry() throws Exception {
        logIn(1);
        // Centre 4 has no services, so once its request returns the services tab shows the empty
        // text and the enquiry button.
        ServiceCentreDetailsActivity details = open(4);
        final View services = tab(details, 0);
        TestSupport.waitUntil(() -> services.findViewById(R.id.btn_service_center_enquire).getVisibility() == View.VISIBLE);
        assertEquals("No services available.", ((TextView) services.findViewById(R.id.txtv_service_available_no_data)).getText().toString());
        services.findViewById(R.id.btn_service_center_enquire).performClick();
        // The enquiry is answered with a dialog carrying the processed message.
        assertEquals("Your request has been processed.", shadowOf(dialog(null)).getMessage().toString());
    }
}
