/*
 * Opens orders' detail screens from My Orders and checks what each shows for the order's state.
 * Orders are made on the server first through MyOrderListActivityTest.order, and MyOrders sets
 * their inspection rows or status, so each test starts from a known order. The helpers find an
 * order's card by its code, tell a reached timeline dot by comparing its colour with the
 * selected-dot drawable, and list a report's rows as text. The tests cover the timeline with and
 * without pick-up, the inspection report and job card, review checks and storage, complaint
 * posting, and the call buttons' permission, verification and missing-number paths.
 */
package com.gallazo.navicaranausers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;

import com.gallazo.TestSupport;
import com.gallazo.navicarnausers.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.MyOrders;
import stubserver.Users;

/** J23: an order's details from My Orders: the timeline at two statuses, inspection report, job card, review, complaint, calls. */
@RunWith(RobolectricTestRunner.class)
public class OrderSummeryDetailsActivityTest {

    /** The order's details, opened from Home's drawer through its card on the first page of My Orders. */
    static OrderSummeryDetailsActivity details(HomeActivity home, final String orderCode) throws Exception {
        MyOrderListActivity list = MyCarsActivityTest.drawer(home, R.id.nav_my_orders);
        final RecyclerView recycler = list.recyclerView;
        // The list loads after the screen opens, so the search is repeated until a laid-out row
        // holds the order's code.
        TestSupport.waitUntil(() -> card(recycler, orderCode) != null);
        card(recycler, orderCode).performClick();
        return TestSupport.next(list);
    }

    static View card(RecyclerView recycler, String orderCode) {
        for (int i = 0; i < recycler.getChildCount(); i++) {
            // Children without the order-code view are skipped instead of being read.
            View code = recycler.getChildAt(i).findViewById(R.id.txtv_order_id);
            if (code != null && MyOrderListActivityTest.text(recycler.getChildAt(i), R.id.txtv_order_id).equals(orderCode)) {
                return recycler.getChildAt(i);
            }
        }
        // Null means no laid-out row matched, which the wait in details treats as not loaded yet.
        return null;
    }

    /** True when the timeline step's dot shows it as reached. */
    static boolean reached(Activity details, int dot) {
        // The reached colour comes from the selected-dot drawable itself, so the check follows
        // that resource rather than a fixed colour value.
        int reachedColor = ((GradientDrawable) ContextCompat.getDrawable(details, R.drawable.selecteditem_dot)).getColor().getDefaultColor();
        // Both backgrounds are cast to GradientDrawable, so a dot with another background type
        // throws ClassCastException instead of returning false.
        return ((GradientDrawable) details.findViewById(dot).getBackground()).getColor().getDefaultColor() == reachedColor;
    }

    static int visibility(Activity screen, int id) {
        return screen.findViewById(id).getVisibility();
    }

