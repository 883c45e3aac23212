/*
 * Walks a user's car from its details screen through the sell form, and a listed car from its own
 * details into the same form in edit mode. Submit is checked in stages: empty fields mark the
 * price, a filled form without the terms tick gives a toast and stays open, and a ticked form
 * posts the ad, confirms it and finishes. Results are read back from the server through
 * GetUsedCarAd and the user's car list. A second form built from the first one's intent shows that
 * the same car is refused a second listing.
 */
package com.gallazo.navicaranausers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.gallazo.TestSupport;
import com.gallazo.navicarnausers.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J35 (and J28's sell): a car put up for sale from its details once filled in and ticked, only once; a listing's ad edited from its details. */
@RunWith(RobolectricTestRunner.class)
public class SellCarFormActivityTest {

    /**
     * Returns the first ad in the user's GetUsedCarAd reply; each test lists only one car, so that
     * is the ad under test.
     */
    static JSONObject listing() throws Exception {
        return TestSupport.call("GetUsedCarAd", new JSONObject().put("userID", MyCarsActivityTest.userID)).getJSONArray("listUsedCarAd").getJSONObject(0);
    }

    /**
     * Only the price differs between callers, so a refused second submit can be told apart from
     * the first by its price.
     */
    static void fill(View form, String price) {
        TestSupport.type(form, R.id.txte_sell_car_price, price);
        TestSupport.type(form, R.id.txte_sell_car_kms, "42000");
        TestSupport.type(form, R.id.txte_sell_car_color, "Red");
        TestSupport.type(form, R.id.txte_sell_car_description, "One owner.");
    }

    @Test
    public void theCarIsListedOnceFilledInAndTicked() throws Exception {
        MyCarDetailsActivity details = MyCarDetailsActivityTest.details(MyCarsActivityTest.home(false, 1));
        details.findViewById(R.id.btn_car_details_sell_car).performClick();
        SellCarFormActivity form = TestSupport.next(details);
        View root = form.findViewById(android.R.id.content);
        assertEquals("Altona Swiftline LX", UserProfileActivityTest.text(root, R.id.txtv_sell_car_name));

        // Submitting with nothing typed puts an error on the price field.
        form.findViewById(R.id.btn_sell_car_submit).performClick();
        assertNotNull(((EditText) form.findViewById(R.id.txte_sell_car_price)).getError());
        fill(root, "350000");
        form.findViewById(R.id.btn_sell_car_submit).performClick();
        assertEquals("Please accept the terms and conditions before selling.", ShadowToast.getTextOfLatestToast());
        // Without the tick the toast is shown and the form stays open.
        assertFalse(form.isFinishing());

        ((CheckBox) form.findViewById(R.id.chk_sell_car_terms)).setChecked(true);
        form.findViewById(R.id.btn_sell_car_submit).performClick();
        // Confirms the success dialog, then waits for the form to finish.
        MyCarDetailsActivityTest.ok("Your car is listed for sale.");
        TestSupport.waitUntil(form::isFinishing);
        JSONObject listing = listing();
        assertEquals("350000", listing.getString("price"));
        assertEquals("Red", listing.getString("color"));
        assertEquals("One owner.", listing.getString("ucr_desc"));
        // The year, never typed in the form, is still present in the posted ad.
        assertEquals("2020", listing.getString("yearOfPurchase"));
        // Status 1 is the value SellingCarDetailsActivityTest also expects for an ad on sale.
        assertEquals(1, listing.getInt("usedCarStatus"));
        assertTrue(MyCarsActivityTest.serverCars().getJSONObject(0).getBoolean("isSelling"));

        // A fresh form from the same intent, as if the car were chosen for sale again.
        SellCarFormActivity again = Robolectric.buildActivity(SellCarFormActivity.class, form.getIntent()).setup().get();
        fill(again.findViewById(android.R.id.content), "340000");
        ((CheckBox) again.findViewById(R.id.chk_sell_car_terms)).setChecked(true);
        again.findViewById(R.id.btn_sell_car_submit).performClick();
        // The refusal toast arrives asynchronously, so it is waited for.
        ServiceCentreDetailsActivityTest.waitForToast("This car is already for sale.");
        // The refused submit leaves the first price in place.
        assertEquals("350000", listing().getString("price"));
    }

    @Test
    public void theListingsAdIsEdited() throws Exception {
        HomeActivity home = MyCarsActivityTest.home(false, 1);
        // Lists the first car, so its profile row reads For sale before its details open.
        UserProfileActivityTest.listFirstCar();
        SellingCarDetailsActivity details = SellingCarDetailsActivityTest.details(home, "For sale");
        details.findViewById(R.id.btn_edit_car_ad).performClick();
        SellCarFormActivity form = TestSupport.next(details);
        // The details screen passes its own constant as FromActivity, and the form opens as Edit
        // Ad with the saved values filled in.
        assertEquals(SellingCarDetailsActivity.SELLING_CAR_DETAILS, form.getIntent().getIntExtra("FromActivity", -1));
        View root = form.findViewById(android.R.id.content);
        assertEquals("Edit Ad", form.getTitle().toString());
        assertEquals("350000", UserProfileActivityTest.text(root, R.id.txte_sell_car_price));
        assertEquals("Red", UserProfileActivityTest.text(root, R.id.txte_sell_car_color));
        TestSupport.type(root, R.id.txte_sell_car_price, "325000");
        ((CheckBox) form.findViewById(R.id.chk_sell_car_terms)).setChecked(true);
        form.findViewById(R.id.btn_sell_car_submit).performClick();
        MyCarDetailsActivityTest.ok("Your ad is updated.");
        TestSupport.waitUntil(form::isFinishing);
        assertEquals("325000", listing().getString("price"));
        // Only the price was retyped; the description stays as first posted.
        assertEquals("One owner.", listing().getString("ucr_desc"));
    }
}
