/*
 * Loads and lists either the inspection report or the job card for the order held in RawData. The
 * choice is made once in onCreate from the "toActivity" extra. onCreate sets up the title,
 * progress dialog, request queue, preferences and a vertical RecyclerView, then calls
 * getReportAPICall. That method posts the user and order IDs as JSON to the endpoint matching
 * toActivity. On a success status the response's listReport array becomes UsedCarDetailDataModel
 * rows in a UsedCarDetailAdapter; any other status hides the list and shows the no-report text
 * instead. Up and back both leave with the same back-slide animation.
 */
package com.gallazo.navicaranausers;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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
import com.gallazo.adapter.UsedCarDetailAdapter;
import com.gallazo.connection.WebConnections;
import com.gallazo.data.AppPreferenceData;
import com.gallazo.data.RawData;
import com.gallazo.data.UsedCarDetailDataModel;
import com.gallazo.navicarnausers.R;
import com.gallazo.view.ExceptionHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The inspection report (extra "toActivity" 0, GetInspectionReport) or the job card (1, GetJobCard)
 * of the order chosen in My Orders (RawData selected order), one name and value per row.
 */
public class InspectionReportActivity extends AppCompatActivity {

    Context context;
    RequestQueue queue;
    ProgressDialog progress;
    AppPreferenceData appPreferenceData;
    RecyclerView recyclerView;
    TextView txtvNoReport;
    /**
     * Read once from the intent. 0, which is also the default when the extra is missing, selects
     * the inspection report; any other value selects the job card, for both the title and the
     * endpoint.
     */
    int toActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed before the layout is set, so a crash from here on in a thread without its own
        // handler goes to ExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.activity_inspection_report);
        context = this;
        toActivity = getIntent().getIntExtra("toActivity", 0);
        setTitle(getString(toActivity == 0 ? R.string.inspection_report : R.string.job_card));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progress = new ProgressDialog(context);
        queue = Volley.newRequestQueue(context);
        appPreferenceData = new AppPreferenceData(context);
        txtvNoReport = (TextView) findViewById(R.id.txtv_no_inspection_report);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_inspection_report);
        // The layout manager is set here, before any adapter is attached in the response, so the
        // RecyclerView can lay out its rows as soon as they arrive.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        getReportAPICall();
    }

    /**
     * Api Call to get the inspection report or the job card of the order
     */
    private void getReportAPICall() {
        // Not cancelable, so the user cannot dismiss it while the request is in flight; the
        // success listener and the error listener both dismiss it.
        progress.setCancelable(false);
        progress.setMessage("Wait while loading...");
        progress.show();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("apiKey", "YOUR_API_KEY");
            jsonObject.put("userID", appPreferenceData.getStoredValue(AppPreferenceData.USER_ID));
            // RawData's selected order must be set before this activity starts, because the order
            // ID comes from that shared static state and not from the intent.
            jsonObject.put("orderID", RawData.getSelectedMyOrdersDataModel().getOrderID());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Built once and captured as final, so getBody returns the same payload on every attempt
        // made under the retry policy.
        final String mRequestBody = jsonObject.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                WebConnections.api_link + (toActivity == 0 ? "GetInspectionReport" : "GetJobCard"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progress.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Any status other than RawData.SUCCESS is treated as having no
                            // report, and no message is shown.
                            if (jsonObject.getInt("status") == RawData.SUCCESS) {
                                JSONArray jsonArray = jsonObject.getJSONArray("listReport");
                                List<UsedCarDetailDataModel> reportList = new ArrayList<>();
                                // Each element needs string "name" and "value" keys. A missing key
                                // throws JSONException, which skips the rest: no adapter is set
                                // and both views keep the visibility they had.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    reportList.add(new UsedCarDetailDataModel(jsonArray.getJSONObject(i).getString("name"),
                                            jsonArray.getJSONObject(i).getString("value")));
                                }
                                recyclerView.setAdapter(new UsedCarDetailAdapter(reportList, context));
                                recyclerView.setVisibility(View.VISIBLE);
                                // An empty listReport still reaches here and gives a visible list
                                // with no rows, not the no-report text.
                                txtvNoReport.setVisibility(View.GONE);
                            } else {
                                recyclerView.setVisibility(View.GONE);
                                txtvNoReport.setVisibility(View.VISIBLE);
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
                // Overrides Volley's body so the prepared JSON string is sent instead of
                // form-encoded params.
                return mRequestBody.getBytes();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        // Uses the retry policy shared through RawData, so timeouts and retries match the app's
        // other calls.
        stringRequest.setRetryPolicy(RawData.defaultRetryPolicy);
        queue.add(stringRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            // Called after finish so the exit uses the back-slide pair instead of the default
            // transition.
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
