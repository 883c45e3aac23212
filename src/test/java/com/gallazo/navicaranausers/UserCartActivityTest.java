/*
 * Drives the cart screen through Robolectric, checking what it shows against the server state read
 * back through TestSupport.call. The static cart helper fills a user's cart at a centre's details
 * screen and opens the cart from Home's badge. The tests then remove items, clear the cart, check
 * struck rows, and add and edit a pick-up address. State is shared through the static controllers
 * home and cart, which each call to cart overwrites, and through RawData and the app preferences,
 * which the tests read after the screens act. Screen and server changes that land later are polled
 * with TestSupport.waitUntil rather than asserted at once.
 */
package com.gallazo.navicaranausers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gallazo.TestSupport;
import com.gallazo.data.AppPreferenceData;
import com.gallazo.data.PartsDataModel;
import com.gallazo.data.RawData;
import com.gallazo.data.ServicesDataModel;
import com.gallazo.data.TempCartDataModel;
import com.gallazo.navicarnausers.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import stubserver.Users;

/** J14 the cart from Home's cart action, its struck items; J15 the pick-up address it adds and edits. */
@RunWith(RobolectricTestRunner.class)
public class UserCartActivityTest {

    /**
     * Shared by the tests that open the cart at this centre and by WebViewActivityTest, so the
     * name must match the centre's pin and the name later passed on to the order confirmation.
     */
    static final String KORAMANGALA = "Koramangala Car Care";
    /**
     * Set by each call to cart, so after a call it holds the Home of that call; tests use it to
     * pause and resume Home once the cart has changed.
     */
    static ActivityController<HomeActivity> home;
    /**
     * Also set by each call to cart; a test whose local variable is named cart must write
     * UserCartActivityTest.cart to reach this controller, because the local name hides the field.
     */
    static ActivityController<UserCartActivity> cart;

    /**
     * A new user with a car (mobile verified if verified) at Home fills a cart at the centre
     * through its map card and its screen (services, then parts); back at Home the cart action
     * opens the cart, which is returned.
     */
    static UserCartActivity cart(boolean verified, String centre, String[] services, String... parts) throws Exception {
        // Home comes from HomeMapFragmentTest's helper, whose user is then reused below, so the
        // mobile verification acts on the same account.
        home = HomeMapFragmentTest.home(true, true);
        if (verified) {
            JSONObject user = HomeMapFragmentTest.user;
            // Verification runs as SendOTP and then VerifyMobileNo, in that order, with the code
            // the server recorded for that number; status 1 is what the assertion requires before
            // logging in again.
            String userID = TestSupport.call("UserLogin", user).getString("userID");
            JSONObject mobile = new JSONObject().put("userID", userID).put("mobileNo", user.getString("mobileNumber"));
            TestSupport.call("SendOTP", mobile);
            assertEquals(1, TestSupport.call("VerifyMobileNo", mobile.put("otp", Users.sentOTP(user.getString("mobileNumber")))).getInt("status"));
            TestSupport.logIn(user);
        }
        HomeActivity homeActivity = home.get();
        // Each getNextStartedActivity call removes one queued intent, so the empty loop drains the
        // queue until it returns null.
        while (shadowOf(homeActivity).getNextStartedActivity() != null) {
            // Only what the centre's card starts from here on.
        }
        HomeMapFragmentTest.pins(homeActivity).get(centre).performClick();
        // The pin click alone only selects the centre; the details card is clicked next to start
        // the centre's screen.
        homeActivity.findViewById(R.id.layout_service_station_details).performClick();
        ServiceCentreDetailsActivity details = TestSupport.next(homeActivity);
        for (String service : services) {
            ServiceCentreDetailsActivityTest.add(details, 0, service);
            ServiceCentreDetailsActivityTest.waitForToast("Service is added in cart.");
        }
        for (String part : parts) {
            ServiceCentreDetailsActivityTest.add(details, 1, part);
            ServiceCentreDetailsActivityTest.waitForToast("Part is added in cart.");
        }
        details.finish();
        // The pause and resume stand in for Home coming back to the front after the details screen
        // is finished.
        home.pause().resume();
        // The badge must show the total count of items, for example two services and one part give
        // "3".
        final String count = String.valueOf(services.length + parts.length);
        TestSupport.waitUntil(() -> {
            TextView badge = (TextView) homeActivity.findViewById(R.id.txtv_cart_item_count);
            return badge != null && badge.isShown() && badge.getText().toString().equals(count);
        });
        ((View) homeActivity.findViewById(R.id.txtv_cart_item_count).getParent()).performClick();
        // Building the cart from the intent Home started keeps any extras Home put on it; setup
        // takes the activity through create, start and resume.
        cart = Robolectric.buildActivity(UserCartActivity.class, shadowOf(homeActivity).getNextStartedActivity()).setup();
        return cart.get();
    }

