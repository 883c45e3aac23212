/*
 * Shows a paged list of cars from a remote service, either a filterable used-car list or a
 * recommended list, depending on the int extra "fromActivity". Filter selections live in shared
 * SelectionDataModel lists: the dialog checkboxes write their flags in place, and each request
 * re-reads them. Every filter change resets current_page and clears the list, then calls
 * allUsedCarListAPICall. Each successful page appends its cars, asks for one native ad and adds a
 * trailing null footer row. The scroll listener calls the adapter's load-more listener, which
 * exists only between a successful response and the next request.
 */
package com.gallazo.navicaranausers;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.jaygoo.widget.RangeSeekBar;
import com.gallazo.adapter.UsedCarAdapter;
import com.gallazo.connection.WebConnections;
import com.gallazo.data.AppPreferenceData;
import com.gallazo.data.RawData;
import com.gallazo.data.SelectionDataModel;
import com.gallazo.data.SellingCarsListDataModel;
import com.gallazo.navicarnausers.R;
import com.gallazo.view.ExceptionHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the filter state, the paging counters and the car list, all mutated on the main thread by
 * click, scroll, Volley and ad-loader callbacks.
 */
public class UsedCarActivity extends AppCompatActivity {

    CardView layCarMake, layFuelType, layBodyType, layCarYear, layGallazoCertified, layCarSortBy;
    ImageView imgvCertified;
    DrawerLayout drawerLayout;
    TextView txtvResetFilter, txtvFilterPrice, txtvSelectedCarModelName, txtvSelectedFuelName, txtvSelectedBodyType,
            txtvPurchaseYear, txtvGallazoCertified, txtvSortBy;
    RangeSeekBar rangeSeekBar;
    List<SelectionDataModel> makeSelectionModelList, fuelSelectionModelList, carBodyTypeList, carPurchaseYearList;
    DecimalFormat formatter;
    /**
     * Certified-only filter flag, flipped by the certified row and sent as the boolean
     * "isGallazoVerified".
     */
    boolean isGallazoCertified=false;
    /**
     * Price bounds as whole-lakh strings taken from the seek bar, where "0" marks an open bound;
     * the request appends five zeros to each.
     */
    String minPrice="0",maxPrice="0";
    LinearLayout layClearFilter;
    JSONObject jsonObject;
    RequestQueue queue;
    ProgressDialog progress;
    Context context;
    AppPreferenceData appPreferenceData;

    RecyclerView recyclerView;
    UsedCarAdapter usedCarAdapter;
    List<Object> sellingCarsListDataModelList;
    /**
     * current_page is sent as "offset" and grows by one per successful page, so it counts pages,
     * not rows. limitCount is the page size. fromActivity picks the mode (1 means filterable used
     * cars). sortByPrice is 1 for low-to-high and 0 for high-to-low, matching the sort label.
     */
    int current_page=0,limitCount=10,fromActivity,sortByPrice =1;
    private int lastVisibleItem, totalItemCount;
    /**
     * With a threshold of 1, loading starts once the last adapter position is visible.
     */
    private int visibleThreshold = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the process-wide default handler, so it covers uncaught exceptions on any thread,
        // not just this screen's.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.activity_nav_drawer_used_car);
        context=this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        drawerLayout = findViewById(R.id.drawer_layout_used_car_filter);
        // A missing extra yields -1, which falls into the recommended branch below.
        fromActivity=getIntent().getIntExtra("fromActivity",-1);

