/*
 * Checks the profile screen opened from Home's drawer: it shows the user's name, email and mobile
 * number, starts the edit screen, and lists the user's cars for sale. The listing is made directly
 * on the server through listFirstCar, and the screen is then paused and resumed to show it. The
 * user and the car list come from MyCarsActivityTest's helper and from RawData, so listFirstCar
 * can only run after that helper has filled the car list.
 */
package com.gallazo.navicaranausers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallazo.TestSupport;
import com.gallazo.data.RawData;
import com.gallazo.navicarnausers.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J26: Home's drawer opens the profile: the user, the edit screen, the user's cars for sale (none, then one) opening its details. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileActivityTest {

    /** Puts the user's first car up for sale as the selling form does; returns the usedCarID. */
    static int listFirstCar() throws Exception {
        // The fields are the ones the selling form posts; the car is the first entry of RawData's
        // car list, and the server's usedCarID is returned.
        return TestSupport.call("PostOldCar", new JSONObject().put("customerID", MyCarsActivityTest.userID)
                .put("userCarID", RawData.getMyCarsDataModelList().get(0).getUserCarID()).put("price", "350000")
                .put("runnningKMS", "42000").put("color", "Red").put("usedCarDescription", "One owner.")
                .put("latitude", 12.93).put("longitude", 77.62)).getInt("usedCarID");
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheUserAndOpensTheirCarForSale() throws Exception {
        // The drawer item only queues the intent; the profile is then built from that intent.
        HomeActivity home = MyCarsActivityTest.home(false, 1);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_user_profile, 0);
        ActivityController<UserProfileActivity> controller = Robolectric.buildActivity(UserProfileActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        final UserProfileActivity profile = controller.get();
        final View root = profile.findViewById(android.R.id.content);
        // Both conditions are awaited together, because the empty-list message and the user
        // details fill in separately.
        TestSupport.waitUntil(() -> profile.findViewById(R.id.txtv_user_profile_no_listed_car).getVisibility() == View.VISIBLE
                && text(root, R.id.txtv_user_profile_name).length() > 0);
        assertEquals("Ravi Kumar", text(root, R.id.txtv_user_profile_name));
        assertEquals(MyCarsActivityTest.user.getString("email"), text(root, R.id.txtv_user_profile_email));
        assertEquals(MyCarsActivityTest.user.getString("mobileNumber"), text(root, R.id.txtv_user_profile_mobile_no));

        profile.findViewById(R.id.btn_user_profile_edit).performClick();
        // The edit button must start the edit profile screen.
        assertEquals(MyProfileActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());

        int usedCarID = listFirstCar();
        // The car was listed directly on the server, so the profile only shows it after a pause
        // and resume.
        controller.pause().resume();
        final ViewGroup listed = (ViewGroup) profile.findViewById(R.id.lay_user_profile_listed_cars);
        TestSupport.waitUntil(() -> listed.getChildCount() == 1);
        View row = listed.getChildAt(0);
        assertEquals("Altona Swiftline", text(row, R.id.txtv_row_listed_car_name));
        // The listed price is shown as the posted string after the rupee sign, with no digit
        // grouping: "350000" gives "₹ 350000".
        assertEquals("₹ 350000", text(row, R.id.txtv_row_listed_car_price));
        assertEquals("For sale", text(row, R.id.txtv_row_listed_car_status));
        // With one listed car, the empty-list message is hidden.
        assertEquals(View.GONE, profile.findViewById(R.id.txtv_user_profile_no_listed_car).getVisibility());

        row.performClick();
        Intent details = shadowOf(profile).getNextStartedActivity();
        // The details screen is compared by class name, since the test only inspects the intent.
        assertEquals("com.gallazo.navicaranausers.SellingCarDetailsActivity", details.getComponent().getClassName());
        // Clicking the row stores that car as the selected one in RawData, with the id returned by
        // the listing, the posted colour and status 1.
        assertEquals(usedCarID, RawData.getSellingCarsListDataModel().getUsedCarID());
        assertEquals("Red", RawData.getSellingCarsListDataModel().getSellCarColor());
        assertEquals(1, RawData.getSellingCarsListDataModel().getUsedCarStatus());
    }
}