    /** The row of the list whose name is name. */
    static View row(RecyclerView list, String name) {
        // Only rows that are currently attached to the RecyclerView are searched, so a row outside
        // the laid-out children is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.txtv_user_cart_service_name)).getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        // Fails the test with the missing name rather than returning null.
        throw new AssertionError("no row " + name);
    }

    /**
     * Reads the text of a view in the given screen; an id that is absent gives a
     * NullPointerException, and one that is not a TextView gives a ClassCastException.
     */
    static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Confirms the latest dialog (not a progress dialog). */
    static void yes() throws Exception {
        ServiceCentreDetailsActivityTest.dialog(null).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the click posted, so the caller's next assertion
        // sees its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void removesAnItemThenClearsTheCart() throws Exception {
        final UserCartActivity cart = cart(false, KORAMANGALA, new String[]{"Car Wash", "Wheel Alignment"}, "Air Filter");
        String userID = new AppPreferenceData(cart).getStoredValue(AppPreferenceData.USER_ID);
        View screen = cart.findViewById(android.R.id.content);
        RecyclerView services = (RecyclerView) cart.findViewById(R.id.recycler_view_service_summery);
        // Two services and one part were added, so the two lists are checked separately.
        assertEquals(2, services.getChildCount());
        assertEquals("Air Filter", text(((RecyclerView) cart.findViewById(R.id.recycler_view_part_summery)).getChildAt(0), R.id.txtv_user_cart_service_name));
        assertEquals("₹ 1,648", text(screen, R.id.txtv_user_cart_gross_total));

        row(services, "Car Wash").findViewById(R.id.txtv_user_cart_remove).performClick();
        yes();
        // Removing the wash lowers the total from 1,648 to 1,249, a drop of 399; the screen is
        // checked straight after the confirmation, but the server copy is polled.
        assertEquals("₹ 1,249", text(screen, R.id.txtv_user_cart_gross_total));
        TestSupport.waitUntil(() -> TestSupport.call("GetTempCart", new JSONObject().put("userID", userID))
                .getJSONArray("listServices").length() == 1);
        // With one service left on the server, it must be the one that was not removed.
        assertEquals("Wheel Alignment", TestSupport.call("GetTempCart", new JSONObject().put("userID", userID))
                .getJSONArray("listServices").getJSONObject(0).getString("serviceName"));

        // Menu item id 1 followed by a confirmation empties the whole cart and closes the screen.
        shadowOf(cart).clickMenuItem(1);
        yes();
        TestSupport.waitUntil(cart::isFinishing);
        // Clearing is checked in three places: the in-memory cart, the stored temporary order id,
        // and the server, which answers status 0 once no cart is left.
        assertNull(RawData.getTempCartDataModel());
        assertEquals(0, new AppPreferenceData(cart).getStoredLongValue(AppPreferenceData.TempOrderID));
        assertEquals(0, TestSupport.call("GetTempCart", new JSONObject().put("userID", userID)).getInt("status"));
        // Home, shown again, has no cart action.
        home.pause().resume();
        // Passes whether the badge is gone from the layout or only hidden.
        TestSupport.waitUntil(() -> home.get().findViewById(R.id.txtv_cart_item_count) == null
                || !home.get().findViewById(R.id.txtv_cart_item_count).isShown());
    }

