/*
 * Drives the time-slot screen opened from a parts-only cart at Koramangala, with the clock moved
 * by swapping the default time zone for one whose wall time reads a chosen hour and minute. Each
 * test builds the cart, sets the clock, then taps the cart's cost row, so the slot screen is
 * created under that clock. Helpers repeat that sequence and call the screen's date callback
 * directly. The chosen slot is checked on screen, in RawData's selected date after Next, and on
 * the order summary. The zone and locale are global JVM state, so they are saved per test instance
 * and restored after each test.
 */
package com.gallazo.navicaranausers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.gallazo.TestSupport;
import com.gallazo.data.AppPreferenceData;
import com.gallazo.data.RawData;
import com.gallazo.navicarnausers.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** J17: the time slot names the centre and refreshes the balance; a start outside the centres' hours is refused, a slot inside them goes on. */
@RunWith(RobolectricTestRunner.class)
public class PickTimeSlotActivityTest {

    /**
     * Captured when JUnit builds the instance for each test, before any test body changes the
     * defaults.
     */
    final TimeZone zone = TimeZone.getDefault();
    final Locale locale = Locale.getDefault();

    @After
    public void restoreZone() {
        // Both defaults are process-wide, so without this restore a moved clock or a Spanish
        // locale would leak into every later test in the same JVM.
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    /** A time zone whose clock reads hour:minute now. */
    static TimeZone clockAt(int hour, int minute) {
        // Takes the wanted time of day in milliseconds minus the current UTC time of day, wrapped
        // into 0 to one day by floorMod. Example: at 22:00 UTC, wanting 02:10 gives 7,800,000 −
        // 79,200,000 = −71,400,000, and floorMod gives 15,000,000, so the zone is UTC+4:10 and
        // reads 02:10.
        long day = 24 * 3600000L, offset = Math.floorMod((hour * 60 + minute) * 60000L - System.currentTimeMillis() % day, day);
        // Offsets over half a day are turned negative, keeping the raw offset within twelve hours
        // either way; a wanted 20 hours ahead becomes 4 hours behind, the same time of day.
        return new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "clock");
    }

    @Test
    public void aStartBeforeOpeningIsRefusedAndTheTenOClockSlotGoesOn() throws Exception {
        // The cart is built under the real clock; only the tap below, which creates the slot
        // screen, happens under the moved one.
        UserCartActivity cart = UserCartActivityTest.cart(false, UserCartActivityTest.KORAMANGALA, new String[0], "Air Filter");
        // At 02:10 the earliest start, two hours on, is 04:00, before the centres open.
        TimeZone.setDefault(clockAt(2, 10));
        // Login stored a wallet and points that an earlier order has since spent: the service holds none.
        final AppPreferenceData prefs = new AppPreferenceData(cart);
        prefs.storeIt(AppPreferenceData.WalletAmount, "300");
        prefs.storeIt(AppPreferenceData.GallazoPoints, "99");
        cart.findViewById(R.id.lay_user_cart_cost).performClick();
        // A cart of parts only has no quotes to compare.
        PickTimeSlotActivity slot = TestSupport.next(cart);
        assertEquals(UserCartActivityTest.KORAMANGALA, OrderSummeryActivityTest.text(slot, R.id.txtv_pick_time_service_center_name));
        // The balance refresh finishes asynchronously, so the stored wallet is polled until the
        // service's zero replaces the 300 stored above; the points are then read once.
        TestSupport.waitUntil(() -> "0".equals(prefs.getStoredValue(AppPreferenceData.WalletAmount)));
        assertEquals("0", prefs.getStoredValue(AppPreferenceData.GallazoPoints));
        // At 02:10 the default start shown on the button is 04:00 AM, outside the allowed hours.
        assertTrue(OrderSummeryActivityTest.text(slot, R.id.btn_selected_date).endsWith(" 04:00 AM"));
        // Next at that start gives the hours toast and starts no screen.
        slot.findViewById(R.id.txtv_pick_time_slot_next).performClick();
        assertEquals("Please select time between 9.00 AM to 6.00 PM", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(slot).getNextStartedActivity());

        // Tapping the 10 o'clock slot replaces the default start.
        slot.findViewById(R.id.txtv_select_available_time_10).performClick();
        // The air filter's 20 minutes and 20 minutes to spare.
        assertEquals("10:40 AM", OrderSummeryActivityTest.text(slot, R.id.txtv_estimated_time));
        slot.findViewById(R.id.txtv_pick_time_slot_next).performClick();
        OrderSummeryActivity summary = TestSupport.next(slot);
        // Next stores the slot in RawData's selected date, read here in the 24-hour field.
        assertEquals(10, RawData.getSelectedDateForService().get(Calendar.HOUR_OF_DAY));
        assertEquals("10:00 AM", OrderSummeryActivityTest.text(summary, R.id.txtv_order_summery_service_time));
        assertEquals("10:40 AM", OrderSummeryActivityTest.text(summary, R.id.txtv_order_summery_estimated_time));
        // With both balances refreshed to zero, the summary hides the wallet and points card.
        assertEquals(View.GONE, summary.findViewById(R.id.lay_card_wallet_points).getVisibility());
    }

