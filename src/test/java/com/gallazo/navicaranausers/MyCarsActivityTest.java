/*
 * Builds a logged-in Home for tests in this package and checks the My Cars list against the test
 * server. The static user and userID are set by home() and read by serverCars here and by other
 * test classes, so home() must run first in each test. home() clears the RawData caches and then
 * waits for Home to fill them, so no test sees data left over from an earlier one. The tests cover
 * changing the default car, with and without a cart, and the error path when the server has
 * already lost the cart.
 */
package com.gallazo.navicaranausers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.gallazo.TestSupport;
import com.gallazo.data.AppPreferenceData;
import com.gallazo.data.RawData;
import com.gallazo.navicarnausers.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J27: Home's drawer opens My Cars, which shows a car added while away; another car becomes the default (a cart is cleared after the confirm); Add Car. */
@RunWith(RobolectricTestRunner.class)
public class MyCarsActivityTest {

    /**
     * The last user home() created and logged in; shared with other test classes.
     */
    static JSONObject user;
    /**
     * That user's server ID, used in every server call these helpers make.
     */
    static String userID;

    /** A new user with cars of the variants (petrol; the first is the default) and, when asked, a cart for the first car; logged in to Home with the cars loaded. */
    static HomeActivity home(boolean cart, int... variants) throws Exception {
        TestSupport.startServer();
        user = TestSupport.newUser();
        userID = TestSupport.call("UserLogin", user).getString("userID");
        int first = 0;
        for (int i = 0; i < variants.length; i++) {
            // Each car gets its own plate, "KA01AB100" followed by its index, so cars added by one
            // call never share a plate.
            int car = TestSupport.addCar(userID, variants[i], 1, "KA01AB100" + i);
            // Keeps the ID of the first car added, since the cart belongs to that car.
            first = i == 0 ? car : first;
        }
        if (cart) {
            // The cart holds service 2 at centre 1 and has no parts or add-ons.
            TestSupport.call("AddToTempCart", new JSONObject().put("customerID", userID).put("carID", first)
                    .put("serviceCentreID", 1).put("serviceIDs", "2").put("partIDs", "").put("addonIDs", ""));
        }
        // HomeHelpScreen is stored as true before Home opens.
        new AppPreferenceData(RuntimeEnvironment.getApplication()).storeIt(AppPreferenceData.HomeHelpScreen, true);
        RawData.setMyCarsDataModelList(null);
        RawData.setTempCartDataModel(null);
        HomeActivity home = TestSupport.next(TestSupport.logIn(user));
        // The cart is waited for only when one was added; without a cart, tempCart can stay null.
        TestSupport.waitUntil(() -> RawData.getMyCarsDataModelList() != null && (!cart || RawData.getTempCartDataModel() != null));
        return home;
    }

    /** The screen a drawer entry of Home opens. */
    static <T extends Activity> T drawer(HomeActivity home, int item) throws Exception {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return TestSupport.next(home);
    }

    /**
     * Waits until exactly count car rows are laid out, then returns the list.
     */
    static RecyclerView cars(MyCarsActivity myCars, int count) throws Exception {
        final RecyclerView list = (RecyclerView) myCars.findViewById(R.id.recycler_my_cars);
        TestSupport.waitUntil(() -> list.getChildCount() == count);
        return list;
    }

    static JSONArray serverCars() throws Exception {
        // Asks for the user's cars with index 0 and offset 10 and returns the listUserCar array in
        // server order.
        return TestSupport.call("GetUserCars", new JSONObject().put("userID", userID).put("index", 0).put("offset", 10)).getJSONArray("listUserCar");
    }

