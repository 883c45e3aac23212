/*
 * Loads the user's orders page by page from the GetMyOrders call and shows them in a RecyclerView
 * with swipe-to-refresh. init wires the views, an empty list with its adapter and a scroll
 * listener, and onCreate then sends the first request. Paging rests on the adapter's
 * onLoadMoreListener: GetOrderList clears it, and only a status-1 response with orders appends
 * them plus a null placeholder row, advances current_page and sets the listener again. So
 * scrolling cannot start a second request while one is pending, and after an error, a non-success
 * status or an empty page only a swipe refresh asks again.
 */
package com.gallazo.navicaranausers;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.gallazo.adapter.MyOrdersListAdapter;
import com.gallazo.connection.WebConnections;
import com.gallazo.data.AppPreferenceData;
import com.gallazo.data.MyOrdersDataModel;
import com.gallazo.data.RawData;
import com.gallazo.navicarnausers.R;
import com.gallazo.view.ExceptionHandler;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderListActivity extends AppCompatActivity {

    Context context;
    RecyclerView recyclerView;
    /**
     * current_page counts pages that came back with status 1. It is sent as "offset".
     */
    int lastVisibleItem, totalItemCount, current_page = 0;
    /**
     * limit is sent with every request. visibleThreshold 1 means a load starts once the last
     * visible position plus one reaches the item count.
     */
    int limit = 5, visibleThreshold = 1;
    SwipeRefreshLayout swipeRefreshLayout;
    List<MyOrdersDataModel> myOrdersDataModelList;

    AppPreferenceData appPreferenceData;
    RequestQueue queue;
    MyOrdersListAdapter myOrdersListAdapter;
    MyOrdersDataModel myOrdersDataModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(MyOrderListActivity.this));
        setContentView(R.layout.activity_my_order_list);
        setTitle(getString(R.string.my_orders));
        context = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        init();
        GetOrderList();
    }

    private void init() {
        queue = Volley.newRequestQueue(context);
        appPreferenceData = new AppPreferenceData(context);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_orders);
        // The spinner starts on because onCreate sends the first request right after init; the
        // success and error listeners both turn it off.
        swipeRefreshLayout.setRefreshing(true);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(context, R.color.colorPrimary), ContextCompat.getColor(context, R.color.googlebutton), ContextCompat.getColor(context, R.color.black));

        recyclerView = (RecyclerView) findViewById(R.id.recycler_my_order_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        // This is the same manager set just above, read back for use inside the scroll listener.
        final LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example: 5 orders plus the null row give 6 items; with position 5 visible, 6 <=
                // 5 + 1, so a load starts.
                totalItemCount = mLayoutManager.getItemCount();
                lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();

                // This fires once the last visible position is within visibleThreshold of the end.
                if (totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    // onScrolled fires many times per scroll; because GetOrderList clears this
                    // listener first, only the first call sends a request.
                    if (myOrdersListAdapter.onLoadMoreListener != null) {
                        myOrdersListAdapter.onLoadMoreListener.onLoadMore();
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        myOrdersDataModelList = new ArrayList<>();
        myOrdersListAdapter = new MyOrdersListAdapter(myOrdersDataModelList, context);
        recyclerView.setAdapter(myOrdersListAdapter);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With current_page at 0 the next response skips placeholder removal and the
                // request asks from offset 0.
                current_page = 0;
                myOrdersDataModelList.clear();
                myOrdersListAdapter.notifyDataSetChanged();
                GetOrderList();
            }
        });

    }

    private void GetOrderList() {
        // This clears the listener before sending. It is set again only after a status-1 response.
        removeLoadMoreListener();
        JSONObject joGetOrder = new JSONObject();
        try {
            joGetOrder.put("apiKey", "YOUR_API_KEY");
            joGetOrder.put("userID", appPreferenceData.getStoredValue(AppPreferenceData.USER_ID));
            joGetOrder.put("offset", current_page);
            joGetOrder.put("limit", limit);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The body is fixed here, when the request is built, so a later change to current_page
        // cannot alter a request already queued.
        final String mRequestBody = joGetOrder.toString();
        StringRequest GetOrdersRequest = new StringRequest(Request.Method.POST, WebConnections.api_link + "GetMyOrders", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                swipeRefreshLayout.setRefreshing(false);
                try {
                    JSONObject joSuperData = new JSONObject(response);
                    if (joSuperData.getInt("status") == RawData.SUCCESS) {
                        JSONArray jaList = joSuperData.getJSONArray("listMyOrders");
                        // On later pages the last row is the null placeholder from the previous
                        // response; it is removed before new orders go in. Example: 6 rows, index
                        // 5 removed, size becomes 5, and 5 is the removed position that is
                        // notified.
                        if (current_page > 0) {
                            if (myOrdersDataModelList.size() > 0) {
                                myOrdersDataModelList.remove(myOrdersDataModelList.size() - 1);
                            }
                            myOrdersListAdapter.notifyItemRemoved(myOrdersDataModelList.size());
                        }

                        for (int i = 0; i < jaList.length(); i++) {
                            myOrdersDataModel = MyOrdersDataModel.parseMyOrederDataModel(jaList.getJSONObject(i), context);
                            myOrdersDataModelList.add(myOrdersDataModel);
                        }

                        // The page counter rises on every status-1 response, even one with no
                        // orders; e.g. after two such responses the next request sends offset 2.
                        current_page++;
                        // A null row is appended after a page that brought orders, so the list ends
                        // with null until the next response removes it. An empty page ends the paging.
                        if (jaList.length() > 0) {
                            myOrdersDataModelList.add(null);
                        }
                        // The list is created in init and never set to null, so this check always
                        // passes.
                        if (myOrdersDataModelList != null) {
                            myOrdersListAdapter.notifyDataSetChanged();
                        }
                        if (jaList.length() > 0) {
                            loadMoreListener();
                        }

                    } else {
                        // A non-success status also drops the placeholder on later pages, and the
                        // load-more listener is not set again.
                        if (current_page > 0) {
                            if (myOrdersDataModelList.size() > 0) {
                                myOrdersDataModelList.remove(myOrdersDataModelList.size() - 1);
                            }
                            myOrdersListAdapter.notifyItemRemoved(myOrdersDataModelList.size());
                        }
                    }
                    // Size counts the trailing null row, so after any status-1 response with orders
                    // the list stays visible.
                    if (myOrdersDataModelList.size() > 0) {
                        recyclerView.setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.txtv_no_order_avail)).setVisibility(View.GONE);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        ((TextView) findViewById(R.id.txtv_no_order_avail)).setVisibility(View.VISIBLE);
                    }
                } catch (JSONException | ParseException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the list and current_page stay as they were, and the
                // load-more listener stays cleared.
                swipeRefreshLayout.setRefreshing(false);
                Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // getBytes with no argument encodes with the platform's default charset.
                return mRequestBody.getBytes();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        // Every request here uses the shared retry policy from RawData.
        GetOrdersRequest.setRetryPolicy(RawData.defaultRetryPolicy);
        queue.add(GetOrdersRequest);
    }

    /**
     * Installs a listener whose onLoadMore calls GetOrderList, which clears this listener again
     * before it sends.
     */
    void loadMoreListener() {
        myOrdersListAdapter.setOnLoadMoreListener(new MyOrdersListAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                GetOrderList();
            }
        });
    }

    void removeLoadMoreListener() {
        if (myOrdersListAdapter != null) {
            myOrdersListAdapter.setOnLoadMoreListener(null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are added, so this screen's action bar has only the up button.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.animation_back_right, R.anim.animation_back_left);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.animation_back_right, R.anim.animation_back_left);
    }
}