    /** The time slot opened from a cart of parts at the clock's hour:minute today. */
    static PickTimeSlotActivity slot(int hour, int minute) throws Exception {
        UserCartActivity cart = UserCartActivityTest.cart(false, UserCartActivityTest.KORAMANGALA, new String[0], "Air Filter");
        // Set after the cart is built and before the tap that opens the slot screen, in the same
        // order as the first test.
        TimeZone.setDefault(clockAt(hour, minute));
        cart.findViewById(R.id.lay_user_cart_cost).performClick();
        return TestSupport.next(cart);
    }

    static void pick(PickTimeSlotActivity slot, Calendar day) {
        // Calls the screen's date callback as a date picker would, with no picker view and
        // Calendar's zero-based month.
        slot.onDateSet(null, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void todayPickedAt5PMStartsTomorrowAt9AndTodaysDayNumberNextMonthAt9ThatDay() throws Exception {
        PickTimeSlotActivity slot = slot(17, 0);
        // The date part of the button's text, formatted in the moved zone and the default locale.
        SimpleDateFormat date = new SimpleDateFormat("dd MMM yyyy");
        Calendar day = Calendar.getInstance();
        // Today, picked at 17:00, moves to the next day at 09:00, so the expected date is advanced
        // by one day.
        pick(slot, day);
        day.add(Calendar.DATE, 1);
        assertEquals(date.format(day.getTime()) + " 09:00 AM", OrderSummeryActivityTest.text(slot, R.id.btn_selected_date));

        day = Calendar.getInstance();
        // Calendar.add clamps the day to the end of a shorter month, so the picked and expected
        // dates stay equal; a later date keeps its own day and starts at 09:00.
        day.add(Calendar.MONTH, 1);
        pick(slot, day);
        assertEquals(date.format(day.getTime()) + " 09:00 AM", OrderSummeryActivityTest.text(slot, R.id.btn_selected_date));
    }

    @Test
    public void theChosenSlotGoesOnInALocaleWithOtherAmPmMarkers() throws Exception {
        // Set before the cart and the slot screen are built, so both are created under the Spanish
        // locale.
        Locale.setDefault(new Locale("es", "ES"));
        PickTimeSlotActivity slot = slot(10, 0);
        // The slot labelled 6 must still store hour 18 when the locale's AM and PM markers differ.
        slot.findViewById(R.id.txtv_select_available_time_6).performClick();
        slot.findViewById(R.id.txtv_pick_time_slot_next).performClick();
        assertEquals(18, RawData.getSelectedDateForService().get(Calendar.HOUR_OF_DAY));
    }
}
