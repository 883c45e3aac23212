/*
 * Shows one annual maintenance plan (AMC) for the user's car and lets the user buy it. init fills
 * the header from the plan and car models held in RawData. AMCDetailAPICall then posts to
 * GetAMCDetails and flattens the returned service sets into one mixed list for ServicesAdapter.
 * Each year radio button stores amcDuration and amcCost. bookNow opens a date picker, onDateSet
 * stores SelectedServiceTime and asks for confirmation, and placeAMCOrderAPICall posts to BuyAMC
 * and hands the order to WebViewActivity. ExpandableMenuList is a separate adapter for header rows
 * with child rows from a map.
 */
package com.gallazo.navicaranausers;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.gallazo.CCTools.WebViewActivity;
import com.gallazo.connection.WebConnections;
import com.gallazo.data.AMCDataModel;
import com.gallazo.data.AMCServiceSetDataModel;
import com.gallazo.data.AddOnServicesDataModel;
import com.gallazo.data.AppPreferenceData;
import com.gallazo.data.MyCarsDataModel;
import com.gallazo.data.NameValueDataModel;
import com.gallazo.data.PartsDataModel;
import com.gallazo.data.RawData;
import com.gallazo.data.ServicesDataModel;
import com.gallazo.navicarnausers.R;
import com.gallazo.view.ExceptionHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own date-set listener, so the date chosen in the picker from bookNow comes
 * back through onDateSet.
 */
public class AMCDetailActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener{

    //Amc Duration
    double amcCost = 0;
    /**
     * Stays 0 until a year radio button is checked, then holds 1, 2 or 3. Together with amcCost it
     * gates bookNow, and it is sent to BuyAMC and passed on to WebViewActivity.
     */
    int amcDuration = 0;

    /**
     * selectedCheckBox points at whichever year button was checked last; the three listeners in
     * init keep the buttons mutually exclusive by hand.
     */
    RadioButton selectedCheckBox, rbYear1, rbYear2, rbYear3;

    // text view
    TextView txtvCarName, txtvServiceName, txtvNoOfServices,
            txtvCarMake, txtvAmcStartPrice, txtvAMCPriceYear1,
            txtvAMCPriceYear2, txtvAMCPriceYear3, txtvRegNo;

    //recycler View
    RecyclerView recyclerService;

    /**
     * One dialog is shared by both network calls; each call shows it, and both the success and
     * error listeners dismiss it.
     */
    ProgressDialog progress;
    /**
     * One Volley queue is created in init and reused for both requests.
     */
    RequestQueue queue;

    /**
     * amcDataModel is the plan being shown and myCarsDataModel is the car it is bought for; both
     * come from RawData in init and feed the UI and both request bodies.
     */
    AMCDataModel amcDataModel;
    MyCarsDataModel myCarsDataModel;

    /**
     * Created in init with the current date and time. onDateSet overwrites only year, month and
     * day, so the time of day at screen creation survives into SelectedServiceTime.
     */
    Calendar firstServiceDate;
    Context context;
    /**
     * Epoch milliseconds of the chosen first service date, set in onDateSet and passed to
     * WebViewActivity after a successful order.
     */
    long SelectedServiceTime;

    ExpandableListView expandableListView;

    SimpleDateFormat sdfOnlyYear;
    AppPreferenceData appPreferenceData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the process-wide default handler for uncaught exceptions, so crashes on any
        // thread go to ExceptionHandler from here on.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        // Kept as a field so the anonymous listeners and inner adapters can use the activity as
        // their Context.
        context = this;
        setContentView(R.layout.activity_amc_detail);

