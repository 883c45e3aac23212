/*
 * Drives AMC journeys through the app's screens under Robolectric. These cover a plan bought from
 * Home's drawer or from a car's details and paid through the gateway, an AMC's next service booked
 * through centre, cart and time slot, and a used car's AMC redeemed by OTP. Each test sets state
 * on the server with TestSupport.call and opens screens by clicking. It moves to the next started
 * activity with TestSupport.next and waits on asynchronous loads with TestSupport.waitUntil before
 * asserting. The helpers read row texts, press alert and date-picker buttons and list a car's
 * appointments, and several tests check the server's records after the UI steps as well as the
 * screens.
 */
package com.gallazo.navicaranausers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallazo.CCTools.WebViewActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.Amc;
import stubserver.Orders;

/**
 * J29 AMC from Home's drawer (the default car's plans, bought through the payment screen) and
 * from a car with an AMC (its next service booked at a centre through the cart); J28's AMC button
 * (the opened car's plans); J30 a used car's AMC redeemed with the seller's OTP, not a wrong one.
 */
@RunWith(RobolectricTestRunner.class)
public class AMCTest {

    /**
     * Casts the found view to TextView, so an id missing from the view, or one naming another kind
     * of view, fails the test at once.
     */
    static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Searches from the activity's content view, so whole screens can use the same lookup as rows.
     */
    static String text(android.app.Activity screen, int id) {
        return text(screen.findViewById(android.R.id.content), id);
    }

