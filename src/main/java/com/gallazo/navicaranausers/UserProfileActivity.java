/*
 * Shows the signed-in user's profile and the used-car listings they have posted, and reloads both
 * from the web service each time the screen resumes. onCreate binds the views and wires two
 * buttons, one to the profile editor and one to the user's car list. onResume then fires two
 * independent Volley POSTs, both keyed by the user ID held in AppPreferenceData. Their answers
 * arrive on the main thread in either order: one fills the name, email and mobile fields, and the
 * other rebuilds the listing rows through addListedCar and toggles the empty-list text. A tapped
 * row passes its listing to the details screen through the shared RawData holder, not through the
 * intent.
 */
package com.gallazo.navicaranausers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.gallazo.data.RawData;
import com.gallazo.data.SellingCarsListDataModel;
import com.gallazo.navicarnausers.R;
import com.gallazo.view.ExceptionHandler;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's profile: name, email and mobile (GetUserDetails), the way to edit them
 * (MyProfileActivity), the user's cars (MyCarsActivity, whose taps then open a car's details) and
 * the cars the user has listed for sale (GetUsedCarAd), each opening SellingCarDetailsActivity.
 */
public class UserProfileActivity extends AppCompatActivity {

    /**
     * Passed to MyCarsActivity as FromActivity. It differs from 1 (MyCarsActivity's default, the
     * default-car choice) and 2 (the car picker).
     */
    public static int FROM_USER_PROFILE_ACTIVITY = 110;

    /**
     * The activity itself, kept so the anonymous click listeners and Volley callbacks can build
     * intents, toasts and inflaters.
     */
    Context context;
    /**
     * One request queue per activity instance, created in onCreate; both API calls add to it,
     * which works because onResume always follows onCreate.
     */
    RequestQueue queue;
    AppPreferenceData appPreferenceData;
    TextView txtvUserName, txtvUserEmail, txtvUserMobileNo, txtvNoListedCar;
    /**
     * Rebuilt from scratch on each GetUsedCarAd answer; its child count decides whether the
     * no-listing text shows.
     */
    LinearLayout layListedCars;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed first so a crash during layout or later reaches the crash screen; it replaces
        // the process-wide default handler, so the last activity to call this is the one it holds.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(UserProfileActivity.this));
        setContentView(R.layout.activity_user_profile);
        context = this;
        setTitle(getString(R.string.profile));
        // The Up arrow's tap arrives as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        queue = Volley.newRequestQueue(context);
        appPreferenceData = new AppPreferenceData(context);

        txtvUserName = (TextView) findViewById(R.id.txtv_user_profile_name);
        txtvUserEmail = (TextView) findViewById(R.id.txtv_user_profile_email);
        txtvUserMobileNo = (TextView) findViewById(R.id.txtv_user_profile_mobile_no);
        txtvNoListedCar = (TextView) findViewById(R.id.txtv_user_profile_no_listed_car);
        layListedCars = (LinearLayout) findViewById(R.id.lay_user_profile_listed_cars);

