/*
 * Exercises the used-car and recommended-car lists opened from Home's drawer, and a used car's
 * detail page, against the seeded server data. The helpers read the screen's package-visible
 * fields. cars waits until the last request has settled and drops null placeholders; prices keeps
 * only seeded ids; allPages scrolls until paging stops; open pages through and taps a car; filter
 * drives a choice dialog. The tests check the price order after each filter or sort step, that a
 * sort issued mid-paging replaces the list, and that the detail page's links start the right
 * screens with the right extras.
 */
package com.gallazo.navicaranausers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallazo.TestSupport;
import com.gallazo.adapter.UsedCarAdapter;
import com.gallazo.data.AppPreferenceData;
import com.gallazo.data.DatabaseOperations;
import com.gallazo.data.SellingCarsListDataModel;
import com.gallazo.navicarnausers.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** J33 and J34 from Home: used cars with filters, sort and paging, the recommended ones, and a used car's page. */
@RunWith(RobolectricTestRunner.class)
public class UsedCarsTest {

    /** The listed cars once the list's last request is answered. */
    static List<SellingCarsListDataModel> cars(final UsedCarActivity screen) throws Exception {
        final List<Object> list = screen.sellingCarsListDataModelList;
        // The list can end in a null entry, which is skipped below and marks a row that is not yet
        // a car. The wait ends once the progress dialog is hidden and one of three holds. More
        // pages may follow (the load-more listener is set), or the empty notice shows, or the last
        // entry is a real car. An empty list with paging stopped therefore only ends the wait
        // through the empty notice.
        TestSupport.waitUntil(() -> !screen.progress.isShowing() && (screen.usedCarAdapter.onLoadMoreListener != null
                || screen.findViewById(R.id.txtv_no_used_car_avail).getVisibility() == View.VISIBLE
                || !list.isEmpty() && list.get(list.size() - 1) != null));
        List<SellingCarsListDataModel> cars = new ArrayList<>();
        for (Object car : list) {
            // Null entries are skipped; every non-null entry is cast, so the list must hold only
            // cars besides nulls.
            if (car != null) {
                cars.add((SellingCarsListDataModel) car);
            }
        }
        return cars;
    }

    /**
     * The prices of the listed cars of the seeded market (ids up to 1000), in list order; cars that
     * other tests put up for sale in the same run are left out.
     */
    static List<String> prices(UsedCarActivity screen) throws Exception {
        List<String> prices = new ArrayList<>();
        for (SellingCarsListDataModel car : cars(screen)) {
            // Ids above 1000 belong to cars put on sale by other tests in the same run. For
            // example, a car with id 1001 is left out, so the seeded price lists stay fixed.
            if (car.getUsedCarID() <= 1000) {
                prices.add(car.getSellCarPrice());
            }
        }
        return prices;
    }

    /** Scrolls to the end until paging stops. */
    static void allPages(final UsedCarActivity screen) throws Exception {
        final List<Object> list = screen.sellingCarsListDataModelList;
        cars(screen);
        // A non-null listener means another page may follow. Scrolling far past the end triggers
        // the load, and the wait ends when the listener is set again or the last entry is a real
        // car. The loop therefore stops only after a load leaves the listener null.
        while (screen.usedCarAdapter.onLoadMoreListener != null) {
            screen.recyclerView.scrollBy(0, 100000);
            TestSupport.waitUntil(() -> screen.usedCarAdapter.onLoadMoreListener != null || list.get(list.size() - 1) != null);
        }
    }

