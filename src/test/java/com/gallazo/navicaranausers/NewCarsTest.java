/*
 * Tests the new-car screens (brands, the model list, a model's details, its specifications,
 * gallery and enquiry) against the test server. Each test reaches its screen from a logged-in
 * Home, or builds the screen directly after putting a model into RawData. The helpers wait on the
 * screens' own fields, such as the model list, its progress dialog and the adapter's load-more
 * listener, so an assertion only runs after the screen's last request has been answered. The
 * finished counter follows the Volley queue, so the test can tell when both a page load and a sort
 * that races it have ended.
 */
package com.gallazo.navicaranausers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.gallazo.TestSupport;
import com.gallazo.data.AppPreferenceData;
import com.gallazo.data.CarModelDataModel;
import com.gallazo.data.RawData;
import com.gallazo.navicarnausers.R;
import com.jaygoo.widget.RangeSeekBar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** J31 and J32 from Home: brands, the model list with its filters, sort and paging, a model, its specifications and gallery. */
@RunWith(RobolectricTestRunner.class)
public class NewCarsTest {

    /** Starts the drawer entry's screen from a logged-in Home. */
    static <T extends android.app.Activity> T fromDrawer(int entry) throws Exception {
        // Home comes from HomeMapFragmentTest.home(false, true), already set up.
        HomeActivity home = HomeMapFragmentTest.home(false, true).get();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(entry, 0);
        return TestSupport.next(home);
    }

    /** The listed model names once the list's last request is answered. */
    static List<String> models(final NewCarActivity screen) throws Exception {
        final List<Object> list = screen.newCarModelDataModelList;
        // The list has settled when the progress dialog is closed and one of three things holds:
        // the adapter still has a load-more listener for more pages, the no-cars text is visible,
        // or the last entry is a model rather than the null progress row.
        TestSupport.waitUntil(() -> !screen.progress.isShowing() && (screen.newCarAdapter.onLoadMoreListener != null
                || screen.txtvNoCarAval.getVisibility() == View.VISIBLE || !list.isEmpty() && list.get(list.size() - 1) != null));
        List<String> names = new ArrayList<>();
        for (Object model : screen.newCarModelDataModelList) {
            // Null entries are progress rows and are skipped, so only model names are returned.
            if (model != null) {
                names.add(((CarModelDataModel) model).getModelName());
            }
        }
        return names;
    }

    static TextView text(View row, int id) {
        return (TextView) row.findViewById(id);
    }

    static RecyclerView loaded(android.app.Activity screen, int id) throws Exception {
        final RecyclerView list = (RecyclerView) screen.findViewById(id);
        // Waits until an adapter is set and at least one row is laid out.
        TestSupport.waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    @Test
    public void aBrandListsItsModelsByPrice() throws Exception {
        SelectBrandActivity brands = fromDrawer(R.id.nav_new_cars);
        RecyclerView grid = loaded(brands, R.id.recycler_car_brand);
        // All five brand tiles are loaded; tapping the tile at index 4 leaves four items in the
        // grid.
        assertEquals(5, grid.getAdapter().getItemCount());
        assertEquals("Bravia", text(grid.getChildAt(1), R.id.txtv_brand_name).getText().toString());
        grid.getChildAt(4).performClick();
        assertEquals(4, grid.getAdapter().getItemCount());

        grid.getChildAt(1).performClick();
        NewCarActivity newCars = TestSupport.next(brands);
        // Bravia, the second tile, is passed on as CarMakeID 2.
        assertEquals(2, newCars.getIntent().getIntExtra("CarMakeID", 0));
        assertEquals(Arrays.asList("Pico", "Lumen", "Terra", "Kestrel"), models(newCars));
        assertEquals("Bravia", newCars.txtvSelectedCarModelName.getText().toString());
        assertEquals("Bravia Pico", text(loaded(newCars, R.id.recycler_new_car).getChildAt(0), R.id.txtv_new_car_name).getText().toString());
    }

    @Test
    public void newLaunchesFromTheDrawer() throws Exception {
        NewCarActivity launches = fromDrawer(R.id.nav_new_launched_cars);
        assertEquals("New Launched Cars", launches.getTitle().toString());
        assertEquals(Arrays.asList("Swiftline", "Terra", "Voltra", "Quill"), models(launches));
    }

    /** Drags the price bar's left thumb to the value (lakh) and lets go. */
    static void dragLeftThumb(RangeSeekBar bar, float lakh) {
        // The bar is treated as having a thumb radius of 10dp; the left thumb's track runs from
        // the left padding plus that radius to the width, less the right padding and the radius.
        float radius = 10 * bar.getResources().getDisplayMetrics().density, start = bar.getPaddingLeft() + radius;
        // Maps lakh values 1 to 40 onto that track in a straight line. For example, with a start
        // of 30 and an end of 420, 20 lakh gives x = 30 + 390 × 19 / 39 = 220.
        float x = start + (bar.getWidth() - bar.getPaddingRight() - radius - start) * (lakh - 1) / 39;
        // Only DOWN and then UP are sent, both at the same x, with no MOVE between them.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            bar.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, bar.getHeight() / 2f, 0));
        }
    }

