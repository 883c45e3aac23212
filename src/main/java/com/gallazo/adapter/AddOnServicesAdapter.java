/*
 * Shows the add-on services for one selected service as list rows. When a row is tapped, it puts
 * that service and the chosen add-on into a temporary cart on the server. The click handler
 * attaches the add-on to the selected service, notifies the listener and closes the dialog given
 * through setDialog. It then calls addToTempCart if no temporary order ID is stored in
 * preferences, or updateTempCart otherwise. Both requests post JSON through a Volley queue owned
 * by the adapter and share one progress dialog. Cart state lives in static RawData holders, and a
 * successful create stores the returned order ID so later taps take the update path.
 */
package com.gallazo.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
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
import com.gallazo.data.AddOnServicesDataModel;
import com.gallazo.data.AppPreferenceData;
import com.gallazo.data.PartsDataModel;
import com.gallazo.data.RawData;
import com.gallazo.data.ServicesDataModel;
import com.gallazo.data.TempCartDataModel;
import com.gallazo.navicaranausers.CarServicesAvailableFragment;
import com.gallazo.navicarnausers.R;
import com.gallazo.view.CircleTransform;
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

public class AddOnServicesAdapter extends ArrayAdapter<AddOnServicesDataModel> {
    Context context;
    int layoutID;
    List<AddOnServicesDataModel> addOnServicesDataModelList;
    /**
     * Dialog that hosts this list; it is supplied after construction through setDialog and
     * dismissed on every row tap.
     */
    AlertDialog dialog;
    /**
     * Reused by both cart requests; it is made non-cancelable while a request runs and dismissed
     * first in each response or error callback.
     */
    ProgressDialog progress;
    /**
     * The service whose add-ons are listed; this same object gets the chosen add-on and is sent to
     * the cart on each tap.
     */
    ServicesDataModel servicesDataModel;
    /**
     * Queue created per adapter in the constructor; each cart request is added here.
     */
    RequestQueue queue;
    AppPreferenceData appPreferenceData;
    private final CarServicesAvailableFragment.OnListFragmentInteractionListener mListener;
    /**
     * Formats the order and estimated dates; Locale.ENGLISH keeps the digits and separators
     * independent of the device locale.
     */
    SimpleDateFormat sdf;
    /**
     * The list is handed to ArrayAdapter, so getItem(position) reads from it; the listener and the
     * selected service are used without null checks when a row is clicked.
     */
    public AddOnServicesAdapter(Context context, int resource, List<AddOnServicesDataModel> objects, CarServicesAvailableFragment.OnListFragmentInteractionListener listener, ServicesDataModel selectedService) {
        super(context, resource, objects);
        this.context = context;
        this.layoutID = resource;
        this.addOnServicesDataModelList = objects;
        this.mListener = listener;
        this.servicesDataModel = selectedService;
        progress = new ProgressDialog(context);
        queue = Volley.newRequestQueue(context);
        appPreferenceData = new AppPreferenceData(context);
        sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
    }

