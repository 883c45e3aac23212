/*
 * Lists a centre's services with trailing progress rows, asks for more through OnLoadMoreListener,
 * and keeps the shared temp cart in step with the server when a service is added. The cart lives
 * in RawData (its service, part and add-on lists plus its centre) together with the TempOrderID
 * preference, which stays 0 until AddToTempCart returns an id. Add first checks for a cart at
 * another centre, leading to deleteTempCart and then back to getAddonServices, or a duplicate, and
 * otherwise calls getAddonServices. That choice ends in addService, which calls addToTempCart when
 * TempOrderID is 0 and updateTempCart otherwise. Every request uses the adapter's one progress
 * dialog and its own queue.
 */
package com.gallazo.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.gallazo.data.AddOnServicesDataModel;
import com.gallazo.data.AppPreferenceData;
import com.gallazo.data.PartsDataModel;
import com.gallazo.data.RawData;
import com.gallazo.data.ServicesDataModel;
import com.gallazo.data.TempCartDataModel;
import com.gallazo.navicaranausers.CarServicesAvailableFragment;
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

/**
 * {@link RecyclerView.Adapter} that shows a card per {@link ServicesDataModel} (a null entry is the
 * loading footer). Add asks GetAddonServices for the service: with add-ons they are offered in a
 * dialog through {@link AddOnServicesAdapter}, otherwise the service alone goes into the temp cart.
 */
public class MyCarServicesRecyclerViewAdapter extends RecyclerView.Adapter<MyCarServicesRecyclerViewAdapter.MyViewHolder> {

    /**
     * The adapter's data; any null entry is drawn as a progress row.
     */
    List<ServicesDataModel> servicesDataModelList;
    CarServicesAvailableFragment.OnListFragmentInteractionListener mListener;
    /**
     * View type codes returned by getItemViewType: CARD_VIEW for a model, LOAD_MORE_VIEW for a
     * null entry.
     */
    final int LOAD_MORE_VIEW = 0, CARD_VIEW = 1;
    Context context;
    RequestQueue queue;
    ProgressDialog progress;
    AppPreferenceData appPreferenceData;
    /**
     * Format of orderDate and estimatedDate in addToTempCart.
     */
    SimpleDateFormat sdf;
    private int lastVisibleItem, totalItemCount;
    /**
     * With 1, loading is asked once the last visible position reaches the item count minus 1, e.g.
     * with 10 items position 9 triggers it and position 8 does not.
     */
    private int visibleThreshold = 1;
    public OnLoadMoreListener onLoadMoreListener;

    public MyCarServicesRecyclerViewAdapter(List<ServicesDataModel> items, CarServicesAvailableFragment.OnListFragmentInteractionListener listener,
                                            Context context, RecyclerView recyclerView) {
        servicesDataModelList = items;
        mListener = listener;
        this.context = context;
        // Each adapter gets its own Volley queue and progress dialog, both tied to the context
        // passed in.
        queue = Volley.newRequestQueue(this.context);
        progress = new ProgressDialog(context);
        appPreferenceData = new AppPreferenceData(context);
        sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);

