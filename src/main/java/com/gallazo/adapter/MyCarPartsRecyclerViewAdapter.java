/*
 * Shows parts as cards in a scrolling list, with a spinner row wherever the list holds null, and
 * lets the user add a part to a temporary cart kept on the server. The scroll listener set up in
 * the constructor asks the registered OnLoadMoreListener for more rows once the end of the list is
 * near. A tap on a card's add button checks the shared cart in RawData and the temp order ID
 * stored in AppPreferenceData. It then calls addToTempCart to open a new temp order or
 * updateTempCart to extend the current one. After the user confirms a change of service center, it
 * calls deleteTempCart, which empties the old order and then chains into addToTempCart. All three
 * post JSON through one Volley queue and share one progress dialog, which their response handlers
 * dismiss.
 */
package com.gallazo.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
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
import com.gallazo.data.ServicesDataModel;
import com.gallazo.data.TempCartDataModel;
import com.gallazo.navicaranausers.CarServicesAvailableFragment;
import com.gallazo.navicarnausers.R;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link RecyclerView.Adapter} that can display a card of {@link PartsDataModel } and makes a call to the
 * specified {@link CarServicesAvailableFragment.OnListFragmentInteractionListener}.
 */
public class MyCarPartsRecyclerViewAdapter extends RecyclerView.Adapter<MyCarPartsRecyclerViewAdapter.MyViewHolder> {

    /**
     * Rows to show; a null entry stands for the loading row at that position, not a part.
     */
    List<PartsDataModel> partsDataModelList;
    /**
     * Told about every add attempt as soon as the request starts, before the server answers.
     */
    CarServicesAvailableFragment.OnListFragmentInteractionListener mListener;
    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder.
     */
    final int LOAD_MORE_VIEW = 0, CARD_VIEW = 1;
    Context context;
    RequestQueue queue;
    /**
     * One dialog shared by all requests, so overlapping requests show and dismiss the same window.
     */
    ProgressDialog progress;
    AppPreferenceData appPreferenceData;
    /**
     * Formats the order dates sent to the server as year/month/day with 24-hour time; the fixed
     * English locale keeps the digits and layout the same whatever the device locale is.
     */
    SimpleDateFormat sdf;
    /**
     * Refreshed on every scroll event; used only to decide when to ask for more rows.
     */
    private int lastVisibleItem, totalItemCount;
    /**
     * How many rows from the end may still be hidden before loading more is requested.
     */
    private int visibleThreshold = 1;
    /**
     * Optional; while it is null, reaching the end of the list does nothing.
     */
    public OnLoadMoreListener onLoadMoreListener;

    /**
     * Builds the request queue, dialog and preference helper once per adapter, and hooks scrolling
     * on the given RecyclerView.
     */
    public MyCarPartsRecyclerViewAdapter(List<PartsDataModel> items, CarServicesAvailableFragment.OnListFragmentInteractionListener listener,
                                         Context context, RecyclerView recyclerView) {
        partsDataModelList = items;
        mListener = listener;
        this.context = context;
        queue = Volley.newRequestQueue(this.context);
        progress = new ProgressDialog(context);
        appPreferenceData = new AppPreferenceData(context);
        sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);

