/*
 * Places an order whose promo code leaves nothing to pay, so paying opens the confirmation screen
 * directly. The test checks that the cart is used up, both in RawData and in the stored cart
 * count. The notice helper replays the centre's answers as broadcasts. A notice for another order
 * must leave the status unchanged, while a decline and then an acceptance for this order each
 * rewrite it. Back must start Home with FLAG_ACTIVITY_CLEAR_TOP set.
 */
package com.gallazo.navicaranausers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.gallazo.TestSupport;
import com.gallazo.data.AppPreferenceData;
import com.gallazo.data.RawData;
import com.gallazo.navicarnausers.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J20: a new order's confirmation; the centre's answer comes as the "orderConfirmation" broadcast. */
@RunWith(RobolectricTestRunner.class)
public class OrderConfirmationActivityTest {

    /** The broadcast MyFirebaseMessagingService sends for an order notice (10 accepted, 13 declined). */
    static void notice(OrderConfirmationActivity screen, String orderCode, String vendorName, int activity) {
        // The broadcast goes out through the screen's own context. Idling the main looper
        // afterwards delivers it, so the caller's asserts see the updated status.
        screen.sendBroadcast(new Intent("orderConfirmation").putExtra("orderCode", orderCode)
                .putExtra("vendorName", vendorName).putExtra("activity", activity));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theCentresAnswerShowsAsAcceptedOrDeclined() throws Exception {
        OrderSummeryActivity summary = OrderSummeryActivityTest.summary(UserCartActivityTest.cart(true, UserCartActivityTest.KORAMANGALA,
                new String[]{"Car Wash"}));
        OrderSummeryActivityTest.promo(summary, "FREEWASH");
        OrderSummeryActivityTest.pay(summary);
        OrderConfirmationActivity confirmation = TestSupport.next(summary);
        // The summary makes the order code, so it is read from the intent that started the
        // confirmation instead of being known in advance.
        String orderCode = confirmation.getIntent().getStringExtra("orderCode");
        assertEquals("Order ID: " + orderCode, OrderSummeryActivityTest.text(confirmation, R.id.txtv_order_confirmation_code));
        assertEquals("Koramangala Car Care", OrderSummeryActivityTest.text(confirmation, R.id.txtv_order_confirmation_centre));
        // The cart is used up.
        assertNull(RawData.getTempCartDataModel());
        assertEquals(0, new AppPreferenceData(confirmation).getStoredLongValue(AppPreferenceData.CartItemCount));

        // The status before any notice is kept, so the test can show that the unrelated notice
        // changes nothing.
        String waiting = OrderSummeryActivityTest.text(confirmation, R.id.txtv_order_confirmation_status);
        // ORD1 is not this order's code, so this acceptance must be ignored.
        notice(confirmation, "ORD1", "MG Road Motors", 10);
        assertEquals(waiting, OrderSummeryActivityTest.text(confirmation, R.id.txtv_order_confirmation_status));
        notice(confirmation, orderCode, "Koramangala Car Care", 13);
        assertEquals("Koramangala Car Care is unable to accept your order. Nearby service centres will send you requests for it in a few minutes.",
                OrderSummeryActivityTest.text(confirmation, R.id.txtv_order_confirmation_status));
        // A later acceptance by a different centre replaces the decline message and names that
        // centre.
        notice(confirmation, orderCode, "Indiranagar Auto Works", 10);
        assertEquals("Indiranagar Auto Works has accepted your order.", OrderSummeryActivityTest.text(confirmation, R.id.txtv_order_confirmation_status));

        // Back goes to Home, above the booking screens.
        confirmation.onBackPressed();
        Intent home = shadowOf(confirmation).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Masking with the flag checks that it is set, without requiring every other flag to be
        // absent.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
}