        setTitle(getString(R.string.amc_details));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // init must run before AMCDetailAPICall, because the call needs progress, queue and
        // amcDataModel set up.
        init();
        // AMCDetailAPICall
        AMCDetailAPICall();
    }

    private void init() {
        queue = Volley.newRequestQueue(context);
        progress = new ProgressDialog(context);

        firstServiceDate = Calendar.getInstance();

        // The selected plan is read straight from RawData with no null check, so whatever opens
        // this screen must set it first.
        amcDataModel = RawData.getSelectedAmcDataModel();
        appPreferenceData = new AppPreferenceData(context);

        // A car set as the detail car takes priority. Otherwise the entry at the default car
        // position in the user's car list is used.
        if (RawData.getMyCarsDetailDataModel() != null) {
            myCarsDataModel = RawData.getMyCarsDetailDataModel();
        } else {
            myCarsDataModel = (MyCarsDataModel) RawData.getMyCarsDataModelList().get(RawData.getMyDefaultCarPosition());
        }

        sdfOnlyYear = new SimpleDateFormat("yyyy");

        txtvCarName = (TextView) findViewById(R.id.txtv_amc_detail_car_name);
        txtvServiceName = (TextView) findViewById(R.id.txtv_amc_detail_name);
        txtvNoOfServices = (TextView) findViewById(R.id.txtv_amc_detail_on_of_services);
        txtvCarMake = (TextView) findViewById(R.id.txtv_amc_details_car_make);
        txtvAmcStartPrice = (TextView) findViewById(R.id.txtv_amc_details_start_at);
        txtvAMCPriceYear1 = (TextView) findViewById(R.id.txtv_amc_detail_price_year_1);
        txtvAMCPriceYear2 = (TextView) findViewById(R.id.txtv_amc_detail_price_year_2);
        txtvAMCPriceYear3 = (TextView) findViewById(R.id.txtv_amc_detail_price_year_3);
        txtvRegNo = (TextView) findViewById(R.id.txtv_amc_details_register_no);

        rbYear1 = (RadioButton) findViewById(R.id.rb_amc_year_1);
        rbYear2 = (RadioButton) findViewById(R.id.rb_amc_year_2);
        rbYear3 = (RadioButton) findViewById(R.id.rb_amc_year_3);

        recyclerService = (RecyclerView) findViewById(R.id.recycler_amc_services);
        // Vertical scrolling is turned off on the manager, so the RecyclerView does not scroll its
        // own rows.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };

        recyclerService.setLayoutManager(mLayoutManager);
        recyclerService.setItemAnimator(new DefaultItemAnimator());

        //Fill in UI
        txtvCarName.setText(myCarsDataModel.getMyCarManufacturer() + " " + myCarsDataModel.getMyCarName());
        txtvServiceName.setText(amcDataModel.getAmcName());
        txtvNoOfServices.setText(getString(R.string.no_of_service_per_year) + amcDataModel.getNoOfServices());
        txtvRegNo.setText(myCarsDataModel.getMyCarRegisterNo());
        txtvCarMake.setText(myCarsDataModel.getMyCarManufacturer() + " " + myCarsDataModel.getMyCarName() + " " + myCarsDataModel.getMyCarVariant() + " " + myCarsDataModel.getMyCarFuelType());
        // The "starts at" price is always the one-year price.
        txtvAmcStartPrice.setText(getString(R.string.starts_at) + getString(R.string.rs) + amcDataModel.getPriceYear1() + getString(R.string.only));

        txtvAMCPriceYear1.setText(getString(R.string.rs) + amcDataModel.getPriceYear1());
        txtvAMCPriceYear2.setText(getString(R.string.rs) + amcDataModel.getPriceYear2());
        txtvAMCPriceYear3.setText(getString(R.string.rs) + amcDataModel.getPriceYear3());

        // When a button becomes checked, its listener unchecks the other two. Their listeners then
        // fire with b false and do nothing, so only the checked button's branch changes duration
        // and cost.
        rbYear1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    selectedCheckBox = rbYear1;
                    selectedCheckBox.setChecked(true);
                    rbYear2.setChecked(false);
                    rbYear3.setChecked(false);

                    amcDuration = 1;
                    // Cost comes from the matching year's price. If that price is 0, bookNow still
                    // refuses with the select-years toast.
                    amcCost = amcDataModel.getPriceYear1();
                }
            }
        });

        rbYear2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    selectedCheckBox = rbYear2;
                    selectedCheckBox.setChecked(true);
                    rbYear1.setChecked(false);
                    rbYear3.setChecked(false);

                    amcDuration = 2;
                    // Two-year choice: duration 2 and the plan's year-2 price.
                    amcCost = amcDataModel.getPriceYear2();
                }
            }
        });

        rbYear3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    selectedCheckBox = rbYear3;
                    selectedCheckBox.setChecked(true);
                    rbYear1.setChecked(false);
                    rbYear2.setChecked(false);

                    amcDuration = 3;
                    // Three-year choice: duration 3 and the plan's year-3 price.
                    amcCost = amcDataModel.getPriceYear3();
                }
            }
        });
    }

    private void AMCDetailAPICall() {
        // displaying progress dialog while loading
        progress.setCancelable(false);
        progress.setMessage(getString(R.string.wait_while_loading));
        progress.show();
        //{"apiKey" : "string" , "amcID" : 0}

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("apiKey", "YOUR_API_KEY");
            // Only the plan id is sent; the server returns the plan's service sets for it.
            jsonBody.put("amcID", amcDataModel.getAmcID());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String mRequestBody = jsonBody.toString();

        // POSTs the JSON body to the GetAMCDetails endpoint under WebConnections.api_link.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebConnections.api_link + "GetAMCDetails", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dialog is dismissed before parsing, so a JSON failure below leaves the
                // screen unblocked but with an empty list.
                progress.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Rows are built only when status equals RawData.SUCCESS. Any other status
                    // leaves the list empty and shows no message.
                    if (jsonObject.getInt("status") == RawData.SUCCESS) {
                        // set up the data model for the recycler view
                        // 1 -- services
                        // 2 -- parts

                        JSONArray listSets = jsonObject.getJSONArray("listSets");
                        // A raw list mixes header, service and part models. Their order is the
                        // display order, and ServicesAdapter picks each row's layout by the
                        // element's class.
                        ArrayList amcSetsList = new ArrayList();

                        for (int i = 0;i<listSets.length();i++) {
                            // data from each set
                            JSONArray listServices = listSets.getJSONObject(i).getJSONArray("listServices");
                            // Each set starts with a header holding its setID and a 1-based label:
                            // index 0 becomes "Service No: 1". Example: set 1 with two services
                            // and one part, then set 2, gives header, service, service, part,
                            // header, and so on.
                            amcSetsList.add(new NameValueDataModel(listSets.getJSONObject(i).getInt("setID"), "Service No: " + (i + 1)));

                            for (int j = 0;j<listServices.length();j++) {
                                String serviceName = listServices.getJSONObject(j).getString("serviceName");
                                // The API's service entries carry no description, so an empty
                                // string is stored.
                                String description = "";
                                long duration =  listServices.getJSONObject(j).getLong("duration");
                                double price = listServices.getJSONObject(j).getDouble("rate");

                                int serviceStatus = 1;
                                // The second constructor argument is always 0 here, and every
                                // service gets status 1.
                                ServicesDataModel servicesDataModel = new ServicesDataModel(listServices.getJSONObject(j).getInt("serviceID"), 0, serviceName, description, duration, price, serviceStatus);

                                // look for add-on of every service
                                JSONArray listAddon = listServices.getJSONObject(j).getJSONArray("listAddons");
                                AddOnServicesDataModel addOnServicesDataModel;

                                // Each add-on of this service is built with status 1 and handed to
                                // the service model through setAddOnServicesDataModel, one call
                                // per add-on in array order.
                                if (listAddon.length() > 0) {
                                    for (int k = 0;k<listAddon.length();k++) {
                                        addOnServicesDataModel = new AddOnServicesDataModel();

                                        addOnServicesDataModel.setAddonServiceID(listAddon.getJSONObject(k).getInt("addonID"));
                                        addOnServicesDataModel.setAddonServiceName(listAddon.getJSONObject(k).getString("addonName"));
                                        addOnServicesDataModel.setDuration(listAddon.getJSONObject(k).getLong("duration"));
                                        addOnServicesDataModel.setPrice(listAddon.getJSONObject(k).getDouble("rate"));
                                        addOnServicesDataModel.setAddonStatus(1);

                                        servicesDataModel.setAddOnServicesDataModel(addOnServicesDataModel);
                                    }
                                }
                                // The service is added after its add-ons are attached, so it
                                // follows its set's header and any earlier services.
                                amcSetsList.add(servicesDataModel);
                            }

                            // Parts of a set are appended after all of that set's services, before
                            // the next set's header.
                            JSONArray listParts = listSets.getJSONObject(i).getJSONArray("listParts");
                            if (listParts.length() > 0) {
                                //Parts available
                                // extract parts array
                                for (int l = 0;l<listParts.length();l++) {
                                    String partName = listParts.getJSONObject(l).getString("partName");
                                    String partDesc = "";
                                    long duration =  listParts.getJSONObject(l).getLong("duration");
                                    double price = listParts.getJSONObject(l).getDouble("rate");

                                    int partStatus = 1;

                                    // Parts get an empty description, 0 as the second argument,
                                    // status 1 and an empty final string.
                                    PartsDataModel partsDataModel = new PartsDataModel(listParts.getJSONObject(l).getInt("partID"), 0, partName, partDesc, duration, price, partStatus, "");
                                    amcSetsList.add(partsDataModel);
                                }
                            }
                        }

                        // A new adapter is built on every successful response and replaces any
                        // earlier one.
                        ServicesAdapter serviceAdaptor = new ServicesAdapter(amcSetsList, context);
                        recyclerService.setAdapter(serviceAdaptor);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.dismiss();

                // On any Volley error, only a long network-error toast is shown; the list stays as
                // it was.
                Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // String.getBytes() without an argument encodes with the platform default charset.
                return mRequestBody.getBytes();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                // Both the header map and getBodyContentType declare the body as JSON.
                params.put("Content-Type", "application/json");
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };

        // Uses the shared retry policy from RawData, the same one the order request uses.
        stringRequest.setRetryPolicy(RawData.defaultRetryPolicy);
        queue.add(stringRequest);
    }

    public void bookNow(View view) {
        // Booking needs both a chosen duration and a nonzero cost, so a year button must be
        // checked first.
        if (amcDuration != 0 && amcCost != 0){
            // book amc plan
            Calendar mcurrentTime = Calendar.getInstance();
            // The activity is the listener, so picking a date calls onDateSet.
            DatePickerDialog datePickerDialog = new DatePickerDialog(context, this, 1, 2, 5);
            // Dates before today cannot be picked.
            datePickerDialog.getDatePicker().setMinDate(mcurrentTime.getTimeInMillis());

            Calendar maxDateCal = Calendar.getInstance();
            // The latest pickable date is two calendar months from now. For example, opening the
            // picker on 10 March allows dates up to 10 May.
            maxDateCal.add(Calendar.MONTH, 2);
            datePickerDialog.getDatePicker().setMaxDate(maxDateCal.getTimeInMillis());

            datePickerDialog.setTitle(getString(R.string.select_first_service_date));
            datePickerDialog.show();
        } else {
            // Shown when no year button has been checked yet, or when the checked year's price is
            // 0.
            Toast.makeText(context, getString(R.string.select_no_of_years), Toast.LENGTH_SHORT).show();
        }
    }

    private void placeAMCOrderAPICall() {
        // displaying progress dialog while loading
        progress.setCancelable(false);
        progress.setMessage(getString(R.string.wait_while_loading));
        progress.show();

        JSONObject jsonBody = new JSONObject();
        try {
            // The body carries the plan, its yearly service count, the chosen duration, the stored
            // user id and the car id.
            jsonBody.put("apiKey", "YOUR_API_KEY");
            jsonBody.put("amcID", amcDataModel.getAmcID());
            jsonBody.put("intervals", amcDataModel.getNoOfServices());
            jsonBody.put("amcDuration", amcDuration);
            jsonBody.put("customerID", appPreferenceData.getStoredValue(AppPreferenceData.USER_ID));
            jsonBody.put("customerCarID", myCarsDataModel.getUserCarID());
            // The total is sent as the text form of the double. For example, a cost of 4999 is
            // sent as "4999.0".
            jsonBody.put("totalAmount", String.valueOf(amcCost));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String mRequestBody = jsonBody.toString();

        // POSTs the order to the BuyAMC endpoint. Its response supplies the order code and id used
        // for the hand-off.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebConnections.api_link + "BuyAMC", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed first, so the blocking dialog closes whether the response parses or
                // not.
                progress.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Status 1 means the order was created. Any other value shows the generic
                    // error toast.
                    if (jsonObject.getInt("status") == 1) {

                        // The extras hand WebViewActivity the merchant settings, the order code
                        // and id, currency and amount, the redirect and key URLs, and the AMC
                        // details.
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("access_code", "YOUR_ACCESS_CODE");          // static
                        intent.putExtra("merchant_id", "YOUR_MERCHANT_ID");           // static
                        // order_id is filled from the response's orderCode and order_key from its
                        // orderID.
                        intent.putExtra("order_id", jsonObject.getString("orderCode"));
                        intent.putExtra("order_key", jsonObject.getString("orderID"));
                        intent.putExtra("currency", getString(R.string.indian_rupee));
                        // The amount is the same text form of amcCost sent as totalAmount, so both
                        // values match.
                        intent.putExtra("amount", String.valueOf(amcCost));
                        intent.putExtra("redirect_url", "https://merchant-portal.example/Merchant/ccavResponseHandler.aspx");        // static
                        intent.putExtra("cancel_url", "https://merchant-portal.example/Merchant/ccavResponseHandler.aspx");
                        intent.putExtra("rsa_key_url", "https://merchant-portal.example/Merchant/GetRSA.aspx");
                        // isAMC, SelectedServiceTime, customerCarID and amcDuration pass the plan
                        // purchase details to the next screen.
                        intent.putExtra("isAMC", true);
                        intent.putExtra("SelectedServiceTime", SelectedServiceTime);
                        intent.putExtra("customerCarID", myCarsDataModel.getUserCarID());
                        intent.putExtra("amcDuration", amcDuration);

                        startActivity(intent);
                        // Slide animation for moving forward. The back paths use the reverse pair.
                        overridePendingTransition(R.anim.animation_right, R.anim.animation_left);

                    } else {
                        Toast.makeText(context, getString(R.string.oops_something_wrong), Toast.LENGTH_SHORT).show();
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
                HashMap<String, String> params = new HashMap<String, String>();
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds no menu items of its own; the only handled item is the action-bar home button.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow closes the screen with the same back animation as the system
        // back button.
        if (item.getItemId() == android.R.id.home){
            finish();
            overridePendingTransition(R.anim.animation_back_right, R.anim.animation_back_left);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Must follow super.onBackPressed() so the transition applies to the finish it triggers.
        overridePendingTransition(R.anim.animation_back_right, R.anim.animation_back_left);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Only the date fields change; hours, minutes, seconds and milliseconds stay as they were
        // when init ran. A date picked at 14:30 on a screen opened at 09:15 yields that date at
        // 09:15.
        firstServiceDate.set(year, monthOfYear, dayOfMonth);
        SelectedServiceTime = firstServiceDate.getTimeInMillis();

        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        // Not cancelable, so the user must answer Yes or No. Only Yes places the order.
        dialog.setCancelable(false);
        dialog.setMessage(getString(R.string.ypu_want_to_buy_amc));
        dialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                placeAMCOrderAPICall();
            }
        });
        // A null listener means No just closes the dialog. The stored date stays until the next
        // pick.
        dialog.setNegativeButton(getString(R.string.no), null);
        dialog.create().show();
    }

    /**
     * Renders the flat list built in AMCDetailAPICall. Each position's element class decides
     * whether it is a service row, a part row or a set header.
     */
    public class ServicesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        ArrayList amcSetDataModels;
        Context context;

        /**
         * View type codes returned by getItemViewType and matched in onCreateViewHolder.
         */
        int VIEW_TYPE_SERVICE = 1;
        int VIEW_TYPE_PARTS = 2;
        int VIEW_TYPE_HEADER = 3;

        public ServicesAdapter(ArrayList amcSetDataModels, Context context) {
            this.amcSetDataModels = amcSetDataModels;
            this.context = context;
        }

        @Override
        public int getItemViewType(int position) {
            // Any element that is neither a ServicesDataModel nor a PartsDataModel is treated as a
            // header, so header elements must be NameValueDataModel or the cast in
            // onBindViewHolder fails.
            if (amcSetDataModels.get(position) instanceof ServicesDataModel) {
                return VIEW_TYPE_SERVICE;
            } else if (amcSetDataModels.get(position) instanceof PartsDataModel) {
                return VIEW_TYPE_PARTS;
            } else {
                return VIEW_TYPE_HEADER;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            if (VIEW_TYPE_SERVICE == viewType) {
                // Service and part rows share the cart row layout. Their holders hide the remove
                // button and the price block.
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_user_cart_list, parent, false);
                return new ServiceViewHolder(v);
            } else if (VIEW_TYPE_PARTS == viewType) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_user_cart_list, parent, false);
                return new PartsViewHolder(v);
            } else {
                // Headers use their own section-header layout.
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_section_header, parent, false);
                return new HeaderViewHolder(v);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof ServiceViewHolder) {
                ServicesDataModel servicesDataModel = (ServicesDataModel) amcSetDataModels.get(position);

                // Minutes are split into hours and remaining minutes, and the parsed "0" adds
                // nothing. For example, 135 gives 2 and 15, shown as "2:15 hrs.", while 45 gives
                // "0:45 min.".
                long serviceHours = (servicesDataModel.getServiceTime() / 60 + Long.parseLong("00:00".substring(0,1)));
                long serviceMinutes = (servicesDataModel.getServiceTime() % 60 + Long.parseLong("00:00".substring(3,4)));

                String timeStamp = serviceHours + ":" + serviceMinutes + (serviceHours == 0 ? " min.":" hrs.");

                ((ServiceViewHolder) holder).cartServiceName.setText(servicesDataModel.getServiceName());
                ((ServiceViewHolder) holder).cartDuration.setText(timeStamp);

                // A description whose text is "null", in any case, is shown as "N/A".
                if (!servicesDataModel.getDescription().equalsIgnoreCase("null")) {
                    ((ServiceViewHolder) holder).cartAction.setText(servicesDataModel.getDescription());
                } else {
                    ((ServiceViewHolder) holder).cartAction.setText("N/A");
                }

                // remove already existing add on services
                ((ServiceViewHolder) holder).rowContainer.removeAllViews();

                // check for the existence of add on service linked with this service
                if (servicesDataModel.getAddOnServicesDataModel() != null) {
                    // cart list
                    LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Inflated without a parent, then added to rowContainer below, so its layout
                    // params come from that container.
                    View addOnServiceInflatedItemContainer = layoutInflater.inflate(R.layout.row_add_on_service_inflate_container, null);
                    // The add-on model is stored as the view's tag.
                    addOnServiceInflatedItemContainer.setTag(servicesDataModel.getAddOnServicesDataModel());

                    TextView txtvServiceName = (TextView) addOnServiceInflatedItemContainer.findViewById(R.id.txtv_add_on_service_cost_inflate_name);
                    TextView txtvRemoveAddonService = (TextView) addOnServiceInflatedItemContainer.findViewById(R.id.txtv_add_on_service_cost_inflate_remove);

                    LinearLayout layRowServicePrice = (LinearLayout) addOnServiceInflatedItemContainer.findViewById(R.id.lay_row_ad_on_price);

                    // Remove and price controls are hidden in add-on rows here, as they are in the
                    // main rows.
                    txtvRemoveAddonService.setVisibility(View.GONE);
                    layRowServicePrice.setVisibility(View.GONE);

                    // Same hours-and-minutes split as the service row, applied to the add-on's
                    // duration.
                    long addOnServiceHours = (servicesDataModel.getAddOnServicesDataModel().getDuration() / 60 + Long.parseLong("00:00".substring(0,1)));
                    long addOnServiceMinutes = (servicesDataModel.getAddOnServicesDataModel().getDuration() % 60 + Long.parseLong("00:00".substring(3,4)));

                    String addOnServiceTimeStamp = addOnServiceHours + ":" + addOnServiceMinutes + (addOnServiceHours == 0 ? " min.":" hrs.");

                    txtvServiceName.setText(servicesDataModel.getAddOnServicesDataModel().getAddonServiceName());
                    ((ServiceViewHolder) holder).cartAction.setText("N/A");

                    ((ServiceViewHolder) holder).rowContainer.addView(addOnServiceInflatedItemContainer);
                }
            } else if (holder instanceof PartsViewHolder) {
                PartsDataModel partsDataModel = (PartsDataModel) amcSetDataModels.get(position);

                // Same duration formatting as for services, applied to the part.
                long partsHours = (partsDataModel.getServiceTime() / 60 + Long.parseLong("00:00".substring(0,1)));
                long partsMinutes = (partsDataModel.getServiceTime() % 60 + Long.parseLong("00:00".substring(3,4)));

                String timeStamp = partsHours + ":" + partsMinutes + (partsHours == 0 ? " min.":" hrs.");

                ((PartsViewHolder) holder).cartPartName.setText(partsDataModel.getPartName());
                ((PartsViewHolder) holder).cartDuration.setText(timeStamp);

                if (!partsDataModel.getPartDescription().equalsIgnoreCase("null")) {
                    ((PartsViewHolder) holder).cartAction.setText(partsDataModel.getPartDescription());
                } else {
                    ((PartsViewHolder) holder).cartAction.setText("N/A");
                }
            } else if (holder instanceof HeaderViewHolder) {
                // Header rows show only the label, for example "Service No: 2".
                NameValueDataModel nameValueDataModel = (NameValueDataModel) amcSetDataModels.get(position);
                ((HeaderViewHolder) holder).txtHeaderText.setText(nameValueDataModel.getName());
            }
        }

        @Override
        public int getItemCount() {
            // One row for every header, service and part in the flat list.
            return amcSetDataModels.size();
        }

        /**
         * Holds the service row views. The remove button and price block are hidden once, when the
         * holder is created, so every bind reuses them hidden.
         */
        public class ServiceViewHolder extends RecyclerView.ViewHolder {
            TextView cartServiceName, cartAction, cartDuration, cartRemoveService;
            LinearLayout rowContainer;

            public ServiceViewHolder(View itemView) {
                super(itemView);

                cartServiceName = (TextView) itemView.findViewById(R.id.txtv_user_cart_service_name);
                cartAction = (TextView) itemView.findViewById(R.id.txtv_user_cart_description);
                cartDuration = (TextView) itemView.findViewById(R.id.txtv_user_cart_duration);
                rowContainer = (LinearLayout) itemView.findViewById(R.id.container_add_on_services);

                TextView cartRemove = (TextView) itemView.findViewById(R.id.txtv_user_cart_remove);
                cartRemove.setVisibility(View.GONE);

                LinearLayout layRowServicePrice = (LinearLayout) itemView.findViewById(R.id.lay_row_service_price);
                layRowServicePrice.setVisibility(View.GONE);
            }
        }

        /**
         * Same row layout as services but without the add-on container; the remove and price
         * controls are hidden in the same way.
         */
        public class PartsViewHolder extends RecyclerView.ViewHolder {
            TextView cartPartName, cartAction, cartDuration;

            public PartsViewHolder(View itemView) {
                super(itemView);

                cartPartName = (TextView) itemView.findViewById(R.id.txtv_user_cart_service_name);
                cartAction = (TextView) itemView.findViewById(R.id.txtv_user_cart_description);
                cartDuration = (TextView) itemView.findViewById(R.id.txtv_user_cart_duration);

                TextView cartRemove = (TextView) itemView.findViewById(R.id.txtv_user_cart_remove);
                cartRemove.setVisibility(View.GONE);

                LinearLayout layRowServicePrice = (LinearLayout) itemView.findViewById(R.id.lay_row_service_price);
                layRowServicePrice.setVisibility(View.GONE);
            }
        }

        /**
         * Holds the single label of a set-header row.
         */
        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            TextView txtHeaderText;
            public HeaderViewHolder(View itemView) {
                super(itemView);
                txtHeaderText = (TextView) itemView.findViewById(R.id.txt_section_header);
            }
        }
    }

    /**
     * Groups come from headerNameValueList, and each group's children are the list that
     * childNameValueList maps that header model to.
     */
    @SuppressWarnings("ALL")
    public class ExpandableMenuList extends BaseExpandableListAdapter {

        Context context;
        List<NameValueDataModel> headerNameValueList;
        HashMap<NameValueDataModel, List<AMCServiceSetDataModel>> childNameValueList;

        public ExpandableMenuList(Context context, List<NameValueDataModel> headerNameValueList, HashMap<NameValueDataModel, List<AMCServiceSetDataModel>> childNameValueList) {
            this.context = context;
            this.headerNameValueList = headerNameValueList;
            this.childNameValueList = childNameValueList;
        }

        @Override
        public int getGroupCount() {
            return headerNameValueList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // The map result is used directly, so every header in the list must be a key in the
            // map.
            return childNameValueList.get(headerNameValueList.get(groupPosition)).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return headerNameValueList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childNameValueList.get(headerNameValueList.get(groupPosition)).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are just positions. hasStableIds returning false matches this, since ids change
            // when the lists change.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ViewHolderHeader holder;
            // Loads the Material Icons font from assets on every call. The expand icon is drawn as
            // a glyph in that font.
            Typeface iconFont = Typeface.createFromAsset(context.getAssets(), "fonts/MaterialIcons-Regular.ttf");
            // convertView is reused when given. The holder is stored as its tag, so later calls
            // skip the lookups and styling.
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.row_car_specification, parent, false);

                holder = new ViewHolderHeader();

                holder.txtvSpecHeader = (TextView) convertView.findViewById(R.id.txtv_row_spec_heading);
                holder.txtvSpecValue = (TextView) convertView.findViewById(R.id.txtv_row_spec);
                holder.txtvExpandIcon = (TextView) convertView.findViewById(R.id.txtv_row_spec_expand_symbol);

                holder.txtvSpecHeader.setTextColor(ContextCompat.getColor(context, R.color.black));
                // The dimension resource is already in pixels, so the text size is set with
                // COMPLEX_UNIT_PX.
                holder.txtvSpecHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_large));

                // Group rows hide the value text and show only the heading and expand icon.
                holder.txtvSpecValue.setVisibility(View.GONE);

                holder.txtvExpandIcon.setVisibility(View.VISIBLE);
                holder.txtvExpandIcon.setTypeface(iconFont);
                holder.txtvExpandIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_2x_large));

                convertView.setTag(holder);
            } else {
                holder = (ViewHolderHeader) convertView.getTag();
            }

            // The icon text switches between the collapse and expand glyph strings with the
            // group's expanded state.
            if (isExpanded) {
                //expand_less
                holder.txtvExpandIcon.setText(R.string.icon_collpase);
                holder.txtvExpandIcon.setTypeface(iconFont);
            } else {
                //expand_more
                holder.txtvExpandIcon.setText(R.string.icon_expand);
                holder.txtvExpandIcon.setTypeface(iconFont);
            }

            // The heading shows the NameValueDataModel's name for this group.
            NameValueDataModel nameValueDataModel = (NameValueDataModel) getGroup(groupPosition);
            holder.txtvSpecHeader.setText(nameValueDataModel.getName());
            return convertView;
        }

        @SuppressWarnings("NullableProblems")
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ViewHolderChild holder;
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.row_car_specification, parent, false);

                holder = new ViewHolderChild();

                holder.txtvSpecHeader = (TextView) convertView.findViewById(R.id.txtv_row_spec_heading);
                holder.txtvSpecValue = (TextView) convertView.findViewById(R.id.txtv_row_spec);

                // The casts require these TextViews to sit directly in a LinearLayout. The margins
                // are raw pixels that indent the heading from the left and the value from the
                // right.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.txtvSpecHeader.getLayoutParams();
                params.setMargins(16, 0, 0, 0);
                holder.txtvSpecHeader.setLayoutParams(params);

                params = (LinearLayout.LayoutParams) holder.txtvSpecValue.getLayoutParams();
                params.setMargins(0, 0, 16, 0);
                holder.txtvSpecValue.setLayoutParams(params);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolderChild) convertView.getTag();
            }

            // Both the heading and the value are filled from the child model's getAmcTitle.
            AMCServiceSetDataModel amcServiceSetDataModel = (AMCServiceSetDataModel) getChild(groupPosition, childPosition);
            holder.txtvSpecHeader.setText(amcServiceSetDataModel.getAmcTitle());
            holder.txtvSpecValue.setText(amcServiceSetDataModel.getAmcTitle());
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Child rows can be selected.
            return true;
        }

        /**
         * Cached views for a group row, kept in the row's tag.
         */
        class ViewHolderHeader {
            TextView txtvSpecHeader, txtvExpandIcon, txtvSpecValue;
        }

        /**
         * Cached views for a child row, kept in the row's tag.
         */
        class ViewHolderChild {
            TextView txtvSpecHeader, txtvSpecValue;
        }
    }
}