    /** Taps the listed car with the id (on whichever page it is). */
    static void open(UsedCarActivity screen, int usedCarID) throws Exception {
        allPages(screen);
        List<Object> list = screen.sellingCarsListDataModelList;
        // The loop has no break, so every matching row is tapped; ids are expected to be unique in
        // the list.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) != null && ((SellingCarsListDataModel) list.get(i)).getUsedCarID() == usedCarID) {
                screen.recyclerView.scrollToPosition(i);
                // scrollToPosition only lays the row out after the looper runs; without the idle,
                // findViewHolderForAdapterPosition could return null.
                shadowOf(Looper.getMainLooper()).idle();
                screen.recyclerView.findViewHolderForAdapterPosition(i).itemView.performClick();
            }
        }
    }

    /** Ticks the named entry in the filter dialog the card opens, then applies it. */
    static void filter(UsedCarActivity screen, int card, String name) throws Exception {
        screen.findViewById(card).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView choices = (RecyclerView) dialog.findViewById(R.id.recycler_car_manufacturer);
        // The dialog's choices fill in asynchronously. Each position is then scrolled into view
        // and laid out so its row exists, and every row whose text equals the name is checked
        // before apply.
        TestSupport.waitUntil(() -> choices.getChildCount() > 0);
        for (int i = 0; i < choices.getAdapter().getItemCount(); i++) {
            choices.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            CheckBox choice = (CheckBox) choices.findViewHolderForAdapterPosition(i).itemView;
            if (choice.getText().toString().equals(name)) {
                choice.setChecked(true);
            }
        }
        dialog.findViewById(R.id.btn_apply_filter).performClick();
    }

    @Test
    public void usedCarsPageFilterAndSort() throws Exception {
        UsedCarActivity used = NewCarsTest.fromDrawer(R.id.nav_used_cars);
        assertEquals("Used Cars", used.getTitle().toString());
        // The first page holds 10 cars, and the card for the first is read from the used-cars
        // container with its price formatted with grouping separators.
        assertEquals(10, cars(used).size());
        View card = NewCarsTest.loaded(used, R.id.container_home_used_cars).getChildAt(0);
        assertEquals("Cendra Metro", NewCarsTest.text(card, R.id.txtv_used_car_name).getText().toString());
        assertEquals("₹ 120,000", NewCarsTest.text(card, R.id.used_car_price).getText().toString());

        allPages(used);
        // All pages together give the 12 seeded cars, cheapest first, which is the default order
        // the sort label shows after a clear.
        assertEquals(Arrays.asList("120000", "210000", "330000", "380000", "390000", "450000", "540000", "620000", "1250000", "1480000",
                "1650000", "1800000"), prices(used));

        // Filters accumulate: make narrows the 12 to 5, fuel to 2, the sort tap flips them to
        // high-to-low, and the year leaves one.
        filter(used, R.id.lay_new_car_filter_make, "Altona");
        assertEquals(Arrays.asList("330000", "390000", "450000", "540000", "620000"), prices(used));
        filter(used, R.id.lay_new_car_filter_fuel, "Petrol");
        assertEquals("Petrol", used.txtvSelectedFuelName.getText().toString());
        assertEquals(Arrays.asList("450000", "540000"), prices(used));
        used.findViewById(R.id.lay_car_filter_sort_by).performClick();
        assertEquals(Arrays.asList("540000", "450000"), prices(used));
        filter(used, R.id.lay_new_car_filter_year, "2019");
        assertEquals(Arrays.asList("450000"), prices(used));

        // Clearing resets the sort label and brings back the unfiltered first page of 10.
        used.findViewById(R.id.lay_car_clear_filter).performClick();
        assertEquals("Price -- Low to High", used.txtvSortBy.getText().toString());
        assertEquals(10, cars(used).size());
        filter(used, R.id.lay_new_car_filter_body_type, "SUV");
        assertEquals(Arrays.asList("1250000", "1480000", "1650000", "1800000"), prices(used));
        used.findViewById(R.id.lay_new_car_filter_certified).performClick();
        assertEquals(Arrays.asList("1250000", "1480000", "1650000"), prices(used));
        // Dragging the lower thumb to 14 sets a floor of 14 lakh, that is 1,400,000. The 1,250,000
        // car drops out while 1,480,000 and 1,650,000 stay.
        NewCarsTest.dragLeftThumb(used.rangeSeekBar, 14);
        assertEquals("Above 14 lakh", used.txtvFilterPrice.getText().toString());
        assertEquals(Arrays.asList("1480000", "1650000"), prices(used));
        filter(used, R.id.lay_new_car_filter_fuel, "Electric");
        // No seeded car matches, so cars returns through the visible empty notice and the list is
        // empty.
        assertEquals(Arrays.asList(), prices(used));
    }

    @Test
    public void sortingWhileTheNextPageLoadsListsOnlyTheNewOrder() throws Exception {
        UsedCarActivity used = NewCarsTest.fromDrawer(R.id.nav_used_cars);
        cars(used);
        // done is the count NewCarsTest.finished keeps for the screen's queue. Waiting for 2
        // covers the next-page request the scroll starts and the request the sort tap starts.
        AtomicInteger done = NewCarsTest.finished(used.queue);
        used.recyclerView.scrollBy(0, 100000);
        used.findViewById(R.id.lay_car_filter_sort_by).performClick();
        TestSupport.waitUntil(() -> done.get() == 2);
        List<Double> prices = new ArrayList<>();
        for (SellingCarsListDataModel car : cars(used)) {
            prices.add(Double.parseDouble(car.getSellCarPrice()));
        }
        List<Double> highToLow = new ArrayList<>(prices);
        highToLow.sort(Collections.reverseOrder());
        assertEquals(10, prices.size());
        // All 10 listed prices must already be in descending order, so nothing from the old
        // order's next page was appended.
        assertEquals(highToLow, prices);
    }

    @Test
    public void sortingBeforeTheMakesArrive() throws Exception {
        HomeActivity home = HomeMapFragmentTest.home(false, true).get();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_used_cars, 0);
        // Only create has run when sort is tapped, so the tap comes before the screen starts and
        // resumes. The resumed list must still open with the highest seeded price, 1800000.
        ActivityController<UsedCarActivity> used = Robolectric.buildActivity(UsedCarActivity.class, shadowOf(home).getNextStartedActivity()).create();
        used.get().findViewById(R.id.lay_car_filter_sort_by).performClick();
        assertEquals("1800000", prices(used.start().resume().visible().get()).get(0));
    }

    @Test
    public void aRecycledCardOfACarWithoutPhotoShowsNoOtherPhoto() throws Exception {
        UsedCarActivity used = NewCarsTest.fromDrawer(R.id.nav_used_cars);
        // The copied list holds the same car objects as the screen's list, so blanking the second
        // car's image also changes that car on the screen.
        List<Object> two = new ArrayList<>(cars(used).subList(0, 2));
        ((SellingCarsListDataModel) two.get(1)).setSellCarImage("");
        UsedCarAdapter adapter = new UsedCarAdapter(two, used);
        UsedCarAdapter.MyViewHolder card = adapter.onCreateViewHolder(used.recyclerView, adapter.getItemViewType(0));
        adapter.onBindViewHolder(card, 0);
        // One holder is bound to the first car and then to the second, as when a card is recycled.
        // The sleep and the idle let any image load started for the first bind finish before the
        // check.
        adapter.onBindViewHolder(card, 1);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(((ImageView) card.itemView.findViewById(R.id.imgv_used_car_image)).getDrawable());
    }

    @Test
    public void recommendedCarsAreTheNearestWithoutFilters() throws Exception {
        // The same activity serves recommended cars. It shows a first page of 10, leads with the
        // nearest seeded cars at 450000 and 540000, and locks the end-side drawer closed.
        UsedCarActivity recommended = NewCarsTest.fromDrawer(R.id.nav_recommended_cars);
        assertEquals("Recommended Cars", recommended.getTitle().toString());
        assertEquals(10, cars(recommended).size());
        assertEquals(Arrays.asList("450000", "540000"), prices(recommended).subList(0, 2));
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, recommended.drawerLayout.getDrawerLockMode(Gravity.END));
    }

    @Test
    public void usedCarPageShowsImagesSimilarCarsEnquiryChatAndItsAmc() throws Exception {
        UsedCarActivity used = NewCarsTest.fromDrawer(R.id.nav_used_cars);
        // Car id 6 is searched across all pages and tapped; its page shows the price 1,480,000 and
        // names the seller in the fifth details row.
        open(used, 6);
        UsedCarDetailsNewActivity car = TestSupport.next(used);
        assertEquals("Bravia Terra", car.getTitle().toString());
        assertEquals("₹ 1,480,000", ((TextView) car.findViewById(R.id.txtv_used_car_details_price)).getText().toString());
        RecyclerView details = NewCarsTest.loaded(car, R.id.recycler_used_car_details);
        assertEquals("Vikram Shetty", NewCarsTest.text(details.getChildAt(4), R.id.txtv_used_car_detail_row_part_condition).getText().toString());

        RecyclerView similar = NewCarsTest.loaded(car, R.id.recycler_used_car_similar);
        assertEquals(3, similar.getAdapter().getItemCount());
        assertEquals("₹ 1,650,000", NewCarsTest.text(similar.getChildAt(0), R.id.txtv_more_used_car_price).getText().toString());

        final ViewPager images = (ViewPager) car.findViewById(R.id.pager_used_car_images);
        // The pager's pages are created lazily, so the wait for more than one child ensures both
        // image fragments exist before the one with section_number 1 is tapped.
        TestSupport.waitUntil(() -> images.getChildCount() > 1);
        assertEquals(2, images.getAdapter().getCount());
        for (Fragment page : car.getSupportFragmentManager().getFragments()) {
            if (page.getArguments().getInt("section_number") == 1) {
                page.getView().performClick();
            }
        }
        GalleryImageActivity gallery = TestSupport.next(car);
        // The gallery opens on item 1, the image that was tapped, and is told it came from the
        // used-car details page.
        assertEquals(UsedCarDetailsNewActivity.FromUsedCarDetails, gallery.getIntent().getIntExtra("FromActivity", -1));
        assertEquals(1, ((ViewPager) gallery.findViewById(R.id.pager_gallery_image)).getCurrentItem());

        car.findViewById(R.id.btn_used_car_enquiry).performClick();
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(car.getString(R.string.enquiry_sent),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        car.findViewById(R.id.btn_used_car_redeem_amc).performClick();
        AMCOTPVerificationActivity redeem = TestSupport.next(car);
        // Redeem passes the car's coupon id 1 to the verification screen; chat passes the car id 6
        // and titles itself with the seller's name.
        assertEquals(1, redeem.getIntent().getIntExtra("couponID", 0));

        car.findViewById(R.id.btn_used_car_chat).performClick();
        ChatActivity chat = TestSupport.next(car);
        assertEquals("Vikram Shetty", chat.getTitle().toString());
        assertEquals(6, chat.getIntent().getIntExtra("UsedCarID", -1));

        similar.getChildAt(0).performClick();
        UsedCarDetailsNewActivity other = TestSupport.next(car);
        assertEquals("Dorado Sierra", other.getTitle().toString());
        // The first similar car opens its own details page, where the redeem button is hidden.
        assertEquals(View.GONE, other.findViewById(R.id.btn_used_car_redeem_amc).getVisibility());

        // A dealer's car among the similar ones: the dealer is named, and a chat reaches the dealer.
        similar.getChildAt(1).performClick();
        UsedCarDetailsNewActivity dealer = TestSupport.next(car);
        details = NewCarsTest.loaded(dealer, R.id.recycler_used_car_details);
        assertEquals("Wheels Bazaar", NewCarsTest.text(details.getChildAt(4), R.id.txtv_used_car_detail_row_part_condition).getText().toString());
        dealer.findViewById(R.id.btn_used_car_chat).performClick();
        ChatActivity dealerChat = TestSupport.next(dealer);
        assertEquals("Wheels Bazaar", dealerChat.getTitle().toString());
        ChatTest.send(dealerChat, "Is the price final?");
        // The buyer id is read from the stored preferences. The sent message must appear once in
        // the local chat table for that buyer, where the test waits until exactly one row exists.
        final DatabaseOperations db = new DatabaseOperations(dealerChat);
        final int buyer = Integer.parseInt(new AppPreferenceData(dealerChat).getStoredValue(AppPreferenceData.USER_ID));
        TestSupport.waitUntil(() -> db.getBuyerChat(5, buyer, 31).size() == 1);
    }
}
