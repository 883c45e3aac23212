/*
 * Signs a user in. The login button hides the keyboard and calls loginApiCall, which posts the
 * trimmed credentials and the Firebase device token to UserLogin. On a success status, each user
 * field from the response is written into AppPreferenceData for later screens to read.
 * HomeActivity then starts and this screen finishes. Any other status shows only a toast, and a
 * network failure dismisses the progress dialog and shows the network error text. The sign-up link
 * opens SignUpActivity on top and leaves this screen in the back stack.
 */
package com.gallazo.navicaranausers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.iid.FirebaseInstanceId;
import com.gallazo.connection.WebConnections;
import com.gallazo.data.AppPreferenceData;
import com.gallazo.data.RawData;
import com.gallazo.navicarnausers.R;
import com.gallazo.view.ExceptionHandler;
import com.gallazo.view.HideSoftkeyboard;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in with an email or mobile number and a password (UserLogin), stores the user and opens
 * Home. Links to SignUpActivity.
 */
public class LoginActivity extends AppCompatActivity {

    Context context;
    AppPreferenceData appPreferenceData;
    EditText txteEmail, txtePassword;
    Button btnLogin;
    TextView txtvSignUp;
    RequestQueue queue;
    ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView, so crashes during layout inflation are also handled.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(LoginActivity.this));

        setContentView(R.layout.activity_login);
        context = this;
        init();
    }

    private void init() {
        appPreferenceData = new AppPreferenceData(context);
        queue = Volley.newRequestQueue(context);
        progress = new ProgressDialog(context);

        txteEmail = (EditText) findViewById(R.id.txte_login_email);
        txtePassword = (EditText) findViewById(R.id.txte_login_password);
        btnLogin = (Button) findViewById(R.id.btn_login);
        txtvSignUp = (TextView) findViewById(R.id.txtv_login_sign_up);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the keyboard first, then sends whatever the fields hold. No local check
                // for empty input is made here, so the server's status decides the outcome.
                HideSoftkeyboard.hideSoftKeyboard(context, btnLogin);
                loginApiCall();
            }
        });

        txtvSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, SignUpActivity.class));
                // This screen is not finished here, unlike after a successful login, so pressing
                // back from sign-up returns to it.
                overridePendingTransition(R.anim.animation_right, R.anim.animation_left);
            }
        });
    }

    /**
     * POST UserLogin {"apiKey","email": email or mobile number,"password","deviceToken","deviceType":1}.
     * Status 1 carries the user: userID, userName, mobileNo, mobileNoVerified (int), gallazoPoints,
     * walletAmount, profileImage. Status 0 is a wrong login.
     */
    private void loginApiCall() {
        progress.setCancelable(false);
        progress.setMessage(getString(R.string.wait_while_loading));
        progress.show();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("apiKey", "YOUR_API_KEY");
            // The one "email" key carries either an email or a mobile number. Both this value and
            // the password are trimmed of surrounding spaces before sending.
            jsonObject.put("email", txteEmail.getText().toString().trim());
            jsonObject.put("password", txtePassword.getText().toString().trim());
            // getToken returns null until Firebase has issued a token. JSONObject.put with a null
            // value removes the key, so in that case the request goes out without deviceToken.
            jsonObject.put("deviceToken", FirebaseInstanceId.getInstance().getToken());
            jsonObject.put("deviceType", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String mRequestBody = jsonObject.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebConnections.api_link + "UserLogin", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progress.dismiss();
                try {
                    JSONObject result = new JSONObject(response);
                    // The seven fields are read and stored one after another. If a key is missing,
                    // getString or getInt throws: fields stored before it stay stored, the rest
                    // are skipped, and the screen stays open with no message.
                    if (result.getInt("status") == RawData.SUCCESS) {
                        appPreferenceData.storeIt(AppPreferenceData.USER_ID, result.getString("userID"));
                        appPreferenceData.storeIt(AppPreferenceData.UserName, result.getString("userName"));
                        appPreferenceData.storeIt(AppPreferenceData.UserMobileNumber, result.getString("mobileNo"));
                        // Stored as an int, while the other user fields here are stored as
                        // strings.
                        appPreferenceData.storeIt(AppPreferenceData.MobileNoVerified, result.getInt("mobileNoVerified"));
                        appPreferenceData.storeIt(AppPreferenceData.GallazoPoints, result.getString("gallazoPoints"));
                        appPreferenceData.storeIt(AppPreferenceData.WalletAmount, result.getString("walletAmount"));
                        appPreferenceData.storeIt(AppPreferenceData.UserProfileImage, result.getString("profileImage"));

                        startActivity(new Intent(context, HomeActivity.class));
                        // Finishing removes Login from the back stack, so pressing back from Home
                        // does not return here.
                        finish();
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    } else {
                        Toast.makeText(context, "Wrong email, mobile number or password.", Toast.LENGTH_LONG).show();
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
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        // Same shared retry policy as the app's other requests; the request runs when the queue
        // processes it.
        stringRequest.setRetryPolicy(RawData.defaultRetryPolicy);
        queue.add(stringRequest);
    }
}
