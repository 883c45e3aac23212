/*
 * Loads the list of car makes from the GetCarMake endpoint and shows it in a three-column grid.
 * onCreate calls init to build the request queue, progress dialog and grid, then starts the
 * request. The Volley response listener parses the makes into three lists. It hands two of them to
 * SelectBrandAdapter and fills a public static selection list. A "Skip" menu action opens
 * NewCarActivity only once makes have loaded.
 */
package com.gallazo.navicaranausers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.gallazo.adapter.SelectBrandAdapter;
import com.gallazo.connection.WebConnections;
import com.gallazo.data.AppPreferenceData;
import com.gallazo.data.BrandDataModel;
import com.gallazo.data.RawData;
import com.gallazo.data.SelectionDataModel;
import com.gallazo.navicarnausers.R;
import com.gallazo.view.ExceptionHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectBrandActivity extends AppCompatActivity {

    Context context;
    RecyclerView recyclerView;
    /**
     * brandDataModelList holds every make. makeSequenceBrandDataModelList holds at most the first
     * 14 makes followed by one null entry. Both are passed to the adapter.
     */
    List<BrandDataModel> brandDataModelList, makeSequenceBrandDataModelList;
    SelectBrandAdapter selectBrandAdapter;
    /**
     * Public static and replaced by a new list on each response. Every make starts unselected
     * (false) and appears in response order.
     */
    public static List<SelectionDataModel> makeSelectionDataModelList;
    BrandDataModel brandDataModel;
    AppPreferenceData appPreferenceData;
    RequestQueue queue;
    ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uncaught exceptions on any thread go to ExceptionHandler from this point for the whole
        // process, not only for this screen.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(SelectBrandActivity.this));
        setContentView(R.layout.activity_select_brand);
        setTitle("Select Brand");
        context = SelectBrandActivity.this;
        init();
        // init must run first, because the request uses queue and progress, and the response
        // listener sets the adapter on recyclerView.
        carBrandAPICall();
    }

    private void init() {
        queue = Volley.newRequestQueue(context);
        progress = new ProgressDialog(context);
        appPreferenceData = new AppPreferenceData(context);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_car_brand);

        // Three columns per row.
        GridLayoutManager manager = new GridLayoutManager(SelectBrandActivity.this, 3);
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    private void carBrandAPICall() {
        progress.setCancelable(false);
        progress.setMessage("Wait while loading...");
        progress.show();

        // JSON body sent as the POST payload. A put failure is only printed, so the body then
        // holds whatever fields were added before it.
        JSONObject jsnobject = new JSONObject();
        try {
            jsnobject.put("apiKey", "YOUR_API_KEY");
            jsnobject.put("index", 0);
            jsnobject.put("offset", 1);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String mRequestBody = jsnobject.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebConnections.api_link + "GetCarMake", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("res_CarMake", response);
                progress.dismiss();

                // All three lists are created fresh before parsing. If the status is not SUCCESS,
                // or parsing fails, they stay empty, so Skip then shows "No Data found.".
                brandDataModelList = new ArrayList<>();
                makeSelectionDataModelList = new ArrayList<>();
                makeSequenceBrandDataModelList = new ArrayList<>();
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getInt("status") == RawData.SUCCESS) {
                        JSONArray jsnArrBrand = obj.getJSONArray("listCarMake");
                        for (int i = 0; i < jsnArrBrand.length(); i++) {
                            brandDataModel = new BrandDataModel(jsnArrBrand.getJSONObject(i).getInt("makeSequence"), jsnArrBrand.getJSONObject(i).getInt("makeiD"), jsnArrBrand.getJSONObject(i).getString("make"), jsnArrBrand.getJSONObject(i).getString("logo"));
                            brandDataModelList.add(brandDataModel);
                            makeSelectionDataModelList.add(new SelectionDataModel(jsnArrBrand.getJSONObject(i).getInt("makeiD"), jsnArrBrand.getJSONObject(i).getString("make"), false));
                            // Only indexes 0 to 13 go into the short list. With 20 makes it holds
                            // 14 entries plus the null added below, 15 items in all; with 5 makes
                            // it holds 5 plus the null, 6 items.
                            if (i < 14) {
                                makeSequenceBrandDataModelList.add(brandDataModel);
                            }
                        }
                        // The null is added even when the response has no makes, so the short list
                        // always has at least one item when the adapter is built.
                        makeSequenceBrandDataModelList.add(null);
                        selectBrandAdapter = new SelectBrandAdapter(makeSequenceBrandDataModelList, SelectBrandActivity.this, brandDataModelList);
                        recyclerView.setAdapter(selectBrandAdapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.dismiss();
                Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_LONG).show();

            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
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
        // Timeouts and retries come from the shared policy in RawData.
        stringRequest.setRetryPolicy(RawData.defaultRetryPolicy);
        queue.add(stringRequest);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is the "Skip" action that onOptionsItemSelected handles in case 1.
        menu.add(0, 1, 0, "Skip").setTitle("Skip")
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                SelectBrandActivity.this.overridePendingTransition(R.anim.animation_back_right, R.anim.animation_back_left);
                return true;
            case 1:
                // Navigation is allowed only after a successful response with at least one make.
                // CarMakeID is passed as -1.
                if (brandDataModelList != null && brandDataModelList.size() > 0) {
                    Intent intent = new Intent(SelectBrandActivity.this, NewCarActivity.class);
                    intent.putExtra("CarMakeID", -1);
                    startActivity(intent);
                    overridePendingTransition(R.anim.animation_right, R.anim.animation_left);
                } else {
                    Toast.makeText(SelectBrandActivity.this, "No Data found.", Toast.LENGTH_SHORT).show();
                }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.animation_back_right, R.anim.animation_back_left);
    }
}