    /** The rows the report screen shows, "name: value" each. */
    static String rows(final InspectionReportActivity report) throws Exception {
        final RecyclerView recycler = report.recyclerView;
        // Rows are read only once the first one is laid out, since the report fills its list after
        // opening.
        TestSupport.waitUntil(() -> recycler.getChildCount() > 0);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            rows.append(MyOrderListActivityTest.text(recycler.getChildAt(i), R.id.txtv_used_car_detail_row_part)).append(": ")
                    .append(MyOrderListActivityTest.text(recycler.getChildAt(i), R.id.txtv_used_car_detail_row_part_condition)).append('\n');
        }
        return rows.toString();
    }

    @Test
    public void theTimelineShowsTheStepsReachedWithTheInspectionReportAndTheJobCard() throws Exception {
        HomeActivity home = MyCarsActivityTest.home(false, 1);
        // An address is added for the user, and its ID from the response is passed when the
        // inspected order is made.
        int address = TestSupport.call("AddUserAddress", new JSONObject().put("apiKey", "YOUR_API_KEY").put("userid", MyCarsActivityTest.userID)
                .put("addressID", 0).put("name", "Ravi Kumar").put("addressLine1", "12 Church Street").put("landmark", "Near the metro")
                .put("city", "Bengaluru").put("pincode", "560001").put("mobileno", "").put("alternameMobile", "")
                .put("latitude", 12.975).put("longitude", 77.605)).getInt("useraddressid");
        // The inspected order gets the new address ID and the completed one gets 0, and the test
        // then expects pick-up steps only on the first.
        String inspected = MyOrderListActivityTest.order(1, 2, 399, address);
        MyOrders.inspect(inspected, "Brakes", "Pads worn, replace soon", "Tyres", "Good");
        String completed = MyOrderListActivityTest.order(1, 3, 699, 0);
        MyOrders.status(completed, 14);

        // Completed, brought in by the user: no pick-up steps, every other step reached.
        OrderSummeryDetailsActivity done = details(home, completed);
        assertEquals("Order Code: " + completed, OrderSummeryActivityTest.text(done, R.id.txtv_details_order_no));
        assertEquals("Paid Amount: ₹699.0", OrderSummeryActivityTest.text(done, R.id.txtv_order_summery_total_price));
        // Each of the four pick-up views is checked, not just the card that holds them.
        for (int step : new int[]{R.id.card_order_details_pick_up_drop, R.id.lay_pick_up, R.id.lay_in_transit, R.id.lay_drop}) {
            assertEquals(View.GONE, visibility(done, step));
        }
        for (int dot : new int[]{R.id.view_pay_success, R.id.view_req_accept, R.id.view_inspection, R.id.view_in_progress,
                R.id.view_ready, R.id.view_complete}) {
            assertTrue(reached(done, dot));
        }
        // The job card button shows on the completed order, while on the inspected order below it
        // is GONE.
        assertEquals(View.VISIBLE, visibility(done, R.id.btn_job_card));
        done.findViewById(R.id.btn_job_card).performClick();
        InspectionReportActivity jobCard = TestSupport.next(done);
        assertEquals("Job Card", jobCard.getTitle().toString());
        // The job card holds one row, the completed order's service at its 699 price.
        assertEquals("Wheel Alignment: 699\n", rows(jobCard));
        // This details screen is finished before the next order's details are opened from the same
        // Home.
        done.finish();

        // Being inspected, with pick-up: the steps up to the inspection, and its report.
        OrderSummeryDetailsActivity inspecting = details(home, inspected);
        assertEquals(View.VISIBLE, visibility(inspecting, R.id.card_order_details_pick_up_drop));
        // startsWith is used because the address text continues past its first two parts.
        assertTrue(OrderSummeryActivityTest.text(inspecting, R.id.txtv_order_details_user_address).startsWith("12 Church Street, Near the metro"));
        for (int dot : new int[]{R.id.view_pay_success, R.id.view_req_accept, R.id.view_pick_up, R.id.view_inspection}) {
            assertTrue(reached(inspecting, dot));
        }
        // The in-transit, in-progress and complete steps stay unreached at this status.
        for (int dot : new int[]{R.id.view_in_transit, R.id.view_in_progress, R.id.view_complete}) {
            assertFalse(reached(inspecting, dot));
        }
        assertEquals(View.GONE, visibility(inspecting, R.id.btn_job_card));
        inspecting.findViewById(R.id.btn_inspection_report).performClick();
        InspectionReportActivity report = TestSupport.next(inspecting);
        assertEquals("Inspection Report", report.getTitle().toString());
        assertEquals("Brakes: Pads worn, replace soon\nTyres: Good\n", rows(report));
    }

    @Test
    public void aReviewNeedsItsTextAndThenShowsAmongTheCentresReviews() throws Exception {
        HomeActivity home = MyCarsActivityTest.home(false, 1);
        final OrderSummeryDetailsActivity details = details(home, MyOrderListActivityTest.order(1, 2, 399, 0));
        View submit = details.findViewById(R.id.btn_sumbit_review);
        // Submit is disabled before any rating is given.
        assertFalse(submit.isEnabled());
        ((RatingBar) details.findViewById(R.id.rating_order_details)).setRating(4);
        // A rating of 4 sets the review title to "Liked it".
        assertEquals("Liked it", OrderSummeryActivityTest.text(details, R.id.txtv_order_details_review_title));

        final EditText description = (EditText) details.findViewById(R.id.txte_order_details_review_description);
        submit.performClick();
        // The empty description is caught on the screen itself. The field gets an error and the
        // progress dialog never shows.
        assertEquals("Please enter valid description.", description.getError().toString());
        assertFalse(details.progress.isShowing());

        // The user ID in the text makes it distinct, so it can be found among the centre's other
        // reviews.
        String text = "Washed well and ready on time, order of " + MyCarsActivityTest.userID;
        description.setText(text);
        submit.performClick();
        TestSupport.waitUntil(() -> "Your review has been added.".equals(ShadowToast.getTextOfLatestToast()));
        // A stored review clears the description field.
        assertEquals("", description.getText().toString());
        // The centre's reviews are fetched directly and searched by the text. The loop returns on
        // a match, so reaching fail means the review was never stored.
        JSONArray reviews = TestSupport.call("GetServiceCenterRating", new JSONObject().put("serviceCenterID", 1)).getJSONArray("listRating");
        for (int i = 0; i < reviews.length(); i++) {
            if (reviews.getJSONObject(i).getString("description").equals(text)) {
                assertEquals("Liked it", reviews.getJSONObject(i).getString("title"));
                // A delta of 0 makes the rating compare exactly.
                assertEquals(4, reviews.getJSONObject(i).getDouble("rating"), 0);
                assertEquals("Ravi Kumar", reviews.getJSONObject(i).getString("customerName"));
                return;
            }
        }
        fail("the review is not among the centre's reviews");
    }

    @Test
    public void aComplaintOfAKindIsPostedForTheOrder() throws Exception {
        HomeActivity home = MyCarsActivityTest.home(false, 1);
        OrderSummeryDetailsActivity details = details(home, MyOrderListActivityTest.order(1, 2, 399, 0));
        details.findViewById(R.id.btn_order_complaints).performClick();
        final PostOrderComplaintActivity complaint = TestSupport.next(details);
        final Spinner kinds = (Spinner) complaint.findViewById(R.id.spinner_complaint_type);
        // Complaint kinds load after the screen opens, so the spinner is read only once its
        // adapter is set.
        TestSupport.waitUntil(() -> kinds.getAdapter() != null);
        assertEquals("Service not done properly", kinds.getAdapter().getItem(0).toString());
        kinds.setSelection(1);
        TestSupport.type(complaint.findViewById(android.R.id.content), R.id.txte_complaint_description, "The car came back a day late.");
        complaint.findViewById(R.id.btn_submit_complaint).performClick();
        // The complaint screen finishing marks the complaint as posted, and the toast confirms it.
        TestSupport.waitUntil(complaint::isFinishing);
        assertEquals("Your complaint has been registered.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void callButtonsAskForThePermissionTheVerifiedMobileAndTheCentresNumber() throws Exception {
        HomeActivity home = MyCarsActivityTest.home(false, 1);
        // The order at centre 9 is made up front for the last part of this test.
        String noMobileCentre = MyOrderListActivityTest.order(9, 2, 379, 0);
        final OrderSummeryDetailsActivity details = details(home, MyOrderListActivityTest.order(1, 2, 399, 0));

        // Call Gallazo: the phone permission first, then the call.
        details.findViewById(R.id.btn_call_gallazo).performClick();
        // The click only requests CALL_PHONE, with the asserted request code, instead of calling
        // straight away.
        assertEquals(101, shadowOf(details).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Robolectric shows no permission dialog, so the grant is made on the shadow application
        // and the result is handed to the screen directly. The screen then starts the call.
        details.onRequestPermissionsResult(101, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(details).getNextStartedActivity();
        // ACTION_CALL dials directly, with the number given as a tel: URI.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:02200000000", call.getDataString());
        // The permission request's own screen is no concern here.
        shadowOf(details).clearNextStartedActivities();

        // Call the centre with an unverified mobile: the alert leads to verifying it.
        details.findViewById(R.id.btn_call_service_center).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sorry your mobile number is not verified. Please verify your mobile number", shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait covers the delay between the positive button and the verification screen being
        // started.
        TestSupport.waitUntil(() -> shadowOf(details).peekNextStartedActivity() != null);
        final ChangeMobileNumberActivity verify = TestSupport.next(details);
        verify.findViewById(R.id.btn_change_mobile_send_otp).performClick();
        TestSupport.waitUntil(() -> "OTP sent successfully.".equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.type(verify.findViewById(android.R.id.content), R.id.txte_change_mobile_otp,
                Users.sentOTP(MyCarsActivityTest.user.getString("mobileNumber")));
        verify.findViewById(R.id.btn_change_mobile_verify).performClick();
        TestSupport.waitUntil(verify::isFinishing);

        // Verified: the call-connect service takes the call and the dialog stops its spinner.
        details.findViewById(R.id.btn_call_service_center).performClick();
        // The call dialog's progress bar is GONE once the call request has answered, and the
        // dialog itself must still be showing.
        final View spinner = ShadowDialog.getLatestDialog().findViewById(R.id.pro_bar_exotel_call);
        TestSupport.waitUntil(() -> spinner.getVisibility() == View.GONE);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // This details screen is finished before the other order's details are opened from the
        // same Home.
        details.finish();

        // A centre without a mobile number cannot be called.
        OrderSummeryDetailsActivity other = details(home, noMobileCentre);
        other.findViewById(R.id.btn_call_service_center).performClick();
        // The alert is read right after the click, with no wait, so it must show at once.
        assertEquals("Sorry service center mobile number is not available right now. Please try again later.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
