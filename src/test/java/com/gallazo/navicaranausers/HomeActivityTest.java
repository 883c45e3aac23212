/*
 * Logs in a new user who already has one car and a temporary cart, both made through the server
 * API. It then checks that Home starts the help screen, loads the car and cart into RawData and
 * the stored preferences, and shows the menu grid. Once the help is dismissed, a new Home starts
 * no help. The help helper skips the other screens Home starts and returns the help intent or
 * null.
 */
package com.gallazo.navicaranausers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.gallazo.TestSupport;
import com.gallazo.data.AppPreferenceData;
import com.gallazo.data.RawData;
import com.gallazo.navicarnausers.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J7 as far as Home goes now: help once, the user's cars and temp cart loaded, the menu grid. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void homeShowsHelpOnceAndLoadsCarsCartAndMenu() throws Exception {
        TestSupport.startServer();
        JSONObject user = TestSupport.newUser();
        String userID = TestSupport.call("UserLogin", user).getString("userID");
        int car = TestSupport.addCar(userID, 1, 1, "KA01AB1234");
        // The cart's id is kept so it can be compared with the TempOrderID preference that Home
        // stores.
        int order = TestSupport.call("AddToTempCart", new JSONObject().put("customerID", userID).put("carID", car)
                .put("serviceCentreID", 1).put("serviceIDs", "1,2").put("partIDs", "2").put("addonIDs", "1")).getInt("tempOrderID");
        // Clearing the shared car list and cart means the wait below can only pass if Home loads
        // them itself.
        RawData.setMyCarsDataModelList(null);
        RawData.setTempCartDataModel(null);

        LoginActivity login = TestSupport.logIn(user);
        HomeActivity home = TestSupport.next(login);

        Intent helpIntent = help(home);
        assertNotNull(helpIntent);
        // The help screen is built from the intent Home started, so it can be dismissed later in
        // the test.
        HomeHelpScreenActivity help = Robolectric.buildActivity(HomeHelpScreenActivity.class, helpIntent).setup().get();
        TestSupport.waitUntil(() -> RawData.getMyCarsDataModelList() != null && RawData.getTempCartDataModel() != null);
        assertEquals(car, RawData.getMyCarsDataModelList().get(0).getUserCarID());
        assertEquals(1, RawData.getMyCarsDataModelList().size());
        AppPreferenceData prefs = new AppPreferenceData(home);
        assertEquals(3, prefs.getStoredLongValue(AppPreferenceData.CartItemCount));
        assertEquals(order, prefs.getStoredLongValue(AppPreferenceData.TempOrderID));

        RecyclerView grid = (RecyclerView) home.findViewById(R.id.rv_home_menu_grid);
        assertEquals(6, grid.getAdapter().getItemCount());
        grid.getChildAt(0).performClick();
        // The first grid item only shows an in-progress toast and starts nothing.
        assertEquals("In progress..!!", ShadowToast.getTextOfLatestToast());

        // Tapping the help layout dismisses it; a Home built afterwards starts no help screen,
        // which shows the help appears once.
        help.findViewById(R.id.lay_relative_home_help).performClick();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertNull(help(home));
    }

    /** The help screen's intent among those Home started (the map may start others, e.g. a permission request), or null. */
    static Intent help(HomeActivity home) {
        // Drains Home's started intents in order, skipping any without a component or for another
        // class, and returns null once the queue is empty.
        Intent intent;
        do {
            intent = shadowOf(home).getNextStartedActivity();
        } while (intent != null && (intent.getComponent() == null
                || !intent.getComponent().getClassName().equals(HomeHelpScreenActivity.class.getName())));
        return intent;
    }
}
