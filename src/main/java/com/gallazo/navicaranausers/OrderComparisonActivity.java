/*
 * Fetches quotes from several service centers for the services and parts in the user's temporary
 * cart, and lets the user pick one before moving on to booking a time slot. onCreate runs init,
 * which creates the queue, dialog and cart lists, before orderComparisonData posts the cart, the
 * default car and the stored location. The JSON response becomes compareOrderDataModelList, with
 * the cart's own center moved to the front and ticked, and the inner adapter draws each quote with
 * its line items and total. A row tap, Continue or Skip then opens PickTimeSlotActivity and passes
 * on the isAMC, appointmentID and carID extras from the incoming intent; a row tap and Continue
 * also store the chosen quote in RawData.
 */
package com.gallazo.navicaranausers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.gallazo.connection.WebConnections;
import com.gallazo.data.AddOnServicesDataModel;
import com.gallazo.data.AppPreferenceData;
import com.gallazo.data.CompareOrderDataModel;
import com.gallazo.data.PartsDataModel;
import com.gallazo.data.RawData;
import com.gallazo.data.ServicesDataModel;
import com.gallazo.navicarnausers.R;
import com.gallazo.view.ExceptionHandler;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderComparisonActivity extends AppCompatActivity {

    Context context;
    RequestQueue queue;
    ProgressDialog progress;
    /**
     * Cart total from the calling screen, 0.00 when the extra is absent; it is only shown in the
     * header and is not compared with the quotes.
     */
    double UserCartGrossTotal;
    AppPreferenceData appPreferenceData;
    DecimalFormat decimalFormat;
    TextView txtvUserCartPrice;
    /**
     * Either the temp cart's own list or a new empty list, so the request loops never see null.
     */
    List<ServicesDataModel> servicesDataModelList;
    List<PartsDataModel> partsDataModelList;
    RecyclerView recyclerView;
    /**
     * Null until the first response arrives, which is why Continue and Skip check for null before
     * looping.
     */
    List<CompareOrderDataModel> compareOrderDataModelList;
    /**
     * Index of the row that a tap unticks before ticking the new one. Its start value 0 matches
     * the row the response handler places first when the cart's own center is in the results.
     */
    int selectedPosition = 0;
    OrderComparisonDataAdapter orderComparisonDataAdapter;
    LinearLayout layContinue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the default handler for uncaught exceptions on every thread of the process, not
        // just this screen.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(OrderComparisonActivity.this));

        context = this;
        setContentView(R.layout.activity_order_comparision);
        setTitle("Order Comparison");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        UserCartGrossTotal = getIntent().getDoubleExtra("UserCartGrossTotal", 0.00);
        // Clears any quote chosen on an earlier visit; a row tap or Continue sets it again.
        RawData.setSelectedCompareOrderDataModel(null);

        // Must run before orderComparisonData, which uses the queue, progress dialog and cart
        // lists created here.
        init();
        fontChange();
        orderComparisonData();


    }


    private void init() {
        queue = Volley.newRequestQueue(context);
        progress = new ProgressDialog(context);
        appPreferenceData = new AppPreferenceData(context);
        // Java DecimalFormat uses the gap after the last comma as the grouping size, so digits
        // group in threes and up to two decimals show without trailing zeros: 1234567.5 gives
        // "1,234,567.5" and 1500.0 gives "1,500".
        decimalFormat = new DecimalFormat("##,##,##,###.##");

        // getTempCartDataModel is called with no null check, so a temp cart must already be set in
        // RawData.
        if (RawData.getTempCartDataModel().getTempCartServicesDataModelList() == null) {
            servicesDataModelList = new ArrayList<>();
        } else {
            servicesDataModelList = RawData.getTempCartDataModel().getTempCartServicesDataModelList();
        }

        if (RawData.getTempCartDataModel().getTempCartPartsDataModelList() == null) {
            partsDataModelList = new ArrayList<>();
        } else {
            partsDataModelList = RawData.getTempCartDataModel().getTempCartPartsDataModelList();
        }

        txtvUserCartPrice = (TextView) findViewById(R.id.txtv_user_cart_price);

        layContinue = (LinearLayout) findViewById(R.id.lay_order_comparison_continue);

        txtvUserCartPrice.setText(getString(R.string.rs) + " " + decimalFormat.format(UserCartGrossTotal));

        layContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Finds the first ticked quote, stores it in RawData for the next screen and moves
                // on only if one was found; before any response arrives the list is null, so the
                // toast is shown.
                boolean isSelected = false;
                for (int i = 0; compareOrderDataModelList != null && i < compareOrderDataModelList.size(); i++) {
                    if (compareOrderDataModelList.get(i).isSelected()) {
                        isSelected = true;
                        RawData.setSelectedCompareOrderDataModel(compareOrderDataModelList.get(i));
                        break;
                    }
                }

                if (isSelected) {
                    Intent intent = new Intent(context, PickTimeSlotActivity.class);
                    intent.putExtra("isAMC", getIntent().getBooleanExtra("isAMC", false));
                    intent.putExtra("appointmentID", getIntent().getIntExtra("appointmentID", 0));
                    intent.putExtra("carID",getIntent().getIntExtra("carID",0));
                    startActivity(intent);
                    overridePendingTransition(R.anim.animation_right, R.anim.animation_left);
                } else {
                    Toast.makeText(context, "Please select one service center from list.", Toast.LENGTH_SHORT).show();
                }

            }
        });


        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_order_comparison);
        // A span of 1 makes the grid a single-column list.
        GridLayoutManager mLayoutManager = new GridLayoutManager(context, 1);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

    }


    private void fontChange() {
        // The arrow's text is a glyph in the Material Icons font loaded from assets, so it renders
        // only with this typeface.
        Typeface ico_material_font = Typeface.createFromAsset(getAssets(), "fonts/MaterialIcons-Regular.ttf");

        TextView txtvOrderCompareNextArrow = (TextView) findViewById(R.id.txtv_order_compare_next_arrow);

        txtvOrderCompareNextArrow.setTypeface(ico_material_font);

    }


    private void orderComparisonData() {
        // Not cancelable; only the success or error callback dismisses it.
        progress.setCancelable(false);
        progress.setMessage("Wait while loading...");
        progress.show();

        JSONObject jsonBody = new JSONObject();

        try {

            jsonBody.put("apiKey", "YOUR_API_KEY");
            jsonBody.put("serviceCenterID", RawData.getTempCartDataModel().getTempCartServiceCenter().getServiceCenterID());
            // The default car is looked up by index in RawData's car list. A bad index throws
            // IndexOutOfBoundsException, which the JSONException catch below does not handle.
            jsonBody.put("modelBodyID", RawData.getMyCarsDataModelList().get(RawData.getMyDefaultCarPosition()).getCarModelBodyID());
            jsonBody.put("varientID", RawData.getMyCarsDataModelList().get(RawData.getMyDefaultCarPosition()).getMyCarVariantID());
            // Stored float values from preferences.
            jsonBody.put("latitude", appPreferenceData.getStoredFloatValue(AppPreferenceData.UserLatitude));
            jsonBody.put("longitude", appPreferenceData.getStoredFloatValue(AppPreferenceData.UserLongitude));

            JSONArray listServiceReq = new JSONArray();
            for (int i = 0; i < servicesDataModelList.size(); i++) {
                JSONObject list = new JSONObject();
                list.put("serviceID", servicesDataModelList.get(i).getServiceID());

                // Each service carries at most one add-on; 0 is sent when it has none.
                if (servicesDataModelList.get(i).getAddOnServicesDataModel() != null) {
                    list.put("addonID", servicesDataModelList.get(i).getAddOnServicesDataModel().getAddonServiceID());
                } else {
                    list.put("addonID", 0);
                }

                listServiceReq.put(list);
            }
            jsonBody.put("listServiceReq", listServiceReq);


            JSONArray listPartReq = new JSONArray();
            for (int i = 0; i < partsDataModelList.size(); i++) {
                JSONObject list = new JSONObject();
                list.put("partID", partsDataModelList.get(i).getPartID());
                listPartReq.put(list);
            }
            // Parts go under the key listPartListReq, next to listServiceReq for services.
            jsonBody.put("listPartListReq", listPartReq);


        } catch (JSONException e) {
            // The request is still sent, with only the fields put before the failure.
            e.printStackTrace();
        }


        // Made final so the anonymous request's getBody can read it.
        final String requestBody = jsonBody.toString();

        StringRequest orderComparisonStringRequest = new StringRequest(com.android.volley.Request.Method.POST,
                WebConnections.api_link + "GetServiceComparisionNew", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed before parsing, so a parse failure still closes the dialog.
                progress.dismiss();
                try {
                    JSONObject jsonOutput = new JSONObject(response);

                    // A new list is created even when status is not SUCCESS. In that case no
                    // adapter is set and Continue finds nothing selected.
                    compareOrderDataModelList = new ArrayList<>();

                    if (jsonOutput.getInt("status") == RawData.SUCCESS) {
                        JSONArray outputArray = jsonOutput.getJSONArray("listServiceCentre");

                        for (int i = 0; i < outputArray.length(); i++) {
                            // The cart's own service center is preselected and shown first
                            if (RawData.getTempCartDataModel().getTempCartServiceCenter().getServiceCenterID() == outputArray.getJSONObject(i).getInt("serviceCentreID")) {
                                CompareOrderDataModel model = CompareOrderDataModel.parseOrderDatModel(outputArray.getJSONObject(i), true);
                                model.setSelected(true);
                                compareOrderDataModelList.add(0,model);
                            } else {
                                CompareOrderDataModel model = CompareOrderDataModel.parseOrderDatModel(outputArray.getJSONObject(i), true);
                                compareOrderDataModelList.add(model);
                            }
                        }
                        orderCompareSetAdapter(compareOrderDataModelList);
                    }


                } catch (JSONException | ParseException e) {
                    // Parse errors are only logged; the list may be left partly filled and no
                    // adapter is set.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.dismiss();
                // Network or server errors show a generic message; there is no retry from this
                // screen beyond the retry policy.
                Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // String.getBytes uses the platform default charset.
                return requestBody.getBytes();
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
        // Shares RawData's timeout and retry settings with other requests.
        orderComparisonStringRequest.setRetryPolicy(RawData.defaultRetryPolicy);
        queue.add(orderComparisonStringRequest);

    }


    /**
     * A new adapter is made for each call; the field keeps it so row clicks can refresh every row.
     */
    private void orderCompareSetAdapter(List<CompareOrderDataModel> compareOrderDataModelList) {

        orderComparisonDataAdapter = new OrderComparisonDataAdapter(compareOrderDataModelList, context);
        recyclerView.setAdapter(orderComparisonDataAdapter);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        // Item id 1 is what onOptionsItemSelected matches for Skip.
        MenuItem menuItem = menu.add(Menu.NONE, 1, 1, "Skip");
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                // Returns early, so the home case never reaches the super call.
                finish();
                overridePendingTransition(R.anim.animation_back_right, R.anim.animation_back_left);
                return true;

            // Matches the item id 1 given to Skip in onCreateOptionsMenu.
            case 1:

                // Same selection check as Continue, stopping at the first ticked row.
                boolean isSelected = false;
                for (int i = 0; compareOrderDataModelList != null && i < compareOrderDataModelList.size(); i++) {
                    if (compareOrderDataModelList.get(i).isSelected()==true) {
                        isSelected = true;
                        break;
                    }
                }

                if (isSelected) {
                    Intent intent = new Intent(context, PickTimeSlotActivity.class);
                    intent.putExtra("isAMC", getIntent().getBooleanExtra("isAMC", false));
                    intent.putExtra("appointmentID", getIntent().getIntExtra("appointmentID", 0));
                    intent.putExtra("carID",getIntent().getIntExtra("carID",0));

                    startActivity(intent);
                    overridePendingTransition(R.anim.animation_right, R.anim.animation_left);
                } else {
                    Toast.makeText(context, "Please select one service center from list.", Toast.LENGTH_SHORT).show();
                }
                // After the break, control reaches the super call at the end, whose result is
                // returned.
                break;

            default:
                break;

        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.animation_back_right, R.anim.animation_back_left);
    }


    /**
     * Draws each quote as a card listing its services, add-ons and parts. The totalCost field is
     * shared across rows: addServicesData resets it, the add-on and part helpers add to it, and
     * onBindViewHolder reads it only after all of them have run.
     */
    public class OrderComparisonDataAdapter extends RecyclerView.Adapter<OrderComparisonDataAdapter.MyViewHolder> {

        List<CompareOrderDataModel> compareOrderDataModelList;
        Context context;
        double totalCost;

        public OrderComparisonDataAdapter(List<CompareOrderDataModel> compareOrderDataModelList, Context context) {
            this.compareOrderDataModelList = compareOrderDataModelList;
            this.context = context;
        }


        @Override
        public OrderComparisonDataAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_compare_order, parent, false);

            return new OrderComparisonDataAdapter.MyViewHolder(itemView);
        }


        @Override
        public void onBindViewHolder(final OrderComparisonDataAdapter.MyViewHolder holder, final int position) {
            // Kept on the holder so the click listener acts on this row's model.
            holder.compareOrderDataModel = compareOrderDataModelList.get(position);

            holder.txtvVendorName.setText(holder.compareOrderDataModel.getSelectedServiceCentreDataModel().getName());

            // Must run before addPartsData, because it clears the row's old views and resets
            // totalCost. Example: services at 500 and 300, with a 100 add-on on the second, plus
            // one 250 part give totalCost 1150.0.
            addServicesData(holder.compareOrderDataModel.getServicesDataModelList(), holder.layCompareOrder);

            // The parts list may be null, but the services list is used with no check.
            if (holder.compareOrderDataModel.getPartsDataModelList() != null) {
                addPartsData(holder.compareOrderDataModel.getPartsDataModelList(), holder.layCompareOrder);
            }

            // Shown raw through String.valueOf, for example "1150.0", not through the activity's
            // decimalFormat.
            holder.txtvTotalCost.setText(String.valueOf(totalCost));

            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unticks the row at the old selectedPosition, ticks this one and rebinds all
                    // rows so only one tick shows. The position is the one captured when this row
                    // was bound.
                    compareOrderDataModelList.get(selectedPosition).setSelected(false);
                    selectedPosition = position;
                    holder.compareOrderDataModel.setSelected(true);
                    orderComparisonDataAdapter.notifyDataSetChanged();

                    // A tap both selects the quote and opens the next screen at once.
                    RawData.setSelectedCompareOrderDataModel(holder.compareOrderDataModel);
                    Intent intent = new Intent(context, PickTimeSlotActivity.class);
                    intent.putExtra("isAMC", getIntent().getBooleanExtra("isAMC", false));
                    intent.putExtra("appointmentID", getIntent().getIntExtra("appointmentID", 0));
                    intent.putExtra("carID",getIntent().getIntExtra("carID",0));
                    startActivity(intent);
                    overridePendingTransition(R.anim.animation_right, R.anim.animation_left);
                }
            });

            if (holder.compareOrderDataModel.isSelected()) {
                holder.imgViewTick.setImageResource(R.drawable.tick_mark_dark);
            } else {
                // Resource 0 clears the image, so recycled rows do not keep an old tick.
                holder.imgViewTick.setImageResource(0);
            }

        }

        private void addServicesData(List<ServicesDataModel> servicesDataModelList, LinearLayout layout) {
            // Recycled holders still hold the previous row's line items, so they are removed
            // before new ones are added.
            layout.removeAllViews();
            totalCost = 0;
            for (int i = 0; i < servicesDataModelList.size(); i++) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // With a null parent the inflated row's own root layout parameters are not
                // applied.
                View addView = inflater.inflate(R.layout.row_compare_order_name_price, null);
                TextView txtvOrderServiceName = (TextView) addView.findViewById(R.id.txtv_row_compare_service_Name);
                TextView txtvOrderServicePrice = (TextView) addView.findViewById(R.id.txtv_row_compare_service_price);
                addView.setTag(servicesDataModelList.get(i));

                txtvOrderServiceName.setText(servicesDataModelList.get(i).getServiceName());
                txtvOrderServicePrice.setText(getString(R.string.rs) + " " + servicesDataModelList.get(i).getRate());

                // Each service's rate is added before its add-on's price.
                totalCost += servicesDataModelList.get(i).getRate();

                layout.addView(addView);

                if (servicesDataModelList.get(i).getAddOnServicesDataModel() != null) {
                    addAddOnData(servicesDataModelList.get(i).getAddOnServicesDataModel(), layout);
                }
            }
        }


        /**
         * Adds one line right under its parent service and adds its price to the row total.
         */
        private void addAddOnData(AddOnServicesDataModel addOnServicesDataModel, LinearLayout layout) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View addView = inflater.inflate(R.layout.row_compare_order_name_price, null);

            TextView txtvOrderServiceName = (TextView) addView.findViewById(R.id.txtv_row_compare_service_Name);
            TextView txtvOrderServicePrice = (TextView) addView.findViewById(R.id.txtv_row_compare_service_price);

            txtvOrderServiceName.setText(addOnServicesDataModel.getAddonServiceName());
            txtvOrderServicePrice.setText(getString(R.string.rs) + " " + addOnServicesDataModel.getPrice());

            totalCost += addOnServicesDataModel.getPrice();

            layout.addView(addView);
        }


        /**
         * Appends part lines after the service lines without clearing the layout, and adds each
         * rate to the same running total.
         */
        private void addPartsData(List<PartsDataModel> partsDataModelList, LinearLayout layout) {
            for (int i = 0; i < partsDataModelList.size(); i++) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View addView = inflater.inflate(R.layout.row_compare_order_name_price, null);
                TextView txtvOrderServiceName = (TextView) addView.findViewById(R.id.txtv_row_compare_service_Name);
                TextView txtvOrderServicePrice = (TextView) addView.findViewById(R.id.txtv_row_compare_service_price);

                totalCost += partsDataModelList.get(i).getRate();

                addView.setTag(partsDataModelList.get(i));

                txtvOrderServiceName.setText(partsDataModelList.get(i).getPartName());
                txtvOrderServicePrice.setText(getString(R.string.rs) + " " + partsDataModelList.get(i).getRate());

                layout.addView(addView);
            }
        }

        @Override
        public int getItemCount() {
            return compareOrderDataModelList.size();
        }


        /**
         * cardView is the whole inflated row, so a tap anywhere on the card selects it.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView txtvVendorName;
            TextView txtvTotalCost;
            ImageView imgViewTick;
            LinearLayout layCompareOrder;
            View cardView;
            CompareOrderDataModel compareOrderDataModel;


            public MyViewHolder(View itemView) {
                super(itemView);
                cardView = itemView;
                txtvVendorName = (TextView) itemView.findViewById(R.id.txtv_row_compare_vendor_name);
                txtvTotalCost = (TextView) itemView.findViewById(R.id.txtv_row_compare_total_price);
                imgViewTick = (ImageView) itemView.findViewById(R.id.imgv_selected_service_center);
                layCompareOrder = (LinearLayout) itemView.findViewById(R.id.lay_compare_order_service);
            }
        }
    }


}