    /**
     * Must be called before any row is tapped, because the click handler dismisses this dialog
     * directly.
     */
    public void setDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        AddOnServicesAdapter.ViewHolder viewHolder;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) this.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(layoutID, parent, false);

            viewHolder = new AddOnServicesAdapter.ViewHolder();
            viewHolder.txtServiceName = (TextView) view.findViewById(R.id.txtv_add_on_service_name);
            viewHolder.txtvServiceCost = (TextView) view.findViewById(R.id.txtv_add_on_service_cost);
            viewHolder.txtvServiceDuration = (TextView) view.findViewById(R.id.txtv_add_on_service_duration);
            viewHolder.imgvAddOn = (ImageView) view.findViewById(R.id.imgv_add_on_image);
            view.setTag(viewHolder);
        } else {
            viewHolder = (AddOnServicesAdapter.ViewHolder) view.getTag();
        }

        // Duration is given in minutes; shown as "h:m" with a unit label
        String formattedDuration = "00:00";
        // Worked example: a duration of 125 gives hhDigit 2 and mmDigit 5; a duration of 45 gives
        // 0 and 45.
        long hhDigit = getItem(position).getDuration() / 60;
        long mmDigit = getItem(position).getDuration() % 60;
        // Both substrings of "00:00" parse to 0, so hh and mm end up equal to the digits above;
        // 125 becomes "2:5 hrs." and 45 becomes "0:45 min.", with no zero padding.
        long hh= Long.parseLong(formattedDuration.substring(0, 1));
        long mm= Long.parseLong(formattedDuration.substring(3, 4));
        hh= hh+ hhDigit;
        mm= mm+ mmDigit;
        formattedDuration=hh+":"+mm;
        // The unit label depends only on whether the hour part is zero, so any duration of 60 or
        // more reads as hrs.
        if(hh==0)
            formattedDuration=formattedDuration+" min.";
        else
            formattedDuration=formattedDuration+" hrs.";

        viewHolder.txtServiceName.setText(getItem(position).getAddonServiceName());
        viewHolder.txtvServiceCost.setText(String.valueOf(getItem(position).getPrice()));
        viewHolder.txtvServiceDuration.setText(formattedDuration);
        // The URL is the product image base plus the add-on's image name; an exception thrown
        // while setting up the load is printed, and the row is still returned.
        try {
            Picasso.with(context)
                    .load(WebConnections.product_images + getItem(position).getAddonImage())
                    .placeholder(R.drawable.ic_car_logo_58)
                    .transform(new CircleTransform())
                    .resize(100, 100)
                    .into(viewHolder.imgvAddOn);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A fresh listener is set each time the row is bound, so in a recycled row the captured
        // position matches the item currently shown.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The add-on is stored on the selected service before either cart request, so both
                // the create and update paths send it. setDialog must have been called first, or
                // dismiss fails on a null dialog.
                servicesDataModel.setAddOnServicesDataModel(getItem(position));
                mListener.onListFragmentInteraction(getItem(position));
                dialog.dismiss();
                // No temporary order yet: create one, otherwise update the existing one
                if(appPreferenceData.getStoredLongValue(AppPreferenceData.TempOrderID)==0) {
                    List<ServicesDataModel>servicesDataModelList=new ArrayList<>();
                    servicesDataModelList.add(servicesDataModel);

                    // The cart model, with the service center, must be stored in RawData before
                    // addToTempCart runs, because that method reads the center ID back from it.
                    TempCartDataModel tempCartDataModel=new TempCartDataModel();
                    tempCartDataModel.setTempCartServicesDataModelList(servicesDataModelList);
                    tempCartDataModel.setTempCartServiceCenter(RawData.getSelectedServiceCenterDataModel());
                    RawData.setTempCartDataModel(tempCartDataModel);
                    addToTempCart(servicesDataModel, getItem(position));
                }
                else {
                    updateTempCart(servicesDataModel);
                }
            }
        });

        return view;
    }


    /**
     * Caches the four child views of one row and is stored as that row's tag.
     */
    class ViewHolder {
        TextView txtServiceName, txtvServiceCost, txtvServiceDuration;
        ImageView imgvAddOn;
    }

    /**
     * Creates the temporary order holding this single service and add-on; on a success status it
     * stores the returned tempOrderID, which sends later taps to updateTempCart.
     */
    private void addToTempCart(ServicesDataModel service, AddOnServicesDataModel addOnServicesDataModel) {
        progress.setCancelable(false);
        progress.setMessage("Wait while loading...");
        progress.show();

        JSONObject postData = new JSONObject();
        try {
            postData.put("apiKey", "YOUR_API_KEY");
            // USER_ID is stored as text and parsed here; a non-numeric value throws
            // NumberFormatException, which the JSONException catch does not cover.
            postData.put("customerID", Integer.parseInt(appPreferenceData.getStoredValue(AppPreferenceData.USER_ID)));
            // The default car position must index into the cars list.
            postData.put("carID", RawData.getMyCarsDataModelList().get(RawData.getMyDefaultCarPosition()).getUserCarID());
            postData.put("addressID", 0);
            postData.put("serviceCentreID", RawData.getTempCartDataModel().getTempCartServiceCenter().getServiceCenterID());
            postData.put("serviceIDs", service.getServiceID());
            postData.put("partIDs", "");
            postData.put("addonIDs", addOnServicesDataModel.getAddonServiceID());
            // The total is the service rate plus the add-on price; for example, a rate of 500 and
            // a price of 150 send 750.
            postData.put("totalCost", (service.getRate() + addOnServicesDataModel.getPrice()));
            // The order date and the estimated date are both the current moment, written in the
            // sdf pattern.
            postData.put("orderDate", sdf.format(Calendar.getInstance().getTime()));
            postData.put("estimatedDate", sdf.format(Calendar.getInstance().getTime()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Serialized once up front; getBody returns these bytes, which getBytes() encodes with the
        // platform default charset.
        final String mRequestBody = postData.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebConnections.api_link + "AddToTempCart",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Volley delivers this on the main thread, so the dialog and toasts are
                        // touched directly. A response without status throws JSONException before
                        // any toast; one without tempOrderID shows the success toast, then throws
                        // and stores nothing.
                        progress.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.getInt("status") == RawData.SUCCESS) {
                                Toast.makeText(context, "Service and Adon are added in cart.", Toast.LENGTH_SHORT).show();
                                appPreferenceData.storeIt(AppPreferenceData.TempOrderID, obj.getInt("tempOrderID"));
                            } else
                                Toast.makeText(context, context.getString(R.string.oops_something_wrong), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // After any network or HTTP error no order ID is stored, so the next tap
                        // tries to create the order again.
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
                // Content-Type is sent as an explicit header in addition to the value from
                // getBodyContentType.
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                return params;
            }
        };
        // Timeouts and retries come from the shared policy in RawData.
        stringRequest.setRetryPolicy(RawData.defaultRetryPolicy);
        queue.add(stringRequest);
    }

    /**
     * Adds the service to the local cart list first, then sends ID lists built from the whole cart
     * rather than only the new service; the service is removed locally again if the server rejects
     * it or the request fails.
     */
    private void updateTempCart(ServicesDataModel service) {
        progress.setCancelable(false);
        progress.setMessage("Wait while loading...");
        progress.show();
        String serviceIDs = "";
        String addOnIDs = "";
        String partsIDs = "";

        List<ServicesDataModel> dataModels;
        // RawData must already hold a cart model, and only its services list may be null. The list
        // is shared through RawData, so adding to it changes the cart that other code reads; a
        // null list is replaced by a new one stored back into the model.
        if (RawData.getTempCartDataModel().getTempCartServicesDataModelList() != null) {
            dataModels = RawData.getTempCartDataModel().getTempCartServicesDataModelList();
            dataModels.add(service);
        } else {
            dataModels = new ArrayList<>();
            dataModels.add(service);
            RawData.getTempCartDataModel().setTempCartServicesDataModelList(dataModels);
        }
        // Build comma-separated id lists for the request
        for (int i = 0; i < dataModels.size(); i++) {
            // Example: services 3 and 7, where only 7 has add-on 12, give serviceIDs "3,7" and
            // addOnIDs "12". A service without an add-on adds nothing, so the two lists need not
            // line up by position.
            serviceIDs += (serviceIDs.equalsIgnoreCase("")) ? "" + dataModels.get(i).getServiceID() : "," + dataModels.get(i).getServiceID();
            if(dataModels.get(i).getAddOnServicesDataModel()!=null) {
                addOnIDs += (addOnIDs.equalsIgnoreCase("")) ? "" + dataModels.get(i).getAddOnServicesDataModel().getAddonServiceID() : "," + dataModels.get(i).getAddOnServicesDataModel().getAddonServiceID();
            }
        }

        // Part IDs come only from the cart's parts list; when that list is null, partsIDs stays
        // empty.
        if(RawData.getTempCartDataModel().getTempCartPartsDataModelList()!=null){
            List<PartsDataModel> partsDataModelList=RawData.getTempCartDataModel().getTempCartPartsDataModelList();
            partsIDs = "";
            for (int i = 0; i < partsDataModelList.size(); i++) {
                partsIDs += (partsIDs.equalsIgnoreCase("")) ? "" + partsDataModelList.get(i).getPartID() : "," + partsDataModelList.get(i).getPartID();
            }
        }

        JSONObject postData = new JSONObject();
        try {
            postData.put("apiKey", "YOUR_API_KEY");
            // Uses the order ID saved by a successful addToTempCart; this path is reached only
            // when that ID is non-zero.
            postData.put("tempOrderID", appPreferenceData.getStoredLongValue(AppPreferenceData.TempOrderID));
            postData.put("addressID", 0);
            postData.put("serviceIDs", serviceIDs);
            postData.put("partIDs", partsIDs);
            postData.put("addonIDs",  addOnIDs);
            postData.put("action", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String mRequestBody = postData.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebConnections.api_link + "UpdateTempCart",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progress.dismiss();
                        try {
                            // If status is missing, the JSONException is printed and the service
                            // stays in the local list.
                            JSONObject obj = new JSONObject(response);
                            if (obj.getInt("status") == RawData.SUCCESS) {
                                Toast.makeText(context, "Service and Adon are added in cart.", Toast.LENGTH_SHORT).show();
                            } else {
                                // The server did not take the service, so the local cart drops it
                                // again.
                                dataModels.remove(service);
                                Toast.makeText(context, context.getString(R.string.oops_something_wrong), Toast.LENGTH_SHORT).show();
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
                        // A failed request rolls back the local add just as a rejected status
                        // does; a malformed response caught as JSONException does not.
                        dataModels.remove(service);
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                return params;
            }
        };
        // Uses the same shared retry policy as the create request.
        stringRequest.setRetryPolicy(RawData.defaultRetryPolicy);
        queue.add(stringRequest);
    }
}