        // Paging is only wired for a LinearLayoutManager; with any other manager onLoadMore is
        // never called.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Runs on every scroll event, so the listener gets one call per event for as
                    // long as the end stays in view.
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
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
     * Until a listener is set, reaching the end of the list does nothing.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public int getItemViewType(int position) {
        // The type follows the entry, so a null at any position, not only the last, becomes a
        // progress row.
        return servicesDataModelList.get(position) == null ? LOAD_MORE_VIEW : CARD_VIEW;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view;
        if (CARD_VIEW == viewType) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_carservices_list, parent, false);
            return new ServiceCard(view);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_search_progressbar, parent, false);
            return new ProgressViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Each bind overwrites the holder's model, and the click listener reads it from the holder
        // when tapped.
        if (holder instanceof ServiceCard) {

            ((ServiceCard) holder).servicesDataModel = servicesDataModelList.get(position);

            // Minutes shown as "h:m", as the parts list and the add-on rows show them.
            long minutes = ((ServiceCard) holder).servicesDataModel.getServiceTime() % 60;
            // Integer division and remainder: 135 minutes gives "2:15 hrs." and 45 gives "0:45
            // min."; minutes are not zero-padded, so 125 gives "2:5 hrs.".
            long hours = ((ServiceCard) holder).servicesDataModel.getServiceTime() / 60;
            String time = hours + ":" + minutes + (hours == 0 ? " min." : " hrs.");

            holder.serviceRate.setText(String.valueOf(((ServiceCard) holder).servicesDataModel.getRate()));
            holder.serviceName.setText(((ServiceCard) holder).servicesDataModel.getServiceName());
            holder.Duration.setText(time);
            holder.serviceDescription.setText(((ServiceCard) holder).servicesDataModel.getDescription());

            holder.buttonAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final ServicesDataModel servicesDataModel = ((ServiceCard) holder).servicesDataModel;
                    // A cart at another service centre is cleared first, after the user agrees.
                    if (RawData.getTempCartDataModel() != null && (RawData.getSelectedServiceCenterDataModel().getServiceCenterID() != RawData.getTempCartDataModel().getTempCartServiceCenter().getServiceCenterID())) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(context);
                        alert.setMessage("Your cart contains product. If you select another service center cart will be cleared.");
                        // Proceed clears the old cart on the server before this service is added;
                        // cancel leaves the cart and list untouched.
                        alert.setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                deleteTempCart(servicesDataModel);
                            }
                        });
                        alert.setNegativeButton("cancel", null);
                        alert.create().show();

                    } else {

                        // Duplicates are matched by service id only, so the same service with
                        // another add-on is refused as well.
                        if (RawData.getTempCartDataModel() != null && RawData.getTempCartDataModel().getTempCartServicesDataModelList() != null) {
                            List<ServicesDataModel> tempList = RawData.getTempCartDataModel().getTempCartServicesDataModelList();
                            for (int i = 0; i < tempList.size(); i++) {
                                if (servicesDataModel.getServiceID() == tempList.get(i).getServiceID()) {
                                    Toast.makeText(context, "This item is already in cart.", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                        }
                        // Reached with no cart yet, or with a cart at the same centre that lacks
                        // this service.
                        getAddonServices(servicesDataModel);
                    }
                }
            });

        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    /**
     * Asks for the centre's add-ons of the service. With add-ons the user picks one in a dialog
     * (AddOnServicesAdapter adds the service with it) or skips them; without, the service is added.
     */
    private void getAddonServices(final ServicesDataModel servicesDataModel) {
        // Each request shows the shared non-cancelable dialog, and every response and error path
        // in this class dismisses it.
        progress.setCancelable(false);
        progress.setMessage("Wait while loading...");
        progress.show();

        JSONObject jsonObjectRequest = new JSONObject();
        try {
            jsonObjectRequest.put("apiKey", "YOUR_API_KEY");
            // The selected centre in RawData is the one whose add-ons are asked for and the one a
            // new cart is tied to.
            jsonObjectRequest.put("serviceCenterID", RawData.getSelectedServiceCenterDataModel().getServiceCenterID());
            jsonObjectRequest.put("serviceID", servicesDataModel.getServiceID());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String mRequestBody = jsonObjectRequest.toString();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebConnections.api_link + "GetAddonServices", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progress.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    List<AddOnServicesDataModel> addOnServicesDataModelList = new ArrayList<>();
                    // A non-success status is treated like an empty add-on list, so the service is
                    // added without add-ons.
                    if (jsonObject.getInt("status") == RawData.SUCCESS) {
                        JSONArray jsonArray = jsonObject.getJSONArray("listAddons");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            AddOnServicesDataModel addOnServicesDataModel = new AddOnServicesDataModel();
                            addOnServicesDataModel.setAddonServiceID(jsonArray.getJSONObject(i).getInt("addonID"));
                            addOnServicesDataModel.setAddonServiceName(jsonArray.getJSONObject(i).getString("addonName"));
                            addOnServicesDataModel.setDuration(jsonArray.getJSONObject(i).getLong("duration"));
                            addOnServicesDataModel.setPrice(jsonArray.getJSONObject(i).getDouble("rate"));
                            addOnServicesDataModel.setAddonImage(jsonArray.getJSONObject(i).getString("addonImage"));
                            addOnServicesDataModelList.add(addOnServicesDataModel);
                        }
                    }

                    if (addOnServicesDataModelList.size() > 0) {
                        AddOnServicesAdapter addOnServicesAdapter = new AddOnServicesAdapter(context, R.layout.row_add_on_services,
                                addOnServicesDataModelList, mListener, servicesDataModel);
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(servicesDataModel.getServiceName());
                        // A null listener leaves row picks to AddOnServicesAdapter, which receives
                        // the dialog through setDialog before it is shown.
                        builder.setAdapter(addOnServicesAdapter, null);
                        builder.setPositiveButton(context.getString(R.string.add_without_add_on), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                addService(servicesDataModel);
                            }
                        });
                        builder.setNegativeButton(context.getString(R.string.cancel), null);
                        AlertDialog alertDialog = builder.create();
                        addOnServicesAdapter.setDialog(alertDialog);
                        alertDialog.show();
                    } else {
                        addService(servicesDataModel);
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
     * Without a server-side temp order (TempOrderID 0) a new cart holding the service is made,
     * otherwise the service joins the existing one.
     */
    private void addService(ServicesDataModel servicesDataModel) {
        // The fragment is told before any request, so it hears of the service even if the cart
        // request later fails.
        mListener.onListFragmentInteraction(servicesDataModel);
        // TempOrderID is 0 both before any cart has been made and right after deleteTempCart
        // resets it.
        if (appPreferenceData.getStoredLongValue(AppPreferenceData.TempOrderID) == 0) {
            List<ServicesDataModel> tempServicesDataModelList = new ArrayList<>();
            tempServicesDataModelList.add(servicesDataModel);
            TempCartDataModel tempCartDataModel = new TempCartDataModel();
            tempCartDataModel.setTempCartServicesDataModelList(tempServicesDataModelList);
            tempCartDataModel.setTempCartServiceCenter(RawData.getSelectedServiceCenterDataModel());
            // The local cart is replaced before the request, so the duplicate and centre checks
            // already see it while AddToTempCart is in flight.
            RawData.setTempCartDataModel(tempCartDataModel);
            addToTempCart(servicesDataModel);
        } else {
            updateTempCart(servicesDataModel);
        }
    }

    private void addToTempCart(final ServicesDataModel servicesDataModel) {
        progress.setCancelable(false);
        progress.setMessage("Wait while loading...");
        progress.show();

        JSONObject jsonObjectRequest = new JSONObject();
        try {
            jsonObjectRequest.put("apiKey", "YOUR_API_KEY");
            jsonObjectRequest.put("customerID", appPreferenceData.getStoredValue(AppPreferenceData.USER_ID));
            // Uses the default car from RawData's car list; that list must be loaded and the
            // default position valid.
            jsonObjectRequest.put("carID", RawData.getMyCarsDataModelList().get(RawData.getMyDefaultCarPosition()).getUserCarID());
            jsonObjectRequest.put("addressID", 0);
            jsonObjectRequest.put("serviceCentreID", RawData.getTempCartDataModel().getTempCartServiceCenter().getServiceCenterID());
            // A new cart starts with this one service, so serviceIDs is its single id and
            // totalCost is its rate.
            jsonObjectRequest.put("serviceIDs", servicesDataModel.getServiceID());
            jsonObjectRequest.put("partIDs", "");
            jsonObjectRequest.put("addonIDs", "");
            jsonObjectRequest.put("totalCost", servicesDataModel.getRate());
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
                    if (jsonObject.getInt("status") == RawData.SUCCESS) {
                        Toast.makeText(context, "Service is added in cart.", Toast.LENGTH_SHORT).show();
                        // The returned id sends later adds through updateTempCart; on any other
                        // outcome TempOrderID stays 0 and the next add builds a new cart again.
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
     * Sends the cart's full service, add-on and part id lists, the new service included.
     */
    private void updateTempCart(final ServicesDataModel servicesDataModel) {
        progress.setCancelable(false);
        progress.setMessage("Wait while loading...");
        progress.show();

        String serviceIDs = "";
        String addonIDs = "";
        String partIDs = "";

        List<ServicesDataModel> tempServicesList;
        if (RawData.getTempCartDataModel().getTempCartServicesDataModelList() != null) {
            tempServicesList = RawData.getTempCartDataModel().getTempCartServicesDataModelList();
            // The service joins the shared local list before the request, so the ids sent include
            // it; both failure paths below remove it again.
            tempServicesList.add(servicesDataModel);
        } else {
            tempServicesList = new ArrayList<>();
            tempServicesList.add(servicesDataModel);
            RawData.getTempCartDataModel().setTempCartServicesDataModelList(tempServicesList);
        }

        for (int i = 0; i < tempServicesList.size(); i++) {
            // Ids are comma-joined with no leading comma, e.g. services 3 and 7 give "3,7"; only
            // services carrying an add-on add to addonIDs, so 3 with add-on 12 plus 7 gives "12".
            serviceIDs += serviceIDs.equalsIgnoreCase("") ? tempServicesList.get(i).getServiceID() + "" : "," + tempServicesList.get(i).getServiceID();
            if (tempServicesList.get(i).getAddOnServicesDataModel() != null) {
                addonIDs += addonIDs.equalsIgnoreCase("") ? tempServicesList.get(i).getAddOnServicesDataModel().getAddonServiceID() + "" : "," + tempServicesList.get(i).getAddOnServicesDataModel().getAddonServiceID();
            }
        }

        // Parts already in the cart are sent too, so the request carries the cart's complete id
        // lists.
        if (RawData.getTempCartDataModel().getTempCartPartsDataModelList() != null) {
            List<PartsDataModel> partsDataModelList = RawData.getTempCartDataModel().getTempCartPartsDataModelList();
            for (int i = 0; i < partsDataModelList.size(); i++) {
                partIDs += partIDs.equalsIgnoreCase("") ? partsDataModelList.get(i).getPartID() + "" : "," + partsDataModelList.get(i).getPartID();
            }
        }

        JSONObject jsonObjectRequest = new JSONObject();
        try {
            jsonObjectRequest.put("apiKey", "YOUR_API_KEY");
            jsonObjectRequest.put("tempOrderID", appPreferenceData.getStoredLongValue(AppPreferenceData.TempOrderID));
            jsonObjectRequest.put("addressID", 0);
            jsonObjectRequest.put("serviceIDs", serviceIDs);
            jsonObjectRequest.put("partIDs", partIDs);
            jsonObjectRequest.put("addonIDs", addonIDs);
            // Action 1 sends the full lists as the cart's contents; deleteTempCart uses action 0
            // with empty lists.
            jsonObjectRequest.put("action", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String mRequestBody = jsonObjectRequest.toString();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebConnections.api_link + "UpdateTempCart", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progress.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == RawData.SUCCESS) {
                        Toast.makeText(context, "Service is added in cart.", Toast.LENGTH_SHORT).show();
                    } else {
                        // The server did not take the service, so the local cart drops it again.
                        RawData.getTempCartDataModel().getTempCartServicesDataModelList().remove(servicesDataModel);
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
                // remove(Object) drops the first entry equal to this model, which is the one
                // appended before the request.
                RawData.getTempCartDataModel().getTempCartServicesDataModelList().remove(servicesDataModel);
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
     * Empties the server-side cart (action 0), starts an empty local cart at the selected centre
     * with TempOrderID 0, then adds the service as a first item.
     */
    private void deleteTempCart(final ServicesDataModel servicesDataModel) {
        progress.setCancelable(false);
        progress.setMessage("Wait while loading...");
        progress.show();

        JSONObject jsonObjectRequest = new JSONObject();
        try {
            jsonObjectRequest.put("apiKey", "YOUR_API_KEY");
            // The stored id names the cart being emptied.
            jsonObjectRequest.put("tempOrderID", appPreferenceData.getStoredLongValue(AppPreferenceData.TempOrderID));
            jsonObjectRequest.put("addressID", 0);
            jsonObjectRequest.put("serviceIDs", "");
            jsonObjectRequest.put("partIDs", "");
            jsonObjectRequest.put("addonIDs", "");
            jsonObjectRequest.put("action", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String mRequestBody = jsonObjectRequest.toString();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebConnections.api_link + "UpdateTempCart", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progress.dismiss();
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("status") == RawData.SUCCESS) {
                        TempCartDataModel tempCartDataModel = new TempCartDataModel();
                        tempCartDataModel.setTempCartServiceCenter(RawData.getSelectedServiceCenterDataModel());
                        tempCartDataModel.setTempCartServicesDataModelList(new ArrayList<ServicesDataModel>());
                        RawData.setTempCartDataModel(tempCartDataModel);
                        // The reset id makes the following addService create a fresh server cart
                        // through AddToTempCart.
                        appPreferenceData.storeIt(AppPreferenceData.TempOrderID, 0L);
                        // Restarts the add flow with an empty cart at the selected centre, so the
                        // centre check now passes; any non-success status leaves the old cart as
                        // it was, with no message.
                        getAddonServices(servicesDataModel);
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

    @Override
    public int getItemCount() {
        // Counts null loading entries too, so each progress row takes a position.
        return servicesDataModelList.size();
    }

    /**
     * Called from the scroll listener whenever the end of the list is in view.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Holds every view field for both row kinds; each subclass fills only its own, and the rest
     * stay null.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView serviceRate, serviceName, Duration, serviceDescription;
        Button buttonAdd;
        ProgressBar progressBar;

        public MyViewHolder(View view) {
            super(view);
        }
    }

    public class ServiceCard extends MyViewHolder {
        /**
         * The model bound to this row, replaced on each bind.
         */
        ServicesDataModel servicesDataModel;

        public ServiceCard(View view) {
            super(view);
            serviceRate = (TextView) view.findViewById(R.id.list_service_cost_txt);
            serviceName = (TextView) view.findViewById(R.id.list_service_name_txt);
            Duration = (TextView) view.findViewById(R.id.list_service_duration_txt);
            serviceDescription = (TextView) view.findViewById(R.id.list_service_action_txt);
            buttonAdd = (Button) view.findViewById(R.id.btn_list_service_add);
            // The row is shared with parts; services have no picture.
            ((ImageView) view.findViewById(R.id.imgv_row_part_images)).setVisibility(View.GONE);
        }
    }

    public class ProgressViewHolder extends MyViewHolder {
        public ProgressViewHolder(View v) {
            super(v);
            // A row for a null entry; only progressBar is set.
            progressBar = (ProgressBar) v.findViewById(R.id.progress_bar_search);
        }
    }
}
