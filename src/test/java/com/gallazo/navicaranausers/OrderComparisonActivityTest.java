/*
 * Follows a cart through the comparison screen, which quotes the cart at nearby centres. The first
 * test picks the cheaper quote and follows it through the time slot and the summary to payment. At
 * each step it checks the chosen centre's name, address and price, and it checks the selection
 * stored in RawData. The second test builds the comparison by hand from the cart's intent with a
 * car ID added. It then checks that Continue, menu item 1 and a quote click each start their next
 * screen with that same car ID.
 */
package com.gallazo.navicaranausers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.gallazo.TestSupport;
import com.gallazo.data.RawData;
import com.gallazo.navicarnausers.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J16: the cart's services and parts quoted by the centres nearby that offer them all; a quote chosen carries on, its centre named with its address. */
@RunWith(RobolectricTestRunner.class)
public class OrderComparisonActivityTest {

    @Test
    public void nearbyCentresQuoteTheCartAndTheChosenQuoteIsOrdered() throws Exception {
        // The cart holds a car wash and an air filter. Its header ₹ 949 matches the cart's own
        // centre's quote below, while the second centre quotes 848 for the same cart.
        UserCartActivity cart = UserCartActivityTest.cart(true, UserCartActivityTest.KORAMANGALA, new String[]{"Car Wash"}, "Air Filter");
        cart.findViewById(R.id.lay_user_cart_cost).performClick();
        OrderComparisonActivity compare = TestSupport.next(cart);
        assertEquals("₹ 949", OrderSummeryActivityTest.text(compare, R.id.txtv_user_cart_price));
        final RecyclerView quotes = (RecyclerView) compare.findViewById(R.id.recycler_view_order_comparison);
        // MG Road has no parts, Jayanagar is offline, Pune's centre is far away.
        TestSupport.waitUntil(() -> quotes.getAdapter() != null && quotes.getChildCount() == 2);
        assertEquals("Koramangala Car Care", UserCartActivityTest.text(quotes.getChildAt(0), R.id.txtv_row_compare_vendor_name));
        assertEquals("949.0", UserCartActivityTest.text(quotes.getChildAt(0), R.id.txtv_row_compare_total_price));
        assertEquals("Indiranagar Auto Works", UserCartActivityTest.text(quotes.getChildAt(1), R.id.txtv_row_compare_vendor_name));
        assertEquals("848.0", UserCartActivityTest.text(quotes.getChildAt(1), R.id.txtv_row_compare_total_price));

        // Clicking the second row stores its centre, ID 2, as RawData's selected compare order
        // before the time-slot screen is taken.
        quotes.getChildAt(1).performClick();
        assertEquals(2, RawData.getSelectedCompareOrderDataModel().getSelectedServiceCentreDataModel().getServiceCenterID());
        PickTimeSlotActivity slot = TestSupport.next(compare);
        assertEquals("Indiranagar Auto Works", OrderSummeryActivityTest.text(slot, R.id.txtv_pick_time_service_center_name));
        assertEquals("100 Feet Road, Indiranagar, Bengaluru", OrderSummeryActivityTest.text(slot, R.id.txtv_pick_time_service_center_address));
        // Slot 6 is the 06:00 PM slot, as the summary test shows, and Next moves on to the
        // summary.
        slot.findViewById(R.id.txtv_select_available_time_6).performClick();
        slot.findViewById(R.id.txtv_pick_time_slot_next).performClick();
        OrderSummeryActivity summary = TestSupport.next(slot);
        assertEquals("Indiranagar Auto Works", OrderSummeryActivityTest.text(summary, R.id.txtv_order_summery_service_center_name));
        assertEquals("100 Feet Road, Indiranagar, Bengaluru", OrderSummeryActivityTest.text(summary, R.id.txtv_order_summery_service_center_address));
        assertEquals("₹848", OrderSummeryActivityTest.text(summary, R.id.txtv_order_summery_total_price));
        OrderSummeryActivityTest.pay(summary);
        // The payment intent carries the amount as a string with one decimal, so 848 arrives as
        // "848.0".
        assertEquals("848.0", shadowOf(summary).getNextStartedActivity().getStringExtra("amount"));
    }

    @Test
    public void continueHandsOnTheCartCentresQuoteAndEveryWayOnCarriesTheCar() throws Exception {
        UserCartActivity cart = UserCartActivityTest.cart(true, UserCartActivityTest.KORAMANGALA, new String[]{"Car Wash"});
        cart.findViewById(R.id.lay_user_cart_cost).performClick();
        int carID = RawData.getMyCarsDataModelList().get(0).getUserCarID();
        // The cart passes on the car it was opened for: here the user's car.
        Intent intent = shadowOf(cart).getNextStartedActivity().putExtra("carID", carID);
        OrderComparisonActivity compare = Robolectric.buildActivity(OrderComparisonActivity.class, intent).setup().get();
        final RecyclerView quotes = (RecyclerView) compare.findViewById(R.id.recycler_view_order_comparison);
        TestSupport.waitUntil(() -> quotes.getAdapter() != null && quotes.getChildCount() == 2);

        // Continue with the cart's own centre, ticked from the start.
        compare.findViewById(R.id.lay_order_comparison_continue).performClick();
        assertEquals(UserCartActivityTest.KORAMANGALA, RawData.getSelectedCompareOrderDataModel().getSelectedServiceCentreDataModel().getName());
        // getIntExtra falls back to 0, so an intent without the car ID fails here instead of
        // matching.
        assertEquals(carID, shadowOf(compare).getNextStartedActivity().getIntExtra("carID", 0));
        // Menu item 1 is a second way on, and its intent must carry the same car ID.
        shadowOf(compare).clickMenuItem(1);
        assertEquals(carID, shadowOf(compare).getNextStartedActivity().getIntExtra("carID", 0));
        // A quote click is the third way on, checked the same way.
        quotes.getChildAt(1).performClick();
        assertEquals(carID, shadowOf(compare).getNextStartedActivity().getIntExtra("carID", 0));
    }
}