    /** The titles and detail lines of the AMC list's rows, once count rows are there. */
    static List<String> rows(AMCListActivity amc, int count) throws Exception {
        final LinearLayout list = (LinearLayout) amc.findViewById(R.id.lay_amc_list);
        // Waits for exactly count rows, not at least count, so a list still filling or holding
        // extra rows keeps the wait going.
        TestSupport.waitUntil(() -> list.getChildCount() == count);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Each entry is the title and the detail joined by " | ", line breaks in the detail
            // included, which is the form the tests compare against.
            rows.add(text(list.getChildAt(i), R.id.txtv_row_amc_title) + " | " + text(list.getChildAt(i), R.id.txtv_row_amc_detail));
        }
        return rows;
    }

    /** Taps the row of the AMC list and returns the screen it opens. */
    static <T extends android.app.Activity> T open(AMCListActivity amc, int row) throws Exception {
        ((LinearLayout) amc.findViewById(R.id.lay_amc_list)).getChildAt(row).performClick();
        // The tapped row starts an activity, and TestSupport.next returns that started screen as
        // the caller's type.
        return TestSupport.next(amc);
    }

    /** The car's details, opened from Home's drawer through the profile and its My Cars. */
    static MyCarDetailsActivity car(HomeActivity home, int position, int cars) throws Exception {
        // The path runs from the drawer to the user profile, then its My Cars button, then the row
        // at position once cars rows are loaded.
        UserProfileActivity profile = MyCarsActivityTest.drawer(home, R.id.nav_user_profile);
        profile.findViewById(R.id.btn_user_profile_my_cars).performClick();
        MyCarsActivity myCars = TestSupport.next(profile);
        MyCarsActivityTest.cars(myCars, cars).getChildAt(position).performClick();
        return TestSupport.next(myCars);
    }

    /** Once the support alert with the message shows, presses its positive button (its listener runs on the main looper). */
    static void positive(String message) throws Exception {
        // Matching the message text as well as the dialog type keeps an earlier alert with another
        // message, still reported as latest, from being pressed.
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && message.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets work posted by the button listener run before the helper
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses OK on the date picker showing now, which the screens limit to today onwards. */
    static void pickToday() {
        // The date is left as the picker shows it, so OK confirms the preset day.
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof DatePickerDialog);
        ((DatePickerDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static JSONArray appointments(String userID, int carID) throws Exception {
        // Reads the car's AMC appointments straight from the server, to check what a purchase or
        // redemption recorded.
        return TestSupport.call("GetAMCAppointments", new JSONObject().put("customerID", userID).put("customerCarID", carID))
                .getJSONArray("listAppointments");
    }

    @Test
    public void aCarsBuyAmcListsThePlansForThatCar() throws Exception {
        MyCarDetailsActivity details = car(MyCarsActivityTest.home(false, 1, 6), 1, 2);
        details.findViewById(R.id.btn_car_details_buy_amc).performClick();
        AMCListActivity amc = TestSupport.next(details);
        // The default of true means this only passes if the extra is present and false.
        assertFalse(amc.getIntent().getBooleanExtra("initMyCar", true));
        assertEquals("Dorado Sierra KA01AB1001", text(amc, R.id.txtv_amc_list_car_name));
        // Prices show as doubles, hence "₹7999.0".
        assertEquals(Arrays.asList("SUV Care | Services per year: 2\nStarts at ₹7999.0", "Complete Care | Services per year: 4\nStarts at ₹8999.0"),
                rows(amc, 2));

        AMCDetailActivity detail = open(amc, 0);
        assertEquals("KA01AB1001", text(detail, R.id.txtv_amc_details_register_no));
        final RecyclerView sets = (RecyclerView) detail.findViewById(R.id.recycler_amc_services);
        // Both an adapter and six bound children are needed before rows are read.
        TestSupport.waitUntil(() -> sets.getAdapter() != null && sets.getChildCount() == 6);
        assertEquals("Underbody Coating", text(sets.getChildAt(2), R.id.txtv_user_cart_service_name));
        // Section headers sit among the service rows: child 3 heads the second service, between
        // the service rows at children 2 and 5.
        assertEquals("Service No: 2", text(sets.getChildAt(3), R.id.txt_section_header));
        assertEquals("Wiper Blades", text(sets.getChildAt(5), R.id.txtv_user_cart_service_name));
    }

    @Test
    public void homesAmcBuysAPlanForTheDefaultCarThroughThePayment() throws Exception {
        HomeActivity home = MyCarsActivityTest.home(false, 1, 6);
        // Opens the second car's details and finishes them, back to Home, before the drawer's AMC
        // is used.
        car(home, 1, 2).finish();
        AMCListActivity amc = MyCarsActivityTest.drawer(home, R.id.nav_amc);
        // The drawer's AMC shows the first car, not the second car opened just before.
        assertEquals("Altona Swiftline KA01AB1000", text(amc, R.id.txtv_amc_list_car_name));
        assertEquals("Basic Care | Services per year: 2\nStarts at ₹4999.0", rows(amc, 2).get(0));
        AMCDetailActivity detail = open(amc, 0);

        // Book Now asks for the years first.
        detail.findViewById(R.id.btn_amc_detail_book_now).performClick();
        // With no years chosen, Book Now only shows a toast and no date picker.
        assertEquals("Select the number of years.", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);

        // Once one year is chosen, Book Now goes on to the date picker.
        detail.findViewById(R.id.rb_amc_year_1).performClick();
        detail.findViewById(R.id.btn_amc_detail_book_now).performClick();
        pickToday();
        while (shadowOf(detail).getNextStartedActivity() != null) {
            // Only what the purchase starts from here on.
        }
        // Confirming the purchase alert is what starts the payment screen.
        positive("Do you want to buy this AMC?");
        TestSupport.waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        // The intent is peeked rather than taken, so it is still queued for TestSupport.next
        // below.
        Intent payment = shadowOf(detail).peekNextStartedActivity();
        assertTrue(payment.getBooleanExtra("isAMC", false));
        // The amount matches the 4999.0 plan price shown in the list.
        assertEquals("4999.0", payment.getStringExtra("amount"));
        // The order code the payment screen received is paid on the server before the gateway page
        // is driven.
        Orders.pay(payment.getStringExtra("order_id"));
        WebViewActivity paid = TestSupport.next(detail);
        WebViewActivityTest.gateway(paid);
        TestSupport.waitUntil(paid::isFinishing);
        // The gateway screen, now finishing, has started the confirmation, read here from its
        // queue of started activities.
        Intent confirmation = shadowOf(paid).getNextStartedActivity();
        assertEquals(OrderConfirmationActivity.class.getName(), confirmation.getComponent().getClassName());
        assertEquals(payment.getStringExtra("order_id"), confirmation.getStringExtra("orderCode"));
        assertTrue(confirmation.getBooleanExtra("isAMC", false));
        // The confirmation is built separately from its intent to check what it shows for an AMC
        // order.
        OrderConfirmationActivity confirmed = Robolectric.buildActivity(OrderConfirmationActivity.class, confirmation).setup().get();
        assertEquals("Basic Care", text(confirmed, R.id.txtv_order_confirmation_centre));
        assertEquals(confirmed.getString(R.string.amc_bought), text(confirmed, R.id.txtv_order_confirmation_status));
        // The cars are reloaded once the AMC is paid: Home's AMC lists the car's services to book.
        TestSupport.waitUntil(() -> RawData.getMyCarsDataModelList().get(0).getHasAMC() == 1);
        // Once the car has an AMC, the drawer's AMC list shows its service rows instead of plans.
        assertTrue(rows(MyCarsActivityTest.drawer(home, R.id.nav_amc), 2).get(0).startsWith("Service No: 1 | Basic Care - "));

        JSONArray cars = MyCarsActivityTest.serverCars();
        // The server agrees: only the first car has the AMC, and that car has two appointments.
        assertEquals(1, cars.getJSONObject(0).getInt("hasAMC"));
        assertEquals(0, cars.getJSONObject(1).getInt("hasAMC"));
        JSONArray due = appointments(MyCarsActivityTest.userID, cars.getJSONObject(0).getInt("usercarid"));
        assertEquals(2, due.length());
        assertEquals("Basic Care", due.getJSONObject(1).getString("amcName"));
    }

    /** Home for the user logged in, once an AMC (two services from 10 Jan 2030) is bought and paid for the car. */
    static HomeActivity homeWithAmc(JSONObject user, String userID, int carID) throws Exception {
        // Buys plan 1 straight on the server, with two intervals over one year and the 4999.0
        // total; the order code is then paid.
        JSONObject order = TestSupport.call("BuyAMC", new JSONObject().put("amcID", 1).put("intervals", 2).put("amcDuration", 1)
                .put("customerID", userID).put("customerCarID", carID).put("totalAmount", "4999.0"));
        Orders.pay(order.getString("orderCode"));
        // Status 1 means the transaction was recorded. With the initial date of 10 Jan 2030, the
        // AMC list later shows 10 Jan and 10 Jul 2030: twelve months split into two intervals of
        // six.
        assertEquals(1, TestSupport.call("OrderTransaction", new JSONObject().put("orderID", order.getString("orderID"))
                .put("customerID", userID).put("amcID", 1).put("intervals", 2).put("customerCarID", carID).put("amcDuration", 1)
                .put("initialDate", "2030/01/10 10:00:00")).getInt("status"));
        AppPreferenceData prefs = new AppPreferenceData(RuntimeEnvironment.getApplication());
        // The user's location and the help-screen flag are stored before logging in, so Home
        // starts with them.
        prefs.storeIt(AppPreferenceData.UserLatitude, HomeMapFragmentTest.LAT);
        prefs.storeIt(AppPreferenceData.UserLongitude, HomeMapFragmentTest.LON);
        prefs.storeIt(AppPreferenceData.HomeHelpScreen, true);
        // Clearing the cached car list first means the wait below only ends when cars loaded after
        // this login arrive, not when a list left by an earlier test is found.
        RawData.setMyCarsDataModelList(null);
        HomeActivity home = TestSupport.next(TestSupport.logIn(user));
        TestSupport.waitUntil(() -> RawData.getMyCarsDataModelList() != null);
        return home;
    }

    @Test
    public void aCarWithAnAmcBooksItsNextServiceAtACentreThroughTheCart() throws Exception {
        // This class has no @Before, so the tests that build their own user call
        // TestSupport.startServer themselves.
        TestSupport.startServer();
        JSONObject user = TestSupport.newUser();
        String userID = TestSupport.call("UserLogin", user).getString("userID");
        int carID = TestSupport.addCar(userID, 1, 1, "KA01AB1234");
        HomeActivity home = homeWithAmc(user, userID, carID);

        MyCarDetailsActivity details = car(home, 0, 1);
        // A car that has an AMC no longer offers Buy AMC.
        assertEquals(View.GONE, details.findViewById(R.id.btn_car_details_buy_amc).getVisibility());
        // The AMC entry here is menu item 1's action view, clicked directly.
        shadowOf(details).getOptionsMenu().findItem(1).getActionView().performClick();
        AMCListActivity amc = TestSupport.next(details);
        assertEquals(Arrays.asList("Service No: 1 | Basic Care - 10 Jan 2030", "Service No: 2 | Basic Care - 10 Jul 2030"), rows(amc, 2));

        AMCAvailableServiceCenterActivity centres = open(amc, 0);
        // The first appointment's id, read from the server, is the one the centre list was opened
        // for.
        int appointmentID = appointments(userID, carID).getJSONObject(0).getInt("appointmentID");
        assertEquals(appointmentID, centres.getIntent().getIntExtra("appointmentID", 0));
        final RecyclerView list = (RecyclerView) centres.findViewById(R.id.recycler_amc_avail_service_center);
        TestSupport.waitUntil(() -> list.getChildCount() == 1);
        assertEquals(UserCartActivityTest.KORAMANGALA, text(list.getChildAt(0), R.id.txte_service_card_name));

        list.getChildAt(0).performClick();
        UserCartActivity cart = TestSupport.next(centres);
        // The cart is told that it serves an AMC appointment, and for which car.
        assertTrue(cart.getIntent().getBooleanExtra("isAMC", false));
        assertEquals(carID, cart.getIntent().getIntExtra("carID", 0));
        final RecyclerView services = (RecyclerView) cart.findViewById(R.id.recycler_view_service_summery);
        TestSupport.waitUntil(() -> services.getChildCount() == 1);
        // The cart holds the AMC service: one service with an add-on, and one part.
        assertEquals("General Service", text(services.getChildAt(0), R.id.txtv_user_cart_service_name));
        assertEquals("Engine flush", text(services.getChildAt(0), R.id.txtv_add_on_service_cost_inflate_name));
        assertEquals("Air Filter", text(((RecyclerView) cart.findViewById(R.id.recycler_view_part_summery)).getChildAt(0),
                R.id.txtv_user_cart_service_name));
        cart.findViewById(R.id.lay_user_cart_cost).performClick();
        Intent slot = shadowOf(cart).getNextStartedActivity();
        assertEquals(PickTimeSlotActivity.class.getName(), slot.getComponent().getClassName());
        // The appointment id is passed on to the time-slot screen.
        assertEquals(appointmentID, slot.getIntExtra("appointmentID", 0));
    }

    @Test
    public void anAmcServiceOfTheSecondCarIsOrderedForThatCarWithoutTheWallet() throws Exception {
        TestSupport.startServer();
        JSONObject user = TestSupport.newUser();
        String userID = TestSupport.call("UserLogin", user).getString("userID");
        TestSupport.addCar(userID, 1, 1, "KA01AB1234");
        // There are two cars and the AMC goes to the second, so the order must name the second car
        // rather than the first.
        int carID = TestSupport.addCar(userID, 1, 1, "KA01AB1235");
        // The mobile number is verified through SendOTP and VerifyMobileNo, using the OTP the
        // server recorded, before Home is opened.
        JSONObject mobile = new JSONObject().put("userID", userID).put("mobileNo", user.getString("mobileNumber"));
        TestSupport.call("SendOTP", mobile);
        TestSupport.call("VerifyMobileNo", mobile.put("otp", stubserver.Users.sentOTP(user.getString("mobileNumber"))));
        HomeActivity home = homeWithAmc(user, userID, carID);
        final AppPreferenceData prefs = new AppPreferenceData(RuntimeEnvironment.getApplication());

        // Position 1 of the two rows is the second car, the one with the AMC.
        MyCarDetailsActivity details = car(home, 1, 2);
        shadowOf(details).getOptionsMenu().findItem(1).getActionView().performClick();
        AMCListActivity amc = TestSupport.next(details);
        // Only waits for the two appointment rows before opening the first.
        rows(amc, 2);
        AMCAvailableServiceCenterActivity centres = open(amc, 0);
        final RecyclerView list = (RecyclerView) centres.findViewById(R.id.recycler_amc_avail_service_center);
        TestSupport.waitUntil(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        UserCartActivity cart = TestSupport.next(centres);
        final RecyclerView services = (RecyclerView) cart.findViewById(R.id.recycler_view_service_summery);
        TestSupport.waitUntil(() -> services.getChildCount() == 1);
        // A balance of 1 is stored before the time slot opens, so the wait below can tell when the
        // screen has replaced it.
        prefs.storeIt(AppPreferenceData.WalletAmount, "1");
        cart.findViewById(R.id.lay_user_cart_cost).performClick();
        PickTimeSlotActivity slot = TestSupport.next(cart);
        // Once the time slot has refreshed the balance, the app holds a wallet balance; an AMC service uses none.
        TestSupport.waitUntil(() -> "0".equals(prefs.getStoredValue(AppPreferenceData.WalletAmount)));
        // A balance of 100 is then stored, so the order below is made while the app holds a wallet
        // balance.
        prefs.storeIt(AppPreferenceData.WalletAmount, "100");
        // Slot 6 is chosen, then Next opens the order summary.
        slot.findViewById(R.id.txtv_select_available_time_6).performClick();
        slot.findViewById(R.id.txtv_pick_time_slot_next).performClick();
        OrderSummeryActivity summary = TestSupport.next(slot);
        // The summary names the second car's registration.
        assertEquals("KA01AB1235", text(summary, R.id.txtv_order_register_no));
        while (shadowOf(summary).getNextStartedActivity() != null) {
            // Only what the order starts from here on.
        }
        OrderSummeryActivityTest.pay(summary);
        Intent confirmation = shadowOf(summary).getNextStartedActivity();
        assertEquals(OrderConfirmationActivity.class.getName(), confirmation.getComponent().getClassName());
        // The confirmation carries the AMC car's id, not the first car's.
        assertEquals(carID, confirmation.getIntExtra("serviceCarID", 0));
    }

    @Test
    public void aUsedCarsAmcIsRedeemedWithTheSellersOtpNotAWrongOne() throws Exception {
        // This user has no cars yet, so the drawer's AMC shows only the empty message.
        HomeActivity home = HomeMapFragmentTest.home(false, true).get();
        AMCListActivity none = MyCarsActivityTest.drawer(home, R.id.nav_amc);
        assertEquals("Please add at least one car.", text(none, R.id.txtv_amc_list_empty));

        UsedCarActivity used = MyCarsActivityTest.drawer(home, R.id.nav_used_cars);
        // Listing 6 is opened, and its redeem button leads to the OTP screen.
        UsedCarsTest.open(used, 6);
        UsedCarDetailsNewActivity listing = TestSupport.next(used);
        listing.findViewById(R.id.btn_used_car_redeem_amc).performClick();
        AMCOTPVerificationActivity redeem = TestSupport.next(listing);
        // The logged-in user's id, used below to check the server's cars.
        String userID = new AppPreferenceData(redeem).getStoredValue(AppPreferenceData.USER_ID);
        redeem.findViewById(R.id.btn_amc_otp_send).performClick();
        positive("OTP sent successfully.");
        // The code the server sent for id 1 is read back.
        String otp = Amc.sentOTP(1);
        EditText field = (EditText) redeem.findViewById(R.id.txte_amc_otp_verification);

        // A four-character code is refused on the screen with a field error.
        field.setText("1234");
        redeem.findViewById(R.id.btn_amc_otp_submit).performClick();
        // getError returns a CharSequence, hence String.valueOf.
        assertEquals("Please enter a valid OTP.", String.valueOf(field.getError()));

        // A wrong OTP of the right length, typed over the short one (typing clears its error), is
        // refused and told: the screen stays, the user gets no car.
        field.getText().replace(0, field.length(), otp.equals("00000000") ? "11111111" : "00000000");
        redeem.findViewById(R.id.btn_amc_otp_submit).performClick();
        // After submitting, a date is picked and the proceed alert is confirmed before the code is
        // checked.
        pickToday();
        positive("Do you want to proceed?");
        // The progress dialog closing marks the point where the server's reply has been handled.
        TestSupport.waitUntil(() -> !redeem.progress.isShowing());
        assertEquals("Please enter a valid OTP.", String.valueOf(field.getError()));
        assertFalse(redeem.isFinishing());
        JSONObject cars = new JSONObject().put("userID", userID).put("index", 0).put("offset", 10);
        // Status 0 from GetUserCars shows that the refused code gave the user no car.
        assertEquals(0, TestSupport.call("GetUserCars", cars).getInt("status"));

        field.setText(otp);
        redeem.findViewById(R.id.btn_amc_otp_submit).performClick();
        pickToday();
        positive("Do you want to proceed?");
        // The right code leads to a success alert, and the screen closes.
        positive("Transaction successful.");
        assertTrue(redeem.isFinishing());
        JSONObject car = TestSupport.call("GetUserCars", cars).getJSONArray("listUserCar").getJSONObject(0);
        // The user now has the listed car, with its AMC and an appointment under the SUV Care
        // plan.
        assertEquals("Terra", car.getString("model"));
        assertEquals(1, car.getInt("hasAMC"));
        assertEquals("SUV Care", appointments(userID, car.getInt("usercarid")).getJSONObject(0).getString("amcName"));
    }
}
