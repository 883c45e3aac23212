/*
 * Each button checks its own field, then calls one of two request builders that both go through
 * post. post shows a progress dialog the user cannot cancel and queues a JSON POST to api_link
 * plus the endpoint name. The dialog is dismissed by post's error handler on failure and by the
 * caller's listener on success. Neither button depends on the other having been pressed; the
 * server alone judges the OTP. The queue, dialog and prefs are created once in onCreate and shared
 * by both calls.
 */
package com.gallazo.navicaranausers;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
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
 * Verifies the user's mobile number before an order is placed: SendOTP texts a code to the number,
 * VerifyMobileNo checks it; a verified number is stored as UserMobileNumber with
 * MobileNoVerified=1 and the screen closes, back to the order summary.
 */
public class ChangeMobileNumberActivity extends AppCompatActivity {

    Context context;
    RequestQueue queue;
    /**
     * One dialog serves both requests. Because post dismisses it only on error, each success
     * listener must call dismiss itself.
     */
    ProgressDialog progress;
    AppPreferenceData appPreferenceData;
    EditText txteMobileNo, txteOTP;
    Button btnSendOTP, btnVerify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(ChangeMobileNumberActivity.this));
        setContentView(R.layout.activity_change_mobile_number);
        context = this;
        setTitle(getString(R.string.verify_mobile_number));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        queue = Volley.newRequestQueue(context);
        progress = new ProgressDialog(context);
        appPreferenceData = new AppPreferenceData(context);

        txteMobileNo = (EditText) findViewById(R.id.txte_change_mobile_number);
        txteOTP = (EditText) findViewById(R.id.txte_change_mobile_otp);
        btnSendOTP = (Button) findViewById(R.id.btn_change_mobile_send_otp);
        btnVerify = (Button) findViewById(R.id.btn_change_mobile_verify);
        // The field is filled with the stored number, so a user who keeps it only needs to send
        // and verify.
        txteMobileNo.setText(appPreferenceData.getStoredValue(AppPreferenceData.UserMobileNumber));

        btnSendOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a number that passes Validator.validateMobile is sent. Otherwise the field
                // shows an error and no request is made.
                if (new Validator().validateMobile(txteMobileNo.getText().toString().trim())) {
                    sendOTPAPICall();
                } else {
                    txteMobileNo.setError(getString(R.string.valid_mob_no));
                }
            }
        });

        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty OTP (after trimming) is refused here; any other value goes to the
                // server to be checked.
                if (txteOTP.getText().toString().trim().equalsIgnoreCase("")) {
                    txteOTP.setError(getString(R.string.valid_otp));
                } else {
                    verifyMobileAPICall();
                }
            }
        });
    }

    /**
     * POST SendOTP {"apiKey","userID","mobileNo"}: 1 sent, 2 the number belongs to another user.
     */
    private void sendOTPAPICall() {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("apiKey", "YOUR_API_KEY");
            jsonBody.put("userID", appPreferenceData.getStoredValue(AppPreferenceData.USER_ID));
            jsonBody.put("mobileNo", txteMobileNo.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post("SendOTP", jsonBody.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed before parsing, so the dialog closes even if the reply is not valid
                // JSON.
                progress.dismiss();
                try {
                    int status = new JSONObject(response).getInt("status");
                    if (status == RawData.SUCCESS) {
                        Toast.makeText(context, getString(R.string.otp_sent_successfully), Toast.LENGTH_SHORT).show();
                    } else if (status == 2) {
                        Toast.makeText(context, getString(R.string.mobile_number_taken), Toast.LENGTH_LONG).show();
                    } else {
                        // Any status other than 1 or 2 gets the generic message.
                        Toast.makeText(context, getString(R.string.oops_something_wrong), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * POST VerifyMobileNo {"apiKey","userID","mobileNo","otp"}: 1 when the OTP is the one sent to
     * that number.
     */
    private void verifyMobileAPICall() {
        // The number is read once here, so the stored number is the one sent for verification even
        // if the field is edited while the request runs.
        final String mobileNo = txteMobileNo.getText().toString().trim();
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("apiKey", "YOUR_API_KEY");
            jsonBody.put("userID", appPreferenceData.getStoredValue(AppPreferenceData.USER_ID));
            jsonBody.put("mobileNo", mobileNo);
            jsonBody.put("otp", txteOTP.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post("VerifyMobileNo", jsonBody.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progress.dismiss();
                try {
                    if (new JSONObject(response).getInt("status") == RawData.SUCCESS) {
                        appPreferenceData.storeIt(AppPreferenceData.UserMobileNumber, mobileNo);
                        // The flag is stored as the long 1L.
                        appPreferenceData.storeIt(AppPreferenceData.MobileNoVerified, 1L);
                        Toast.makeText(context, getString(R.string.mobile_number_verified), Toast.LENGTH_SHORT).show();
                        // Closing returns to whichever screen started this one.
                        finish();
                        overridePendingTransition(R.anim.animation_back_right, R.anim.animation_back_left);
                    } else {
                        // Any status other than success marks the OTP field; the user can retry or
                        // send a new code.
                        txteOTP.setError(getString(R.string.valid_otp));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * name is the endpoint appended to api_link. mRequestBody is sent as the JSON body, and
     * listener receives the raw reply string.
     */
    private void post(String name, final String mRequestBody, Response.Listener<String> listener) {
        // Because the dialog cannot be cancelled, it blocks the screen and the user cannot start a
        // second request until this one ends.
        progress.setCancelable(false);
        progress.setMessage(getString(R.string.wait_while_loading));
        progress.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebConnections.api_link + name, listener,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error the dialog closes and nothing is stored.
                        progress.dismiss();
                        Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // Uses the platform default charset for the JSON text.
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
        // Uses the same shared retry policy as the other screens.
        stringRequest.setRetryPolicy(RawData.defaultRetryPolicy);
        queue.add(stringRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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