    /** Ticks the named entry in the filter dialog the card opens, then applies it. */
    static void filter(NewCarActivity screen, int card, String name) throws Exception {
        screen.findViewById(card).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView choices = (RecyclerView) dialog.findViewById(R.id.recycler_car_manufacturer);
        // The choices load after the dialog opens, so the test waits for them before ticking
        // anything.
        TestSupport.waitUntil(() -> choices.getChildCount() > 0);
        for (int i = 0; i < choices.getChildCount(); i++) {
            CheckBox choice = (CheckBox) choices.getChildAt(i);
            // Every checkbox whose text equals the name is ticked; if none matches, the filter is
            // applied with nothing new ticked.
            if (choice.getText().toString().equals(name)) {
                choice.setChecked(true);
            }
        }
        dialog.findViewById(R.id.btn_apply_filter).performClick();
    }

    @Test
    public void filtersSortAndPagingOfAllModels() throws Exception {
        SelectBrandActivity brands = fromDrawer(R.id.nav_new_cars);
        loaded(brands, R.id.recycler_car_brand);
        // Menu item 1 opens the list of all models instead of a single brand's models.
        shadowOf(brands).clickMenuItem(1);
        NewCarActivity newCars = TestSupport.next(brands);
        assertEquals(15, models(newCars).size());
        assertEquals("Metro", models(newCars).get(0));

        // Scrolling to position 15 reaches the progress row, which loads the next page; at least
        // 17 entries means the two models of that page have arrived.
        loaded(newCars, R.id.recycler_new_car).scrollToPosition(15);
        TestSupport.waitUntil(() -> newCars.newCarModelDataModelList.size() >= 17);
        assertEquals(Arrays.asList("Bastion", "Regent"), models(newCars).subList(15, 17));

        // One tap on Sort By switches the order to price high to low and reloads the list, putting
        // Regent first.
        newCars.findViewById(R.id.lay_car_filter_sort_by).performClick();
        assertEquals("Price -- High to Low", newCars.txtvSortBy.getText().toString());
        assertEquals("Regent", models(newCars).get(0));

        filter(newCars, R.id.lay_new_car_filter_body_type, "SUV");
        assertEquals("SUV", newCars.txtvSelectedBodyType.getText().toString());
        assertEquals(Arrays.asList("Bastion", "Kestrel", "Sierra", "Terra"), models(newCars));

        // Filters combine: the price bar narrows the SUVs to those above 20 lakh.
        dragLeftThumb(newCars.rangeSeekBar, 20);
        assertEquals("Above 20 lakh", newCars.txtvFilterPrice.getText().toString());
        assertEquals(Arrays.asList("Bastion", "Kestrel"), models(newCars));

        // Adding Electric to the filters leaves no model, so the list view is hidden.
        filter(newCars, R.id.lay_new_car_filter_fuel, "Electric");
        assertEquals(Arrays.asList(), models(newCars));
        assertEquals(View.GONE, newCars.recyclerView.getVisibility());

        // Clear filter keeps the sort.
        newCars.findViewById(R.id.lay_car_clear_filter).performClick();
        assertEquals("All Ranges", newCars.txtvFilterPrice.getText().toString());
        // Clearing the filters resets the price but keeps the high-to-low sort, so Regent comes
        // first again.
        assertEquals(Arrays.asList("Regent", "Bastion", "Kestrel"), models(newCars).subList(0, 3));
    }

