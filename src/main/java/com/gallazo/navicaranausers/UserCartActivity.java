/*
 * Shows the temporary cart held in RawData as two row lists, services (with an optional add-on
 * each) and parts, and keeps a gross total in step with them. Removing a row edits the list the
 * activity and its adapter share, recomputes the total, and posts the remaining IDs to the
 * UpdateTempCart endpoint. Once both lists are empty the screen closes, either from removals or
 * after a confirmed Clear Cart request. Continue refuses carts with struck rows, then opens the
 * comparison or time-slot screen with the total and the intent's ids. A separate flow fetches the
 * user's addresses for pick-up, and onResume shows whichever address RawData then holds.
 */
package com.gallazo.navicaranausers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.gallazo.data.MyAddressDataModel;
import com.gallazo.data.PartsDataModel;
import com.gallazo.data.RawData;
import com.gallazo.data.ServicesDataModel;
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
 * Cart screen; with the "isAMC" extra set, remove controls and Clear Cart are hidden and the total
 * is forced to zero.
 */
public class UserCartActivity extends AppCompatActivity {

    /**
     * Each list is filled only when its cart section is non-empty; otherwise its section is hidden
     * and the view never gets an adapter.
     */
    RecyclerView serviceRecyclerView, partsRecyclerView;
    /**
     * True once that section is empty; changeVisibility closes the screen only when both are true.
     */
    boolean serviceFlag = false, partFlag = false;
    /**
     * The same list object is handed to UserCartServicesAdapter, so the adapter's removals are
     * seen here by calculateCartValue and the Continue check.
     */
    List<ServicesDataModel> servicesDataModelList;
    List<PartsDataModel> partsDataModelList;
    /**
     * Filled by the address request and then handed to RawData for the address list screen.
     */
    List<MyAddressDataModel> myAddressDataModelList;
    /**
     * Last value written by calculateCartValue, sent forward as "UserCartGrossTotal".
     */
    double grossPrice;
    TextView txtvGrossTotal, txtvUserName, txtvUserMobileNo, txtvUserAddress;
    LinearLayout layContinue;
    DecimalFormat decimalFormat;
    RequestQueue queue;
    ProgressDialog progress;
    AppPreferenceData appPreferenceData;
    Context context;
    /**
     * Reused by the address response to start whichever address screen the status selects.
     */
    Intent intent;
    CardView cardPickUpAddress;
    Button btnSelectAddress,btnRemoveAddress;
    /**
     * Read once in onCreate from the launching intent, defaulting to false, and consulted by the
     * adapters, the total and the menu.
     */
    boolean isAMC;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the process-wide default handler, so it covers every thread that has no handler of
        // its own, not just this screen.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.activity_user_cart);
        context = UserCartActivity.this;
        setTitle("Cart");
        // Shows the Up arrow, whose android.R.id.home item onOptionsItemSelected handles by
        // finishing.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A null list from the temp cart becomes a new empty list, so later code can call size()
        // on these fields.
        if(RawData.getTempCartDataModel().getTempCartServicesDataModelList() == null)
            servicesDataModelList = new ArrayList<>();
        else
            servicesDataModelList = RawData.getTempCartDataModel().getTempCartServicesDataModelList();

        if(RawData.getTempCartDataModel().getTempCartPartsDataModelList() == null)
            partsDataModelList = new ArrayList<>();
        else
            partsDataModelList = RawData.getTempCartDataModel().getTempCartPartsDataModelList();


        // Must be read before init, because the view holders and the total both branch on it.
        isAMC  = getIntent().getBooleanExtra("isAMC",false);