        // Only mode 1 uses the filter drawer; other modes lock it closed, and onPrepareOptionsMenu
        // hides its menu item.
        if(fromActivity==1){
            setTitle("Used Cars");
        }else {
            setTitle("Recommended Cars");
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        // Empty until GetCarMake answers, so the filters work before and without it.
        makeSelectionModelList =new ArrayList<>();
        // These fixed ids are sent as "fuelTypeIDs" when ticked. The display names go only to the
        // dialog and the label.
        fuelSelectionModelList =new ArrayList<>();
        fuelSelectionModelList.add(new SelectionDataModel(2,"Diesel",false));
        fuelSelectionModelList.add(new SelectionDataModel(3,"Petrol",false));
        fuelSelectionModelList.add(new SelectionDataModel(4,"Electric",false));
        fuelSelectionModelList.add(new SelectionDataModel(5,"CNG",false));

        // Each body-type id stands for a group of server ids; allUsedCarListAPICall expands them
        // when it builds the request.
        carBodyTypeList =new ArrayList<>();
        carBodyTypeList.add(new SelectionDataModel(17,"Hatchback",false));
        carBodyTypeList.add(new SelectionDataModel(13,"Sedan",false));
        carBodyTypeList.add(new SelectionDataModel(1,"MPV",false));
        carBodyTypeList.add(new SelectionDataModel(6,"SUV",false));
        carBodyTypeList.add(new SelectionDataModel(2,"Sport",false));
        carBodyTypeList.add(new SelectionDataModel(15,"Pickup Truck",false));
        carBodyTypeList.add(new SelectionDataModel(10,"Super Car",false));
        carBodyTypeList.add(new SelectionDataModel(9,"Super Luxury Car",false));

        carPurchaseYearList =new ArrayList<>();
        final Calendar calendar = Calendar.getInstance();
        // Builds 15 entries whose ids are 0 to 14, going from the current year back 14 years. The
        // request code relies on entry 14 being the open-ended "& less" one.
        for(int i=0;i<15;i++){
            String year = String.valueOf(calendar.get(Calendar.YEAR) - i);
            // The last entry's name becomes "<year> & less", and the request splits it back on the
            // space to get the year.
            if(i==14){
                carPurchaseYearList.add(new SelectionDataModel(i,year+" & less",false));
            }
            else {
                carPurchaseYearList.add(new SelectionDataModel(i,year,false));
            }
        }

        // init must run before the scroll listener below, because it assigns recyclerView and its
        // layout manager. changeTypeFace also needs the views that init finds.
        init();
        changeTypeFace();

        // Reuses the vertical LinearLayoutManager installed in init, so this cast holds.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // For example, 11 rows (10 cars plus the footer) with last visible position 10
                // gives 11 <= 11, so the next page is requested. While a request is in flight the
                // listener is null, so repeated scroll events do nothing.
                if (totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    //End has been reached
                    if (usedCarAdapter.onLoadMoreListener != null) {
                        usedCarAdapter.onLoadMoreListener.onLoadMore();
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }
        });
        // Loads the manufacturer list first; the first car page is requested only after that call
        // succeeds.
        carBrandAPICall();

    }

    private void init() {

        // "#0" prints no decimals, so a float such as 12.6 from the seek bar becomes "13".
        formatter = new DecimalFormat("#0");
        queue = Volley.newRequestQueue(context);
        progress = new ProgressDialog(context);
        appPreferenceData = new AppPreferenceData(context);

        txtvResetFilter = findViewById(R.id.txtv_new_car_filter_reset);
        txtvFilterPrice = findViewById(R.id.txtv_new_car_filter_price);
        txtvSelectedCarModelName = findViewById(R.id.txtv_new_car_filter_selected_model);
        txtvSelectedFuelName = findViewById(R.id.txtv_new_car_filter_selected_fuel);
        txtvSelectedBodyType = findViewById(R.id.txtv_new_car_filter_selected_body_type);
        txtvGallazoCertified = findViewById(R.id.txtv_filter_gallazo_certified);
        txtvPurchaseYear = findViewById(R.id.txtv_new_car_filter_year);
        txtvSortBy = findViewById(R.id.txtv_car_filter_sort_by);
        imgvCertified = findViewById(R.id.imgv_car_filter_certified);
        rangeSeekBar = findViewById(R.id.seekBar_new_car_filter);

        layClearFilter = findViewById(R.id.lay_car_clear_filter);
        layCarMake = findViewById(R.id.lay_new_car_filter_make);
        layFuelType = findViewById(R.id.lay_new_car_filter_fuel);
        layBodyType = findViewById(R.id.lay_new_car_filter_body_type);
        layGallazoCertified = findViewById(R.id.lay_new_car_filter_certified);
        layCarYear = findViewById(R.id.lay_new_car_filter_year);
        layCarSortBy = findViewById(R.id.lay_car_filter_sort_by);

        recyclerView = findViewById(R.id.container_home_used_cars);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        sellingCarsListDataModelList=new ArrayList<>();
        usedCarAdapter=new UsedCarAdapter(sellingCarsListDataModelList,context);
        recyclerView.setAdapter(usedCarAdapter);

        // The bar spans 1 to 40 lakh. Its two end values act as "no limit" in the listener below.
        rangeSeekBar.setRange(1,40);
        rangeSeekBar.setValue(1,40);
        rangeSeekBar.setOnRangeChangedListener(new RangeSeekBar.OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float left, float right, boolean isFromUser) {

                // Recomputed on every drag step, but no request is sent here; the touch listener
                // sends it on release.
                minPrice=formatter.format(left);
                maxPrice=formatter.format(right);

                // 1 and 40 are the bar's ends, and a bound sitting on an end is treated as open.
                if(left==1 && right==40) {
                    txtvFilterPrice.setText("All Ranges");
                    minPrice="0";
                    maxPrice="0";
                }
                else if(left!=1 && right==40){
                    maxPrice="0";
                    txtvFilterPrice.setText("Above " + formatter.format(left) + " lakh");
                }
                else if(left!= 1 && right != 40)
                    txtvFilterPrice.setText(getString(R.string.rs) + formatter.format(left) + " lakh - " + getString(R.string.rs) + formatter.format(right) + " lakh");
                else
                    txtvFilterPrice.setText("Below " + formatter.format(right) + " lakh");
            }
        });

        //API CALLING
        rangeSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Fetches only when the finger lifts, so one drag produces one request with the
                // final bounds.
                if(motionEvent.getAction()==MotionEvent.ACTION_UP){
                    current_page=0;
                    sellingCarsListDataModelList.clear();
                    usedCarAdapter.notifyDataSetChanged();
                    allUsedCarListAPICall();
                }
                // Returning false leaves the event unconsumed, so the seek bar still handles the
                // drag itself.
                return false;
            }
        });

        layClearFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // After moving the thumbs back to the ends, the bounds are also reset to "0"
                // explicitly further down, before the request is built.
                rangeSeekBar.setValue(1,40);
                txtvFilterPrice.setText("All Ranges");

                //Clear manufacturer list
                for(int x=0;x<makeSelectionModelList.size();x++){
                    makeSelectionModelList.get(x).setSelection(false);
                }
                txtvSelectedCarModelName.setVisibility(View.GONE);
                txtvSelectedCarModelName.setText("");

                //Clear fuel list
                for(int x = 0; x< fuelSelectionModelList.size(); x++){
                    fuelSelectionModelList.get(x).setSelection(false);
                }
                txtvSelectedFuelName.setVisibility(View.GONE);
                txtvSelectedFuelName.setText("");

                //Clear carBodyType list
                for(int x = 0; x< carBodyTypeList.size(); x++){
                    carBodyTypeList.get(x).setSelection(false);
                }
                txtvSelectedBodyType.setVisibility(View.GONE);
                txtvSelectedBodyType.setText("");

                //Clear purchase year list
                for(int x = 0; x< carPurchaseYearList.size(); x++){
                    carPurchaseYearList.get(x).setSelection(false);
                }
                txtvPurchaseYear.setVisibility(View.GONE);
                txtvPurchaseYear.setText("");

                // Resets the certified row to its unselected look, the same look the toggle below
                // uses.
                isGallazoCertified=false;
                txtvGallazoCertified.setTypeface(null, Typeface.NORMAL);
                txtvGallazoCertified.setTextColor(ContextCompat.getColor(context, R.color.location_container_bg));
                imgvCertified.setBackgroundResource(R.drawable.ic_certified_non_selected);

                // Back to low-to-high, the default sort set in the field declaration.
                sortByPrice=1;
                txtvSortBy.setText("Price -- Low to High");

                // Each reload follows the same steps: back to the first page, empty the list,
                // notify the adapter, then request. current_page must be 0 before the call,
                // because the response only drops the footer when the page is above 0.
                current_page=0;
                sellingCarsListDataModelList.clear();
                usedCarAdapter.notifyDataSetChanged();
                minPrice="0";
                maxPrice="0";
                allUsedCarListAPICall();
            }
        });

        layCarMake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog receives the current field. Once GetCarMake has answered, that is the
                // list the response built, so its flags are the ones read later.
                carManufactureListBox(makeSelectionModelList,1);
            }
        });

        layFuelType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                carManufactureListBox(fuelSelectionModelList,2);
            }
        });

        layBodyType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                carManufactureListBox(carBodyTypeList,3);
            }
        });

        // Both the year and certified rows are forced visible here, whatever the layout's own
        // visibility says.
        layCarYear.setVisibility(View.VISIBLE);
        layCarYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                carManufactureListBox(carPurchaseYearList,4);
            }
        });

        layGallazoCertified.setVisibility(View.VISIBLE);
        layGallazoCertified.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Flips the certified flag and its style together, then reloads from the first
                // page.
                if(isGallazoCertified){
                    isGallazoCertified=false;
                    txtvGallazoCertified.setTypeface(null, Typeface.NORMAL);
                    txtvGallazoCertified.setTextColor(ContextCompat.getColor(context, R.color.location_container_bg));
                    imgvCertified.setBackgroundResource(R.drawable.ic_certified_non_selected);
                }
                else {
                    isGallazoCertified=true;
                    txtvGallazoCertified.setTypeface(null, Typeface.BOLD);
                    txtvGallazoCertified.setTextColor(ContextCompat.getColor(context, R.color.black));
                    imgvCertified.setBackgroundResource(R.drawable.ic_certified_selected);
                }

                current_page=0;
                sellingCarsListDataModelList.clear();
                usedCarAdapter.notifyDataSetChanged();
                allUsedCarListAPICall();
            }
        });

        layCarSortBy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles between the two sort orders and reloads from the first page.
                if(sortByPrice ==1){
                    sortByPrice =0;
                    txtvSortBy.setText("Price -- High to Low");
                }
                else {
                    sortByPrice =1;
                    txtvSortBy.setText("Price -- Low to High");
                }

                current_page=0;
                sellingCarsListDataModelList.clear();
                usedCarAdapter.notifyDataSetChanged();
                allUsedCarListAPICall();
            }
        });
    }

    private void changeTypeFace() {

        // Loads the icon font from assets and applies it to the reset and arrow text views, so
        // their text draws as icon glyphs.
        Typeface typeface=Typeface.createFromAsset(getAssets(),"fonts/MaterialIcons-Regular.ttf");

        txtvResetFilter.setTypeface(typeface);
        ((TextView)findViewById(R.id.txtv_new_car_filter_arrow_make)).setTypeface(typeface);
        ((TextView)findViewById(R.id.txtv_new_car_filter_arrow_fuel)).setTypeface(typeface);
        ((TextView)findViewById(R.id.txtv_new_car_filter_arrow_body_type)).setTypeface(typeface);
        ((TextView)findViewById(R.id.txtv_new_car_filter_arrow_year)).setTypeface(typeface);
    }

    /**
     * This shows a checklist dialog over the given list, editing its selection flags in place.
     * filterType picks the header: 1 make, 2 fuel, 3 body type, anything else year. On Apply, a
     * label is updated only for types 1 to 4.
     */
    private void carManufactureListBox(final List<SelectionDataModel> selectionModelList, final int filterType) {

        // Creates a fresh dialog on each tap. The list it shows is the shared one, so ticks made
        // here stay after the dialog closes.
        final Dialog dialog=new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_car_manufacture_list);

        final TextView headerText=(TextView)dialog.findViewById(R.id.txtv_filter_dialog_header);
        Button cancelButton=(Button)dialog.findViewById(R.id.btn_cancel_filter);
        Button applyButton=(Button)dialog.findViewById(R.id.btn_apply_filter);

        final RecyclerView manufacturerList=(RecyclerView)dialog.findViewById(R.id.recycler_car_manufacturer);
        manufacturerList.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false));
        // The adapter writes checkbox changes straight into the model flags. Cancel only
        // dismisses, so ticks it leaves behind are used by the next request even though the label
        // is not refreshed.
        manufacturerList.setAdapter(new CarManufacturerFilterAdapter(context,selectionModelList));

        if(filterType==1){
            headerText.setText("Select Manufacturer");
        }
        else if(filterType==2){
            headerText.setText("Select Fuel Type");
        }
        else if(filterType==3){
            headerText.setText("Select Body Type");
        }
        else {
            headerText.setText("Select Year");
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This collects the names of ticked rows, comma-separated.
                String selectedNames="";

                for(int i=0;i<selectionModelList.size();i++){

                    if(selectionModelList.get(i).isSelection()){
                        selectedNames=selectedNames+(selectedNames.equalsIgnoreCase("")? selectionModelList.get(i).getName() : ", "+selectionModelList.get(i).getName());
                    }

                }

                // The names string only drives the label text. The request reads the ids from the
                // model flags, not from this string.
                dialog.dismiss();

                // If nothing is ticked, the label is still made visible, with empty text.
                if(filterType==1){
                    txtvSelectedCarModelName.setVisibility(View.VISIBLE);
                    txtvSelectedCarModelName.setText(selectedNames);
                }
                else if(filterType==2){
                    txtvSelectedFuelName.setVisibility(View.VISIBLE);
                    txtvSelectedFuelName.setText(selectedNames);
                }
                else if(filterType==3){
                    txtvSelectedBodyType.setVisibility(View.VISIBLE);
                    txtvSelectedBodyType.setText(selectedNames);
                }
                else if(filterType==4){
                    txtvPurchaseYear.setVisibility(View.VISIBLE);
                    txtvPurchaseYear.setText(selectedNames);
                }

                // Applying always reloads from the first page, even if the selection did not
                // change.
                current_page=0;
                sellingCarsListDataModelList.clear();
                usedCarAdapter.notifyDataSetChanged();
                allUsedCarListAPICall();
            }
        });

        dialog.show();
        // These attributes are set after show(), so the dialog fills the screen width while its
        // height wraps its content.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    private void carBrandAPICall() {

        // The dialog cannot be dismissed by the user. It stays up across both requests and is
        // closed by the first car-page response, or by this call's error handler.
        progress.setCancelable(false);
        progress.setMessage("Wait while loading...");
        progress.show();

        // The index and offset are fixed at 0, so one call fetches the whole manufacturer list.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("apiKey", "YOUR_API_KEY");
            jsonObject.put("index",0);
            jsonObject.put("offset", 0);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        final String mRequestBody = jsonObject.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebConnections.api_link +"GetCarMake",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Replaces the list rather than clearing it, so any earlier manufacturer
                        // ticks are dropped and every make starts unticked.
                        makeSelectionModelList =new ArrayList<>();

                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            // On a non-success status or a JSON error the make list stays empty,
                            // but the first car page is still requested.
                            if(jsonObject.getInt("status")==RawData.SUCCESS){

                                JSONArray manufacturerArray=jsonObject.getJSONArray("listCarMake");
                                for(int i=0;i<manufacturerArray.length();i++){

                                    makeSelectionModelList.add(new SelectionDataModel(manufacturerArray.getJSONObject(i).getInt("makeiD"),manufacturerArray.getJSONObject(i).getString("make"),false));
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Chains the first used-car page here, so the progress dialog shown above
                        // is dismissed by that response.
                        allUsedCarListAPICall();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // On a network error no car page is requested; the list stays empty until a filter
                // change triggers a reload.
                progress.dismiss();
                Toast.makeText(context,getString(R.string.network_error), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json";
            }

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
        };

        // Unlike the car-list request, this one gets no tag, so cancelAll(this) in
        // allUsedCarListAPICall does not cancel it.
        stringRequest.setRetryPolicy(RawData.defaultRetryPolicy);
        queue.add(stringRequest);
    }

    private void allUsedCarListAPICall() {

        // Load-more is detached while a request is in flight, so scrolling cannot ask for the same
        // page twice. It is reattached only after a status 1 response, so a non-1 status or a
        // network error stops further paging. A page still pending for the old filters is
        // cancelled, so its answer never reaches the list cleared for the new ones.
        removeLoadMoreListener();
        queue.cancelAll(this);

        String car_url="";
        // Only the first page shows the blocking dialog; later pages rely on the footer row.
        if(current_page<=0) {
            progress.setCancelable(false);
            progress.setMessage("Wait while loading...");
            progress.show();
        }

        final JSONObject jsonObject = new JSONObject();
        try {

            // Mode 1 builds a filtered used-car query. Every other mode sends only paging,
            // location and user id to the recommended endpoint.
            if(fromActivity==1){

                // Each string gathers the ticked ids comma-separated with no trailing comma, e.g.
                // ticking the Diesel and CNG fuel entries gives "2,5". An empty string means no
                // filter on that field.
                String selectedCarMake="",selectedFuelType="",selectedBodyType="",selectedPurchaseYear="";

                for(int x = 0; x< makeSelectionModelList.size(); x++){

                    if(makeSelectionModelList.get(x).isSelection()){
                        selectedCarMake=selectedCarMake+(selectedCarMake.equalsIgnoreCase("") ? makeSelectionModelList.get(x).getId() : ","+makeSelectionModelList.get(x).getId());
                    }
                }

                for(int x = 0; x< fuelSelectionModelList.size(); x++){
                    if(fuelSelectionModelList.get(x).isSelection()){
                        selectedFuelType=selectedFuelType+(selectedFuelType.equalsIgnoreCase("") ? fuelSelectionModelList.get(x).getId() : ","+fuelSelectionModelList.get(x).getId());
                    }
                }

                for(int x = 0; x< carBodyTypeList.size(); x++){
                    if(carBodyTypeList.get(x).isSelection()){

                        // Each body-type id is replaced by its fixed group of ids, e.g. ticking 17
                        // and 2 gives "17,12,4,16,2". An id not listed here adds nothing.
                        if(carBodyTypeList.get(x).getId()==17){
                            selectedBodyType=selectedBodyType+(selectedBodyType.equalsIgnoreCase("") ? "17,12,4,16" : ",17,12,4,16");
                        }
                        else if(carBodyTypeList.get(x).getId()==13){
                            selectedBodyType=selectedBodyType+(selectedBodyType.equalsIgnoreCase("") ? "13,11,5,3" : ",13,11,5,3");
                        }
                        else if(carBodyTypeList.get(x).getId()==1){
                            selectedBodyType=selectedBodyType+(selectedBodyType.equalsIgnoreCase("") ? "1,18,19" : ",1,18,19");
                        }
                        else if(carBodyTypeList.get(x).getId()==6){
                            selectedBodyType=selectedBodyType+(selectedBodyType.equalsIgnoreCase("") ? "6,14,7,8" : ",6,14,7,8");
                        }
                        else if(carBodyTypeList.get(x).getId()==2){
                            selectedBodyType=selectedBodyType+(selectedBodyType.equalsIgnoreCase("") ? "2" : ",2");
                        }
                        else if(carBodyTypeList.get(x).getId()==10){
                            selectedBodyType=selectedBodyType+(selectedBodyType.equalsIgnoreCase("") ? "10" : ",10");
                        }
                        else if(carBodyTypeList.get(x).getId()==15){
                            selectedBodyType=selectedBodyType+(selectedBodyType.equalsIgnoreCase("") ? "15" : ",15");
                        }
                        else if(carBodyTypeList.get(x).getId()==9){
                            selectedBodyType=selectedBodyType+(selectedBodyType.equalsIgnoreCase("") ? "9" : ",9");
                        }
                    }
                }

                for(int x = 0; x< carPurchaseYearList.size(); x++){
                    if(carPurchaseYearList.get(x).isSelection()){

                        // Entry 14 sends its year with a trailing "-"; the other entries send the
                        // year name as is. For example, ticking entry 1 and entry 14 gives
                        // "<year1>,<year14>-".
                        if(x==14){
                            String[] year=carPurchaseYearList.get(x).getName().split(" ");
                            selectedPurchaseYear=selectedPurchaseYear+(selectedPurchaseYear.equalsIgnoreCase("") ? year[0]+"-" : ","+year[0]+"-");

                        }
                        else {
                            selectedPurchaseYear=selectedPurchaseYear+(selectedPurchaseYear.equalsIgnoreCase("") ? carPurchaseYearList.get(x).getName() : ","+carPurchaseYearList.get(x).getName());
                        }
                    }
                }

                jsonObject.put("apiKey", "YOUR_API_KEY");
                // Appending five zeros converts lakh to units, e.g. "5" becomes "500000"; an open
                // bound "0" becomes "000000".
                jsonObject.put("minPrice", minPrice + "00000");
                jsonObject.put("maxPrice", maxPrice + "00000");
                jsonObject.put("makeIDs", selectedCarMake);
                jsonObject.put("fuelTypeIDs", selectedFuelType);
                jsonObject.put("bodyTypeIDs", selectedBodyType);
                jsonObject.put("isGallazoVerified", isGallazoCertified);
                jsonObject.put("purchaseYears", selectedPurchaseYear);
                jsonObject.put("userID", appPreferenceData.getStoredValue(AppPreferenceData.USER_ID));
                jsonObject.put("latitude", appPreferenceData.getStoredFloatValue(AppPreferenceData.UserLatitude));
                jsonObject.put("longitude", appPreferenceData.getStoredFloatValue(AppPreferenceData.UserLongitude));
                // The page index goes out as the offset, so the second page sends offset 1 with
                // limit 10.
                jsonObject.put("offset", current_page);
                jsonObject.put("limit", limitCount);
                jsonObject.put("sortByPrice", sortByPrice);

                // If put throws, the catch only logs, and the request still goes out with whatever
                // fields were set before the failure.
                car_url=WebConnections.api_link+"GetUsedCarWithFilters";
            }
            else {

                jsonObject.put("apiKey", "YOUR_API_KEY");
                jsonObject.put("offset", current_page);
                jsonObject.put("limit", limitCount);
                jsonObject.put("latitude", appPreferenceData.getStoredFloatValue(AppPreferenceData.UserLatitude));
                jsonObject.put("longitude", appPreferenceData.getStoredFloatValue(AppPreferenceData.UserLongitude));
                jsonObject.put("customerID", appPreferenceData.getStoredValue(AppPreferenceData.USER_ID));

                car_url=WebConnections.api_link+"GetRecommendedModels";
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        final String mRequestBody = jsonObject.toString();
        Log.i("req_usedCarList",mRequestBody);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, car_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.i("response_usedCarList",response);

                // Pairs with the progress dialog shown for page 0; later pages never opened it.
                if(current_page <=0){
                    progress.dismiss();
                }
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    // The array key depends on the mode, matching the endpoint chosen when the
                    // request was built.
                    if(jsonObject.getInt("status")==RawData.SUCCESS){

                        JSONArray usedCarArray;

                        if(fromActivity==1){
                            usedCarArray=jsonObject.getJSONArray("listUsedCar");
                        }
                        else {
                            usedCarArray=jsonObject.getJSONArray("listRecommendedModels");
                        }

                        // From the second page on, the last row is the footer null from the
                        // previous page. It is removed before appending, so exactly one footer
                        // remains. notifyItemRemoved(size) names the old last position.
                        if(current_page > 0) {
                            if(sellingCarsListDataModelList.size()>0) {
                                sellingCarsListDataModelList.remove(sellingCarsListDataModelList.size() - 1);
                            }
                            usedCarAdapter.notifyItemRemoved(sellingCarsListDataModelList.size());
                        }

                        // Each element becomes one SellingCarsListDataModel row, in server order.
                        for (int i=0;i<usedCarArray.length();i++) {
                            SellingCarsListDataModel sellingCarsListDataModel=SellingCarsListDataModel.ParseSellingCarList(usedCarArray.getJSONObject(i));
                            sellingCarsListDataModelList.add(sellingCarsListDataModel);
                        }

                        // Page parity is checked before the increment, so pages 0, 2, 4… request a
                        // content ad and pages 1, 3… request an app-install ad.
                        if(current_page %2==0){
                            addAdsInList(1);
                        }
                        else{
                            addAdsInList(0);
                        }

                        // Incremented only on success, so a failed page is asked for again with
                        // the same offset.
                        current_page++;

                        // The trailing null is the footer row, and the ad callbacks insert just
                        // before it.
                        sellingCarsListDataModelList.add(null);
                        if(sellingCarsListDataModelList!=null){
                            usedCarAdapter.notifyDataSetChanged();
                        }
                        // Only success re-enables paging. A non-success status or a network error
                        // leaves the listener null, and scrolling stops fetching.
                        loadMoreListener();
                    }
                    else {

                        // On failure past the first page the footer is removed and not re-added,
                        // so the list ends after the last loaded rows.
                        if(current_page>0) {
                            if(sellingCarsListDataModelList.size()>0) {
                                sellingCarsListDataModelList.remove(sellingCarsListDataModelList.size() - 1);
                            }
                            usedCarAdapter.notifyItemRemoved(sellingCarsListDataModelList.size());
                        }
                    }

                    // Shows the empty-state text only when the list holds no rows at all, e.g.
                    // after a non-success first page.
                    if (sellingCarsListDataModelList.size()>0) {
                        recyclerView.setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.txtv_no_used_car_avail)).setVisibility(View.GONE);
                    }
                    else{
                        recyclerView.setVisibility(View.GONE);
                        ((TextView) findViewById(R.id.txtv_no_used_car_avail)).setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Later-page errors leave the footer in place and the load-more listener null, so
                // a filter change or reset is needed to fetch again.
                if(current_page <=0){
                    progress.dismiss();
                }
                Toast.makeText(context,getString(R.string.network_error), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json";
            }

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

        };

        stringRequest.setRetryPolicy(RawData.defaultRetryPolicy);
        // Tagging with the activity lets the next call's cancelAll(this) drop this request if it
        // is still queued or in flight.
        stringRequest.setTag(this);
        queue.add(stringRequest);
    }

    private void addAdsInList(int pos) {

        // The ad unit id comes from a string resource; each call builds a loader for a single ad.
        AdLoader.Builder adLoad = new AdLoader.Builder(UsedCarActivity.this, getString(R.string.NativeExpressAdView));
        // pos 0 asks for an app-install ad, any other value for a content ad. Either kind goes
        // into the same list as a car row.
        if (pos == 0) {
            adLoad.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd ad) {

                    // This callback runs only after onResponse has appended the trailing null.
                    // Inserting at size()-1 therefore places the ad just ahead of that footer row
                    // and after the page's cars. A filter change may have emptied the list
                    // meanwhile; the ad is then dropped.
                    if(sellingCarsListDataModelList.size()>0) {
                        sellingCarsListDataModelList.add((sellingCarsListDataModelList.size()-1),ad);
                        usedCarAdapter.notifyDataSetChanged();
                    }
                }
            })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                        }
                    });
        } else {
            adLoad.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(NativeContentAd ad) {

                    if(sellingCarsListDataModelList.size()>0) {
                        sellingCarsListDataModelList.add((sellingCarsListDataModelList.size()-1),ad);
                        usedCarAdapter.notifyDataSetChanged();
                    }
                }
            })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                        }
                    });
        }
        // Loading is asynchronous. A failure does nothing, because both onAdFailedToLoad bodies
        // are empty, so that page simply has no ad.
        adLoad.build().loadAd(new AdRequest.Builder().build());
    }

    /**
     * The installed listener calls allUsedCarListAPICall with the already-incremented
     * current_page, so it fetches the next page.
     */
    void loadMoreListener() {
        usedCarAdapter.setOnLoadMoreListener(new UsedCarAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

                allUsedCarListAPICall();
            }
        });
    }

    /**
     * The null check lets this run even before init has created the adapter.
     */
    void removeLoadMoreListener() {
        if(usedCarAdapter != null) {
            usedCarAdapter.setOnLoadMoreListener(null);
        }
    }

    /**
     * Binds one checkbox per SelectionDataModel. Toggling writes the flag into the model right
     * away, and that list is the same instance the activity reads when it builds requests.
     */
    public class CarManufacturerFilterAdapter extends RecyclerView.Adapter<CarManufacturerFilterAdapter.MyViewHolder> {

        Context context;
        List<SelectionDataModel> selectionDataModelList;

        public CarManufacturerFilterAdapter(Context context, List<SelectionDataModel> selectionDataModelList) {
            this.context=context;
            this.selectionDataModelList=selectionDataModelList;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_car_manufacture_filter, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {

            // The model is kept on the holder so the checkbox listener updates the row currently
            // bound, not the one the view showed before recycling.
            holder.selectionDataModel =selectionDataModelList.get(position);
            holder.chbxCarManufacturer.setText(holder.selectionDataModel.getName());
            // This holder's listener is attached before setChecked, so a recycled checkbox cannot
            // fire the previous row's listener into another model.
            holder.chbxCarManufacturer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                        holder.selectionDataModel.setSelection(true);
                    }
                    else{
                        holder.selectionDataModel.setSelection(false);
                    }
                }
            });

            // setChecked here fires the listener attached just above, which writes back the same
            // value the model already holds.
            if(holder.selectionDataModel.isSelection()){
                holder.chbxCarManufacturer.setChecked(true);
            }
            else {
                holder.chbxCarManufacturer.setChecked(false);
            }
        }

        @Override
        public int getItemCount() {
            // The count is read from the shared list, so a list replaced after the dialog opened
            // is not reflected here.
            return selectionDataModelList.size();
        }

        /**
         * Holds the checkbox and the model bound to it at the moment.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {

            CheckBox chbxCarManufacturer;
            SelectionDataModel selectionDataModel;

            public MyViewHolder(View view) {
                super(view);

                chbxCarManufacturer=view.findViewById(R.id.chbx_car_manu_filter);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the filter menu. onPrepareOptionsMenu then hides its filter item outside mode
        // 1.
        getMenuInflater().inflate(R.menu.menu_filter_car, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Both cases fall through to the superclass unless the screen finishes.
        switch (item.getItemId()){

            case android.R.id.home:

                // Up closes an open end drawer first; only when it is closed does it finish with
                // the back animation.
                if (!drawerLayout.isDrawerOpen(Gravity.END)) {
                    finish();
                    overridePendingTransition(R.anim.animation_back_right,R.anim.animation_back_left);
                    return true;
                }
                else {
                    drawerLayout.closeDrawer(Gravity.END);
                }
                break;
            // Toggles the filter drawer that slides in from the end edge.
            case R.id.action_filter:

                if (drawerLayout.isDrawerOpen(Gravity.END)) {
                    drawerLayout.closeDrawer(Gravity.END);
                } else {
                    drawerLayout.openDrawer(Gravity.END);
                }
                break ;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Recommended mode has no filters, so the drawer toggle is hidden to match the locked
        // drawer.
        if(fromActivity!=1){
            menu.findItem(R.id.action_filter).setVisible(false);
        }
        return true;
    }

    @Override
    public void onBackPressed() {

        // Back closes the filter drawer first; otherwise it leaves with the same animation as Up.
        if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawer(Gravity.END);
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.animation_back_right,R.anim.animation_back_left);
        }
    }
}