    @Test
    public void homeTrendingModelShowsPicturesVariantsAndSpecifications() throws Exception {
        HomeActivity home = HomeMapFragmentTest.home(false, true).get();
        RecyclerView launches = loaded(home, R.id.rv_home_new_launch_cars);
        assertEquals(4, launches.getAdapter().getItemCount());
        assertEquals("Swiftline", text(launches.getChildAt(0), R.id.txtv_more_used_car_name).getText().toString());
        RecyclerView trending = loaded(home, R.id.rv_home_trending_cars);
        assertEquals(4, trending.getAdapter().getItemCount());
        assertEquals("Altona Swiftline", text(trending.getChildAt(0), R.id.txtv_new_car_name).getText().toString());

        trending.getChildAt(0).performClick();
        NewCarDetailActivity detail = TestSupport.next(home);
        assertEquals("Altona Swiftline", detail.getTitle().toString());
        final ViewPager pictures = (ViewPager) detail.findViewById(R.id.pager_new_car_images);
        // More than one child means the pager has laid out its pages, not just an empty view.
        TestSupport.waitUntil(() -> pictures.getAdapter() != null && pictures.getChildCount() > 1);
        assertEquals(3, pictures.getAdapter().getCount());
        RecyclerView variants = loaded(detail, R.id.recycler_new_car_variants);
        assertEquals(2, variants.getAdapter().getItemCount());
        assertEquals("LX", text(variants.getChildAt(0), R.id.txtv_similar_new_car_name).getText().toString());
        // The expected price is built with the same DecimalFormat pattern that formats it, so the
        // check does not depend on how that pattern groups digits.
        assertEquals("₹ " + new DecimalFormat("#,##,##,###.##").format(450000), text(variants.getChildAt(0), R.id.txtv_similar_new_car_price).getText().toString());
        assertEquals("Petrol, CNG", text(variants.getChildAt(0), R.id.txtv_similar_new_car_fuel).getText().toString());

        for (Fragment page : detail.getSupportFragmentManager().getFragments()) {
            // The picture page with section_number 1 is tapped; it opens the gallery at item 1 out
            // of 3.
            if (page.getArguments().getInt("section_number") == 1) {
                page.getView().performClick();
            }
        }
        GalleryImageActivity gallery = TestSupport.next(detail);
        assertEquals(NewCarDetailActivity.FromNewCarDetails, gallery.getIntent().getIntExtra("FromActivity", -1));
        ViewPager galleryPages = (ViewPager) gallery.findViewById(R.id.pager_gallery_image);
        assertEquals(3, galleryPages.getAdapter().getCount());
        assertEquals(1, galleryPages.getCurrentItem());

        // Tapping a variant row opens its specification screen with variantID 1.
        variants.getChildAt(0).performClick();
        NewCarSpecificationActivity specification = TestSupport.next(detail);
        assertEquals(1, specification.getIntent().getIntExtra("variantID", -1));
        final TabLayout tabs = (TabLayout) specification.findViewById(R.id.tabs);
        TestSupport.waitUntil(() -> tabs.getTabCount() == 4);
        // Dimensions and engine come before safety, comfort and lighting.
        assertEquals("Specifications", tabs.getTabAt(1).getText().toString());
        assertEquals("Features", tabs.getTabAt(2).getText().toString());
        // Fragment 0 is the overview page, where row 5 holds the fuel type.
        RecyclerView overview = (RecyclerView) specification.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.recycler_overview);
        TestSupport.waitUntil(() -> overview.getChildCount() > 5);
        assertEquals("Fuel Type", text(overview.getChildAt(5), R.id.txtv_row_spec_heading).getText().toString());
        assertEquals("Petrol, CNG", text(overview.getChildAt(5), R.id.txtv_row_spec).getText().toString());
    }

    /** Counts the queue's requests that finish from now on, answered or cancelled. */
    static AtomicInteger finished(RequestQueue queue) {
        AtomicInteger count = new AtomicInteger();
        // The listener is added when this method is called, so requests that finished earlier are
        // not counted.
        queue.addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                count.incrementAndGet();
            }
        });
        return count;
    }

    @Test
    public void sortingWhileTheNextPageLoadsListsOnlyTheNewOrder() throws Exception {
        SelectBrandActivity brands = fromDrawer(R.id.nav_new_cars);
        loaded(brands, R.id.recycler_car_brand);
        shadowOf(brands).clickMenuItem(1);
        NewCarActivity newCars = TestSupport.next(brands);
        // The first page must be fully loaded before counting starts, so only the page request and
        // the sort request are counted.
        models(newCars);
        AtomicInteger done = finished(newCars.queue);
        // Scrolling far down starts the next page's request, and the sort tap comes before that
        // request is answered.
        loaded(newCars, R.id.recycler_new_car).scrollBy(0, 100000);
        newCars.findViewById(R.id.lay_car_filter_sort_by).performClick();
        // Two finished requests means the page request and the sort request have both ended,
        // whether answered or cancelled.
        TestSupport.waitUntil(() -> done.get() == 2);
        // Only the sorted first page is listed: 15 models with Regent first, and no models left
        // over from the page that was loading.
        assertEquals(15, models(newCars).size());
        assertEquals("Regent", models(newCars).get(0));
    }

    /** The specification page of the section, by its arguments. */
    static View page(NewCarSpecificationActivity screen, int section) {
        for (Fragment page : screen.getSupportFragmentManager().getFragments()) {
            if (page.getArguments().getInt("section_number") == section) {
                return page.getView();
            }
        }
        // Gives null when no fragment has that section_number.
        return null;
    }

    @Test
    public void specificationTabsKeepTheirListsWhenTheScreenIsRecreated() throws Exception {
        TestSupport.startServer();
        JSONObject models = TestSupport.call("GetCarModel", new JSONObject().put("makeid", 1).put("index", 0).put("offset", 1));
        // Make 1's first model is put into RawData before the screen is built.
        RawData.setNewCarModelDataModel(CarModelDataModel.parseCarModelDataModel(models.getJSONArray("carModelList").getJSONObject(0)));
        ActivityController<NewCarSpecificationActivity> controller = Robolectric.buildActivity(NewCarSpecificationActivity.class,
                new Intent().putExtra("variantID", 1)).setup();
        TestSupport.waitUntil(() -> ((TabLayout) controller.get().findViewById(R.id.tabs)).getTabCount() == 4);
        // Recreating the screen builds a new activity; all three pages must still show their lists
        // after that.
        NewCarSpecificationActivity again = controller.recreate().get();
        TestSupport.waitUntil(() -> ((TabLayout) again.findViewById(R.id.tabs)).getTabCount() == 4);
        RecyclerView overview = (RecyclerView) page(again, 0).findViewById(R.id.recycler_overview);
        TestSupport.waitUntil(() -> overview.getChildCount() > 5);
        assertEquals("Fuel Type", text(overview.getChildAt(5), R.id.txtv_row_spec_heading).getText().toString());
        // Page 1's first group and page 2's first group show that specifications and features are
        // kept on their own pages.
        assertEquals("Dimensions & Weight", ((ExpandableListView) page(again, 1).findViewById(R.id.features_expandable_list))
                .getExpandableListAdapter().getGroup(0).toString());
        assertEquals("Safety", ((ExpandableListView) page(again, 2).findViewById(R.id.features_expandable_list))
                .getExpandableListAdapter().getGroup(0).toString());
    }

    /** Swiftline's detail screen opened for a user with these preferences, its first variant's Enquire tapped. */
    static NewCarDetailActivity enquire(String userID, String mobile, long mobileVerified) throws Exception {
        TestSupport.startServer();
        AppPreferenceData prefs = new AppPreferenceData(RuntimeEnvironment.getApplication());
        // The user ID, mobile and verified flag are stored before the screen is built; the enquiry
        // tests vary these three values.
        prefs.storeIt(AppPreferenceData.USER_ID, userID);
        prefs.storeIt(AppPreferenceData.UserMobileNumber, mobile);
        prefs.storeIt(AppPreferenceData.MobileNoVerified, mobileVerified);
        JSONObject models = TestSupport.call("GetCarModel", new JSONObject().put("makeid", 1).put("index", 0).put("offset", 1));
        RawData.setNewCarModelDataModel(CarModelDataModel.parseCarModelDataModel(models.getJSONArray("carModelList").getJSONObject(0)));
        NewCarDetailActivity detail = Robolectric.buildActivity(NewCarDetailActivity.class).setup().get();
        // The first variant row's Enquire button is tapped once that row is laid out.
        loaded(detail, R.id.recycler_new_car_variants).getChildAt(0).findViewById(R.id.btn_row_simmilar_car_enquire).performClick();
        return detail;
    }

    static String latestMessage() {
        // String.valueOf turns a null message into "null" rather than throwing, so the waits in
        // the tests can poll it safely.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void enquiryIsConfirmedThenSentOrRefused() throws Exception {
        TestSupport.startServer();
        JSONObject user = TestSupport.newUser();
        // A real logged-in user with a mobile number and the verified flag at 0 first sees the
        // confirm, then the received message.
        enquire(TestSupport.call("UserLogin", user).getString("userID"), user.getString("mobileNumber"), 0);
        assertEquals("You will receive calls from Gallazo and/or it's partners for requested service.", latestMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(() -> latestMessage().equals("Your request is received.\nYou will receive a call soon..."));

        // enquire restarts the server; with user 999999 and the verified flag at 1, confirming
        // ends in the error toast.
        enquire("999999", "9800000000", 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(() -> "Oops, something went wrong.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void enquiryWithoutAMobileNumberAsksForOne() throws Exception {
        // With no mobile and the verified flag at 0, Enquire starts ChangeMobileNumberActivity at
        // once.
        Intent verify = shadowOf(enquire("999999", "", 0)).getNextStartedActivity();
        assertEquals(ChangeMobileNumberActivity.class.getName(), verify.getComponent().getClassName());

        // With no mobile but the verified flag at 1, a dialog asks for the number instead.
        NewCarDetailActivity detail = enquire("999999", "", 1);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please add your mobile no.", latestMessage());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is idled after the button press so that any work queued on it has run
        // before the test checks which activity was started.
        shadowOf(Looper.getMainLooper()).idle();
        Intent profile = shadowOf(detail).getNextStartedActivity();
        assertEquals(MyProfileActivity.class.getName(), profile.getComponent().getClassName());
    }
}