        findViewById(R.id.btn_user_profile_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, MyProfileActivity.class));
                overridePendingTransition(R.anim.animation_right, R.anim.animation_left);
            }
        });

        findViewById(R.id.btn_user_profile_my_cars).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myCars = new Intent(context, MyCarsActivity.class);
                // MyCarsActivity reads FromActivity to choose its mode; 110 selects the mode for
                // arrivals from the profile.
                myCars.putExtra("FromActivity", FROM_USER_PROFILE_ACTIVITY);
                startActivity(myCars);
                overridePendingTransition(R.anim.animation_right, R.anim.animation_left);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every return: the profile may have been edited, a car listed or its ad changed.
        userDetailsAPICall();
        // Independent of the call above: either may answer first, and a failure in one leaves the
        // other's views untouched.
        usedCarAdAPICall();
    }

    /**
     * POST GetUserDetails {"apiKey","userID"}; status 1 shows userName, email and mobileNo.
     */
    private void userDetailsAPICall() {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("apiKey", "YOUR_API_KEY");
            // The user ID stored at login is read again on every call, so it is current on each
            // resume.
            jsonBody.put("userID", appPreferenceData.getStoredValue(AppPreferenceData.USER_ID));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Final so the anonymous request subclass can return it from getBody.
        final String mRequestBody = jsonBody.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebConnections.api_link + "GetUserDetails",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Any status other than RawData.SUCCESS leaves the old text in place;
                            // a missing key throws and is caught below, so fields set before it
                            // keep their new values, e.g. with "email" absent only userName
                            // changes.
                            if (jsonObject.getInt("status") == RawData.SUCCESS) {
                                txtvUserName.setText(jsonObject.getString("userName"));
                                txtvUserEmail.setText(jsonObject.getString("email"));
                                txtvUserMobileNo.setText(jsonObject.getString("mobileNo"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Reached once the retry policy is exhausted; it only toasts, and the
                        // fields keep what they showed.
                        Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // Sends the JSON text as the raw body instead of Volley's form-encoded params.
                return mRequestBody.getBytes();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Content-Type is set to JSON both here and through getBodyContentType.
                params.put("Content-Type", "application/json");
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        // Timeouts and retries come from the policy shared through RawData.
        stringRequest.setRetryPolicy(RawData.defaultRetryPolicy);
        queue.add(stringRequest);
    }

    /**
     * POST GetUsedCarAd {"apiKey","userID"}. Status 1: "listUsedCarAd", each item as
     * SellingCarsListDataModel.ParseSellingSoldCarList reads it, one row per listing; otherwise
     * the no-listing text.
     */
    private void usedCarAdAPICall() {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("apiKey", "YOUR_API_KEY");
            jsonBody.put("userID", appPreferenceData.getStoredValue(AppPreferenceData.USER_ID));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String mRequestBody = jsonBody.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebConnections.api_link + "GetUsedCarAd",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Cleared before parsing so repeated resumes never stack duplicate rows,
                        // and a failed or non-success answer ends with an empty list.
                        layListedCars.removeAllViews();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getInt("status") == RawData.SUCCESS) {
                                JSONArray listUsedCarAd = jsonObject.getJSONArray("listUsedCarAd");
                                // One row per array element in server order; a malformed element
                                // throws and stops the loop, keeping the rows added before it.
                                for (int i = 0; i < listUsedCarAd.length(); i++) {
                                    addListedCar(SellingCarsListDataModel.ParseSellingSoldCarList(listUsedCarAd.getJSONObject(i)));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Decided by the actual row count, not the status: status 1 with an empty
                        // array, any other status, or a parse error at the first item all leave
                        // zero children, so the text shows.
                        txtvNoListedCar.setVisibility(layListedCars.getChildCount() == 0 ? View.VISIBLE : View.GONE);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The error path leaves the rows and the no-listing text as the last
                        // answer left them.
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
     * A row for one listing: the first of its images, make and model, price and whether it is still
     * for sale (usedCarStatus 1). A tap hands the listing to SellingCarDetailsActivity through
     * RawData.
     */
    private void addListedCar(final SellingCarsListDataModel sellingCarsListDataModel) {
        // Inflated against the container for its layout params but not attached; addView at the
        // end attaches it.
        View row = LayoutInflater.from(context).inflate(R.layout.row_user_listed_car, layListedCars, false);
        ((TextView) row.findViewById(R.id.txtv_row_listed_car_name)).setText(sellingCarsListDataModel.getSellCarMake() + " " + sellingCarsListDataModel.getSellCarName());
        ((TextView) row.findViewById(R.id.txtv_row_listed_car_price)).setText(getString(R.string.rs) + " " + sellingCarsListDataModel.getSellCarPrice());
        ((TextView) row.findViewById(R.id.txtv_row_listed_car_status)).setText(getString(
                sellingCarsListDataModel.getUsedCarStatus() == 1 ? R.string.listing_for_sale : R.string.listing_sold));
        // sellCarImage holds comma-separated file names and only the first is loaded, e.g.
        // "a.jpg,b.jpg" loads api_get_used_car_image + "a.jpg"; a name with no comma is used
        // whole.
        Picasso.with(context).load(WebConnections.api_get_used_car_image + sellingCarsListDataModel.getSellCarImage().split(",")[0])
                .placeholder(R.drawable.ic_car_logo_87).into((ImageView) row.findViewById(R.id.imgv_row_listed_car));

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set just before the start, so SellingCarDetailsActivity reads the row tapped
                // last.
                RawData.setSellingCarsListDataModel(sellingCarsListDataModel);
                Intent intent = new Intent(context, SellingCarDetailsActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.animation_right, R.anim.animation_left);
            }
        });
        // Attached only after its text, image and listener are set.
        layListedCars.addView(row);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes the screen with the same reverse slide as Back.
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
        // Called after super so the reverse slide applies to the finish it triggers.
        overridePendingTransition(R.anim.animation_back_right, R.anim.animation_back_left);
    }
}