        // Order matters: init needs the lists above to pick sections and adapters, and
        // calculateCartValue writes into the view and formatter that init creates.
        init();
        fontChange();
        calculateCartValue();
    }



    private void init() {

        // DecimalFormat groups by the last interval in the pattern, three digits, and keeps up to
        // two fraction digits without trailing zeros, so 1234567.5 shows as "1,234,567.5" and 850
        // as "850".
        decimalFormat = new DecimalFormat("##,##,##,###.##");
        // One queue serves every request this screen makes.
        queue = Volley.newRequestQueue(context);
        progress = new ProgressDialog(context);
        appPreferenceData = new AppPreferenceData(context);
        txtvGrossTotal = (TextView) findViewById(R.id.txtv_user_cart_gross_total);
        txtvUserName = (TextView) findViewById(R.id.txtv_user_cart_user_name);
        txtvUserMobileNo = (TextView) findViewById(R.id.txtv_user_cart_user_mobile);
        txtvUserAddress = (TextView) findViewById(R.id.txtv_user_cart_user_address);
        layContinue = (LinearLayout) findViewById(R.id.lay_user_cart_cost);
        serviceRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_service_summery);
        partsRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_part_summery);
        cardPickUpAddress = (CardView)findViewById(R.id.card_user_cart_pick_up_address);
        btnSelectAddress = (Button)findViewById(R.id.btn_select_need_pick_up_drop);
        btnRemoveAddress = (Button)findViewById(R.id.btn_remove_need_pick_up_drop);

        // An empty services cart hides its whole section and marks it done right away, so a later
        // part removal alone can close the screen.
        if(servicesDataModelList == null || servicesDataModelList.size() == 0){
            ((LinearLayout) findViewById(R.id.lay_cart_service_summery)).setVisibility(View.GONE);
            serviceFlag = true;
        }else{
            // Turns off the list's own vertical scrolling; its rows are measured and laid out in
            // full inside the surrounding layout.
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            serviceRecyclerView.setLayoutManager(mLayoutManager);
            serviceRecyclerView.setItemAnimator(new DefaultItemAnimator());
            UserCartServicesAdapter userCartServicesAdapter = new UserCartServicesAdapter(servicesDataModelList, context);
            serviceRecyclerView.setAdapter(userCartServicesAdapter);
        }

        // Same rule as services: no parts means a hidden section and partFlag already true.
        if(partsDataModelList == null || partsDataModelList.size() == 0){
            ((LinearLayout) findViewById(R.id.lay_cart_part_summery)).setVisibility(View.GONE);
            partFlag = true;
        }else{
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            partsRecyclerView.setLayoutManager(mLayoutManager);
            partsRecyclerView.setItemAnimator(new DefaultItemAnimator());
            UserCartPartsAdapter userCartPartsAdapter = new UserCartPartsAdapter(partsDataModelList, context);
            partsRecyclerView.setAdapter(userCartPartsAdapter);
        }

        // Continue proceeds only when no service, add-on or part is struck, meaning none has a
        // status of 0.
        layContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags start true, so an empty list never blocks Continue.
                boolean serviceStatusFlag = true;
                boolean partStatusFlag = true;
                if(servicesDataModelList == null || servicesDataModelList.size() == 0){
                }else{
                    for(int i =0; i<servicesDataModelList.size(); i++) {
                        if (servicesDataModelList.get(i).getServiceStatus() == 0) {
                            serviceStatusFlag = false;
                            break;
                        }

                        // A service whose own status is non-zero still blocks Continue if its
                        // attached add-on has status 0.
                        if (servicesDataModelList.get(i).getAddOnServicesDataModel() != null && servicesDataModelList.get(i).getAddOnServicesDataModel().getAddonStatus() == 0) {
                            serviceStatusFlag = false;
                            break;
                        }
                    }
                }

                if(partsDataModelList == null || partsDataModelList.size() == 0){
                }else{
                    for(int i = 0; i < partsDataModelList.size(); i++) {
                        if (partsDataModelList.get(i).getPartStatus() == 0) {
                            partStatusFlag = false;
                            break;
                        }
                    }
                }

                // One bad row in either list is enough to show the toast and stay on the cart.
                if(!partStatusFlag || !serviceStatusFlag) {

                    Toast.makeText(context, "Please remove strike items from your cart.", Toast.LENGTH_SHORT).show();
                }else {

                    Intent intent;
                    // Services in a non-AMC cart go through the comparison screen; an AMC cart, or
                    // one holding only parts, goes straight to picking a time slot.
                    if(servicesDataModelList.size() > 0 && !isAMC) {

                        intent = new Intent(context, OrderComparisonActivity.class);
                    } else {
                        // No quotes on this path: a quote chosen for an earlier cart must not
                        // replace this cart's items and centre in the next screens.
                        RawData.setSelectedCompareOrderDataModel(null);
                        intent = new Intent(context, PickTimeSlotActivity.class);
                    }
                    // Every route receives the AMC flag, the incoming appointment and car ids (0
                    // when absent) and the current gross total.
                    intent.putExtra("isAMC", isAMC);
                    intent.putExtra("appointmentID", getIntent().getIntExtra("appointmentID",0));
                    intent.putExtra("carID", getIntent().getIntExtra("carID",0));
                    intent.putExtra("UserCartGrossTotal", grossPrice);
                    startActivity(intent);
                    overridePendingTransition(R.anim.animation_right, R.anim.animation_left);
                }
            }
        });

        btnSelectAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address list comes from the server on each tap rather than from any cached
                // copy.
                userAllAddressApiCall();
            }
        });

        btnRemoveAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeAddressDialogBox();
            }
        });
    }

    /**
     * Shows a progress dialog that can't be cancelled, then posts the user id, the stored latitude
     * and longitude and a radius to GetUserAddress; both the response and the error path dismiss
     * it.
     */
    private void userAllAddressApiCall() {
        progress.setCancelable(false);
        progress.setMessage("Wait while loading...");
        progress.show();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("apiKey", "YOUR_API_KEY");
            // User id and coordinates come from AppPreferenceData, so they reflect whatever was
            // stored there last.
            jsonObject.put("userID", appPreferenceData.getStoredValue(AppPreferenceData.USER_ID));
            jsonObject.put("latitude", appPreferenceData.getStoredFloatValue(AppPreferenceData.UserLatitude));
            jsonObject.put("longitude", appPreferenceData.getStoredFloatValue(AppPreferenceData.UserLongitude));
            jsonObject.put("radius", 10);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String mRequestBody = jsonObject.toString();

        // The anonymous subclass overrides the body and headers so the JSON object goes out as the
        // raw POST body.
        StringRequest strReq = new StringRequest(Request.Method.POST, WebConnections.api_link + "GetUserAddress",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        progress.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            // Any status other than RawData.SUCCESS is treated as having no saved
                            // address and opens the add-address screen instead of the list.
                            if (jsonObject.getInt("status") == RawData.SUCCESS) {

                                JSONArray jsonArray = jsonObject.getJSONArray("listUserAddress");

                                // A fresh list on each response, so addresses from an earlier
                                // fetch never mix in.
                                myAddressDataModelList = new ArrayList<MyAddressDataModel>();
                                for(int i=0;i<jsonArray.length();i++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    MyAddressDataModel myAddressDataModel = MyAddressDataModel.ParseMyAddressDataModel(jsonObject1);
                                    myAddressDataModelList.add(myAddressDataModel);
                                }
                                // The address list screen receives the parsed list through
                                // RawData, not through intent extras.
                                RawData.setMyAllAddressDataModelList(myAddressDataModelList);

                                intent = new Intent(context, ShowAddressActivity.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.animation_right, R.anim.animation_left);

                            } else {

                                intent = new Intent(context, AddressActivity.class);
                                // An edit position of -1 is passed as the new-address case for
                                // that screen.
                                intent.putExtra("EditPosition", -1);
                                startActivity(intent);
                                overridePendingTransition(R.anim.animation_right, R.anim.animation_left);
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

                        // Any Volley failure, including a timeout under the retry policy, shows
                        // the generic network error string.
                        Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                    }

                }) {
            @Override
            public String getBodyContentType() {
                return "application/json";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // String.getBytes() with no argument encodes in the platform default charset.
                return mRequestBody.getBytes();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                return params;
            }

        };
        // Timeouts and retries follow the shared policy in RawData.
        strReq.setRetryPolicy(RawData.defaultRetryPolicy);
        queue.add(strReq);

    }

    /**
     * Asks before dropping the pick-up and drop address; YES clears RawData's address and puts the
     * controls back the way onResume leaves them when no address exists.
     */
    private void removeAddressDialogBox() {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage("Are you sure you want to cancel PickUP and Drop Service?");
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {

                // Clearing the shared model keeps onResume from showing the card again when the
                // screen returns.
                RawData.setMyAddressDataModel(null);
                btnRemoveAddress.setVisibility(View.GONE);
                cardPickUpAddress.setVisibility(View.GONE);
                btnSelectAddress.setText(getString(R.string.select_address_if_need_pick_up));
            }
        });

        alertDialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    /**
     * Loads the icon font so the text in the next-arrow view is drawn as a glyph.
     */
    private void fontChange() {
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/MaterialIcons-Regular.ttf");
        ((TextView) findViewById(R.id.txtv_user_cart_next_arrow)).setTypeface(font);
    }

    /**
     * Binds service rows, each with an optional add-on row, from the list it shares with the
     * activity; remove actions go back to the activity to recompute the total and sync the cart.
     */
    public class UserCartServicesAdapter extends RecyclerView.Adapter<UserCartServicesAdapter.MyViewHolder> {
        List<ServicesDataModel> servicesDataModelList;
        Context context;

        /**
         * Keeps the caller's list reference, not a copy, so removals here change the activity's
         * field.
         */
        public UserCartServicesAdapter(List<ServicesDataModel> servicesDataModelList, Context context) {
            this.servicesDataModelList = servicesDataModelList;
            this.context = context;
        }
        /**
         * Holds the bound model so click listeners set during binding can reach the row's current
         * service.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            ServicesDataModel servicesDataModel;
            TextView cartServiceName, cartServiceRate, cartDescription, cartDuration, cartRemoveService;
            LinearLayout rowContainer;
            public MyViewHolder(View view) {
                super(view);
                cartServiceName = (TextView) view.findViewById(R.id.txtv_user_cart_service_name);
                cartServiceRate = (TextView) view.findViewById(R.id.txtv_user_cart_service_cost);
                cartDescription = (TextView) view.findViewById(R.id.txtv_user_cart_description);
                cartDuration = (TextView) view.findViewById(R.id.txtv_user_cart_duration);
                cartRemoveService = (TextView) view.findViewById(R.id.txtv_user_cart_remove);
                rowContainer = (LinearLayout) view.findViewById(R.id.container_add_on_services);

                // The remove control is drawn with the icon font, like the next arrow.
                Typeface font = Typeface.createFromAsset(getAssets(), "fonts/MaterialIcons-Regular.ttf");
                cartRemoveService.setTypeface(font);

                // AMC carts can't be edited, so the remove control is hidden for every row.
                if(isAMC){
                    cartRemoveService.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public UserCartServicesAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_user_cart_list, parent, false);
            return new MyViewHolder(itemView);
        }

        /**
         * Rebuilds every visual part of the row because holders are reused; the strike flags and
         * the add-on container are reset for each bind.
         */
        @Override
        public void onBindViewHolder(final UserCartServicesAdapter.MyViewHolder holder, final int position) {

            // Saved on the holder so the add-on removal below changes the very model this row
            // shows.
            holder.servicesDataModel = servicesDataModelList.get(position);
            long hours, minutes;
            String d = "00:00";
            // For example, 90 minutes gives "1:30 hrs." and 45 gives "0:45 min.". Minutes are not
            // zero-padded.
            hours = (holder.servicesDataModel.getServiceTime() / 60) + Long.parseLong(d.substring(0, 1));
            minutes = (holder.servicesDataModel.getServiceTime() % 60) + Long.parseLong(d.substring(3, 4));
            // Each digit parsed from "00:00" is 0, so hours and minutes are just the quotient and
            // remainder of the service time by 60.
            final String duration = hours + ":" + minutes + (hours == 0 ? " min." : " hrs.");

            holder.cartServiceRate.setText(String.valueOf(holder.servicesDataModel.getRate()));
            // Status 0 strikes the row; any other status clears a strike left on a recycled row.
            if(holder.servicesDataModel.getServiceStatus() == 0){
                holder.cartServiceName.setPaintFlags(holder.cartServiceName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.cartServiceRate.setPaintFlags(holder.cartServiceRate.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                holder.cartServiceName.setPaintFlags(holder.cartServiceName.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                holder.cartServiceRate.setPaintFlags(holder.cartServiceRate.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }
            holder.cartServiceName.setText(holder.servicesDataModel.getServiceName());
            holder.cartDuration.setText(duration);
            // An empty description shows "N/A".
            if (!holder.servicesDataModel.getDescription().equalsIgnoreCase("")) {
                holder.cartDescription.setText(holder.servicesDataModel.getDescription());
            } else {
                holder.cartDescription.setText("N/A");
            }

            // Clears add-on views left from a previous bind of this holder; without it a recycled
            // row would stack several add-on rows.
            holder.rowContainer.removeAllViews();
            if (holder.servicesDataModel.getAddOnServicesDataModel() != null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated fresh on each bind, so its strike flags start clear and need no reset
                // branch.
                View rowView = inflater.inflate(R.layout.row_add_on_service_inflate_container, null);
                rowView.setTag(holder.servicesDataModel.getAddOnServicesDataModel());
                TextView txtvRemove = (TextView) rowView.findViewById(R.id.txtv_add_on_service_cost_inflate_remove);
                TextView txtvAddOnName = (TextView) rowView.findViewById(R.id.txtv_add_on_service_cost_inflate_name);
                TextView txtvAddOnPrice = (TextView) rowView.findViewById(R.id.txtv_add_on_service_cost_inflate_cost);
                long addOnHours, addOnMinutes;
                // Same split as the service duration: 30 minutes gives "0:30 min." and the row
                // reads "<price> / 0:30 min.".
                addOnHours = (holder.servicesDataModel.getAddOnServicesDataModel().getDuration() / 60) + Long.parseLong(d.substring(0, 1));
                addOnMinutes = (holder.servicesDataModel.getAddOnServicesDataModel().getDuration() % 60) + Long.parseLong(d.substring(3, 4));
                String addOnDuration = addOnHours + ":" + addOnMinutes + (addOnHours == 0 ? " min." : " hrs.");

                // An add-on with status 0 is struck, and it blocks Continue in the same way a
                // struck service does.
                if(holder.servicesDataModel.getAddOnServicesDataModel().getAddonStatus() == 0){
                    txtvAddOnName.setPaintFlags(txtvAddOnName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    txtvAddOnPrice.setPaintFlags(txtvAddOnPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }

                txtvAddOnName.setText(holder.servicesDataModel.getAddOnServicesDataModel().getAddonServiceName());
                txtvAddOnPrice.setText(String.valueOf(holder.servicesDataModel.getAddOnServicesDataModel().getPrice() + " / " + addOnDuration));
                Typeface font = Typeface.createFromAsset(getAssets(), "fonts/MaterialIcons-Regular.ttf");
                txtvRemove.setTypeface(font);

                if(isAMC){
                    txtvRemove.setVisibility(View.GONE);
                }

                txtvRemove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.setMessage("Are you sure you want to remove this add on Service?");
                        alertDialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Dropping the add-on from the model takes its price out of the
                                // next total and its ID out of the sync request.
                                holder.servicesDataModel.setAddOnServicesDataModel(null);
                                UserCartServicesAdapter.this.notifyDataSetChanged();
                                // The total is recomputed before the sync request is sent, so the
                                // screen updates at once whatever the server replies.
                                calculateCartValue();
                                updateTempCartAPICall();
                            }
                        });
                        alertDialogBuilder.setNegativeButton("NO", null);

                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }
                });

                holder.rowContainer.addView(rowView);
            }

            // Removing a service also removes its add-on, since the add-on lives on the service
            // model.
            holder.cartRemoveService.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setMessage("Are you sure you want to remove this Service?");

                    alertDialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The shared list loses this entry, so getItemCount, the total and the
                            // Continue check all see the smaller list.
                            servicesDataModelList.remove(position);
                            dialog.dismiss();
                            UserCartServicesAdapter.this.notifyDataSetChanged();
                            calculateCartValue();
                            updateTempCartAPICall();

                            // When the last service goes, the flag must be set before
                            // changeVisibility so the screen can close if parts are already empty.
                            if(servicesDataModelList.size() == 0){
                                serviceFlag = true;
                                ((LinearLayout) findViewById(R.id.lay_cart_service_summery)).setVisibility(View.GONE);
                                changeVisibility();
                            }else{
                                serviceFlag = false;
                                ((LinearLayout) findViewById(R.id.lay_cart_service_summery)).setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    alertDialogBuilder.setNegativeButton("NO", null);
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            });
        }

        /**
         * Counts the shared list, so it drops as soon as a removal takes place.
         */
        @Override
        public int getItemCount() {
            return servicesDataModelList.size();
        }
    }

    /**
     * Binds part rows with the same row layout as services but with no add-on container; removals
     * recompute the total and sync the cart.
     */
    public class UserCartPartsAdapter extends RecyclerView.Adapter<UserCartPartsAdapter.MyViewHolder> {
        List<PartsDataModel> partsDataModelList;
        Context context;
        /**
         * Keeps the caller's list reference, so removals change the activity's partsDataModelList.
         */
        public UserCartPartsAdapter(List<PartsDataModel> partsDataModelList, Context context) {
            this.partsDataModelList = partsDataModelList;
            this.context = context;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            PartsDataModel partsDataModel;
            TextView  cartPartName, cartPartRate, cartDescription, cartDuration, cartRemoveParts;

            public MyViewHolder(View view) {
                super(view);

                cartPartName = (TextView) view.findViewById(R.id.txtv_user_cart_service_name);
                cartPartRate = (TextView) view.findViewById(R.id.txtv_user_cart_service_cost);
                cartDescription = (TextView) view.findViewById(R.id.txtv_user_cart_description);
                cartDuration = (TextView) view.findViewById(R.id.txtv_user_cart_duration);
                cartRemoveParts = (TextView) view.findViewById(R.id.txtv_user_cart_remove);

                Typeface font = Typeface.createFromAsset(getAssets(), "fonts/MaterialIcons-Regular.ttf");
                cartRemoveParts.setTypeface(font);

                // Parts also can't be removed in an AMC cart.
                if(isAMC){
                    cartRemoveParts.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public UserCartPartsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_user_cart_list, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final UserCartPartsAdapter.MyViewHolder holder, final int position) {

            // Stored on the holder so the row and its listener refer to the same part.
            holder.partsDataModel = partsDataModelList.get(position);

            long hours, minutes;
            String d = "00:00";
            // The same hours and minutes split as service rows: 125 minutes reads "2:5 hrs.".
            hours = (holder.partsDataModel.getServiceTime() / 60) + Long.parseLong(d.substring(0, 1));
            minutes = (holder.partsDataModel.getServiceTime() % 60) + Long.parseLong(d.substring(3, 4));
            final String duration = hours + ":" + minutes + (hours == 0 ? " min." : " hrs.");

            // Status 0 strikes the part and blocks Continue; other values clear a strike left on a
            // recycled holder.
            if(holder.partsDataModel.getPartStatus() == 0){
                holder.cartPartName.setPaintFlags(holder.cartPartName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.cartPartRate.setPaintFlags(holder.cartPartRate.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                holder.cartPartName.setPaintFlags(holder.cartPartName.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                holder.cartPartRate.setPaintFlags(holder.cartPartRate.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }

            // The rate is shown with a single leading space before it.
            holder.cartPartRate.setText(" " + String.valueOf(holder.partsDataModel.getRate()));
            holder.cartPartName.setText(holder.partsDataModel.getPartName());
            holder.cartDuration.setText(duration);
            // An empty part description is shown as "N/A".
            if (!holder.partsDataModel.getPartDescription().equalsIgnoreCase("")) {
                holder.cartDescription.setText(holder.partsDataModel.getPartDescription());
            } else {
                holder.cartDescription.setText("N/A");
            }

            // This dialog doesn't call setCancelable(false), so a back press or an outside tap
            // closes it without removing the part.
            holder.cartRemoveParts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                    alertDialogBuilder.setMessage("Are you sure you want to remove this Part?");

                    alertDialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Removal changes the shared list first, so the notify, the total and
                            // the emptiness check below all use the new size.
                            partsDataModelList.remove(position);
                            UserCartPartsAdapter.this.notifyDataSetChanged();
                            calculateCartValue();
                            updateTempCartAPICall();
                            // partFlag is set before changeVisibility, which finishes the activity
                            // when services are empty too.
                            if (partsDataModelList.size() == 0) {
                                partFlag = true;
                                changeVisibility();
                                ((LinearLayout) findViewById(R.id.lay_cart_part_summery)).setVisibility(View.GONE);
                            } else {
                                partFlag = false;
                                ((LinearLayout) findViewById(R.id.lay_cart_part_summery)).setVisibility(View.VISIBLE);
                            }
                        }
                    });

                    alertDialogBuilder.setNegativeButton("NO", null);
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            });
        }

        @Override
        public int getItemCount() {
            return partsDataModelList.size();
        }
    }

    /**
     * Sums each service rate, its add-on price if present, and every part rate. For example, a 500
     * service with a 150 add-on plus a 200 part gives 850.
     */
    private void calculateCartValue() {

        // The services and parts subtotals are kept apart and added at the end.
        double sevGrossTotal = 0;
        double partGrossTotal = 0;
        // Nothing adds to this term, so it stays 0 in the sum.
        double mcGrossTotal = 0;

        for(int i = 0; i< servicesDataModelList.size(); i++) {
            sevGrossTotal += servicesDataModelList.get(i).getRate();

            if (servicesDataModelList.get(i).getAddOnServicesDataModel() != null) {
                sevGrossTotal += servicesDataModelList.get(i).getAddOnServicesDataModel().getPrice();
            }
        }
        // Unlike the services loop, parts get a null check; both fields are set non-null in
        // onCreate.
        if (partsDataModelList != null) {
            for(int i = 0; i< partsDataModelList.size(); i++)
                partGrossTotal += partsDataModelList.get(i).getRate();
        }

        grossPrice = sevGrossTotal + partGrossTotal + mcGrossTotal;
        // An AMC cart is shown and passed on as 0.0 no matter what its rows cost.
        if(isAMC){
            grossPrice = 0.0;
        }
        // The currency string, a space, then the grouped amount; 850 shows as the currency text
        // followed by " 850".
        txtvGrossTotal.setText(getString(R.string.rs) + " " + decimalFormat.format(grossPrice));
    }

    /**
     * Closes the screen with the back animation only when both sections are empty, from removals
     * or a confirmed clear.
     */
    private void changeVisibility() {
        if (serviceFlag && partFlag) {
            finish();
            overridePendingTransition(R.anim.animation_back_right, R.anim.animation_back_left);
        }
    }

    /**
     * Sends the cart's remaining service, add-on and part IDs to UpdateTempCart with no progress
     * dialog; failures only show a toast.
     */
    private void updateTempCartAPICall() {
        String serviceIDs = "", partIDs = "", addonIDs = "";
        int action;
        // IDs come from the lists RawData returns now, not from this activity's fields, so what is
        // sent matches the adapters' edits only while those are the same lists.
        if(RawData.getTempCartDataModel().getTempCartServicesDataModelList() != null) {

            List<ServicesDataModel> mServiceModelList = RawData.getTempCartDataModel().getTempCartServicesDataModelList();

            for(int i=0;i<mServiceModelList.size();i++){
                // Builds a comma-separated list without a leading comma: IDs 4 then 9 give "4,9".
                serviceIDs += (serviceIDs.equalsIgnoreCase("") ? ""+mServiceModelList.get(i).getServiceID() : ","+mServiceModelList.get(i).getServiceID());

                if(mServiceModelList.get(i).getAddOnServicesDataModel() != null){
                    addonIDs += (addonIDs.equalsIgnoreCase("") ? "" +mServiceModelList.get(i).getAddOnServicesDataModel().getAddonServiceID() : ","+mServiceModelList.get(i).getAddOnServicesDataModel().getAddonServiceID());
                }
            }
        }
        if(RawData.getTempCartDataModel().getTempCartPartsDataModelList() != null) {
            List<PartsDataModel> mPartModelList = RawData.getTempCartDataModel().getTempCartPartsDataModelList();

            for(int i=0;i<mPartModelList.size();i++){
                partIDs += (partIDs.equalsIgnoreCase("") ? ""+mPartModelList.get(i).getPartID() : ","+mPartModelList.get(i).getPartID());
            }
        }

        // Action 0 means nothing is left to keep; add-on IDs don't count because an add-on exists
        // only on a service.
        if(serviceIDs.equalsIgnoreCase("") && partIDs.equalsIgnoreCase("")){
            action = 0;
        } else {
            action = 1;
        }

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("apiKey", "YOUR_API_KEY");
            jsonObject.put("tempOrderID", appPreferenceData.getStoredLongValue(AppPreferenceData.TempOrderID));
            // The address is always sent as 0 from this screen, whatever pick-up address is
            // selected.
            jsonObject.put("addressID", 0);
            jsonObject.put("serviceIDs", serviceIDs);
            jsonObject.put("partIDs", partIDs);
            jsonObject.put("addonIDs", addonIDs);
            jsonObject.put("action", action);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A final copy so the response listener can tell whether it answered an emptying request.
        final int  action2 = action;
        final String mRequestBody = jsonObject.toString();
        StringRequest strReq = new StringRequest(Request.Method.POST, WebConnections.api_link + "UpdateTempCart",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getInt("status") == RawData.SUCCESS) {

                                // Only a successful emptying request resets the stored temp order
                                // id to 0 and drops the RawData cart; action 1 changes nothing on
                                // success.
                                if (action2 == 0) {

                                    appPreferenceData.storeIt(AppPreferenceData.TempOrderID, 0L);
                                    RawData.setTempCartDataModel(null);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Toast.makeText(context, context.getString(R.string.network_error), Toast.LENGTH_LONG).show();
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
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                return params;
            }
        };
        strReq.setRetryPolicy(RawData.defaultRetryPolicy);
        queue.add(strReq);

    }

    /**
     * Shows whatever address RawData holds each time the screen comes to the front, so one set
     * while another screen was on top appears on return.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // With no address held, the card and remove button keep their current visibility.
        MyAddressDataModel myAddressDataModel = RawData.getMyAddressDataModel();

        if (myAddressDataModel != null) {
            btnSelectAddress.setText("Change address if need pick up drop service");
            btnRemoveAddress.setVisibility(View.VISIBLE);
            cardPickUpAddress.setVisibility(View.VISIBLE);
            txtvUserName.setText(myAddressDataModel.getMyName());
            txtvUserMobileNo.setText(myAddressDataModel.getMyMobileNo());
            String mAddressLine1 = myAddressDataModel.getMyAddressLine1();
            // The landmark is appended with a comma only when non-empty, then a newline, then city
            // and pin code ending in a full stop.
            mAddressLine1 += (myAddressDataModel.getMyLandMark().equalsIgnoreCase("") ? "" : ", " + myAddressDataModel.getMyLandMark());
            mAddressLine1 += "\n";
            mAddressLine1 += myAddressDataModel.getMyCity() + ", ";
            mAddressLine1 += myAddressDataModel.getMyPinCode() + ".";

            txtvUserAddress.setText(mAddressLine1);
        }
    }

    /**
     * Adds one Clear Cart action whose item id is 1; onOptionsItemSelected and
     * onPrepareOptionsMenu both look it up by that id.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Clearing first stops a second call from adding Clear Cart twice.
        menu.clear();
        menu.add(0, 1, 1, "Clear Cart").setIcon(R.drawable.ic_delete_forever_white_36dp).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up closes the screen; Clear Cart only asks first, and the cart is emptied after the
        // server confirms.
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.animation_back_right, R.anim.animation_back_left);
                return true;

            case 1:
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder.setMessage("Are you sure, you want to clear your cart?");
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        deleteTempCartAPICall();
                    }
                });
                alertDialogBuilder.setNegativeButton("No", null);
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                break;
        }
        // Clear Cart breaks out to here, so the return value comes from the superclass.
        return super.onOptionsItemSelected(item);

    }

    /**
     * Hides Clear Cart for AMC carts, matching the hidden remove controls on each row.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        if(isAMC){
            menu.findItem(1).setVisible(false);
        }
        return true;
    }

    /**
     * Empties the whole cart on the server with a request shaped like updateTempCartAPICall's
     * action 0, all IDs empty, while a progress dialog that can't be cancelled blocks the screen.
     */
    private void deleteTempCartAPICall(){
        progress.setCancelable(false);
        progress.setMessage("Wait while loading...");
        progress.show();
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("apiKey", "YOUR_API_KEY");
            jsonObject.put("tempOrderID", appPreferenceData.getStoredLongValue(AppPreferenceData.TempOrderID));
            jsonObject.put("addressID", 0);
            jsonObject.put("serviceIDs", "");
            jsonObject.put("partIDs", "");
            jsonObject.put("addonIDs", "");
            // Action 0 with no IDs asks the server to discard the temp order.
            jsonObject.put("action", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String mRequestBody = jsonObject.toString();
        StringRequest strReq = new StringRequest(Request.Method.POST, WebConnections.api_link + "UpdateTempCart",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        progress.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            // On success both flags go true and local cart state is cleared before
                            // changeVisibility, which then closes the screen; any other status
                            // leaves the screen as it is.
                            if (jsonObject.getInt("status") == RawData.SUCCESS) {

                                serviceFlag = true;
                                partFlag = true;
                                appPreferenceData.storeIt(AppPreferenceData.TempOrderID, 0L);
                                RawData.setTempCartDataModel(null);
                                // Both flags are already true here, so this call always finishes
                                // the activity.
                                changeVisibility();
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
                        Toast.makeText(context, context.getString(R.string.network_error), Toast.LENGTH_LONG).show();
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
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                return params;
            }

        };
        strReq.setRetryPolicy(RawData.defaultRetryPolicy);
        queue.add(strReq);
    }

    /**
     * Adds the back animation to the system back press, the same one Up uses.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.animation_back_right, R.anim.animation_back_left);
    }
}
