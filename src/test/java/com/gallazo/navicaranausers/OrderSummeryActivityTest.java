/*
 * Checks the order summary screen reached from the cart, and holds helpers the other booking tests
 * share: summary walks from cart to summary, promo applies a coupon through its dialog, pay taps
 * Pay and Proceed and waits, and text reads a view's text. Without a coupon, the amount must go to
 * the web payment screen. A coupon covering the whole amount must send the order straight to
 * confirmation. Four coupons must be refused, each with its own message. An unverified mobile must
 * be verified by OTP before paying, and an amount with paise must keep its dot under a German
 * default locale.
 */
package com.gallazo.navicaranausers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.gallazo.CCTools.WebViewActivity;
import com.gallazo.TestSupport;
import com.gallazo.data.AppPreferenceData;
import com.gallazo.navicarnausers.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import stubserver.Users;

/** J18 the order summary with a promo code and without, its coupon checks; J21 an unverified mobile verified on the way. */
@RunWith(RobolectricTestRunner.class)
public class OrderSummeryActivityTest {

    /** From the cart: Continue, the cart's own centre's quote when it has services, the 6 PM slot, Next. */
    static OrderSummeryActivity summary(UserCartActivity cart) throws Exception {
        cart.findViewById(R.id.lay_user_cart_cost).performClick();
        Activity next = TestSupport.next(cart);
        // The instanceof check lets one helper serve carts that skip the comparison screen, as the
        // parts-only carts below do.
        if (next instanceof OrderComparisonActivity) {
            final RecyclerView quotes = (RecyclerView) next.findViewById(R.id.recycler_view_order_comparison);
            // Waiting only for the adapter, not for rows, is enough, because Continue uses the
            // cart's own centre, which is ticked from the start.
            TestSupport.waitUntil(() -> quotes.getAdapter() != null);
            next.findViewById(R.id.lay_order_comparison_continue).performClick();
            next = TestSupport.next(next);
        }
        next.findViewById(R.id.txtv_select_available_time_6).performClick();
        next.findViewById(R.id.txtv_pick_time_slot_next).performClick();
        return TestSupport.next(next);
    }