    @Test
    public void anotherCarBecomesTheDefaultAndAddCarOpens() throws Exception {
        HomeActivity home = home(false, 1, 3);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_my_cars, 0);
        // The screen is built through an ActivityController rather than drawer(), so the test can
        // pause and resume it later.
        ActivityController<MyCarsActivity> screen = Robolectric.buildActivity(MyCarsActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        MyCarsActivity myCars = screen.get();
        assertEquals("Select Car", myCars.getTitle().toString());
        RecyclerView list = cars(myCars, 2);
        // Row 1 is the second car, variant 3.
        assertEquals("Altona Cruzo", ((TextView) list.getChildAt(1).findViewById(R.id.txtv_row_sell_car_name)).getText().toString());
        // A car that came while the screen was away shows on return.
        TestSupport.addCar(userID, 1, 1, "KA01AB1009");
        // Pausing and resuming must reload the list, which then shows the car added while the
        // screen was paused.
        screen.pause().resume();
        cars(myCars, 3);

        // Menu item 0 starts AddCarActivity with the int extra "AddCarActivity" set to 0.
        shadowOf(myCars).clickMenuItem(0);
        Intent addCar = shadowOf(myCars).getNextStartedActivity();
        assertEquals(AddCarActivity.class.getName(), addCar.getComponent().getClassName());
        assertEquals(0, addCar.getIntExtra("AddCarActivity", -1));

        // With no cart, tapping the second car needs no confirm: the screen finishes with
        // RESULT_OK, RawData's default position becomes 1, and the server moves the isDefault flag
        // to that car.
        list.getChildAt(1).performClick();
        TestSupport.waitUntil(myCars::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(myCars).getResultCode());
        assertEquals(1, RawData.getMyDefaultCarPosition());
        assertFalse(serverCars().getJSONObject(0).getBoolean("isDefault"));
        assertTrue(serverCars().getJSONObject(1).getBoolean("isDefault"));
    }

    @Test
    public void withACartAnotherCarClearsItOnlyAfterTheConfirm() throws Exception {
        MyCarsActivity myCars = drawer(home(true, 1, 3), R.id.nav_my_cars);
        AppPreferenceData prefs = new AppPreferenceData(myCars);
        RecyclerView list = cars(myCars, 2);

        list.getChildAt(1).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("If you select another car your cart will be cleared.", shadowOf(confirm).getMessage().toString());
        // The negative button keeps the screen open and leaves the cart on the server, which is
        // why GetTempCart still answers with status 1.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(myCars.isFinishing());
        assertEquals(1, TestSupport.call("GetTempCart", new JSONObject().put("userID", userID)).getInt("status"));

        list.getChildAt(1).performClick();
        // After the positive button, the cart is cleared in RawData, in the two stored preferences
        // and on the server, and only then does the second car become the default.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(myCars::isFinishing);
        assertNull(RawData.getTempCartDataModel());
        assertEquals(0, prefs.getStoredLongValue(AppPreferenceData.TempOrderID));
        assertEquals(0, prefs.getStoredLongValue(AppPreferenceData.CartItemCount));
        assertEquals(0, TestSupport.call("GetTempCart", new JSONObject().put("userID", userID)).getInt("status"));
        assertTrue(serverCars().getJSONObject(1).getBoolean("isDefault"));
    }

    @Test
    public void aCartTheServerNoLongerHasIsToldAndTheScreenStaysUsable() throws Exception {
        MyCarsActivity myCars = drawer(home(true, 1, 3), R.id.nav_my_cars);
        RecyclerView list = cars(myCars, 2);
        // The cart was cleared elsewhere (another device) after Home stored its TempOrderID.
        TestSupport.call("UpdateTempCart", new JSONObject().put("action", 0)
                .put("tempOrderID", new AppPreferenceData(myCars).getStoredLongValue(AppPreferenceData.TempOrderID)));

        list.getChildAt(1).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The failed clear must end in the error toast with the progress dialog closed, the screen
        // still open and the first car still the default.
        TestSupport.waitUntil(() -> "Oops, something went wrong.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(myCars.isFinishing());
        assertTrue(serverCars().getJSONObject(0).getBoolean("isDefault"));
    }
}
