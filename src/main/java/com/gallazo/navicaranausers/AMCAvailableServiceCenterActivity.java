/*
 * Shows the service centres that can handle the services and parts in the temporary cart, and lets
 * the user pick one for an AMC booking. onCreate sets up the views, the Volley queue and the cart
 * lists, then posts a JSON request. The request carries the model body and variant IDs, the stored
 * user coordinates, and the selected service and part IDs. The response is parsed into
 * ServiceCentreDataModel objects and bound to the RecyclerView through the inner adapter, or an
 * empty-state message is shown instead. Tapping a card stores that centre in the temporary cart
 * and opens UserCartActivity with the AMC flag and the appointment and car IDs forwarded.
 */
package com.gallazo.navicaranausers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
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
import com.gallazo.data.PartsDataModel;
import com.gallazo.data.RawData;
import com.gallazo.data.ServiceCentreDataModel;
import com.gallazo.data.ServicesDataModel;
import com.gallazo.navicarnausers.R;
import com.gallazo.view.ExceptionHandler;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AMCAvailableServiceCenterActivity extends AppCompatActivity {
    Context context;
    ProgressDialog progress;
    RequestQueue queue;
    AppPreferenceData appPreferenceData;
    RecyclerView recyclerView;
    TextView txtvNoServiceCenter;
    List<ServicesDataModel> servicesDataModelList;
    List<PartsDataModel> partsDataModelList;
    SimpleDateFormat sdf;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This replaces the process-wide default handler, so every later uncaught exception on any
        // thread goes to ExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

        context=this;
        setContentView(R.layout.activity_amc_available_service_center);

        setTitle(getString(R.string.service_center));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // init must run before the API call, because the call uses the progress dialog, queue,
        // date format and cart lists that init creates.
        init();
        amcAvailServiceCenterAPICall();
    }

    /**
     * The non-UI helpers are built first, then the empty-state text and a vertical RecyclerView.
     * The adapter is attached only later, from the response.
     */
    private void init() {
        progress=new ProgressDialog(context);
        queue= Volley.newRequestQueue(context);
        appPreferenceData=new AppPreferenceData(context);
        // The format must match the server's dateOfEstablishment text. hh is a 12-hour field
        // paired with the a marker, and Locale.ENGLISH keeps AM/PM parsing independent of the
        // device language.
        sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.ENGLISH);
        // A null cart list becomes an empty list, so the request loops below send empty arrays
        // instead of throwing.
        if(RawData.getTempCartDataModel().getTempCartServicesDataModelList()==null){
            servicesDataModelList=new ArrayList<>();
        }else {
            servicesDataModelList = RawData.getTempCartDataModel().getTempCartServicesDataModelList();
        }

        if(RawData.getTempCartDataModel().getTempCartPartsDataModelList()==null){
            partsDataModelList=new ArrayList<>();
        }else {
            partsDataModelList = RawData.getTempCartDataModel().getTempCartPartsDataModelList();
        }


        txtvNoServiceCenter=(TextView)findViewById(R.id.txtv_no_service_center);
        recyclerView =(RecyclerView)findViewById(R.id.recycler_amc_avail_service_center);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    private void amcAvailServiceCenterAPICall() {
        // The dialog cannot be cancelled, so it blocks the screen until the response listener or
        // the error listener dismisses it.
        progress.setCancelable(false);
        progress.setMessage(getString(R.string.wait_while_loading));
        progress.show();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("apiKey", "YOUR_API_KEY");
            // The centre ID is fixed at 0 in this request. The two intent IDs default to 0 when
            // the caller did not pass them.
            jsonObject.put("serviceCenterID",0);
            jsonObject.put("modelBodyID", getIntent().getIntExtra("modelBodyID",0));
            jsonObject.put("varientID", getIntent().getIntExtra("varientID",0));

            // The coordinates come from stored preferences, not from a fresh location fix.
            jsonObject.put("latitude", appPreferenceData.getStoredFloatValue(AppPreferenceData.UserLatitude));
            jsonObject.put("longitude", appPreferenceData.getStoredFloatValue(AppPreferenceData.UserLongitude));

            JSONArray jsonArrayServices = new JSONArray();
            for(int i = 0; i< servicesDataModelList.size(); i++){
                JSONObject jsonObjectService = new JSONObject();
                jsonObjectService.put("serviceID",servicesDataModelList.get(i).getServiceID());
                // A service without an add-on is sent with addonID 0. For example, service 5 with
                // no add-on and service 8 with add-on 3 become
                // [{serviceID:5,addonID:0},{serviceID:8,addonID:3}].
                if(servicesDataModelList.get(i).getAddOnServicesDataModel()!=null) {
                    jsonObjectService.put("addonID", servicesDataModelList.get(i).getAddOnServicesDataModel().getAddonServiceID());
                }else{
                    jsonObjectService.put("addonID", 0);
                }
                jsonArrayServices.put(jsonObjectService);
            }
            jsonObject.put("listServiceReq", jsonArrayServices);

            JSONArray jsonArrayParts = new JSONArray();
            for(int i = 0; i< partsDataModelList.size(); i++){
                JSONObject jsonObjectPart = new JSONObject();
                jsonObjectPart.put("partID",partsDataModelList.get(i).getPartID());
                jsonArrayParts.put(jsonObjectPart);
            }
            jsonObject.put("listPartListReq", jsonArrayParts);

        } catch (JSONException e) {
            // A JSONException here is only printed. The request is still sent with whatever fields
            // were put before the failure.
            e.printStackTrace();
        }

        // The body is captured as a final string because the anonymous request's getBody reads it
        // later, when Volley sends the request.
        final String mRequestBody = jsonObject.toString();

        StringRequest jsonObjReq = new StringRequest(Request.Method.POST, WebConnections.api_link + "GetServiceComparisionNew",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The dialog is dismissed before parsing so that it closes even when
                        // parsing fails.
                        progress.dismiss();
                        try {
                            // Any status other than the two checked below leaves the list and
                            // message views as they were.
                            JSONObject jsonObject = new JSONObject(response);
                            // Status 1 fills the list and status 2 shows the empty message.
                            if(jsonObject.getInt("status")==RawData.SUCCESS){

                                // A missing listServiceCentre array or field throws JSONException,
                                // and nothing new is shown.
                                JSONArray jsonArrayServiceCenter = jsonObject.getJSONArray("listServiceCentre");
                                List<ServiceCentreDataModel> serviceCentreDataModelList = new ArrayList<>();
                                for(int i =0; i< jsonArrayServiceCenter.length(); i++){
                                    ServiceCentreDataModel serviceCentreDataModel = new ServiceCentreDataModel();
                                    // A date that does not match sdf throws ParseException. That
                                    // abandons the whole list, so no adapter is set for this
                                    // response.
                                    serviceCentreDataModel.setDateOfEstablishment(sdf.parse(jsonArrayServiceCenter.getJSONObject(i).getString("dateOfEstablishment")).getTime());
                                    serviceCentreDataModel.setAddress(jsonArrayServiceCenter.getJSONObject(i).getString("address"));
                                    serviceCentreDataModel.setEmail(jsonArrayServiceCenter.getJSONObject(i).getString("email"));
                                    serviceCentreDataModel.setMobileNo(jsonArrayServiceCenter.getJSONObject(i).getString("mobileNo"));
                                    serviceCentreDataModel.setOwnerName(jsonArrayServiceCenter.getJSONObject(i).getString("ownerName"));
                                    serviceCentreDataModel.setRating(jsonArrayServiceCenter.getJSONObject(i).getString("rating"));
                                    serviceCentreDataModel.setServiceCenterID(jsonArrayServiceCenter.getJSONObject(i).getInt("serviceCentreID"));
                                    serviceCentreDataModel.setName(jsonArrayServiceCenter.getJSONObject(i).getString("serviceCentreName"));
                                    serviceCentreDataModel.setServiceCenterImage(jsonArrayServiceCenter.getJSONObject(i).getString("image"));
                                    // The adapter reads this value to colour each card's status
                                    // indicator.
                                    serviceCentreDataModel.setServiceCenterStatus(jsonArrayServiceCenter.getJSONObject(i).getInt("serviceCenterStatus"));
                                    serviceCentreDataModelList.add(serviceCentreDataModel);
                                }

                                // A fresh adapter is built for each successful response, replacing
                                // any earlier one.
                                AMCAvailableServiceCenterAdapter availableServiceCenterAdapter = new AMCAvailableServiceCenterAdapter(serviceCentreDataModelList,context);
                                recyclerView.setAdapter(availableServiceCenterAdapter);
                                recyclerView.setVisibility(View.VISIBLE);
                                txtvNoServiceCenter.setVisibility(View.GONE);

                            } else if(jsonObject.getInt("status")==2) {
                                recyclerView.setVisibility(View.GONE);
                                txtvNoServiceCenter.setVisibility(View.VISIBLE);
                            }

                        } catch (JSONException | ParseException e) {
                            // After a parse failure the progress dialog is already gone, but the
                            // list and message views keep whatever visibility they had.
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.dismiss();
                // Only network or server errors reach here. A reply that cannot be parsed is
                // handled inside onResponse.
                Toast.makeText(context,getString(R.string.network_error), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // getBytes is called without a charset, so the body is encoded with the platform
                // default charset.
                return mRequestBody.getBytes();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // JSON is declared both here and in getBodyContentType below, matching the body
                // built from jsonObject.
                headers.put("Content-Type", "application/json");
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        // Adding request to request queue
        jsonObjReq.setRetryPolicy(RawData.defaultRetryPolicy);
        // The request starts once it is queued. Volley runs its listeners on the main thread, so
        // they can update views directly.
        queue.add(jsonObjReq);
    }

    /**
     * No menu items are added. The only action handled is the up arrow.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The action-bar up arrow closes the screen with the same reverse animation as the
            // back button.
            finish();
            overridePendingTransition(R.anim.animation_back_right, R.anim.animation_back_left);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This runs after the back press finishes the activity, so the reverse animation replaces
        // the default exit transition.
        overridePendingTransition(R.anim.animation_back_right, R.anim.animation_back_left);
    }

    /**
     * Binds one card per centre.
     */
    public class AMCAvailableServiceCenterAdapter extends  RecyclerView.Adapter<AMCAvailableServiceCenterAdapter.MyViewHolder> {

        /**
         * The adapter holds the list built in onResponse by reference.
         */
        List<ServiceCentreDataModel> serviceCentreDataModelList;
        Context context;
        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView name, address;
            View cardView,serviceCenterStatus;
            RatingBar rating;
            ImageView imgvServiceCenter;
            /**
             * This is the centre currently bound to this holder. It is reassigned on every bind,
             * so the click listener reads the right centre after the view is recycled.
             */
            ServiceCentreDataModel serviceCentreDataModel;

            public MyViewHolder(View view) {
                super(view);
                cardView = view;
                name = (TextView) view.findViewById(R.id.txte_service_card_name);
                rating = (RatingBar)view.findViewById(R.id.row_service_center_rating);
                address = (TextView) view.findViewById(R.id.row_service_center_address);
                imgvServiceCenter =(ImageView)view.findViewById(R.id.imgv_row_service_center);
                // This view's background must be a GradientDrawable, because onBindViewHolder
                // casts it to recolour the indicator.
                serviceCenterStatus =view.findViewById(R.id.view_service_center_status);
                // The icon font is loaded from assets for each new holder and applied only to the
                // location icon TextView.
                Typeface iconTypeface= Typeface.createFromAsset(view.getContext().getAssets(),"fonts/MaterialIcons-Regular.ttf");
                TextView txtIcon = (TextView)view.findViewById(R.id.row_service_center_location);
                txtIcon.setTypeface(iconTypeface);
            }
        }
        public AMCAvailableServiceCenterAdapter(List<ServiceCentreDataModel> serviceCentreDataModelList,Context context) {
            this.context=context;
            this.serviceCentreDataModelList = serviceCentreDataModelList;
        }
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The row is inflated with attachToRoot false because the RecyclerView attaches it
            // itself.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_center_deatail_card, parent, false);
            return new MyViewHolder(itemView);
        }
        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            final ServiceCentreDataModel serviceCentreDataModel = serviceCentreDataModelList.get(position);
            holder.serviceCentreDataModel=serviceCentreDataModel;
            holder.name.setText(serviceCentreDataModel.getName());
            holder.address.setText(serviceCentreDataModel.getAddress());
            // The rating string must parse as a float. A non-numeric value throws
            // NumberFormatException during binding.
            holder.rating.setRating(Float.parseFloat(serviceCentreDataModel.getRating()));
            // Image names are relative and get the vendor_docs base as a prefix. Picasso shows the
            // car logo until loading finishes.
            String serviceCenterImage= WebConnections.vendor_docs+serviceCentreDataModel.getServiceCenterImage();
            Picasso.with(context).load(serviceCenterImage).placeholder(R.drawable.ic_car_logo_87).into(holder.imgvServiceCenter);

            // Status 1 paints the indicator in the primary colour, and every other value shows it
            // as offline.
            if(holder.serviceCentreDataModel.getServiceCenterStatus()==1) {
                ((GradientDrawable)holder.serviceCenterStatus.getBackground()).setColor(ContextCompat.getColor(context,com.jaygoo.widget.R.color.colorPrimary));
            }else{
                ((GradientDrawable)holder.serviceCenterStatus.getBackground()).setColor(ContextCompat.getColor(context,R.color.serviceCenterOffline));
            }

            // A new listener is set on every bind, replacing the previous one on the recycled
            // view.
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The chosen centre is saved in the shared temporary cart before
                    // UserCartActivity starts.
                    RawData.getTempCartDataModel().setTempCartServiceCenter(holder.serviceCentreDataModel);
                    Intent intent = new Intent(context, UserCartActivity.class);
                    intent.putExtra("isAMC",true );
                    // appointmentID and carID are forwarded from this activity's intent and become
                    // 0 when absent.
                    intent.putExtra("appointmentID",getIntent().getIntExtra("appointmentID",0));
                    intent.putExtra("carID",getIntent().getIntExtra("carID",0));
                    startActivity(intent);
                    overridePendingTransition(R.anim.animation_right, R.anim.animation_left);
                }
            });
        }

        @Override
        public int getItemCount() {
            return serviceCentreDataModelList.size();
        }
    }
}