    /** Enters the code in the promo dialog (opened unless it still shows) and waits for VerifyCouponCode's answer. */
    static void promo(final OrderSummeryActivity summary, String code) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // While the dialog still shows with its code field, it is reused, so repeated promo calls
        // type into the same dialog. Otherwise, tapping the promo line opens a new one.
        if (dialog == null || !dialog.isShowing() || dialog.findViewById(R.id.txte_dialog_old_password) == null) {
            summary.findViewById(R.id.txtv_order_summery_promo_code).performClick();
            dialog = ShadowDialog.getLatestDialog();
        }
        ((EditText) dialog.findViewById(R.id.txte_dialog_old_password)).setText(code);
        dialog.findViewById(R.id.btn_dialog_change_pass).performClick();
        // The coupon's answer is awaited through the summary's progress dialog closing, after
        // which toasts and totals can be read.
        TestSupport.waitUntil(() -> !summary.progress.isShowing());
    }

    /** Pay and Proceed; returns once the summary has started the next screen. */
    static void pay(final OrderSummeryActivity summary) throws Exception {
        summary.findViewById(R.id.txtv_order_summery_pay_and_proceed).performClick();
        // peek is used rather than get, so the started intent stays queued for the caller to take
        // with getNextStartedActivity.
        TestSupport.waitUntil(() -> shadowOf(summary).peekNextStartedActivity() != null);
    }

    static String text(Activity screen, int id) {
        // The search starts at the content root, so any view in the screen's layout can be found
        // by its ID.
        return UserCartActivityTest.text(screen.findViewById(android.R.id.content), id);
    }

    @Test
    public void withoutAPromoCodeTheAmountGoesToPaymentAndWithOneNothingIsDue() throws Exception {
        OrderSummeryActivity summary = summary(UserCartActivityTest.cart(true, UserCartActivityTest.KORAMANGALA, new String[]{"Car Wash"}));
        assertEquals("Koramangala Car Care", text(summary, R.id.txtv_order_summery_service_center_name));
        assertEquals("Car Wash", UserCartActivityTest.text(((ViewGroup) summary.findViewById(R.id.lay_order_summery_name_price)).getChildAt(0),
                R.id.txtv_row_compare_service_Name));
        // A single car wash is ₹399 at this centre. The total line shows no decimals, unlike the
        // net-payable line checked later.
        assertEquals("₹399", text(summary, R.id.txtv_order_summery_total_price));
        assertEquals("06:00 PM", text(summary, R.id.txtv_order_summery_service_time));
        assertEquals(View.GONE, summary.findViewById(R.id.lay_card_wallet_points).getVisibility());

        pay(summary);
        Intent payment = shadowOf(summary).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), payment.getComponent().getClassName());
        // The amount travels as a string with one decimal, so 399 arrives as "399.0".
        assertEquals("399.0", payment.getStringExtra("amount"));
        assertTrue(payment.getStringExtra("order_id").startsWith("ORD"));

        // Back from the payment, a promo code that covers the car wash.
        promo(summary, "FREEWASH");
        // Once the coupon applies, the promo details card shows and the net payable drops to ₹0.0.
        assertEquals(View.VISIBLE, summary.findViewById(R.id.lay_card_promo_details).getVisibility());
        assertEquals("₹0.0", text(summary, R.id.txtv_net_payable_value));
        // With nothing due, paying skips the web payment and opens the confirmation, which is
        // asked to delete the temp cart.
        pay(summary);
        Intent confirmation = shadowOf(summary).getNextStartedActivity();
        assertEquals(OrderConfirmationActivity.class.getName(), confirmation.getComponent().getClassName());
        assertEquals("Koramangala Car Care", confirmation.getStringExtra("serviceCenterName"));
        assertTrue(confirmation.getBooleanExtra("deleteTempCart", false));
        // Each attempt to pay gets its own code, so the confirmation's order code differs from the
        // first payment's order ID.
        assertNotEquals(payment.getStringExtra("order_id"), confirmation.getStringExtra("orderCode"));
        // The order used the cart up.
        String userID = new AppPreferenceData(summary).getStoredValue(AppPreferenceData.USER_ID);
        // GetTempCart is asked directly through TestSupport.call with the stored user ID, and
        // status 0 shows that no cart is left.
        assertEquals(0, TestSupport.call("GetTempCart", new JSONObject().put("userID", userID)).getInt("status"));
    }

    @Test
    public void unknownExpiredAndOutOfRangeCouponsAreNotApplied() throws Exception {
        // Wash plus air filter is 949, as the comparison test shows. That sits between the two
        // coupon limits, so FLAT200 fails its minimum of 1000 and FREEWASH fails its maximum of
        // 500.
        OrderSummeryActivity summary = summary(UserCartActivityTest.cart(false, UserCartActivityTest.KORAMANGALA,
                new String[]{"Car Wash"}, "Air Filter"));
        // Each toast is read right after its promo call, which returns only once the check's
        // progress dialog has closed.
        promo(summary, "NOPE");
        assertEquals("Invalid coupon code.", ShadowToast.getTextOfLatestToast());
        promo(summary, "MONSOON20");
        assertEquals("Your coupon code was expired.", ShadowToast.getTextOfLatestToast());
        promo(summary, "FLAT200");
        assertEquals("Total price should be greater than or equals 1000.0", ShadowToast.getTextOfLatestToast());
        promo(summary, "FREEWASH");
        assertEquals("Total price should be less than or equals 500.0", ShadowToast.getTextOfLatestToast());
        // After four refusals, no discount card shows and the full 949.0 stays payable.
        assertEquals(View.GONE, summary.findViewById(R.id.lay_card_promo_details).getVisibility());
        assertEquals("₹949.0", text(summary, R.id.txtv_net_payable_value));
    }

    @Test
    public void anUnverifiedMobileIsVerifiedByOTPBeforeTheOrder() throws Exception {
        OrderSummeryActivity summary = summary(UserCartActivityTest.cart(false, UserCartActivityTest.KORAMANGALA, new String[0], "Air Filter"));
        // For this cart's user, Pay and Proceed opens mobile verification, filled in with the
        // user's number, instead of payment.
        pay(summary);
        final ChangeMobileNumberActivity verify = TestSupport.next(summary);
        String mobile = HomeMapFragmentTest.user.getString("mobileNumber");
        assertEquals(mobile, text(verify, R.id.txte_change_mobile_number));
        verify.findViewById(R.id.btn_change_mobile_send_otp).performClick();
        TestSupport.waitUntil(() -> "OTP sent successfully.".equals(ShadowToast.getTextOfLatestToast()));

        // Users.sentOTP gives the code sent to this number, so the test can type both a wrong code
        // and the right one.
        String otp = Users.sentOTP(mobile);
        final EditText otpField = (EditText) verify.findViewById(R.id.txte_change_mobile_otp);
        // Only the sixth character is changed, and 9 wraps to 0. For 123456 it types 123457, and
        // for 123459 it types 123450.
        otpField.setText(otp.substring(0, 5) + (otp.charAt(5) == '9' ? '0' : (char) (otp.charAt(5) + 1)));
        verify.findViewById(R.id.btn_change_mobile_verify).performClick();
        // A rejected code shows as an error on the field, and the stored verified flag stays 0.
        TestSupport.waitUntil(() -> otpField.getError() != null);
        AppPreferenceData prefs = new AppPreferenceData(verify);
        assertEquals(0, prefs.getStoredLongValue(AppPreferenceData.MobileNoVerified));

        otpField.setText(otp);
        verify.findViewById(R.id.btn_change_mobile_verify).performClick();
        // The screen finishing marks success. After it, both the stored flag and the login
        // record's mobileNoVerified read 1.
        TestSupport.waitUntil(verify::isFinishing);
        assertEquals(1, prefs.getStoredLongValue(AppPreferenceData.MobileNoVerified));
        assertEquals(1, TestSupport.call("UserLogin", HomeMapFragmentTest.user).getInt("mobileNoVerified"));

        // Now that the mobile is verified, paying opens the web payment screen.
        pay(summary);
        assertEquals(WebViewActivity.class.getName(), shadowOf(summary).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anAmountDueWithPaiseShowsInALocaleThatWritesDecimalCommas() throws Exception {
        UserCartActivity cart = UserCartActivityTest.cart(false, UserCartActivityTest.KORAMANGALA, new String[0], "Air Filter");
        final AppPreferenceData prefs = new AppPreferenceData(cart);
        // A nonzero wallet amount is stored first, so the test can tell when the time slot has
        // refreshed it back to "0".
        prefs.storeIt(AppPreferenceData.WalletAmount, "1");
        cart.findViewById(R.id.lay_user_cart_cost).performClick();
        PickTimeSlotActivity slot = TestSupport.next(cart);
        // Once the time slot has refreshed the balance, the wallet holds 50 paise.
        TestSupport.waitUntil(() -> "0".equals(prefs.getStoredValue(AppPreferenceData.WalletAmount)));
        // This is stored only after the refresh has run, so the refresh cannot overwrite it. The
        // air filter alone is 550 (949 less the 399 wash), so 0.5 from the wallet leaves 549.5.
        prefs.storeIt(AppPreferenceData.WalletAmount, "0.5");
        slot.findViewById(R.id.txtv_select_available_time_6).performClick();
        slot.findViewById(R.id.txtv_pick_time_slot_next).performClick();
        Locale locale = Locale.getDefault();
        // The default locale is German only while the summary is created. A formatter that follows
        // it would write 549,5, which the assert rules out. The finally block puts the old locale
        // back for later tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            OrderSummeryActivity summary = TestSupport.next(slot);
            assertEquals("₹549.5", text(summary, R.id.txtv_net_payable_value));
        } finally {
            Locale.setDefault(locale);
        }
    }
}
