/*
 * Collects the asking price, kilometres, colour and an optional description for one car and posts
 * them to the server, either as a new listing or as an edit of an existing one. onCreate reads the
 * FromActivity extra once into fromActivity. That value picks the title, which fields are
 * pre-filled, and which request the submit button sends. The car is read from RawData in onCreate,
 * so RawData must hold it before this screen starts. Both requests build on adBody and go out
 * through sendAd; they differ only in endpoint, extra keys and success text. After a submit, the
 * form closes only through the OK button of the success dialog.
 */
package com.gallazo.navicaranausers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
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
import com.gallazo.connection.WebConnections;
import com.gallazo.data.AppPreferenceData;
import com.gallazo.data.MyCarsDataModel;
import com.gallazo.data.RawData;
import com.gallazo.data.SellingCarsListDataModel;
import com.gallazo.navicarnausers.R;
import com.gallazo.view.ExceptionHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The selling form: price, kilometres, colour and description, with the terms ticked. With
 * FromActivity MyCarDetailsActivity.MY_CAR_DETAILS (130) it puts RawData's MyCarsDetailDataModel up
 * for sale (PostOldCar); with SellingCarDetailsActivity.SELLING_CAR_DETAILS (120) it edits RawData's
 * listing (UpdateAd), its fields filled in from the listing.
 */
public class SellCarFormActivity extends AppCompatActivity {

    Context context;
    /**
     * One Volley queue per activity instance; sendAd adds both kinds of request to it.
     */
    RequestQueue queue;
    ProgressDialog progress;
    AppPreferenceData appPreferenceData;
    /**
     * Only MY_CAR_DETAILS selects the new-listing mode; every other value is handled as an edit of
     * the RawData listing.
     */
    int fromActivity;
    TextView txtvCarName;
    EditText txtePrice, txteKMs, txteColor, txteDescription;
    CheckBox chkTerms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This replaces the process-wide default handler each time the activity is created, so an
        // uncaught exception anywhere in the app reaches this ExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(SellCarFormActivity.this));
        setContentView(R.layout.activity_sell_car_form);
        context = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        queue = Volley.newRequestQueue(context);
        progress = new ProgressDialog(context);
        appPreferenceData = new AppPreferenceData(context);

        // A missing extra falls back to the new-listing mode, so an intent without FromActivity
        // posts a car rather than editing an ad.
        fromActivity = getIntent().getIntExtra("FromActivity", MyCarDetailsActivity.MY_CAR_DETAILS);

        txtvCarName = (TextView) findViewById(R.id.txtv_sell_car_name);
        txtePrice = (EditText) findViewById(R.id.txte_sell_car_price);
        txteKMs = (EditText) findViewById(R.id.txte_sell_car_kms);
        txteColor = (EditText) findViewById(R.id.txte_sell_car_color);
        txteDescription = (EditText) findViewById(R.id.txte_sell_car_description);
        chkTerms = (CheckBox) findViewById(R.id.chk_sell_car_terms);

        // New listing: only the car's name is filled in, and the input fields stay as the layout
        // leaves them.
        if (fromActivity == MyCarDetailsActivity.MY_CAR_DETAILS) {
            setTitle(getString(R.string.sell_car));
            MyCarsDataModel myCarsDataModel = RawData.getMyCarsDetailDataModel();
            txtvCarName.setText(myCarsDataModel.getMyCarManufacturer() + " " + myCarsDataModel.getMyCarName() + " " + myCarsDataModel.getMyCarVariant());
        } else {
            setTitle(getString(R.string.edit_car_ad));
            SellingCarsListDataModel sellingCarsListDataModel = RawData.getSellingCarsListDataModel();
            txtvCarName.setText(sellingCarsListDataModel.getSellCarMake() + " " + sellingCarsListDataModel.getSellCarName() + " " + sellingCarsListDataModel.getSellCarVariantName());
            // In edit mode the fields are pre-filled from the listing, so submitting them
            // unchanged resends the same values.
            txtePrice.setText(sellingCarsListDataModel.getSellCarPrice());
            txteKMs.setText(sellingCarsListDataModel.getSellCarKM());
            txteColor.setText(sellingCarsListDataModel.getSellCarColor());
            txteDescription.setText(sellingCarsListDataModel.getSellCarDescription());
        }

