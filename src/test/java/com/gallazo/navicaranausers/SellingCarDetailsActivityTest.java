/*
 * Reaches a listed car's details from Home through the drawer, the profile and its listed-cars
 * row, then changes its status with one button whose label and confirmation follow the state. Each
 * press asks for confirmation: No leaves the ad as it is, while Yes sends the change and shows a
 * result dialog, and answering that finishes the screen. The outcome is checked both in the user's
 * ad status and in a market search made as another customer. The menu's chat entry is checked to
 * carry the car's ID.
 */
package com.gallazo.navicaranausers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallazo.TestSupport;
import com.gallazo.navicarnausers.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J36 from Home: the profile's listed car is marked sold (off the market, shown sold) only after Yes, then activated again; its chat list. */
@RunWith(RobolectricTestRunner.class)
public class SellingCarDetailsActivityTest {

    /** The details of the user's listed car, through Home's drawer, the profile and its row. */
    static SellingCarDetailsActivity details(HomeActivity home, String status) throws Exception {
        UserProfileActivity profile = MyCarsActivityTest.drawer(home, R.id.nav_user_profile);
        final ViewGroup listed = (ViewGroup) profile.findViewById(R.id.lay_user_profile_listed_cars);
        // The profile fills its rows after its own request, so the list is polled until exactly
        // one car is there.
        TestSupport.waitUntil(() -> listed.getChildCount() == 1);
        assertEquals(status, UserProfileActivityTest.text(listed.getChildAt(0), R.id.txtv_row_listed_car_status));
        listed.getChildAt(0).performClick();
        return TestSupport.next(profile);
    }

    /** Whether the listing is in the market's list as another customer searches it. */
    static boolean onTheMarket(int usedCarID) throws Exception {
        // Searches as user 0, up to 1000 cars in a single page, and scans for the ID; returns
        // false when no entry matches.
        JSONArray market = TestSupport.call("GetUsedCarWithFilters", new JSONObject().put("userID", "0").put("offset", 0)
                .put("limit", 1000).put("sortByPrice", 1)).getJSONArray("listUsedCar");
        for (int i = 0; i < market.length(); i++) {
            if (market.getJSONObject(i).getInt("usedCarID") == usedCarID) {
                return true;
            }
        }
        return false;
    }

    /** Presses the button of the dialog showing the message, once it is up. */
    static void answer(String message, int button) throws Exception {
        // The latest dialog is polled until it is a showing AlertDialog with exactly this message,
        // so an earlier dialog's button is never the one pressed.
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && message.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    /** Presses the status button and answers its confirmation. */
    static void toggle(SellingCarDetailsActivity details, String confirm, int button) throws Exception {
        // The same button marks the car sold or activates it again, depending on the ad's status.
        details.findViewById(R.id.btn_mark_as_sold).performClick();
        answer(confirm, button);
    }

    @Test
    public void theListedCarIsMarkedSoldAfterYesThenActivatedAgain() throws Exception {
        HomeActivity home = MyCarsActivityTest.home(false, 1);
        int usedCarID = UserProfileActivityTest.listFirstCar();
        SellingCarDetailsActivity details = details(home, "For sale");
        View root = details.findViewById(android.R.id.content);
        assertEquals("Car Details", details.getTitle().toString());
        assertEquals("Altona Swiftline", UserProfileActivityTest.text(root, R.id.txtv_selling_car_details_make_model));
        assertEquals("42,000 KMs.", UserProfileActivityTest.text(root, R.id.txtv_selling_car_details_kms));
        assertEquals("Red", UserProfileActivityTest.text(root, R.id.txtv_selling_car_details_color));
        assertEquals(View.VISIBLE, details.findViewById(R.id.btn_edit_car_ad).getVisibility());

        // Menu item 1 starts the chat list for this car, carrying its used car ID.
        shadowOf(details).clickMenuItem(1);
        Intent chats = shadowOf(details).getNextStartedActivity();
        assertEquals(ChatThreadActivity.class.getName(), chats.getComponent().getClassName());
        assertEquals(usedCarID, chats.getIntExtra("UsedCarID", -1));

        String confirm = "Are you sure,you want to mark this car as sold.";
        assertEquals("Mark As Sold", UserProfileActivityTest.text(root, R.id.btn_mark_as_sold));
        // No closes the confirmation without a change: the screen stays open and the status is
        // still 1.
        toggle(details, confirm, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(details.isFinishing());
        assertEquals(1, SellCarFormActivityTest.listing().getInt("usedCarStatus"));
        toggle(details, confirm, DialogInterface.BUTTON_POSITIVE);
        // Yes is followed by a result dialog; pressing its positive button finishes the screen.
        answer("Your car marked as sold.", DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitUntil(details::isFinishing);
        // Status 2 is the sold state, and the car is then absent from the market search.
        assertEquals(2, SellCarFormActivityTest.listing().getInt("usedCarStatus"));
        assertFalse(onTheMarket(usedCarID));

        // Reopened through the profile, whose row must now read Sold.
        details = details(home, "Sold");
        root = details.findViewById(android.R.id.content);
        assertEquals("Activate Ad", UserProfileActivityTest.text(root, R.id.btn_mark_as_sold));
        assertEquals(View.GONE, details.findViewById(R.id.btn_edit_car_ad).getVisibility());
        toggle(details, "Are you sure,you want to activate this ad.", DialogInterface.BUTTON_POSITIVE);
        answer("Car ad is activated again.", DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitUntil(details::isFinishing);
        // Activation puts the status back to 1 and the car back in the market search.
        assertEquals(1, SellCarFormActivityTest.listing().getInt("usedCarStatus"));
        assertTrue(onTheMarket(usedCarID));
    }
}
