/*
 * Shows one used-car listing taken from RawData and lets the buyer act on it. onCreate runs init,
 * which binds views and button actions. It then runs addData, which fills the image pager and
 * details list from the listing. Last it sends the similar-cars request, whose response fills and
 * reveals the similar row. The listing is read once into sellingCarsListDataModel, and every
 * button reads from that object. The enquiry is a server call with a progress dialog; chat and AMC
 * redemption open other screens with extras built from the listing.
 */
package com.gallazo.navicaranausers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.gallazo.adapter.UsedCarDetailAdapter;
import com.gallazo.adapter.UsedSimilarCarAdapter;
import com.gallazo.connection.WebConnections;
import com.gallazo.data.AppPreferenceData;
import com.gallazo.data.DatabaseOperations;
import com.gallazo.data.RawData;
import com.gallazo.data.SellingCarsListDataModel;
import com.gallazo.data.UsedCarDetailDataModel;
import com.gallazo.navicarnausers.R;
import com.gallazo.view.ExceptionHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One used car for sale, the RawData listing: its images (RotatingBannerFragment from_screen 2),
 * details, similar cars (GetSimilarUsedCars), an enquiry to the seller (OldCarModelEnquiry), a chat
 * with the seller (ChatActivity) and, when the listing comes with an AMC, its redemption
 * (AMCOTPVerificationActivity with the listing's amcID as couponID).
 */
public class UsedCarDetailsNewActivity extends AppCompatActivity {

    /** GalleryImageActivity's "FromActivity" for the RawData listing's images. */
    public static int FromUsedCarDetails = 2;

    Context context;
    RequestQueue queue;
    ProgressDialog progress;
    AppPreferenceData appPreferenceData;
    /**
     * Captured once in onCreate, so if RawData later points at another listing this screen keeps
     * its own.
     */
    SellingCarsListDataModel sellingCarsListDataModel;
    /**
     * Filled by addData; its length is the pager's page count.
     */
    String[] images;
    ViewPager viewPager;
    RecyclerView recyclerViewDetails, recyclerViewSimilar;
    TextView txtvName, txtvPrice, txtvDescription, txtvSimilar;
    ImageView imgvVerified;
    Button btnEnquiry, btnChat, btnRedeemAMC;
    /**
     * UsedSimilarCarAdapter holds this same list, and the similar-cars response appends to it.
     */
    List<SellingCarsListDataModel> similarCarList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.activity_used_car_details_new);
        context = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // RawData must hold a listing before launch; init, addData and both requests all read this
        // object.
        sellingCarsListDataModel = RawData.getSellingCarsListDataModel();
        setTitle(sellingCarsListDataModel.getSellCarMake() + " " + sellingCarsListDataModel.getSellCarName());

        // init must come first, because addData writes to the views it binds and
        // similarCarsAPICall uses its queue and preferences.
        init();
        addData();
        similarCarsAPICall();
    }

    private void init() {
        queue = Volley.newRequestQueue(context);
        progress = new ProgressDialog(context);
        appPreferenceData = new AppPreferenceData(context);

        viewPager = (ViewPager) findViewById(R.id.pager_used_car_images);
        txtvName = (TextView) findViewById(R.id.txtv_used_car_details_name);
        txtvPrice = (TextView) findViewById(R.id.txtv_used_car_details_price);
        txtvDescription = (TextView) findViewById(R.id.txtv_used_car_details_description);
        txtvSimilar = (TextView) findViewById(R.id.txtv_used_car_details_similar);
        imgvVerified = (ImageView) findViewById(R.id.imgv_used_car_details_certified);
        btnEnquiry = (Button) findViewById(R.id.btn_used_car_enquiry);
        btnChat = (Button) findViewById(R.id.btn_used_car_chat);
        btnRedeemAMC = (Button) findViewById(R.id.btn_used_car_redeem_amc);

        recyclerViewDetails = (RecyclerView) findViewById(R.id.recycler_used_car_details);
        recyclerViewDetails.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // With nested scrolling off, the details list moves with the page instead of scrolling on
        // its own.
        recyclerViewDetails.setNestedScrollingEnabled(false);

        similarCarList = new ArrayList<>();
        recyclerViewSimilar = (RecyclerView) findViewById(R.id.recycler_used_car_similar);
        recyclerViewSimilar.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // The adapter gets the empty list now and is refreshed when similar cars arrive.
        recyclerViewSimilar.setAdapter(new UsedSimilarCarAdapter(similarCarList, context));

        btnEnquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enquiryAPICall();
            }
        });

        // The local user is the buyer; ChatActivity takes the seller (owner or vendor) from the
        // RawData listing, and its car and thread from these extras.
        btnChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An owner type of 2 means a vendor sells the car. Any other value uses the
                // private owner's ID and name, both here and in the Seller row.
                boolean isVendor = sellingCarsListDataModel.getOwnerType() == 2;
                Intent intent = new Intent(context, ChatActivity.class);
                intent.putExtra("isOwner", false);
                intent.putExtra("UsedCarID", sellingCarsListDataModel.getUsedCarID());
                // Looks up the local thread for this buyer, seller and car. The stored user ID
                // must parse as an int, or parseInt throws before the chat opens.
                intent.putExtra("ThreadID", new DatabaseOperations(context).checkThreadExist(
                        Integer.parseInt(appPreferenceData.getStoredValue(AppPreferenceData.USER_ID)),
                        isVendor ? sellingCarsListDataModel.getVendorID() : sellingCarsListDataModel.getOwnerID(),
                        sellingCarsListDataModel.getUsedCarID()));
                intent.putExtra("senderName", isVendor ? sellingCarsListDataModel.getVendorName() : sellingCarsListDataModel.getSellCarOwnerName());
                startActivity(intent);
                overridePendingTransition(R.anim.animation_right, R.anim.animation_left);
            }
        });

        // The button shows only when amcID is greater than zero, so a zero or negative ID never
        // opens redemption.
        btnRedeemAMC.setVisibility(sellingCarsListDataModel.getAmcID() > 0 ? View.VISIBLE : View.GONE);
        btnRedeemAMC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AMCOTPVerificationActivity.class);
                intent.putExtra("couponID", sellingCarsListDataModel.getAmcID());
                startActivity(intent);
                overridePendingTransition(R.anim.animation_right, R.anim.animation_left);
            }
        });
    }

    private void addData() {
        // The image field is a comma-separated list of names; each is one page.
        images = sellingCarsListDataModel.getSellCarImage().split(",");
        // FragmentStatePagerAdapter keeps fragments alive only for pages near the current one, so
        // a long image list does not hold every page.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Only the page position and from_screen 2 are passed; the fragment receives no
                // image name from here.
                return RotatingBannerFragment.newInstance(position, 2);
            }

            @Override
            public int getCount() {
                return images.length;
            }
        });

        // Prints grouped thousands with at most two decimals and drops trailing zeros: 2500000
        // prints as 2,500,000 and 250000.50 prints as 250,000.5.
        DecimalFormat formatter = new DecimalFormat("#,##,##,###.##");
        txtvName.setText(sellingCarsListDataModel.getSellCarMake() + " " + sellingCarsListDataModel.getSellCarName());
        // The price string must parse as a double; a non-numeric price throws
        // NumberFormatException here, during onCreate.
        txtvPrice.setText(getString(R.string.rs) + " " + formatter.format(Double.parseDouble(sellingCarsListDataModel.getSellCarPrice())));
        // The badge shows only for a flag of exactly 1.
        imgvVerified.setVisibility(sellingCarsListDataModel.getIsGallazoVerified() == 1 ? View.VISIBLE : View.GONE);
        txtvDescription.setText(sellingCarsListDataModel.getSellCarDescription());

        // Five label/value rows in fixed order. The labels are literal English text, not string
        // resources.
        List<UsedCarDetailDataModel> details = new ArrayList<>();
        details.add(new UsedCarDetailDataModel("Variant", sellingCarsListDataModel.getSellCarVariantName()));
        details.add(new UsedCarDetailDataModel("Fuel type", sellingCarsListDataModel.getSellCarFuelType()));
        details.add(new UsedCarDetailDataModel("Year", sellingCarsListDataModel.getSellCarPurchaseYear()));
        // Kilometres get a " KMs." suffix, so 45000 is shown as "45000 KMs.".
        details.add(new UsedCarDetailDataModel("Kilometres", sellingCarsListDataModel.getSellCarKM() + " KMs."));
        details.add(new UsedCarDetailDataModel("Seller", sellingCarsListDataModel.getOwnerType() == 2
                ? sellingCarsListDataModel.getVendorName() : sellingCarsListDataModel.getSellCarOwnerName()));
        recyclerViewDetails.setAdapter(new UsedCarDetailAdapter(details, context));
    }

    /** POST GetSimilarUsedCars {"apiKey","usedCarID","customerID"}: status 1 with listSimilarUsedCar; none hides the row. */
    private void similarCarsAPICall() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("apiKey", "YOUR_API_KEY");
            jsonObject.put("usedCarID", sellingCarsListDataModel.getUsedCarID());
            jsonObject.put("customerID", appPreferenceData.getStoredValue(AppPreferenceData.USER_ID));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String mRequestBody = jsonObject.toString();

        // No progress dialog here, so the request runs in the background while the rest of the
        // screen is already usable.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebConnections.api_link + "GetSimilarUsedCars", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    // A status other than 1 adds nothing, and the row is hidden below.
                    if (result.getInt("status") == RawData.SUCCESS) {
                        JSONArray similarArray = result.getJSONArray("listSimilarUsedCar");
                        for (int i = 0; i < similarArray.length(); i++) {
                            // Each entry is parsed into the same model type as the main listing.
                            similarCarList.add(SellingCarsListDataModel.ParseSimilarCarList(similarArray.getJSONObject(i)));
                        }
                        recyclerViewSimilar.getAdapter().notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even after a parse error, so the row shows whatever entries were added
                // before it. With none, both the title and the list are hidden.
                txtvSimilar.setVisibility(similarCarList.size() > 0 ? View.VISIBLE : View.GONE);
                recyclerViewSimilar.setVisibility(similarCarList.size() > 0 ? View.VISIBLE : View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure is only logged, and the similar row is left as the layout set
                // it.
                error.printStackTrace();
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

    /** POST OldCarModelEnquiry {"apiKey","customerID","usedCarID"}: status 1 tells the buyer the seller will call. */
    private void enquiryAPICall() {
        // The dialog cannot be cancelled, so the enquiry cannot be sent twice while one is in
        // flight.
        progress.setCancelable(false);
        progress.setMessage(getString(R.string.wait_while_loading));
        progress.show();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("apiKey", "YOUR_API_KEY");
            jsonObject.put("customerID", appPreferenceData.getStoredValue(AppPreferenceData.USER_ID));
            jsonObject.put("usedCarID", sellingCarsListDataModel.getUsedCarID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String mRequestBody = jsonObject.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebConnections.api_link + "OldCarModelEnquiry", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progress.dismiss();
                try {
                    // Only status 1 counts as sent; any other code gets the generic long toast.
                    if (new JSONObject(response).getInt("status") == RawData.SUCCESS) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage(getString(R.string.enquiry_sent));
                        // OK only closes the dialog; the buyer stays on this screen.
                        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    } else {
                        Toast.makeText(context, getString(R.string.oops_something_wrong), Toast.LENGTH_LONG).show();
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
        // Runs after super, so the reverse animation applies to the finish that super triggers.
        overridePendingTransition(R.anim.animation_back_right, R.anim.animation_back_left);
    }
}
