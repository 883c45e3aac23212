/*
 * Tests the My Orders list against the test server for a user made by MyCarsActivityTest.home. The
 * order helper places orders with the same body OrderSummeryActivity sends, so the list shows
 * orders the server has really stored. The list's backing data, myOrdersDataModelList, holds one
 * null entry for the progress row at its end while more pages may follow. The codes helper and the
 * assertions rely on that null entry. The paging test checks the first page, the page loaded by
 * scrolling, and a refresh that starts again from the first page.
 */
package com.gallazo.navicaranausers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.gallazo.TestSupport;
import com.gallazo.data.MyOrdersDataModel;
import com.gallazo.navicarnausers.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J22: Home's drawer opens My Orders: the user's orders five a page as the list scrolls, pull to refresh; none. */
@RunWith(RobolectricTestRunner.class)
public class MyOrderListActivityTest {

    /**
     * Places an order of one service at the centre for the logged-in user's (MyCarsActivityTest)
     * first car, with the body OrderSummeryActivity sends (addressID 0: brought in, no pick-up);
     * returns its order code.
     */
    static String order(int centreID, int serviceID, double rate, int addressID) throws Exception {
        // The order is always for the first car in serverCars, so MyCarsActivityTest.home must
        // have run and added at least one car.
        int carID = MyCarsActivityTest.serverCars().getJSONObject(0).getInt("usercarid");
        // The one service is sent with quantity 0, and its cost, totalCost and finalCost all equal
        // rate, so the list can show rate as the total.
        JSONObject body = new JSONObject().put("apiKey", "YOUR_API_KEY").put("customerID", MyCarsActivityTest.userID).put("carID", carID)
                .put("addressID", addressID).put("serviceCentreID", centreID)
                .put("listServices", new JSONArray().put(new JSONObject().put("serviceID", serviceID).put("quantity", 0).put("cost", rate)))
                .put("listAddons", new JSONArray()).put("listParts", new JSONArray()).put("totalCost", rate).put("finalCost", rate)
                .put("orderDate", "2030/01/15 10:00:00").put("estimatedDate", "2030/01/15 18:00:00").put("couponID", 0)
                .put("appointmentID", 0).put("gallazoPoints", 0).put("walletAmount", 0).put("latitude", 12.9352).put("longitude", 77.6245)
                .put("previousOrderID", 0);
        return TestSupport.call("PlaceOrder", body).getString("orderCode");
    }

    static String text(View row, int id) {
        // The same text helper that UserCartActivityTest uses.
        return UserCartActivityTest.text(row, id);
    }

    /** The order codes in the list, null for the progress row. */
    static List<String> codes(MyOrderListActivity list) {
        // Null entries are kept, so each position in the returned list matches the adapter's
        // position.
        List<String> codes = new ArrayList<>();
        for (MyOrdersDataModel order : list.myOrdersDataModelList) {
            codes.add(order == null ? null : order.getOrderCode());
        }
        return codes;
    }

    @Test
    public void ordersComeFiveAPageAsTheListScrollsAndPullToRefreshLoadsThemAgain() throws Exception {
        HomeActivity home = MyCarsActivityTest.home(false, 1);
        List<String> placed = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            placed.add(order(1, 2, 399, 0));
        }
        final MyOrderListActivity list = MyCarsActivityTest.drawer(home, R.id.nav_my_orders);
        assertEquals("My Orders", list.getTitle().toString());
        TestSupport.waitUntil(() -> !list.swipeRefreshLayout.isRefreshing() && list.recyclerView.getChildCount() > 0);
        // The five newest, then the progress row.
        assertEquals(6, list.myOrdersDataModelList.size());
        // Newest first: placed.get(5), the last order placed, is at position 0.
        assertEquals(placed.get(5), list.myOrdersDataModelList.get(0).getOrderCode());
        assertNull(list.myOrdersDataModelList.get(5));
        View first = list.recyclerView.getChildAt(0);
        assertEquals(placed.get(5), text(first, R.id.txtv_order_id));
        assertEquals("Processing order", text(first, R.id.txtv_order_status));
        assertEquals("Koramangala Car Care", text(first, R.id.txtv_service_center_name));
        // This is the day of the orderDate that order() sends, formatted as day, short month and
        // year.
        assertEquals("15 Jan 2030", text(first, R.id.txtv_order_date));
        assertEquals("1", text(first, R.id.txtv_total_services));
        assertEquals("0", text(first, R.id.txtv_total_parts));
        // A rate of 399 shows as "₹ 399.0".
        assertEquals("₹ 399.0", text(first, R.id.txtv_order_total_cost));

        // Scrolled to the end, the list loads the next page, then finds no more.
        final RecyclerView recycler = list.recyclerView;
        // The scroll is repeated on every poll, because one scroll made before the rows are laid
        // out may not reach the end. The wait ends when entry 5 is an order and the size is still
        // 6, meaning the progress row was replaced by placed.get(0) and no new progress row was
        // added.
        TestSupport.waitUntil(() -> {
            recycler.scrollBy(0, 2000);
            return list.myOrdersDataModelList.size() == 6 && list.myOrdersDataModelList.get(5) != null;
        });
        assertEquals(placed.get(0), list.myOrdersDataModelList.get(5).getOrderCode());

        // A new order, and a pull at the top of the list starts again from the first page.
        final String newest = order(1, 3, 699, 0);
        // The list must first be at the top, since pulling to refresh is checked from the first
        // visible position.
        recycler.scrollToPosition(0);
        TestSupport.waitUntil(() -> ((LinearLayoutManager) recycler.getLayoutManager()).findFirstVisibleItemPosition() == 0);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(list.swipeRefreshLayout, "mListener")).onRefresh();
        TestSupport.waitUntil(() -> codes(list).size() == 6 && newest.equals(codes(list).get(0)));
        // After the refresh the list holds the first page again: the new order, the four newest
        // before it, then the progress row.
        assertEquals(Arrays.asList(newest, placed.get(5), placed.get(4), placed.get(3), placed.get(2), null), codes(list));
    }

    @Test
    public void aUserWithoutOrdersIsToldSo() throws Exception {
        final MyOrderListActivity list = MyCarsActivityTest.drawer(MyCarsActivityTest.home(false, 1), R.id.nav_my_orders);
        TestSupport.waitUntil(() -> !list.swipeRefreshLayout.isRefreshing());
        // With no orders, the message is visible and the list is gone.
        assertEquals(View.VISIBLE, list.findViewById(R.id.txtv_no_order_avail).getVisibility());
        assertEquals(View.GONE, list.recyclerView.getVisibility());
    }
}