    @Test
    public void struckItemsOfAnOfflineCentreBlockContinue() throws Exception {
        // This centre's items come back struck through, and the test relies on that.
        UserCartActivity cart = cart(false, "Jayanagar Service Point", new String[]{"Car Wash"});
        TextView name = (TextView) ((RecyclerView) cart.findViewById(R.id.recycler_view_service_summery)).getChildAt(0)
                .findViewById(R.id.txtv_user_cart_service_name);
        assertTrue((name.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // Clicking the cost bar is the way on to the next step; with a struck item it only shows a
        // toast, and no screen is started.
        cart.findViewById(R.id.lay_user_cart_cost).performClick();
        assertEquals("Please remove strike items from your cart.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(cart).getNextStartedActivity());
    }

    @Test
    public void aRowReusedAfterAStruckItemGoesIsNotStruck() throws Exception {
        // Builds the cart without Home: the lists are put into RawData before the activity is
        // built, so the screen is created from them.
        TestSupport.startServer();
        TempCartDataModel items = new TempCartDataModel();
        items.setTempCartServicesDataModelList(new ArrayList<>(Arrays.asList(new ServicesDataModel(2, 0, "Car Wash", "", 30, 399, 0),
                new ServicesDataModel(3, 0, "Wheel Alignment", "", 45, 699, 1))));
        items.setTempCartPartsDataModelList(new ArrayList<>(Arrays.asList(new PartsDataModel(3, 0, "Wiper Blades", "", 10, 250, 0, ""),
                new PartsDataModel(2, 0, "Air Filter", "", 10, 450, 1, ""))));
        RawData.setTempCartDataModel(items);
        UserCartActivity cart = Robolectric.buildActivity(UserCartActivity.class).setup().get();
        // The same steps run on the service list and then on the part list.
        for (int id : new int[]{R.id.recycler_view_service_summery, R.id.recycler_view_part_summery}) {
            final RecyclerView list = (RecyclerView) cart.findViewById(id);
            // Removing the first of two rows leaves one row at index 0, drawn in a reused row
            // view; that row must carry no strike flag, even if the removed row had one.
            list.getChildAt(0).findViewById(R.id.txtv_user_cart_remove).performClick();
            yes();
            TestSupport.waitUntil(() -> list.getChildCount() == 1);
            TextView name = (TextView) list.getChildAt(0).findViewById(R.id.txtv_user_cart_service_name);
            assertEquals(0, name.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

    @Test
    public void addsAPickUpAddressThenEditsIt() throws Exception {
        UserCartActivity cart = cart(false, KORAMANGALA, new String[]{"Car Wash"});
        View screen = cart.findViewById(android.R.id.content);
        // No address yet: the form for a new one.
        cart.findViewById(R.id.btn_select_need_pick_up_drop).performClick();
        // peekNextStartedActivity leaves the intent queued, so TestSupport.next can still take it.
        TestSupport.waitUntil(() -> shadowOf(cart).peekNextStartedActivity() != null);
        AddressActivity add = TestSupport.next(cart);
        final EditText area = (EditText) add.findViewById(R.id.txte_pickup_area);
        // Waits until the screen has filled in the pick-up area, so the text set below comes after
        // that fill and replaces it.
        TestSupport.waitUntil(() -> area.length() > 0);
        View form = add.findViewById(android.R.id.content);
        TestSupport.type(form, R.id.txte_address_user_name, "Ravi Kumar");
        TestSupport.type(form, R.id.txte_address_user_address_line_1, "12 Hosur Road");
        TestSupport.type(form, R.id.txte_address_user_landMark, "Near Forum Mall");
        // This area text is split into city, state and pin code, and comes back as "Bengaluru,
        // Karnataka, 560034." on the cart.
        area.setText("Bengaluru Karnataka 560034");
        shadowOf(add).clickMenuItem(R.id.menu_done);
        TestSupport.waitUntil(add::isFinishing);
        // Resuming the cart makes it show the address the form just saved.
        UserCartActivityTest.cart.pause().resume();
        assertEquals(View.VISIBLE, cart.findViewById(R.id.card_user_cart_pick_up_address).getVisibility());
        assertEquals("12 Hosur Road, Near Forum Mall\nBengaluru, Karnataka, 560034.", text(screen, R.id.txtv_user_cart_user_address));

        // Now the saved addresses, the first edited.
        cart.findViewById(R.id.btn_select_need_pick_up_drop).performClick();
        TestSupport.waitUntil(() -> shadowOf(cart).peekNextStartedActivity() != null);
        ShowAddressActivity addresses = TestSupport.next(cart);
        RecyclerView list = (RecyclerView) addresses.findViewById(R.id.recycler_view_address);
        // One row here shows that the first save added one address.
        assertEquals(1, list.getChildCount());
        list.getChildAt(0).findViewById(R.id.txtv_row_address_edit_option).performClick();
        AddressActivity edit = TestSupport.next(addresses);
        // The edit form opens with the saved values already filled in.
        assertEquals("12 Hosur Road", text(edit.findViewById(android.R.id.content), R.id.txte_address_user_address_line_1));
        TestSupport.type(edit.findViewById(android.R.id.content), R.id.txte_address_user_landMark, "Opposite Jyoti Nivas College");
        shadowOf(edit).clickMenuItem(R.id.menu_done);
        TestSupport.waitUntil(edit::isFinishing);
        UserCartActivityTest.cart.pause().resume();
        assertEquals("12 Hosur Road, Opposite Jyoti Nivas College\nBengaluru, Karnataka, 560034.", text(screen, R.id.txtv_user_cart_user_address));

        AppPreferenceData prefs = new AppPreferenceData(cart);
        // Reads the saved addresses back from the server around the stored user position within
        // radius 10.
        JSONObject saved = TestSupport.call("GetUserAddress", new JSONObject().put("userID", prefs.getStoredValue(AppPreferenceData.USER_ID))
                .put("latitude", prefs.getStoredFloatValue(AppPreferenceData.UserLatitude))
                .put("longitude", prefs.getStoredFloatValue(AppPreferenceData.UserLongitude)).put("radius", 10));
        // One address after the edit shows the save updated the address instead of adding a second
        // one; its id must match the address RawData holds as selected.
        assertEquals(1, saved.getJSONArray("listUserAddress").length());
        assertEquals("Opposite Jyoti Nivas College", saved.getJSONArray("listUserAddress").getJSONObject(0).getString("landmark"));
        assertEquals(RawData.getMyAddressDataModel().getMyAddressID(), saved.getJSONArray("listUserAddress").getJSONObject(0).getInt("addressid"));
    }

    @Test
    public void aFullAddressInThePickUpAreaGivesItsCityAndPinCode() throws Exception {
        TestSupport.startServer();
        String userID = TestSupport.call("UserLogin", TestSupport.newUser()).getString("userID");
        // The user id is stored before the form is built, so the form saves for this new user.
        new AppPreferenceData(RuntimeEnvironment.getApplication()).storeIt(AppPreferenceData.USER_ID, userID);
        AddressActivity add = Robolectric.buildActivity(AddressActivity.class).setup().get();
        final EditText area = (EditText) add.findViewById(R.id.txte_pickup_area);
        TestSupport.waitUntil(() -> area.length() > 0);
        View form = add.findViewById(android.R.id.content);
        TestSupport.type(form, R.id.txte_address_user_name, "Ravi Kumar");
        TestSupport.type(form, R.id.txte_address_user_address_line_1, "Flat 4");
        TestSupport.type(form, R.id.txte_address_user_mobile_no, "9876543210");
        // A single line such as this gives the city "Bengaluru, Karnataka" and the pin code
        // "560034": the street, locality and country parts are left out.
        area.setText("12 Hosur Road, Koramangala, Bengaluru, Karnataka 560034, India");
        shadowOf(add).clickMenuItem(R.id.menu_done);
        TestSupport.waitUntil(add::isFinishing);
        assertEquals("Bengaluru, Karnataka", RawData.getMyAddressDataModel().getMyCity());
        assertEquals("560034", RawData.getMyAddressDataModel().getMyPinCode());
    }
}
