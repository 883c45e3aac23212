/*
 * Lets the logged-in user view and edit their profile. onCreate fetches the current details with
 * userDetailsAPICall and fills the three fields. The tick menu item runs validateData and, only
 * when every field passes, calls updateProfileAPICall. A successful update stores the new name,
 * mobile number and the server's verification flag in AppPreferenceData, then closes the screen.
 * Status 2 and other failures leave the screen open with a toast. Both calls use the USER_ID from
 * preferences, the one request queue and the same progress dialog.
 */
package com.gallazo.navicaranausers;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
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
import com.gallazo.data.RawData;
import com.gallazo.data.Validator;
import com.gallazo.navicarnausers.R;
import com.gallazo.view.ExceptionHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the user's name, email and mobile number (GetUserDetails, then UpdateProfile). The stored
 * UserName, UserMobileNumber and MobileNoVerified follow the server's answer.
 */
public class MyProfileActivity extends AppCompatActivity {

    Context context;
    RequestQueue queue;
    ProgressDialog progress;
    AppPreferenceData appPreferenceData;
    /**
     * Filled by userDetailsAPICall and read back by validateData and updateProfileAPICall. If the
     * user types before the first response arrives, the response overwrites those edits.
     */
    EditText txteUserName, txteUserEmail, txteUserMobileNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(
                MyProfileActivity.this));

        context = this;

        setContentView(R.layout.activity_my_profile);

        setTitle(getString(R.string.my_profile));

        // Assumes the theme provides an action bar; getSupportActionBar returns null otherwise and
        // this line throws.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        queue = Volley.newRequestQueue(context);
        progress = new ProgressDialog(context);
        appPreferenceData = new AppPreferenceData(context);

        txteUserName = (EditText) findViewById(R.id.txte_my_profile_name);
        txteUserEmail = (EditText) findViewById(R.id.txte_my_profile_email);
        txteUserMobileNo = (EditText) findViewById(R.id.txte_my_profile_mobile_no);

        userDetailsAPICall();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates tick_menu, whose menu_done item triggers validation and then the save.
        getMenuInflater().inflate(R.menu.tick_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.animation_back_right, R.anim.animation_back_left);
            return true;
        }

        if (id == R.id.menu_done) {
            if (validateData()) {
                updateProfileAPICall();
            }
        }

        // Returns true for every item, including unhandled ones, so no item reaches the superclass
        // handler.
        return true;
    }

    private boolean validateData() {
        // All three checks run instead of stopping at the first failure, so every invalid field
        // shows its error at once. For example, a bad name and a bad mobile number both get
        // setError, and the method returns false.
        boolean validate = true;
        Validator validator = new Validator();

        // The name is checked untrimmed, while the email and mobile number are trimmed first.
        // updateProfileAPICall trims all three before sending.
        if (!validator.validateName(txteUserName.getText().toString())) {
            validate = false;
            txteUserName.setError(getString(R.string.valid_cust_name));
        }
        if (!validator.validateEmail(txteUserEmail.getText().toString().trim())) {
            validate = false;
            txteUserEmail.setError(getString(R.string.valid_email));
        }
        if (!validator.validateMobile(txteUserMobileNo.getText().toString().trim())) {
            validate = false;
            txteUserMobileNo.setError(getString(R.string.valid_mob_no));
        }
        return validate;
    }

    /**
     * Fills the fields with the user's current name, email and mobile number.
     */
    private void userDetailsAPICall() {
        progress.setCancelable(false);
        progress.setMessage(getString(R.string.wait_while_loading));
        // The dialog cannot be cancelled and is dismissed only by the response or error listener.
        progress.show();

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("apiKey", "YOUR_API_KEY");
            jsonBody.put("userID", appPreferenceData.getStoredValue(AppPreferenceData.USER_ID));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String mRequestBody = jsonBody.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebConnections.api_link + "GetUserDetails",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progress.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // On any other status the fields stay as they were and no message is
                            // shown.
                            if (jsonObject.getInt("status") == RawData.SUCCESS) {
                                txteUserName.setText(jsonObject.getString("userName"));
                                txteUserEmail.setText(jsonObject.getString("email"));
                                txteUserMobileNo.setText(jsonObject.getString("mobileNo"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progress.dismiss();
                        Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                return mRequestBody.getBytes();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                return params;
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
     * Saves the fields; status 2 means another user has the email or mobile number.
     */
    private void updateProfileAPICall() {
        progress.setCancelable(false);
        progress.setMessage(getString(R.string.wait_while_loading));
        progress.show();

        // Captured as final, so the response listener stores exactly the values that were sent,
        // even if the fields are edited while the request is pending.
        final String userName = txteUserName.getText().toString().trim();
        final String mobileNo = txteUserMobileNo.getText().toString().trim();

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("apiKey", "YOUR_API_KEY");
            jsonBody.put("userID", appPreferenceData.getStoredValue(AppPreferenceData.USER_ID));
            jsonBody.put("userName", userName);
            // The email goes to the server, but it is not kept in preferences after success.
            jsonBody.put("email", txteUserEmail.getText().toString().trim());
            jsonBody.put("mobileNo", mobileNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String mRequestBody = jsonBody.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebConnections.api_link + "UpdateProfile",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progress.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The status is read once and compared in three branches: success, 2,
                            // and everything else.
                            int status = jsonObject.getInt("status");
                            if (status == RawData.SUCCESS) {
                                appPreferenceData.storeIt(AppPreferenceData.UserName, userName);
                                appPreferenceData.storeIt(AppPreferenceData.UserMobileNumber, mobileNo);
                                // The verification flag comes from the server's answer, not from
                                // the device, so a changed mobile number takes whatever verified
                                // state the server reports.
                                appPreferenceData.storeIt(AppPreferenceData.MobileNoVerified, jsonObject.getLong("mobileNoVerified"));
                                Toast.makeText(context, getString(R.string.profile_updated), Toast.LENGTH_SHORT).show();
                                // Closes the screen only on success; the other branches keep the
                                // user's edits in place for another try.
                                finish();
                            } else if (status == 2) {
                                Toast.makeText(context, "User details already exist.", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(context, getString(R.string.oops_something_wrong), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progress.dismiss();
                        Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                return mRequestBody.getBytes();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        // Uses the same shared retry policy as userDetailsAPICall; getBody resends the same
        // captured payload on each retry.
        stringRequest.setRetryPolicy(RawData.defaultRetryPolicy);
        queue.add(stringRequest);
    }

    @Override
    public void onBackPressed() {
        // After super.onBackPressed finishes the activity, the back-slide animation replaces the
        // default transition, matching the Up button.
        super.onBackPressed();
        overridePendingTransition(R.anim.animation_back_right, R.anim.animation_back_left);
    }
}
