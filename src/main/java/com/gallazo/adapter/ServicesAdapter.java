/*
 * Shows the available services as tappable rows. A tap adds that service to a temporary cart kept
 * on the server, using Volley JSON POST requests. The adapter also keeps a local copy of the cart
 * in RawData, and the server's cart id under TempOrderID in AppPreferenceData. If the cart belongs
 * to another service center, the user must confirm first; deleteTempCart then empties the server
 * cart and calls addToTempCart itself. Otherwise, a stored id of 0 leads to addToTempCart and any
 * other id leads to updateTempCart. When an add or update succeeds, the user's position is saved,
 * storeUserLocation adds it to a short list of recent locations, and the service center details
 * screen opens.
 */
package com.gallazo.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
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
import com.gallazo.data.AppPreferenceData;
import com.gallazo.data.PartsDataModel;
import com.gallazo.data.RawData;
import com.gallazo.data.ServicesDataModel;
import com.gallazo.data.TempCartDataModel;
import com.gallazo.navicaranausers.ServiceCentreDetailsActivity;
import com.gallazo.navicarnausers.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServicesAdapter extends RecyclerView.Adapter<ServicesAdapter.MyViewHolder> {

    /**
     * Backing list read by index in onBindViewHolder and getItemCount, so the caller must notify
     * the adapter after changing it.
     */
    private List<ServicesDataModel> servicesDataModelsList;
    /**
     * One Volley queue is created per adapter from the context, and all three cart requests go
     * through it.
     */
    RequestQueue queue;
    Context context;
    /**
     * A single dialog shared by every request. It is shown before sending, set non-cancelable, and
     * dismissed in both the success and the error listener.
     */
    ProgressDialog progress;
    AppPreferenceData appPreferenceData;
    /**
     * Used only for the order and estimated dates in addToTempCart; Locale.ENGLISH keeps the
     * output independent of the device language.
     */
    SimpleDateFormat sdf;
    /**
     * User position given at construction; it is written to preferences only after a cart request
     * succeeds.
     */
    double latitude, longitude;

    /**
     * The context must be an Activity, because the success handlers cast it to Activity to start
     * the next screen.
     */
    public ServicesAdapter(List<ServicesDataModel> servicesDataModels, Context context, double userLatitude, double userLongitude) {

        this.servicesDataModelsList = servicesDataModels;
        this.context = context;
        queue = Volley.newRequestQueue(context);
        progress = new ProgressDialog(context);
        latitude = userLatitude;
        longitude = userLongitude;
        appPreferenceData = new AppPreferenceData(context);
        sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
    }


    /**
     * Looks up the row's views once, when the holder is created, so binding only sets text.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView name;
        public TextView rate;
        public ImageView imgService;
        View cardView;
        /**
         * Model of the row currently bound. It is reassigned on every bind because holders are
         * recycled, and the click handler reads it at tap time.
         */
        ServicesDataModel servicesDataModel;

        public MyViewHolder(View container) {
            super(container);
            cardView = container;
            imgService = (ImageView) container.findViewById(R.id.img_service_opt);
            name = (TextView) container.findViewById(R.id.txt_service_opt);
            rate = (TextView) container.findViewById(R.id.txt_service_opt_rate);
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_services_data, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        holder.servicesDataModel = servicesDataModelsList.get(position);

        holder.name.setText(holder.servicesDataModel.getServiceName());
        // The rate is shown in its plain String.valueOf form, with no currency symbol or rounding.
        holder.rate.setText(String.valueOf(holder.servicesDataModel.getRate()));

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A cart exists but belongs to a different center than the one now selected, so
                // the user must confirm clearing it before anything is added.
                if (RawData.getTempCartDataModel() != null
                        && RawData.getSelectedServiceCenterDataModel().getServiceCenterID()
                        != RawData.getTempCartDataModel().getTempCartServiceCenter().getServiceCenterID()) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("Your cart contains product. If you select another service center cart will be cleared.");

                    builder.setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            dialogInterface.dismiss();
                            // The add happens only if the delete succeeds, because deleteTempCart
                            // calls addToTempCart from its own success handler.
                            deleteTempCart(holder.servicesDataModel);
                        }
                    });

                    // Cancel only closes the dialog and leaves both carts unchanged.
                    builder.setNegativeButton("cancel", null);
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();


                } else {

                    // Chooses the list to check for duplicates: the cart's own list when it has
                    // one, otherwise an empty list, which sends the tap straight to the
                    // create-or-update step.
                    List<ServicesDataModel> servicesDataModels;

                    if (RawData.getTempCartDataModel() == null) {
                        servicesDataModels = new ArrayList<>();
                    }
                    else if (RawData.getTempCartDataModel().getTempCartServicesDataModelList() != null) {
                        servicesDataModels = RawData.getTempCartDataModel().getTempCartServicesDataModelList();

                    } else {
                        servicesDataModels = new ArrayList<>();
                    }

                    // Duplicates are matched by service ID alone. A match shows a toast and sends
                    // no request.
                    if (servicesDataModels.size() >= 1) {

                        boolean isInCart = false;

                        for (int i = 0; i < servicesDataModels.size(); i++) {

                            if (holder.servicesDataModel.getServiceID() == servicesDataModels.get(i).getServiceID()) {
                                isInCart = true;
                                Toast.makeText(context, "This item is already in cart", Toast.LENGTH_SHORT).show();
                                break;
                            }
                        }

                        if (!isInCart) {


                            // A stored TempOrderID of 0 means no server cart exists yet, so one is
                            // created. Any other value is the server's cart id, so that cart is
                            // updated instead.
                            if (appPreferenceData.getStoredLongValue(AppPreferenceData.TempOrderID) == 0) {
                                addToTempCart(holder.servicesDataModel);
                            } else {
                                updateTempCart(holder.servicesDataModel);
                            }

                        }


                    } else {


                        // With an empty local list there is nothing to compare against, so the
                        // same create-or-update choice is made directly.
                        if (appPreferenceData.getStoredLongValue(AppPreferenceData.TempOrderID) == 0) {
                            addToTempCart(holder.servicesDataModel);
                        } else {
                            updateTempCart(holder.servicesDataModel);
                        }
                    }
                }
            }
        });
    }



    /**
     * Clears the server cart by sending UpdateTempCart with action 0, the stored TempOrderID and
     * empty service, part and add-on lists. On success it sets the local cart to an empty one for
     * the selected center, stores TempOrderID 0 and then calls addToTempCart, which starts a new
     * server cart with the chosen service. Any other status only closes the dialog.
     */
    private void deleteTempCart(final ServicesDataModel servicesDataModel) {

        progress.setCancelable(false);
        progress.setMessage("Wait while loading...");
        progress.show();

        JSONObject mJSONObject = new JSONObject();

        try {
            mJSONObject.put("apiKey", "YOUR_API_KEY");
            mJSONObject.put("tempOrderID", appPreferenceData.getStoredLongValue(AppPreferenceData.TempOrderID));
            mJSONObject.put("addressID", 0);
            mJSONObject.put("serviceIDs", "");
            mJSONObject.put("partIDs", "");
            mJSONObject.put("addonIDs", "");
            mJSONObject.put("action", 0);


        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // Serialized once here; getBody returns these same bytes on every attempt, including
        // retries under the retry policy.
        final String mRequestBody = mJSONObject.toString();

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, //Method type
                WebConnections.api_link + "UpdateTempCart", //URL
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        progress.dismiss();

                        try {

                            JSONObject jsonObject = new JSONObject(response);

                            // Only RawData.SUCCESS is acted on. Any other status, or a response
                            // that is not JSON, leaves both the local and the server state
                            // untouched by this method.
                            if (jsonObject.getInt("status") == RawData.SUCCESS) {

                                TempCartDataModel tempCartDataModel = new TempCartDataModel();
                                tempCartDataModel.setTempCartServiceCenter(RawData.getSelectedServiceCenterDataModel());
                                tempCartDataModel.setTempCartServicesDataModelList(new ArrayList<ServicesDataModel>());
                                RawData.setTempCartDataModel(tempCartDataModel);
                                // Resetting the id to 0 keeps later taps on the create path until
                                // addToTempCart stores the new id.
                                appPreferenceData.storeIt(AppPreferenceData.TempOrderID, 0L);
                                addToTempCart(servicesDataModel);

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        progress.dismiss();
                        Toast.makeText(context, context.getString(R.string.network_error), Toast.LENGTH_LONG).show();
                    }
                }
        ) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                // String.getBytes uses the platform default charset, which is UTF-8 on Android.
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

        // The same retry policy from RawData is applied to all three cart requests in this
        // adapter.
        stringRequest.setRetryPolicy(RawData.defaultRetryPolicy);
        queue.add(stringRequest);

    }

    @Override
    public int getItemCount() {
        return servicesDataModelsList.size();
    }

    /**
     * Creates a server cart holding a single service. The body carries the customer id from
     * preferences, the car at RawData's default-car position, the selected center, the service id
     * and its rate as totalCost. On success it stores the returned tempOrderID, replaces the local
     * cart, records the location and opens the details screen.
     */
    private void addToTempCart(final ServicesDataModel servicesDataModel) {

        progress.setCancelable(false);
        progress.setMessage("Wait while loading...");
        progress.show();

        JSONObject mJSONObject = new JSONObject();

        try {

            mJSONObject.put("apiKey", "YOUR_API_KEY");
            mJSONObject.put("customerID", appPreferenceData.getStoredValue(AppPreferenceData.USER_ID));
            // Requires RawData's car list to contain the default position; otherwise get throws
            // before any request is built.
            mJSONObject.put("carID", RawData.getMyCarsDataModelList().get(
                    RawData.getMyDefaultCarPosition()).getUserCarID());
            mJSONObject.put("addressID", 0);
            mJSONObject.put("serviceCentreID", RawData.getSelectedServiceCenterDataModel().getServiceCenterID());
            mJSONObject.put("serviceIDs", servicesDataModel.getServiceID());
            mJSONObject.put("partIDs", "");
            mJSONObject.put("addonIDs", "");
            mJSONObject.put("totalCost", servicesDataModel.getRate());
            // Both dates use the same current moment, formatted as year/month/day
            // hours:minutes:seconds.
            mJSONObject.put("orderDate", sdf.format(Calendar.getInstance().getTime()));
            mJSONObject.put("estimatedDate", sdf.format(Calendar.getInstance().getTime()));


        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String mRequestBody = mJSONObject.toString();

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, //Method type
                WebConnections.api_link + "AddToTempCart", //URL
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        progress.dismiss();

                        try {

                            JSONObject jsonObject = new JSONObject(response);

                            if (jsonObject.getInt("status") == RawData.SUCCESS) {

                                Toast.makeText(context, "Service is added in cart.", Toast.LENGTH_SHORT).show();
                                // From now on the stored id is non-zero, so later taps in
                                // onBindViewHolder take the updateTempCart path.
                                appPreferenceData.storeIt(AppPreferenceData.TempOrderID, jsonObject.getInt("tempOrderID"));


                                List<ServicesDataModel> servicesDataModels = new ArrayList<>();
                                servicesDataModels.add(servicesDataModel);

                                // A new model replaces the old one, so the local cart now holds
                                // just this service for the selected center.
                                TempCartDataModel tempCartDataModel = new TempCartDataModel();
                                tempCartDataModel.setTempCartServicesDataModelList(servicesDataModels);
                                tempCartDataModel.setTempCartServiceCenter(RawData.getSelectedServiceCenterDataModel());
                                RawData.setTempCartDataModel(tempCartDataModel);

                                // The coordinates are saved as floats before the call, because
                                // storeUserLocation reads them back from preferences and not from
                                // the fields.
                                appPreferenceData.storeIt(AppPreferenceData.UserLatitude, (float)latitude);
                                appPreferenceData.storeIt(AppPreferenceData.UserLongitude, (float)longitude);
                                storeUserLocation();

                                Intent intent = new Intent(context, ServiceCentreDetailsActivity.class);
                                Activity activity = ((Activity) context);
                                intent.putExtra("InitServicePartList", false);
                                activity.startActivity(intent);
                                activity.overridePendingTransition(R.anim.animation_right, R.anim.animation_left);

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        progress.dismiss();
                        Toast.makeText(context, context.getString(R.string.network_error), Toast.LENGTH_LONG).show();
                    }
                }
        ) {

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

    /**
     * Sends the full cart contents to the server. It first appends the service to the RawData cart
     * list, creating that list if it is missing. It then joins all service IDs, add-on IDs and
     * cart part IDs into comma-separated strings, and posts them with action 1 and the stored
     * TempOrderID. It expects RawData to hold a temp cart, and dereferences it without a null
     * check.
     */
    private void updateTempCart(final ServicesDataModel servicesDataModel) {

        progress.setCancelable(false);
        progress.setMessage("Wait while loading...");
        progress.show();

        String serviceIDs = "";
        String addonIDs = "";
        String partIDs = "";

        List<ServicesDataModel> servicesDataModels;

        if (RawData.getTempCartDataModel().getTempCartServicesDataModelList() != null) {

            servicesDataModels = RawData.getTempCartDataModel().getTempCartServicesDataModelList();
            // This changes the shared cart list before the request is sent, so serviceIDs already
            // includes the new service and the failure paths have to remove it.
            servicesDataModels.add(servicesDataModel);


        } else {

            servicesDataModels = new ArrayList<>();
            servicesDataModels.add(servicesDataModel);

            RawData.getTempCartDataModel().setTempCartServicesDataModelList(servicesDataModels);
        }


        for (int i = 0; i < servicesDataModels.size(); i++) {

            // A comma goes only between items: services 3, 7 and 12 give "3,7,12", and a single
            // service gives its id with no comma.
            serviceIDs += serviceIDs.equalsIgnoreCase("")
                    ? (servicesDataModels.get(i).getServiceID() + "")
                    : ("," + servicesDataModels.get(i).getServiceID());


            // Only services that have an add-on contribute. If just the second of three services
            // has one, addonIDs is that single id.
            if (servicesDataModels.get(i).getAddOnServicesDataModel() != null) {

                addonIDs += addonIDs.equalsIgnoreCase("")
                        ? (servicesDataModels.get(i).getAddOnServicesDataModel().getAddonServiceID() + "")
                        : ("," + servicesDataModels.get(i).getAddOnServicesDataModel().getAddonServiceID());
            }
        }

        // Parts are not changed here; their current IDs are resent alongside the services, and a
        // missing part list leaves partIDs empty.
        if (RawData.getTempCartDataModel().getTempCartPartsDataModelList() != null) {

            List<PartsDataModel> partsDataModelArrayList = RawData.getTempCartDataModel().getTempCartPartsDataModelList();

            for (int i = 0; i < partsDataModelArrayList.size(); i++) {

                partIDs += partIDs.equalsIgnoreCase("") ? (partsDataModelArrayList.get(i).getPartID() + "")
                        : ("," + partsDataModelArrayList.get(i).getPartID());
            }

        }

        JSONObject mJSONObject = new JSONObject();

        try {

            mJSONObject.put("apiKey", "YOUR_API_KEY");
            mJSONObject.put("tempOrderID", appPreferenceData.getStoredLongValue(AppPreferenceData.TempOrderID));
            mJSONObject.put("addressID", 0);
            mJSONObject.put("serviceIDs", serviceIDs);
            mJSONObject.put("partIDs", partIDs);
            mJSONObject.put("addonIDs", addonIDs);
            mJSONObject.put("action", 1);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String mRequestBody = mJSONObject.toString();

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, //Method type
                WebConnections.api_link + "UpdateTempCart", //URL
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        progress.dismiss();

                        try {

                            JSONObject jsonObject = new JSONObject(response);

                            if (jsonObject.getInt("status") == RawData.SUCCESS) {

                                Toast.makeText(context, "Service is added in cart.", Toast.LENGTH_SHORT).show();

                                appPreferenceData.storeIt(AppPreferenceData.UserLatitude, (float)latitude);
                                appPreferenceData.storeIt(AppPreferenceData.UserLongitude, (float)longitude);
                                storeUserLocation();

                                Intent intent = new Intent(context, ServiceCentreDetailsActivity.class);
                                Activity activity = ((Activity) context);
                                intent.putExtra("InitServicePartList", false);
                                activity.startActivity(intent);
                                activity.overridePendingTransition(R.anim.animation_right, R.anim.animation_left);

                            } else {
                                // The server did not take the service, so the local cart drops it
                                // again.
                                servicesDataModels.remove(servicesDataModel);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        progress.dismiss();
                        // A network failure removes the service from the local list, the same way
                        // a rejected status does.
                        servicesDataModels.remove(servicesDataModel);
                        Toast.makeText(context, context.getString(R.string.network_error), Toast.LENGTH_LONG).show();
                    }
                }
        ) {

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

    /**
     * Adds the position saved in preferences to a JSON array of recent locations, also kept in
     * preferences. An entry with the same latitude and longitude stops the method without writing
     * anything. A list built only through this method never holds more than five entries.
     */
    private void storeUserLocation() {

        try {
            JSONArray userLocJSONArray = new JSONArray();

            // With nothing stored yet, the last branch writes a one-element array.
            if (!appPreferenceData.getStoredValue(AppPreferenceData.LocationArray).equalsIgnoreCase("")) {

                userLocJSONArray = new JSONArray(appPreferenceData.getStoredValue(AppPreferenceData.LocationArray));

                JSONObject JSONLocation = new JSONObject();

                boolean isSameLocation = false;

                for (int i = 0; i < userLocJSONArray.length(); i++) {

                    // The stored doubles are cast to float so they are compared at the precision
                    // the coordinates were saved with, making an exact match possible.
                    if ((float) userLocJSONArray.getJSONObject(i).getDouble("lat") == appPreferenceData.getStoredFloatValue(AppPreferenceData.UserLatitude)
                            && (float) userLocJSONArray.getJSONObject(i).getDouble("long") == appPreferenceData.getStoredFloatValue(AppPreferenceData.UserLongitude)) {
                        isSameLocation = true;
                        break;
                    }
                }


                if (!isSameLocation) {

                    // With five or more entries, the new one is appended and index 0, the oldest,
                    // is dropped, so five entries stay five. With fewer than five, the array
                    // simply grows by one.
                    if (userLocJSONArray.length() > 4) {

                        JSONLocation.put("lat", appPreferenceData.getStoredFloatValue(AppPreferenceData.UserLatitude));
                        JSONLocation.put("long", appPreferenceData.getStoredFloatValue(AppPreferenceData.UserLongitude));

                        userLocJSONArray.put(JSONLocation);

                        // keep only the most recent locations by dropping the oldest entry
                        JSONArray tempJSONArray = new JSONArray();

                        for (int i = 1; i < userLocJSONArray.length(); i++) {

                            tempJSONArray.put(userLocJSONArray.get(i));
                        }

                        appPreferenceData.storeIt(AppPreferenceData.LocationArray, tempJSONArray.toString());
                    } else {

                        JSONLocation.put("lat", appPreferenceData.getStoredFloatValue(AppPreferenceData.UserLatitude));
                        JSONLocation.put("long", appPreferenceData.getStoredFloatValue(AppPreferenceData.UserLongitude));

                        userLocJSONArray.put(JSONLocation);

                        appPreferenceData.storeIt(AppPreferenceData.LocationArray, userLocJSONArray.toString());
                    }


                } else {
                    // The position is already listed, so nothing is written and the existing order
                    // is kept.
                    return;
                }

            } else {

                JSONObject JSONLocation = new JSONObject();

                JSONLocation.put("lat", appPreferenceData.getStoredFloatValue(AppPreferenceData.UserLatitude));
                JSONLocation.put("long", appPreferenceData.getStoredFloatValue(AppPreferenceData.UserLongitude));

                userLocJSONArray.put(JSONLocation);

                appPreferenceData.storeIt(AppPreferenceData.LocationArray, userLocJSONArray.toString());

            }
        } catch (JSONException jSONException) {

            // A stored string that fails to parse ends up here, and preferences are left as they
            // were.
            jSONException.printStackTrace();
        }
    }


}