        findViewById(R.id.btn_sell_car_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs before the terms check, so every empty required field is marked
                // even when the box is unticked. The box is checked only after that.
                if (validateData()) {
                    if (!chkTerms.isChecked()) {
                        Toast.makeText(context, getString(R.string.select_t_c_before_selling), Toast.LENGTH_SHORT).show();
                    } else if (fromActivity == MyCarDetailsActivity.MY_CAR_DETAILS) {
                        postCarAPICall();
                    } else {
                        updateAdAPICall();
                    }
                }
            }
        });
    }

    /**
     * Checks price, kilometres and colour after trimming and puts an error on each empty one. It
     * does not stop at the first failure, so all missing fields are flagged in one tap. A value of
     * only spaces counts as empty: "  " trims to "" and fails. Description is not checked.
     */
    private boolean validateData() {
        boolean validate = true;
        for (EditText editText : new EditText[]{txtePrice, txteKMs, txteColor}) {
            if (editText.getText().toString().trim().isEmpty()) {
                validate = false;
                editText.setError(getString(R.string.sell_car_required));
            }
        }
        return validate;
    }

    /** The ad's fields as both PostOldCar and UpdateAd take them. */
    private JSONObject adBody() throws JSONException {
        // Every value goes as a trimmed JSON string, not a number; for example, a price typed as "
        // 250000 " is sent as "250000". The customer ID is whatever is stored under USER_ID.
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("apiKey", "YOUR_API_KEY");
        jsonBody.put("customerID", appPreferenceData.getStoredValue(AppPreferenceData.USER_ID));
        jsonBody.put("price", txtePrice.getText().toString().trim());
        jsonBody.put("runnningKMS", txteKMs.getText().toString().trim());
        jsonBody.put("color", txteColor.getText().toString().trim());
        jsonBody.put("usedCarDescription", txteDescription.getText().toString().trim());
        return jsonBody;
    }

    /**
     * POST PostOldCar: the ad's fields, "userCarID" and the user's stored location. Status 1: the car
     * is listed; 2: it is already for sale.
     */
    private void postCarAPICall() {
        JSONObject jsonBody = null;
        try {
            jsonBody = adBody();
            // A new listing is keyed by the owned car's userCarID and carries the stored location
            // as two floats.
            jsonBody.put("userCarID", RawData.getMyCarsDetailDataModel().getUserCarID());
            jsonBody.put("latitude", appPreferenceData.getStoredFloatValue(AppPreferenceData.UserLatitude));
            jsonBody.put("longitude", appPreferenceData.getStoredFloatValue(AppPreferenceData.UserLongitude));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The success text is passed in, so sendAd can be shared with updateAdAPICall.
        sendAd("PostOldCar", jsonBody.toString(), getString(R.string.car_listed_for_sale));
    }

    /** POST UpdateAd: the ad's fields and the listing's "usedCarID". Status 1: the ad is saved. */
    private void updateAdAPICall() {
        JSONObject jsonBody = null;
        try {
            jsonBody = adBody();
            // An edit names the existing listing by usedCarID instead of the car's userCarID, and
            // sends no location.
            jsonBody.put("usedCarID", RawData.getSellingCarsListDataModel().getUsedCarID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendAd("UpdateAd", jsonBody.toString(), getString(R.string.car_ad_updated));
    }

    /** Sends the ad; status 1 shows the message, whose OK closes the form. */
    private void sendAd(String endpoint, final String mRequestBody, final String message) {
        // The dialog cannot be cancelled, so the user cannot submit again or leave while the
        // request is in flight. Both listeners dismiss it.
        progress.setCancelable(false);
        progress.setMessage(getString(R.string.wait_while_loading));
        progress.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebConnections.api_link + endpoint,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progress.dismiss();
                        try {
                            // Only the status field is read. A body that is not JSON, or has no
                            // status, ends in the catch: the progress is already dismissed and no
                            // message is shown.
                            int status = new JSONObject(response).getInt("status");
                            if (status == RawData.SUCCESS) {
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                                // The dialog cannot be cancelled, so the form closes only through
                                // OK, which finishes with the reverse slide.
                                alertDialog.setCancelable(false);
                                alertDialog.setMessage(message);
                                alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                        overridePendingTransition(R.anim.animation_back_right, R.anim.animation_back_left);
                                    }
                                });
                                alertDialog.create().show();
                            } else if (status == 2) {
                                Toast.makeText(context, getString(R.string.already_for_sale), Toast.LENGTH_LONG).show();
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
                // String.getBytes() encodes with the platform default charset, which is UTF-8 on
                // Android.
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
        // Timeout and retry counts come from the shared RawData policy used by the other requests.
        stringRequest.setRetryPolicy(RawData.defaultRetryPolicy);
        // Volley delivers both listeners on the main thread, so the dialog and toast calls need no
        // handoff.
        queue.add(stringRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow behaves like back, with the same reverse slide.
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
        // Placed after super, so the reverse animation applies to the finish that super triggers.
        overridePendingTransition(R.anim.animation_back_right, R.anim.animation_back_left);
    }
}
