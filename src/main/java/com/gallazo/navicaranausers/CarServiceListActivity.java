/*
 * Lists the service centres near the stored user latitude and longitude, ten at a time, from POST
 * ServiceCenterList. onCreate runs init to build the queue, prefs, views and adapter, then asks
 * for page 0. Each successful reply appends that page's centres and a null loading row, raises
 * current_page and sets the adapter's load-more listener again. The scroll listener fires that
 * listener near the end of the list, which starts the next request. serviceCentreDataModelList is
 * the list the adapter draws, so every change to it is followed by a notify call.
 */
package com.gallazo.navicaranausers;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.gallazo.adapter.ServiceCentreAdapter;
import com.gallazo.connection.WebConnections;
import com.gallazo.data.AppPreferenceData;
import com.gallazo.data.RawData;
import com.gallazo.data.ServiceCentreDataModel;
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

/**
 * The map's list button: service centres around the stored user location, a page at a time.
 */
public class CarServiceListActivity extends AppCompatActivity {

    Context context;
    RecyclerView recyclerView;
    TextView txtvNoData;
    /**
     * current_page starts at 0, is sent as "index", and rises only after a successful reply. When
     * it is above 0, the list ends in the loading row added by the last successful reply.
     * lastVisibleItem and totalItemCount are written on each scroll event.
     */
    int lastVisibleItem, totalItemCount, current_page = 0;
    /**
     * offset is the page size sent with each request. visibleThreshold sets how close to the end
     * loading starts: with 10 centres plus the loading row (11 items), reaching position 10 gives
     * 11 <= 11 and loads the next page.
     */
    int offset = 10, visibleThreshold = 1;
    List<ServiceCentreDataModel> serviceCentreDataModelList;
    ServiceCentreAdapter serviceCentreAdapter;
    AppPreferenceData appPreferenceData;
    RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the handler for uncaught exceptions on every thread of the process, not just this
        // screen.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(CarServiceListActivity.this));
        setContentView(R.layout.activity_car_service_list);
        setTitle(getString(R.string.service_center));
        context = this;
        // The up arrow shown here is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // init must run first: the request below uses queue, appPreferenceData and the adapter
        // that init creates.
        init();
        serviceCentreListAPICall();
    }

    private void init() {
        queue = Volley.newRequestQueue(context);
        appPreferenceData = new AppPreferenceData(context);
        txtvNoData = (TextView) findViewById(R.id.txtv_car_service_list_no_data);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_car_service_list);
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = mLayoutManager.getItemCount();
                lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                // The listener is null while a page is loading, so only one request goes out.
                if (totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    // Before the first reply the listener is null, because
                    // serviceCentreListAPICall cleared it, so early scrolls do nothing.
                    if (serviceCentreAdapter.onLoadMoreListener != null) {
                        serviceCentreAdapter.onLoadMoreListener.onLoadMore();
                    }
                }
            }
        });

        serviceCentreDataModelList = new ArrayList<>();
        // The adapter is given this same list, so the response handler changes the adapter's data
        // in place.
        serviceCentreAdapter = new ServiceCentreAdapter(serviceCentreDataModelList, context);
        recyclerView.setAdapter(serviceCentreAdapter);
    }

    private void serviceCentreListAPICall() {
        // The listener is set again only after a reply with success status. After a network error,
        // a parse error or another status it stays null, and no further pages load.
        serviceCentreAdapter.setOnLoadMoreListener(null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("apiKey", "YOUR_API_KEY");
            jsonObject.put("Lat", appPreferenceData.getStoredFloatValue(AppPreferenceData.UserLatitude));
            jsonObject.put("Long", appPreferenceData.getStoredFloatValue(AppPreferenceData.UserLongitude));
            // index counts the successful pages so far; the third request sends index 2 with
            // offset 10.
            jsonObject.put("index", current_page);
            jsonObject.put("offset", offset);
            jsonObject.put("searchRadius", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The body is built once, when the request is made, and getBody sends this same string on
        // each retry.
        final String mRequestBody = jsonObject.toString();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebConnections.api_link + "ServiceCenterList",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The loading row added after the previous page goes first.
                            if (current_page > 0) {
                                // This runs before the status check, so the loading row is removed
                                // even when the reply fails. After the removal, size() equals the
                                // removed row's position: from 11 items, index 10 goes and
                                // notifyItemRemoved(10) follows.
                                serviceCentreDataModelList.remove(serviceCentreDataModelList.size() - 1);
                                serviceCentreAdapter.notifyItemRemoved(serviceCentreDataModelList.size());
                            }
                            if (jsonObject.getInt("status") == RawData.SUCCESS) {
                                JSONArray jsonArray = jsonObject.getJSONArray("serviceCenterList");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    serviceCentreDataModelList.add(ServiceCentreDataModel.parseServiceCentreList(jsonArray
                                            .getJSONObject(i)));
                                }
                                // Only a successful reply moves to the next page, so a failed
                                // reply leaves current_page where it was.
                                current_page++;
                                // A loading row ends each page until a page comes back empty.
                                serviceCentreDataModelList.add(null);
                                // Redraws the whole list, which covers both the new rows and the
                                // loading row.
                                serviceCentreAdapter.notifyDataSetChanged();
                                serviceCentreAdapter.setOnLoadMoreListener(new ServiceCentreAdapter.OnLoadMoreListener() {
                                    @Override
                                    public void onLoadMore() {
                                        serviceCentreListAPICall();
                                    }
                                });
                            }
                            // The loading row counts toward the size, so a successful first page
                            // with no centres still shows the list. The no-data text shows only
                            // when the first reply's status is not success.
                            if (serviceCentreDataModelList.size() > 0) {
                                recyclerView.setVisibility(View.VISIBLE);
                                txtvNoData.setVisibility(View.GONE);
                            } else {
                                recyclerView.setVisibility(View.GONE);
                                txtvNoData.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException | ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only a toast is shown; the list, the loading row and the null listener stay as
                // they are, so no more pages load.
                Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // String.getBytes() uses the platform default charset.
                return mRequestBody.getBytes();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        // Timeouts and retries come from the shared policy in RawData.
        stringRequest.setRetryPolicy(RawData.defaultRetryPolicy);
        queue.add(stringRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Closes with the same reverse slide that onBackPressed uses.
        if (item.getItemId() == android.R.id.home) {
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
