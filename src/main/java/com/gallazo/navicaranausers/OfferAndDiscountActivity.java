/*
 * Loads the signed-in user's offers from the server with one JSON POST and shows them as a
 * vertical card list, or a "no offers" text when the server does not report success. onCreate runs
 * init() before getOffersAPICall(), because the call uses the dialog, request queue, date formats
 * and views that init() creates. The Volley listeners parse each offer into a model, convert the
 * server's date strings to epoch milliseconds, and hand the list to the inner adapter. The adapter
 * binds each row, reuses the activity's display date format, and opens PrivacyPolicyActivity with
 * the offer's link when a card is tapped.
 */
package com.gallazo.navicaranausers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import com.gallazo.connection.WebConnections;
import com.gallazo.data.OfferAndDiscountDataModel;
import com.gallazo.data.RawData;
import com.gallazo.navicarnausers.R;
import com.gallazo.view.ExceptionHandler;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfferAndDiscountActivity extends AppCompatActivity {

    RequestQueue queue;
    Context context;
    ProgressDialog progress;

    TextView txtvOffers;
    RecyclerView recyclerView;
    OfferAndDiscountDataAdapter offerAndDiscountDataAdapter;

    /**
     * sdfServer parses the server's date strings and sdfUserFormat renders the end date on each
     * row; both are read from the response listener and the adapter, which run on the main thread.
     */
    SimpleDateFormat sdfServer;
    SimpleDateFormat sdfUserFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Thread.setDefaultUncaughtExceptionHandler is process-wide, so this handler covers
        // uncaught exceptions on every thread, not only this screen's.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(OfferAndDiscountActivity.this));
        setContentView(R.layout.activity_offer_and_discount);
        setTitle("Offers");
        context = this;
        // The up arrow this enables arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // init() must run first: getOffersAPICall() calls progress.show() and queue.add(), which
        // would fail on null fields otherwise.
        init();
        getOffersAPICall();
    }

    private void init() {
        progress = new ProgressDialog(context);
        queue = Volley.newRequestQueue(context);
        sdfServer = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a",Locale.ENGLISH);
        sdfUserFormat = new SimpleDateFormat("dd MMM yyyy",Locale.ENGLISH);
        txtvOffers = (TextView) findViewById(R.id.txtv_no_offers);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_offer_discount);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    private void getOffersAPICall(){
        // The dialog cannot be dismissed by the user; it stays up until one of the two Volley
        // listeners calls dismiss().
        progress.setCancelable(false);
        progress.setMessage("Wait while loading...");
        progress.show();
        // Post parameters
        JSONObject postObject = new JSONObject();
        try {
            postObject.put("apiKey", "YOUR_API_KEY");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body is built once here and must be final so the anonymous request's getBody() can
        // capture it.
        final String mRequestBody = postObject.toString();


        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebConnections.api_link + "GetOffers",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progress.dismiss();
                        try {
                            progress.dismiss();
                            JSONObject jsonObject = new JSONObject(response);
                            List<OfferAndDiscountDataModel> offerAndDiscountDataModelList = new ArrayList<OfferAndDiscountDataModel>();
                            // Only a status equal to RawData.SUCCESS fills the list; any other
                            // status hides the list and shows the "no offers" text instead.
                            if(jsonObject.getInt("status")==RawData.SUCCESS){
                                JSONArray arrayOffers = jsonObject.getJSONArray("listOffers");
                                for(int i=0;i<arrayOffers.length();i++){
                                    // For each offer, both dates are parsed with "MM/dd/yyyy
                                    // hh:mm:ss a", where hh is a 1–12 hour paired with the AM/PM
                                    // marker, so "05:30:00 PM" becomes 17:30; getTime() then
                                    // stores epoch milliseconds in the model.
                                    offerAndDiscountDataModelList.add(new OfferAndDiscountDataModel(arrayOffers.getJSONObject(i).getInt("offerID"),
                                            sdfServer.parse(arrayOffers.getJSONObject(i).getString("startDate")).getTime(),
                                            sdfServer.parse(arrayOffers.getJSONObject(i).getString("endDate")).getTime(),
                                            arrayOffers.getJSONObject(i).getString("description"),
                                            arrayOffers.getJSONObject(i).getString("title"),
                                            arrayOffers.getJSONObject(i).getString("link"),
                                            arrayOffers.getJSONObject(i).getString("image")));
                                }
                                // A new adapter is built for each successful response and replaces
                                // any previous one on the RecyclerView.
                                offerAndDiscountDataAdapter = new OfferAndDiscountDataAdapter(offerAndDiscountDataModelList, context);
                                recyclerView.setAdapter(offerAndDiscountDataAdapter);

                                recyclerView.setVisibility(View.VISIBLE);
                                txtvOffers.setVisibility(View.GONE);
                            }else{
                                recyclerView.setVisibility(View.GONE);
                                txtvOffers.setVisibility(View.VISIBLE);
                            }

                        } catch (JSONException | ParseException e) {
                            // If any offer's JSON field is missing or a date does not match the
                            // pattern, the loop stops, no adapter is set, and both views keep
                            // whatever visibility the layout gave them.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network errors and timeouts after the retry policy is used up land here;
                        // the dialog is closed and a long toast reports the failure.
                        progress.dismiss();
                        Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // The JSON text from postObject is sent as the raw POST body.
                return mRequestBody.getBytes();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley takes the content type from getBodyContentType(); this header map
                // declares it as well.
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };

        // The retry policy is the shared one from RawData, so its timeout and retry count apply to
        // this request too.
        stringRequest.setRetryPolicy(RawData.defaultRetryPolicy);
        queue.add(stringRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                // Both the up arrow and the back button use the same back animation pair, so
                // leaving the screen looks the same either way.
                overridePendingTransition(R.anim.animation_back_right, R.anim.animation_back_left);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition is set after super.onBackPressed() so it applies to the finish that the
        // super call starts.
        overridePendingTransition(R.anim.animation_back_right, R.anim.animation_back_left);
    }

    /**
     * Declared as an inner (non-static) class so rows can use the activity's sdfUserFormat,
     * startActivity() and overridePendingTransition().
     */
    public class OfferAndDiscountDataAdapter extends RecyclerView.Adapter<OfferAndDiscountDataAdapter.MyViewHolder> {
        List<OfferAndDiscountDataModel> offerAndDiscountDataModelList;
        Context context;

        public OfferAndDiscountDataAdapter(List<OfferAndDiscountDataModel> offerAndDiscountDataModelList, Context context) {
            this.offerAndDiscountDataModelList = offerAndDiscountDataModelList;
            this.context = context;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            View cardView;
            ImageView offerImage;
            TextView txtvOfferLasts, offerDescription;
            TextView offerCode;
            /**
             * The holder keeps the model bound last, so the click listener reads the current row's
             * data even after the view has been recycled.
             */
            OfferAndDiscountDataModel offerAndDiscountDataModel;


            public MyViewHolder(View view) {
                super(view);
                cardView = view;
                offerImage = (ImageView) view.findViewById(R.id.imgv_offer_discount);
                txtvOfferLasts = (TextView) view.findViewById(R.id.txtv_offer_lasts);
                offerCode = (TextView) view.findViewById(R.id.txtv_offer_discount_promo_code);
                offerDescription = (TextView) view.findViewById(R.id.txtv_offer_discount_description);
            }
        }

        @Override
        public OfferAndDiscountDataAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_offer_discount, parent, false);
            return new OfferAndDiscountDataAdapter.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final OfferAndDiscountDataAdapter.MyViewHolder holder, final int position) {
            // The model is fetched by adapter position; the list is the one passed to the
            // constructor and is not copied.
            holder.offerAndDiscountDataModel = offerAndDiscountDataModelList.get(position);
            // Recycled rows may have been hidden by an earlier bind, so show them again when there is content
            if(!holder.offerAndDiscountDataModel.getOfferDescription().equalsIgnoreCase("")){
                holder.offerDescription.setText(holder.offerAndDiscountDataModel.getOfferDescription());
                holder.offerDescription.setVisibility(View.VISIBLE);
            }else{
                holder.offerDescription.setVisibility(View.GONE);
            }
            // An empty promo code hides its TextView, and a non-empty one is shown with a "Promo
            // Code : " prefix.
            if(!holder.offerAndDiscountDataModel.getOfferPromoCode().equalsIgnoreCase("")){
                holder.offerCode.setText("Promo Code : " + holder.offerAndDiscountDataModel.getOfferPromoCode());
                holder.offerCode.setVisibility(View.VISIBLE);
            }else{
                holder.offerCode.setVisibility(View.GONE);
            }
            // The stored end-date milliseconds are rendered with "dd MMM yyyy" in English, so the
            // row reads "Offer lasts till" followed by the day, a three-letter month and a
            // four-digit year.
            holder.txtvOfferLasts.setText("Offer lasts till "+ sdfUserFormat.format(new Date(holder.offerAndDiscountDataModel.getEndDate())));
            // The image path from the model is appended to the WebConnections.OfferImages base to
            // form the URL that Picasso loads.
            String imageUrl = WebConnections.OfferImages + holder.offerAndDiscountDataModel.getOfferImage();
            // The placeholder shows while loading, and it also covers a recycled row's old image.
            Picasso.with(context).load(imageUrl)
                    .placeholder(R.drawable.ic_car_logo_87)
                    .into(holder.offerImage);

            // A fresh listener is set on each bind, replacing the one from the row's previous
            // position.
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, PrivacyPolicyActivity.class);
                    intent.putExtra("toActivity", 4);
                    // The link is passed under the "offerLink" key, together with the fixed
                    // "toActivity" value on the line above.
                    intent.putExtra("offerLink", holder.offerAndDiscountDataModel.getOfferLink());
                    startActivity(intent);
                    overridePendingTransition(R.anim.animation_right, R.anim.animation_left);
                }
            });
        }

        @Override
        public int getItemCount() {
            // An empty offer list makes the RecyclerView show no rows, but the "no offers" text
            // only appears on the non-success status path.
            return offerAndDiscountDataModelList.size();
        }
    }

}
