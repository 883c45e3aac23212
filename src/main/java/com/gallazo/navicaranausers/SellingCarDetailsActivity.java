/*
 * Shows the details of the used car currently held in RawData and lets the seller flip its ad
 * status or edit it. init reads the shared SellingCarsListDataModel once and binds views. From the
 * status it picks the main button's label and both dialog texts, and whether Edit is visible.
 * addData then fills the texts and first image. Confirming the dialog posts the new status to
 * UpdateUsedCarStatus; a SUCCESS reply shows the chosen message and closes the screen. The menu
 * opens a chat list for this car, and an AdView is loaded on resume and destroyed on pause.
 */
package com.gallazo.navicaranausers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.gallazo.connection.WebConnections;
import com.gallazo.data.RawData;
import com.gallazo.data.SellingCarsListDataModel;
import com.gallazo.navicarnausers.R;
import com.gallazo.view.ExceptionHandler;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SellingCarDetailsActivity extends AppCompatActivity {
    Context context;
    Button btnMarkAsSold, btnEditAd;
    TextView txtvTotalDistance, txtvMakeModel, txtvSubYear, txtvSubKM, txtvSubFuelType, txtvSubColor, txtvCarMake, txtvModel,
            txtvVersion, txtvTransmission, txtvKMs, txtvColor, txtvManuYear;

    ImageView imgvSellCar;
    SellingCarsListDataModel sellingCarsListDataModel;
    RequestQueue queue;
    ProgressDialog progress;
    /**
     * Passed as the FromActivity extra when the edit form is opened from this screen.
     */
    public static int SELLING_CAR_DETAILS = 120;
    /**
     * Set once in init from the car's status, then read later by the confirm dialog
     * (confirmMessage) and by the success dialog (message).
     */
    String message, confirmMessage;
    AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs ExceptionHandler as the process-wide default for uncaught exceptions.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.activity_selling_car_details);
        setTitle("Car Details");
        context = SellingCarDetailsActivity.this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // init must come before addData, because addData writes into the views and reads the model
        // that init looks up.
        init();
        addData();
    }

    private void init() {
        progress = new ProgressDialog(context);
        queue = Volley.newRequestQueue(context);
        // The model is read once here, so the labels, the request and the chat extra all refer to
        // the car selected before this screen opened.
        sellingCarsListDataModel = RawData.getSellingCarsListDataModel();
        txtvTotalDistance = (TextView) findViewById(R.id.txtv_selling_car_details_kilometers);
        txtvMakeModel = (TextView) findViewById(R.id.txtv_selling_car_details_make_model);
        txtvSubYear = (TextView) findViewById(R.id.txtv_selling_car_details_sub_year);
        txtvSubKM = (TextView) findViewById(R.id.txtv_selling_car_details_sub_kms);
        txtvSubFuelType = (TextView) findViewById(R.id.txtv_selling_car_details_sub_fuel_type);
        txtvSubColor = (TextView) findViewById(R.id.txtv_selling_car_details_sub_color);
        txtvCarMake = (TextView) findViewById(R.id.txtv_selling_car_details_make);
        txtvModel = (TextView) findViewById(R.id.txtv_selling_car_details_model);
        txtvVersion = (TextView) findViewById(R.id.txtv_selling_car_details_version);
        txtvTransmission = (TextView) findViewById(R.id.txtv_selling_car_details_transmission);
        txtvKMs = (TextView) findViewById(R.id.txtv_selling_car_details_kms);
        txtvColor = (TextView) findViewById(R.id.txtv_selling_car_details_color);
        txtvManuYear = (TextView) findViewById(R.id.txtv_selling_car_details_manufacturing_year);
        imgvSellCar = (ImageView) findViewById(R.id.imgv_selling_car_detail);
        btnMarkAsSold = (Button) findViewById(R.id.btn_mark_as_sold);
        btnEditAd = (Button) findViewById(R.id.btn_edit_car_ad);

        // Status 1 shows Edit and the "Mark As Sold" texts. Any other status value hides Edit and
        // uses the activation texts set below.
        if (sellingCarsListDataModel.getUsedCarStatus() == 1) {
            btnEditAd.setVisibility(View.VISIBLE);
            btnMarkAsSold.setText("Mark As Sold");
            message = "Your car marked as sold.";
            confirmMessage = "Are you sure,you want to mark this car as sold.";
        } else {
            //Inactive ad: offer to activate it again
            btnEditAd.setVisibility(View.GONE);
            btnMarkAsSold.setText("Activate Ad");
            message = "Car ad is activated again.";
            confirmMessage = "Are you sure,you want to activate this ad.";
        }

        // The status is posted only after the user confirms with "Yes", and the dialog cannot be
        // dismissed by tapping outside it.
        btnMarkAsSold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setCancelable(false);
                builder.setMessage(confirmMessage);
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        markAsSoldAPICall();

                    }
                });
                // A null listener means "No" just closes the dialog without sending anything.
                builder.setNegativeButton("No", null);
                builder.create().show();
            }
        });
        // Opens the sell form with this screen's code as FromActivity. The form shows only when
        // the status is 1, because only then is the button visible.
        btnEditAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SellingCarDetailsActivity.this.context, SellCarFormActivity.class);
                intent.putExtra("FromActivity", SELLING_CAR_DETAILS);
                startActivity(intent);
                overridePendingTransition(R.anim.animation_right, R.anim.animation_left);
            }
        });
    }

    private void addData() {
        // With no model, every view keeps its layout default.
        if (sellingCarsListDataModel != null) {
            // The KM field is stored as a string. A value that is not a number makes parseDouble
            // throw NumberFormatException.
            double dblKM = Double.parseDouble(sellingCarsListDataModel.getSellCarKM());
            // DecimalFormat groups by the last interval in the pattern (three digits) and keeps at
            // most one fraction digit. For example, 1234567.0 gives "1,234,567" and 12345.67 gives
            // "12,345.7".
            DecimalFormat formatter = new DecimalFormat("#,##,##,###.#");
            // Only the first comma-separated name is shown here. For example, "a.jpg,b.jpg" loads
            // "a.jpg".
            String values[] = sellingCarsListDataModel.getSellCarImage().split(",");
            String urlImage = WebConnections.api_get_used_car_image + values[0];

            txtvManuYear.setText(sellingCarsListDataModel.getSellCarPurchaseYear());
            txtvKMs.setText(formatter.format(dblKM) + " KMs.");
            txtvSubKM.setText(formatter.format(dblKM) + " KMs.");
            txtvTotalDistance.setText(formatter.format(dblKM) + " KMs.");

            txtvSubYear.setText(sellingCarsListDataModel.getSellCarPurchaseYear());
            txtvSubFuelType.setText(sellingCarsListDataModel.getSellCarFuelType());
            txtvModel.setText(sellingCarsListDataModel.getSellCarName());

            Picasso.with(context).load(urlImage).placeholder(R.drawable.ic_car_logo_87).into(imgvSellCar);
            txtvMakeModel.setText(sellingCarsListDataModel.getSellCarMake() + " " + sellingCarsListDataModel.getSellCarName());
            txtvCarMake.setText(sellingCarsListDataModel.getSellCarMake());
            txtvVersion.setText(sellingCarsListDataModel.getSellCarVariantName());
            txtvSubColor.setText(sellingCarsListDataModel.getSellCarColor());
            txtvColor.setText(sellingCarsListDataModel.getSellCarColor());

        }

    }

    private void markAsSoldAPICall() {
        progress.setCancelable(false);
        progress.setMessage("Wait while loading...");
        progress.show();

        JSONObject jsnobject = new JSONObject();
        try {
            jsnobject.put("apiKey", "YOUR_API_KEY");
            jsnobject.put("usedCarID", sellingCarsListDataModel.getUsedCarID());
            // Sends the other status: a current value of 1 sends 2, and any other value sends 1.
            // This matches the label and messages chosen in init.
            jsnobject.put("usedCarStatus", sellingCarsListDataModel.getUsedCarStatus() == 1 ? 2 : 1);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String mRequestBody = jsnobject.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebConnections.api_link + "UpdateUsedCarStatus", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progress.dismiss();
                try {
                    JSONObject obj = new JSONObject(response);
                    // Only a SUCCESS status shows the result dialog. Any other status just closes
                    // the progress dialog and leaves the screen as it is.
                    if (obj.getInt("status") == RawData.SUCCESS) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setCancelable(false);
                        builder.setMessage(message);
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Closing with the back animation returns to the screen that
                                // opened this one. This screen is not refreshed with the new
                                // status.
                                SellingCarDetailsActivity.this.finish();
                                SellingCarDetailsActivity.this.overridePendingTransition(R.anim.animation_back_right, R.anim.animation_back_left);

                            }
                        });
                        builder.create().show();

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
                // The body comes from the JSON string built before the request. getBytes() uses
                // the platform default charset.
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
        // Clearing first means the menu holds only the "Chat List" item, id 1, which case 1 of
        // onOptionsItemSelected handles.
        menu.clear();
        menu.add(0, 1, 1, "Chat List").setIcon(R.drawable.ic_chat_white_24dp)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                SellingCarDetailsActivity.this.overridePendingTransition(R.anim.animation_back_right, R.anim.animation_back_left);
                return true;
            case 1:
                Intent chatThreadActivityIntent = new Intent(context, ChatThreadActivity.class);
                // The chat screen is scoped to this car through its usedCarID.
                chatThreadActivityIntent.putExtra("UsedCarID", sellingCarsListDataModel.getUsedCarID());
                startActivity(chatThreadActivityIntent);
                overridePendingTransition(R.anim.animation_right, R.anim.animation_left);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The ads SDK is initialized, the view looked up and a new ad requested on every resume,
        // so each return to the screen loads a fresh ad.
        MobileAds.initialize(context, getString(R.string.AppID));
        mAdView = (AdView) findViewById(R.id.adView_selling_car_details);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The AdView is destroyed on each pause, and onResume loads a new ad into the view it
        // finds again.
        if (mAdView != null) {
            mAdView.destroy();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.animation_back_right, R.anim.animation_back_left);
    }
}
