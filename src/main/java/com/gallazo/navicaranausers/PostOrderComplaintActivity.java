/*
 * Files a complaint about the order that My Orders left in RawData. onCreate wires the views with
 * the submit button disabled, then asks the server for the kinds of complaint. Only a successful
 * answer fills the spinner and enables the button, so a submit always has a spinner with items
 * behind it. Submitting checks that text was entered, then posts the user ID, the order ID, the
 * chosen kind's ID and the trimmed text. A successful post closes the screen. Both requests show
 * one non-cancelable progress dialog, which every response and error path dismisses.
 */
package com.gallazo.navicaranausers;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.gallazo.connection.WebConnections;
import com.gallazo.data.AppPreferenceData;
import com.gallazo.data.MyOrdersDataModel;
import com.gallazo.data.NameValueDataModel;
import com.gallazo.data.RawData;
import com.gallazo.navicarnausers.R;
import com.gallazo.view.ExceptionHandler;
import com.gallazo.view.HideSoftkeyboard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A complaint about the order chosen in My Orders (RawData selected order): its kind from
 * GetComplaintType and the user's text, posted with PostOrderComplaint.
 */
public class PostOrderComplaintActivity extends AppCompatActivity {

    Context context;
    RequestQueue queue;
    /**
     * One dialog is reused by both requests and only its message changes between them.
     */
    ProgressDialog progress;
    AppPreferenceData appPreferenceData;
    /**
     * Taken from RawData in init. Its order code is shown on screen and its order ID is sent with
     * the complaint.
     */
    MyOrdersDataModel myOrdersDataModel;
    Spinner spinnerComplaintType;
    EditText txteComplaint;
    Button btnSubmitComplaint;
    /**
     * Filled only from a successful GetComplaintType reply. The spinner adapter is built over this
     * same list.
     */
    List<NameValueDataModel> complaintTypeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.activity_post_order_complaint);
        setTitle(getString(R.string.complaints));
        context = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        init();
        getComplaintTypeAPICall();
    }

    private void init() {
        progress = new ProgressDialog(context);
        queue = Volley.newRequestQueue(context);
        appPreferenceData = new AppPreferenceData(context);
        // The selected order must already be set in RawData; the order-code line just below
        // dereferences it at once.
        myOrdersDataModel = RawData.getSelectedMyOrdersDataModel();

        ((TextView) findViewById(R.id.txtv_complaint_order_code)).setText("Order Code: " + myOrdersDataModel.getOrderCode());
        spinnerComplaintType = (Spinner) findViewById(R.id.spinner_complaint_type);
        txteComplaint = (EditText) findViewById(R.id.txte_complaint_description);
        btnSubmitComplaint = (Button) findViewById(R.id.btn_submit_complaint);
        complaintTypeList = new ArrayList<>();
        // The button waits for the complaint kinds.
        btnSubmitComplaint.setEnabled(false);

        btnSubmitComplaint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text made only of spaces counts as empty once trimmed, so it gets the inline
                // error and no request is sent.
                if (txteComplaint.getText().toString().trim().equalsIgnoreCase("")) {
                    txteComplaint.setError("Please describe your complaint.");
                } else {
                    // The keyboard is hidden before the post so that it does not cover the
                    // progress dialog and the result toast.
                    HideSoftkeyboard.hideSoftKeyboard(context, txteComplaint);
                    postComplaintAPICall();
                }
            }
        });
    }

    /**
     * Api Call to get the kinds of complaint
     */
    private void getComplaintTypeAPICall() {
        // Non-cancelable, so the user cannot act until a response or error listener dismisses it.
        progress.setCancelable(false);
        progress.setMessage("Wait while loading...");
        progress.show();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("apiKey", "YOUR_API_KEY");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String mRequestBody = jsonObject.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebConnections.api_link + "GetComplaintType",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed before parsing so that the dialog still closes when the JSON
                        // turns out to be malformed.
                        progress.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // On any other status the dialog closes without a message and the
                            // button stays disabled, which leaves no way to submit.
                            if (jsonObject.getInt("status") == RawData.SUCCESS) {
                                JSONArray jsonArray = jsonObject.getJSONArray("listComplaintType");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Each entry pairs complaintTypeID with its label; for example
                                    // {complaintTypeID: 3, complaintType: "Delay"} becomes one
                                    // spinner row. A missing field stops the loop and the spinner
                                    // is never set.
                                    complaintTypeList.add(new NameValueDataModel(jsonArray.getJSONObject(i).getInt("complaintTypeID"),
                                            jsonArray.getJSONObject(i).getString("complaintType")));
                                }
                                // ArrayAdapter shows each item's toString() as its row text.
                                ArrayAdapter<NameValueDataModel> adapter = new ArrayAdapter<>(context,
                                        android.R.layout.simple_spinner_item, complaintTypeList);
                                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                spinnerComplaintType.setAdapter(adapter);
                                // Enabled last, once the spinner has an adapter to read a
                                // selection from.
                                btnSubmitComplaint.setEnabled(true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.dismiss();
                // A failed load leaves the button disabled, so the screen must be reopened to try
                // again.
                Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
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
        stringRequest.setRetryPolicy(RawData.defaultRetryPolicy);
        queue.add(stringRequest);
    }

    /**
     * Api Call to post the complaint about the order
     */
    private void postComplaintAPICall() {
        progress.setCancelable(false);
        progress.setMessage("Please wait...");
        progress.show();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("apiKey", "YOUR_API_KEY");
            // The signed-in user's ID is read from the stored preferences.
            jsonObject.put("userID", appPreferenceData.getStoredValue(AppPreferenceData.USER_ID));
            jsonObject.put("orderID", myOrdersDataModel.getOrderID());
            // Sends the chosen item's own ID, not its position in the spinner.
            jsonObject.put("complaintTypeID", ((NameValueDataModel) spinnerComplaintType.getSelectedItem()).getId());
            // Trimmed the same way as the emptiness check in the click listener.
            jsonObject.put("complaint", txteComplaint.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String mRequestBody = jsonObject.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebConnections.api_link + "PostOrderComplaint",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progress.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Success shows a toast and closes the screen with the back-slide
                            // animation.
                            if (jsonObject.getInt("status") == RawData.SUCCESS) {
                                Toast.makeText(context, "Your complaint has been registered.", Toast.LENGTH_SHORT).show();
                                finish();
                                overridePendingTransition(R.anim.animation_back_right, R.anim.animation_back_left);
                            } else {
                                // The typed text and chosen kind are kept, so the user can submit
                                // again.
                                Toast.makeText(context, "Your complaint could not be registered.", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The form is left as it was, so a network failure can be retried with the same
                // input.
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
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        // Uses the same retry settings as the load request.
        stringRequest.setRetryPolicy(RawData.defaultRetryPolicy);
        queue.add(stringRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            // Runs after finish so that the closing screen slides out the way it slid in.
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