        // The load-more trigger needs findLastVisibleItemPosition, so any other kind of layout
        // manager gets no scroll listener and never loads more.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // With 20 items and the last visible position at 19, 20 <= 19 + 1 holds and
                    // more rows are requested; at position 18 it does not. The check runs on every
                    // scroll event, so onLoadMore can be called several times while the list stays
                    // near the end.
                    if (totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                    }
                }
            });

        }
    }

    /**
     * Can be set after construction because the scroll listener reads the field each time it runs.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry becomes the loading row; any other entry becomes a part card.
        return partsDataModelList.get(position) == null ? LOAD_MORE_VIEW : CARD_VIEW;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

        View view;
        // Any type other than CARD_VIEW, which in practice is LOAD_MORE_VIEW, gets the spinner
        // layout.
        if (CARD_VIEW == viewType) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_carservices_list, parent, false);
            return new PartCard(view);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_search_progressbar, parent, false);
            return new ProgressViewHolder(view);
        }
    }

    /**
     * Cards get their part's text, image and an add handler; any other holder is the loading row
     * and only starts its spinner.
     */
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        if (holder instanceof PartCard) {

            ((PartCard) holder).partsDataModel = partsDataModelList.get(position);

            // The time label is built from the service time in minutes: minutes become "h:m". For
            // example, 135 gives 2 and 15, so "2:15 hrs.", and 45 gives 0 and 45, so "0:45 min.".
            // Minutes are not zero-padded.
            String[] str1 = "00:00".split(":");
            long minutes = ((PartCard) holder).partsDataModel.getServiceTime() % 60;
            minutes = Long.parseLong(str1[1].substring(0, 1)) + minutes;
            long hours = ((PartCard) holder).partsDataModel.getServiceTime() / 60;
            hours = Long.parseLong(str1[0].substring(0, 1)) + hours;
            String time = hours + ":" + minutes + (hours == 0 ? " min." : " hrs.");

            // The rate is shown as its plain string value, with no currency or number formatting.
            holder.partRate.setText(String.valueOf(((PartCard) holder).partsDataModel.getRate()));
            holder.partName.setText(((PartCard) holder).partsDataModel.getPartName());
            holder.Duration.setText(time);
            holder.partDescription.setText(((PartCard) holder).partsDataModel.getPartDescription());
            try {
                // The image address is the product image base plus the part's image name; the logo
                // placeholder shows until the image loads, and any exception is only printed so
                // the row still binds.
                Picasso.with(context).load(WebConnections.product_images + ((PartCard) holder).partsDataModel.getImageName())
                        .placeholder(R.drawable.ic_car_logo_58).into(holder.imgvPartImage);
                Log.i("products__", WebConnections.product_images + ((PartCard) holder).partsDataModel.getImageName());
            } catch (Exception e) {
                e.printStackTrace();
            }


            // The handler is set again on each bind and reads the holder's part at click time, so
            // a recycled card always adds the part it currently shows.
            holder.buttonAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Runs only when a cart already exists and it belongs to a different service
                    // center than the one now selected. In that case adding would mix centers, so
                    // the user must first agree to clear the cart.
                    if (RawData.getTempCartDataModel() != null && (RawData.getSelectedServiceCenterDataModel().getServiceCenterID() != RawData.getTempCartDataModel().getTempCartServiceCenter().getServiceCenterID())) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(context);
                        alert.setMessage("Your cart contains product. If you select another service center cart will be cleared.");
                        alert.setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The listener is told first; deleteTempCart then empties the
                                // server order and rebuilds the cart with only this part.
                                mListener.onListFragmentInteraction((((PartCard) holder).partsDataModel));
                                deleteTempCart((((PartCard) holder).partsDataModel));
                            }
                        });
                        alert.setNegativeButton("cancel", null);
                        alert.create().show();

                    } else {

                        List<PartsDataModel> tempList = new ArrayList<>();
                        // The cart's list object itself is used, not a copy, so changes made later
                        // through RawData show up here as well.
                        if (RawData.getTempCartDataModel() != null && RawData.getTempCartDataModel().getTempCartPartsDataModelList() != null) {
                            tempList = RawData.getTempCartDataModel().getTempCartPartsDataModelList();
                        }


                        // An empty cart cannot hold a duplicate, so this branch skips the in-cart
                        // check.
                        if (tempList.size() < 1) {

                            progress.setCancelable(false);
                            progress.setMessage("Wait while loading...");
                            progress.show();
                            mListener.onListFragmentInteraction(((PartCard) holder).partsDataModel);
                            // A stored temp order ID of 0 means no order exists on the server yet.
                            // A fresh local cart holding just this part is placed in RawData
                            // before addToTempCart runs, because that method reads the service
                            // center from it.
                            if (appPreferenceData.getStoredLongValue(AppPreferenceData.TempOrderID) == 0) {
                                List<PartsDataModel> tempPartsDataModelList = new ArrayList<>();
                                tempPartsDataModelList.add(((PartCard) holder).partsDataModel);
                                TempCartDataModel tempCartDataModel = new TempCartDataModel();
                                tempCartDataModel.setTempCartPartsDataModelList(tempPartsDataModelList);
                                tempCartDataModel.setTempCartServiceCenter(RawData.getSelectedServiceCenterDataModel());
                                RawData.setTempCartDataModel(tempCartDataModel);
                                addToTempCart(((PartCard) holder).partsDataModel);
                            } else {
                                // An order exists, so the part is appended to it instead of
                                // opening a new one.
                                updateTempCart(((PartCard) holder).partsDataModel);
                            }
                        } else {

                            boolean isInCart = false;
                            // Parts match by ID, so a different object with the same ID still
                            // counts as already in the cart.
                            for (int i = 0; i < tempList.size(); i++) {
                                if (((PartCard) holder).partsDataModel.getPartID() == tempList.get(i).getPartID()) {
                                    Toast.makeText(context, "This item is already in cart.", Toast.LENGTH_SHORT).show();
                                    isInCart = true;
                                    break;
                                }
                            }

                            // A duplicate stops here, before the dialog opens or the listener is
                            // told.
                            if (isInCart) {
                                return;
                            }


                            progress.setCancelable(false);
                            progress.setMessage("Wait while loading...");
                            progress.show();
                            mListener.onListFragmentInteraction(((PartCard) holder).partsDataModel);
                            // Same choice as in the empty-cart branch, made after the duplicate
                            // check has passed.
                            if (appPreferenceData.getStoredLongValue(AppPreferenceData.TempOrderID) == 0) {
                                List<PartsDataModel> tempPartsDataModelList = new ArrayList<>();
                                tempPartsDataModelList.add(((PartCard) holder).partsDataModel);
                                TempCartDataModel tempCartDataModel = new TempCartDataModel();
                                tempCartDataModel.setTempCartPartsDataModelList(tempPartsDataModelList);
                                tempCartDataModel.setTempCartServiceCenter(RawData.getSelectedServiceCenterDataModel());
                                RawData.setTempCartDataModel(tempCartDataModel);
                                addToTempCart(((PartCard) holder).partsDataModel);
                            } else {
                                updateTempCart(((PartCard) holder).partsDataModel);
                            }
                        }
                    }
                }
            });

        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }


    /**
     * Opens a new temp order on the server holding this single part and stores the returned order
     * ID, so later adds go through updateTempCart. RawData must already hold a cart whose service
     * center is set and a car list with a valid default position.
     */
    private void addToTempCart(final PartsDataModel partsDataModel) {

        JSONObject jsonObjectRequest = new JSONObject();

        try {
            jsonObjectRequest.put("apiKey", "YOUR_API_KEY");
            jsonObjectRequest.put("customerID", appPreferenceData.getStoredValue(AppPreferenceData.USER_ID));
            // The car sent is the user's car at the default position in the shared car list.
            jsonObjectRequest.put("carID", RawData.getMyCarsDataModelList().get(RawData.getMyDefaultCarPosition()).getUserCarID());
            jsonObjectRequest.put("addressID", 0);
            jsonObjectRequest.put("serviceCentreID", RawData.getTempCartDataModel().getTempCartServiceCenter().getServiceCenterID());
            // Only the one part is sent; services and add-ons start empty, and the total cost is
            // just this part's rate.
            jsonObjectRequest.put("serviceIDs", "");
            jsonObjectRequest.put("partIDs", partsDataModel.getPartID());
            jsonObjectRequest.put("addonIDs", "");
            jsonObjectRequest.put("totalCost", partsDataModel.getRate());
            // Order date and estimated date are both set to the current time.
            jsonObjectRequest.put("orderDate", sdf.format(Calendar.getInstance().getTime()));
            jsonObjectRequest.put("estimatedDate", sdf.format(Calendar.getInstance().getTime()));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String mRequestBody = jsonObjectRequest.toString();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebConnections.api_link + "AddToTempCart", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progress.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // Only a status equal to RawData.SUCCESS counts; any other status shows the
                    // generic error, stores no order ID, and leaves the local cart as it is.
                    if (jsonObject.getInt("status") == RawData.SUCCESS) {

                        Toast.makeText(context, "Part is added in cart.", Toast.LENGTH_SHORT).show();
                        // A non-zero order ID here is what sends the next add through
                        // updateTempCart.
                        appPreferenceData.storeIt(AppPreferenceData.TempOrderID, jsonObject.getInt("tempOrderID"));
                    } else {
                        Toast.makeText(context, context.getString(R.string.oops_something_wrong), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.dismiss();
                Toast.makeText(context, context.getString(R.string.network_error), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // The JSON text is turned into bytes with the platform's default charset.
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
        // The shared retry policy applies, so the dialog stays up across retries until a response
        // or the final error.
        stringRequest.setRetryPolicy(RawData.defaultRetryPolicy);
        queue.add(stringRequest);
    }

    /**
     * Adds the part to the existing temp order by sending the full current lists of part, service
     * and add-on IDs as comma-separated strings. It expects RawData to hold a cart model.
     */
    private void updateTempCart(final PartsDataModel partsDataModel) {
        String tempCartPartID = "";
        List<PartsDataModel> tempPartsList = new ArrayList<>();
        String tempCartServiceIDs = "";
        String tempCartAddons = "";


        // The part goes into the cart's own list at once, before the server replies; the handlers
        // below take it out again if the update does not succeed.
        if (RawData.getTempCartDataModel().getTempCartPartsDataModelList() != null) {
            tempPartsList = RawData.getTempCartDataModel().getTempCartPartsDataModelList();
            tempPartsList.add(partsDataModel);
        } else {
            tempPartsList.add(partsDataModel);
            RawData.getTempCartDataModel().setTempCartPartsDataModelList(tempPartsList);
        }

        for (int i = 0; i < tempPartsList.size(); i++) {

            // IDs are joined with commas and no trailing comma; parts with IDs 4 and then 9 give
            // "4,9".
            tempCartPartID += tempCartPartID.equalsIgnoreCase("") ? tempPartsList.get(i).getPartID() + "" : "," + tempPartsList.get(i).getPartID();
        }

        // Without a services list, the service and add-on strings stay empty.
        if (RawData.getTempCartDataModel().getTempCartServicesDataModelList() != null) {
            List<ServicesDataModel> servicesDataModelList = RawData.getTempCartDataModel().getTempCartServicesDataModelList();
            for (int i = 0; i < servicesDataModelList.size(); i++) {
                tempCartServiceIDs += tempCartServiceIDs.equalsIgnoreCase("") ? servicesDataModelList.get(i).getServiceID() + "" : "," + servicesDataModelList.get(i).getServiceID();

                // A service adds an add-on ID only when it has an add-on, so this string can hold
                // fewer IDs than the service string.
                if (servicesDataModelList.get(i).getAddOnServicesDataModel() != null) {
                    tempCartAddons += tempCartAddons.equalsIgnoreCase("") ? servicesDataModelList.get(i).getAddOnServicesDataModel().getAddonServiceID() + "" : "," + servicesDataModelList.get(i).getAddOnServicesDataModel().getAddonServiceID();
                }

            }
        }

        JSONObject jsonObjectRequest = new JSONObject();

        try {
            jsonObjectRequest.put("apiKey", "YOUR_API_KEY");
            // The order to update is the ID stored by addToTempCart.
            jsonObjectRequest.put("tempOrderID", appPreferenceData.getStoredLongValue(AppPreferenceData.TempOrderID));
            jsonObjectRequest.put("addressID", 0);
            jsonObjectRequest.put("serviceIDs", tempCartServiceIDs);
            jsonObjectRequest.put("partIDs", tempCartPartID);
            jsonObjectRequest.put("addonIDs", tempCartAddons);
            // Sent as 1 here, while deleteTempCart sends 0 for the same endpoint with empty lists.
            jsonObjectRequest.put("action", 1);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The JSON text is fixed now; later changes to the cart do not alter this request.
        final String mRequestBody = jsonObjectRequest.toString();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebConnections.api_link + "UpdateTempCart", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progress.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // On success the local list already holds the part, so only the message is
                    // shown.
                    if (jsonObject.getInt("status") == RawData.SUCCESS) {

                        Toast.makeText(context, "Part is added in cart.", Toast.LENGTH_SHORT).show();
                    } else {
                        // The server did not take the part, so the local cart drops it again.
                        RawData.getTempCartDataModel().getTempCartPartsDataModelList().remove(partsDataModel);
                        Toast.makeText(context, context.getString(R.string.oops_something_wrong), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.dismiss();
                // A network failure undoes the local add, just as a failed status does. remove
                // uses equals and drops only the first match.
                RawData.getTempCartDataModel().getTempCartPartsDataModelList().remove(partsDataModel);
                Toast.makeText(context, context.getString(R.string.network_error), Toast.LENGTH_LONG).show();
            }
        }) {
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
     * Clears the server order for the old service center, then on success starts a new order with
     * only this part. The dialog opened here stays open across both requests.
     */
    private void deleteTempCart(final PartsDataModel partsDataModel) {

        progress.setCancelable(false);
        progress.setMessage("Wait while loading...");
        progress.show();

        JSONObject jsonObjectRequest = new JSONObject();

        try {
            jsonObjectRequest.put("apiKey", "YOUR_API_KEY");
            // The stored order ID is the order being emptied.
            jsonObjectRequest.put("tempOrderID", appPreferenceData.getStoredLongValue(AppPreferenceData.TempOrderID));
            jsonObjectRequest.put("addressID", 0);
            jsonObjectRequest.put("serviceIDs", "");
            jsonObjectRequest.put("partIDs", "");
            jsonObjectRequest.put("addonIDs", "");
            // Action 0 with all ID lists empty asks the server to clear the order.
            jsonObjectRequest.put("action", 0);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String mRequestBody = jsonObjectRequest.toString();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebConnections.api_link + "UpdateTempCart", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject object = new JSONObject(response);
                    // Any other status only closes the dialog; no message is shown and the old
                    // cart stays in RawData.
                    if (object.getInt("status") == RawData.SUCCESS) {

                        // The new cart is tied to the service center selected now, with an empty
                        // services list and only this part.
                        TempCartDataModel tempCartDataModel = new TempCartDataModel();
                        tempCartDataModel.setTempCartServiceCenter(RawData.getSelectedServiceCenterDataModel());
                        tempCartDataModel.setTempCartServicesDataModelList(new ArrayList<ServicesDataModel>());

                        List<PartsDataModel> tempPartsDataModelList = new ArrayList<>();
                        tempPartsDataModelList.add(partsDataModel);
                        tempCartDataModel.setTempCartPartsDataModelList(tempPartsDataModelList);
                        RawData.setTempCartDataModel(tempCartDataModel);

                        // The ID is reset before addToTempCart runs, and that method stores the
                        // new order ID once its request succeeds.
                        appPreferenceData.storeIt(AppPreferenceData.TempOrderID, 0L);
                        // addToTempCart dismisses the progress dialog when it completes
                        addToTempCart(partsDataModel);

                    } else {
                        progress.dismiss();
                    }
                } catch (JSONException e) {
                    // A response that cannot be parsed also closes the dialog, because no further
                    // request follows.
                    progress.dismiss();
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.dismiss();
                Toast.makeText(context, context.getString(R.string.network_error), Toast.LENGTH_LONG).show();
            }
        }) {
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
     * The count includes null loading rows, since they take a position in the list.
     */
    @Override
    public int getItemCount() {
        return partsDataModelList.size();
    }

    /**
     * Put in place by the code that owns the list to fetch more rows when the user scrolls near
     * the end.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Holds the view fields for both row kinds. Each subclass fills only its own: a card leaves
     * progressBar null, and the loading row leaves the text views, image and button null.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView partRate, partName, Duration, partDescription;
        ImageView imgvPartImage;
        Button buttonAdd;
        ProgressBar progressBar;

        /**
         * Finds no views itself; each subclass looks up its own.
         */
        public MyViewHolder(View view) {
            super(view);
        }

    }

    /**
     * Card row for one part; the view lookups run once here when the row is created and are reused
     * on every bind.
     */
    public class PartCard extends MyViewHolder {
        /**
         * Set on every bind; the add button's handler reads it to learn which part to add.
         */
        PartsDataModel partsDataModel;

        public PartCard(View view) {
            super(view);
            partRate = (TextView) view.findViewById(R.id.list_service_cost_txt);
            partName = (TextView) view.findViewById(R.id.list_service_name_txt);
            Duration = (TextView) view.findViewById(R.id.list_service_duration_txt);
            partDescription = (TextView) view.findViewById(R.id.list_service_action_txt);
            imgvPartImage = (ImageView) view.findViewById(R.id.imgv_row_part_images);
            buttonAdd = (Button) view.findViewById(R.id.btn_list_service_add);

        }

    }

    /**
     * Loading row; only the spinner is found, and binding sets it to indeterminate.
     */
    public class ProgressViewHolder extends MyViewHolder {
        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progress_bar_search);
        }
    }
}
