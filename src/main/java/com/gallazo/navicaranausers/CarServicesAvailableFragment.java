/*
 * Shows a paged list of either the services or the parts offered by the selected service center
 * for the user's default car, loaded from the server with Volley POST requests that carry JSON
 * bodies. onCreateView picks the mode from the fragment arguments, builds the matching list and
 * adapter and calls init, which sends one page request. Each successful response appends the rows,
 * adds a null footer row, advances the page counter and sets the adapter's load-more listener
 * again; that listener's callback calls init for the next page. When the list is empty, a no-data
 * message and an enquiry button appear, and the button either posts an enquiry or asks the user to
 * add a mobile number. The hosting context must implement OnListFragmentInteractionListener, or
 * onAttach throws.
 */
package com.gallazo.navicaranausers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.gallazo.adapter.MyCarPartsRecyclerViewAdapter;
import com.gallazo.adapter.MyCarServicesRecyclerViewAdapter;
import com.gallazo.connection.WebConnections;
import com.gallazo.data.AppPreferenceData;
import com.gallazo.data.PartsDataModel;
import com.gallazo.data.RawData;
import com.gallazo.data.ServicesDataModel;
import com.gallazo.navicarnausers.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnListFragmentInteractionListener}
 * interface.
 */
public class CarServicesAvailableFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the list mode and onCreate reads it back; the
     * key's text does not describe the value it holds.
     */
    private static final String ARG_LIST_MODE = "column-count";
    View view;
    TextView txtvNoData;
    Button btnEnquire;
    /**
     * Defaults to 1, so a fragment created without arguments lists parts, because every switch
     * treats any value other than 0 as parts mode.
     */
    private int mListMode = 1;
    /**
     * Set in onAttach, cleared in onDetach, and handed to whichever adapter onCreateView builds.
     */
    private OnListFragmentInteractionListener mListener;
    RecyclerView recyclerView;
    /**
     * Only the list and adapter for the current mode are created; the pair for the other mode
     * stays null. After each successful page the list ends with a null element that serves as the
     * footer row.
     */
    List<ServicesDataModel> servicesDataModelList;
    MyCarServicesRecyclerViewAdapter servicesRecyclerViewAdapter;
    List<PartsDataModel> partsDataModelList;
    MyCarPartsRecyclerViewAdapter carPartsRecyclerViewAdapter;
    /**
     * One dialog is shared by the first page load of either mode and by the enquiry call. It is
     * shown only for page 0, so later pages load without blocking the screen.
     */
    ProgressDialog progress;
    RequestQueue queue;
    Context context;
    AppPreferenceData appPreferenceData;
    /**
     * Each counter holds the number of pages loaded successfully and is sent as "index"; 0 marks
     * the first load, which shows and dismisses the progress dialog.
     */
    int current_page_service = 0;
    int current_page_parts = 0;
    /**
     * Page size, sent to the server as "offset" with every page request.
     */
    int limitCount = 10;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public CarServicesAvailableFragment() {
    }

    /**
     * listMode picks the list: 0 shows services, any other value shows parts.
     */
    @SuppressWarnings("unused")
    public static CarServicesAvailableFragment newInstance(int listMode) {
        CarServicesAvailableFragment fragment = new CarServicesAvailableFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_LIST_MODE, listMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, mListMode keeps its default of 1, which means parts mode.
        if (getArguments() != null) {
            mListMode = getArguments().getInt(ARG_LIST_MODE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_services_available_list, container, false);
        // This view context is kept and reused by the response callbacks for dialogs, toasts and
        // string lookups.
        context = view.getContext();
        progress = new ProgressDialog(context);
        // Every new view gets its own request queue, so a recreated view does not share queued
        // requests with an earlier one.
        queue = Volley.newRequestQueue(context);
        appPreferenceData = new AppPreferenceData(context);

        // Set the adapter
        txtvNoData = (TextView) view.findViewById(R.id.txtv_service_available_no_data);
        btnEnquire = (Button) view.findViewById(R.id.btn_service_center_enquire);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        LinearLayoutManager mManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mManager);

        // Both counters are reset on every view creation, so a recreated view requests page 0
        // again and shows the blocking dialog.
        current_page_service = 0;
        current_page_parts = 0;

        // List mode 0 lists services, anything else lists parts
        switch (mListMode) {
            case 0:
                servicesDataModelList = new ArrayList<>();
                // The adapter is given the list itself, so rows added later by the response
                // callbacks show up after the notify calls.
                servicesRecyclerViewAdapter = new MyCarServicesRecyclerViewAdapter(servicesDataModelList, mListener, context, recyclerView);
                recyclerView.setAdapter(servicesRecyclerViewAdapter);
                break;
            default:
                partsDataModelList = new ArrayList<>();
                carPartsRecyclerViewAdapter = new MyCarPartsRecyclerViewAdapter(partsDataModelList, mListener, context, recyclerView);
                recyclerView.setAdapter(carPartsRecyclerViewAdapter);
                break;

        }
        // Starts the first page request right away; the view is returned before any response
        // arrives.
        init();

        return view;
    }

    /**
     * Sends one page request for the current mode, using that mode's page counter as "index", and
     * then sets the enquiry button's click handler. It is called once from onCreateView and again
     * through the load-more callback for every later page.
     */
    private void init() {

        switch (mListMode) {
            case 0:
                // The load-more callback is removed before the request goes out, so more scrolling
                // cannot start another init while this page is pending. It is set again only after
                // a successful response.
                removeLoadMoreListener();
                if (current_page_service <= 0) {
                    progress.setCancelable(false);
                    progress.setMessage(getString(R.string.wait_while_loading));
                    progress.show();
                }
                // The body takes the service center from RawData's selected center and the car
                // model and variant from the entry at the default-car position in RawData's car
                // list.
                JSONObject jsonBodyObj = new JSONObject();
                try {
                    jsonBodyObj.put("apiKey", "YOUR_API_KEY");
                    jsonBodyObj.put("serviceCenterID", RawData.getSelectedServiceCenterDataModel().getServiceCenterID());
                    jsonBodyObj.put("index", current_page_service);
                    jsonBodyObj.put("offset", limitCount);
                    jsonBodyObj.put("modelBodyID", RawData.getMyCarsDataModelList().get(RawData.getMyDefaultCarPosition()).getCarModelBodyID());
                    jsonBodyObj.put("varientID", RawData.getMyCarsDataModelList().get(RawData.getMyDefaultCarPosition()).getMyCarVariantID());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The body is serialized once here and captured by getBody below, so later changes
                // to the counter do not alter this request.
                final String mRequestBody = jsonBodyObj.toString();

                StringRequest stringRequest = new StringRequest(Request.Method.POST, WebConnections.api_link + "ServicesListNew",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // response
                                if (current_page_service <= 0) {
                                    progress.dismiss();
                                }
                                try {
                                    JSONObject jsonObject1 = new JSONObject(response);
                                    if (jsonObject1.getInt("status") == RawData.SUCCESS) {
                                        JSONArray jsonArray = jsonObject1.getJSONArray("servicesList");
                                        //Removing old footer view
                                        if (current_page_service > 0) {
                                            if (servicesDataModelList.size() > 0)
                                                servicesDataModelList.remove(servicesDataModelList.size() - 1);
                                            servicesRecyclerViewAdapter.notifyItemRemoved(servicesDataModelList.size());
                                        }

                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            // Each JSON entry becomes one row; the second argument
                                            // is always 0 and the last is always 1, while the
                                            // other fields come from the entry.
                                            ServicesDataModel servicesDataModel = new ServicesDataModel(jsonArray.getJSONObject(i).getInt("serviceID"), 0,
                                                    jsonArray.getJSONObject(i).getString("serviceName").trim(),
                                                    jsonArray.getJSONObject(i).getString("description").trim(),
                                                    jsonArray.getJSONObject(i).getLong("duration"),
                                                    jsonArray.getJSONObject(i).getDouble("rate"),
                                                    1);
                                            servicesDataModelList.add(servicesDataModel);
                                        }

                                        // After the first page the counter is 1, so the next
                                        // request sends index 1 with offset 10.
                                        current_page_service++;
                                        // The null footer is added even when the server returns no
                                        // entries, so after any successful response the list is
                                        // never empty.
                                        servicesDataModelList.add(null);
                                        if (servicesDataModelList != null) {
                                            servicesRecyclerViewAdapter.notifyDataSetChanged();
                                        }

                                        // Sets the load-more callback again, allowing the adapter
                                        // to ask for the next page.
                                        loadMoreListener();
                                    } else {
                                        //Removing old footer view
                                        if (current_page_service > 0) {
                                            if (servicesDataModelList.size() > 0)
                                                servicesDataModelList.remove(servicesDataModelList.size() - 1);
                                            servicesRecyclerViewAdapter.notifyItemRemoved(servicesDataModelList.size());
                                        }
                                    }

                                    //Showing No Data found message
                                    if (servicesDataModelList.size() > 0) {
                                        recyclerView.setVisibility(View.VISIBLE);
                                        txtvNoData.setVisibility(View.GONE);
                                        btnEnquire.setVisibility(View.GONE);
                                    } else {
                                        recyclerView.setVisibility(View.GONE);
                                        txtvNoData.setVisibility(View.VISIBLE);
                                        btnEnquire.setVisibility(View.VISIBLE);
                                        txtvNoData.setText(context.getString(R.string.no_service_aval));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // error
                                // Close dialog
                                if (current_page_service <= 0) {
                                    progress.dismiss();
                                }
                                Toast.makeText(context, context.getString(R.string.network_error), Toast.LENGTH_LONG).show();
                            }
                        }
                ) {

                    @Override
                    public byte[] getBody() throws AuthFailureError {
                        // String.getBytes() with no argument encodes the body in the platform's
                        // default charset.
                        return mRequestBody.getBytes();
                    }

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> params = new HashMap<>();
                        // Sends the content type as an explicit header as well as through
                        // getBodyContentType.
                        params.put("Content-Type", "application/json");
                        return params;
                    }

                    @Override
                    public String getBodyContentType() {
                        return "application/json";
                    }
                };
                // All three requests in this class use the shared retry policy from RawData.
                stringRequest.setRetryPolicy(RawData.defaultRetryPolicy);
                queue.add(stringRequest);

                break;

            default:
                // Parts mode works like services mode but uses its own counter, list and adapter.
                // It calls the GetParts endpoint, sends no model body ID, reads "partsList" and
                // stores an empty description plus the part image for each row.
                removeLoadMoreListener();
                if (current_page_parts <= 0) {
                    progress.setCancelable(false);
                    progress.setMessage(getString(R.string.wait_while_loading));
                    progress.show();
                }
                // This reuses the jsonBodyObj declared in the case 0 branch, because all cases of
                // a switch share one scope and a second declaration would not compile.
                jsonBodyObj = new JSONObject();
                try {
                    jsonBodyObj.put("apiKey", "YOUR_API_KEY");
                    jsonBodyObj.put("serviceCenterID", RawData.getSelectedServiceCenterDataModel().getServiceCenterID());
                    jsonBodyObj.put("varientID", RawData.getMyCarsDataModelList().get(RawData.getMyDefaultCarPosition()).getMyCarVariantID());
                    jsonBodyObj.put("index", current_page_parts);
                    jsonBodyObj.put("offset", limitCount);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final String mRequestBody1 = jsonBodyObj.toString();
                StringRequest stringRequest1 = new StringRequest(Request.Method.POST, WebConnections.api_link + "GetParts",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // response
                                if (current_page_parts <= 0) {
                                    progress.dismiss();
                                }
                                try {
                                    JSONObject jsonObject1 = new JSONObject(response);
                                    if (jsonObject1.getInt("status") == RawData.SUCCESS) {
                                        JSONArray jsonArray = jsonObject1.getJSONArray("partsList");

                                        //Removing old footer view
                                        if (current_page_parts > 0) {
                                            // Same footer removal as in services mode: the
                                            // trailing null from the previous page is taken off
                                            // before new rows are added.
                                            if (partsDataModelList.size() > 0)
                                                partsDataModelList.remove(partsDataModelList.size() - 1);
                                            carPartsRecyclerViewAdapter.notifyItemRemoved(partsDataModelList.size());
                                        }

                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            // Each row keeps the part's ID, trimmed name,
                                            // duration, rate and image; the description is always
                                            // empty, with fixed values of 0 and 1 as in services
                                            // mode.
                                            PartsDataModel partsDataModel = new PartsDataModel(jsonArray.getJSONObject(i).getInt("partID"), 0,
                                                    jsonArray.getJSONObject(i).getString("partName").trim(), "",
                                                    jsonArray.getJSONObject(i).getLong("duration"),
                                                    jsonArray.getJSONObject(i).getDouble("rate"),
                                                    1,
                                                    jsonArray.getJSONObject(i).getString("partImage")
                                            );
                                            partsDataModelList.add(partsDataModel);
                                        }
                                        current_page_parts++;
                                        // As in services mode, the footer is added even when the
                                        // page is empty, which keeps the list non-empty after any
                                        // success.
                                        partsDataModelList.add(null);
                                        if (partsDataModelList != null) {
                                            carPartsRecyclerViewAdapter.notifyDataSetChanged();
                                        }
                                        loadMoreListener();
                                    } else {
                                        //Removing old footer view
                                        if (current_page_parts > 0) {
                                            if (partsDataModelList.size() > 0)
                                                partsDataModelList.remove(partsDataModelList.size() - 1);
                                            carPartsRecyclerViewAdapter.notifyItemRemoved(partsDataModelList.size());
                                        }
                                    }

                                    //Showing No Data found message
                                    if (partsDataModelList.size() > 0) {
                                        recyclerView.setVisibility(View.VISIBLE);
                                        txtvNoData.setVisibility(View.GONE);
                                        btnEnquire.setVisibility(View.GONE);
                                    } else {
                                        recyclerView.setVisibility(View.GONE);
                                        txtvNoData.setVisibility(View.VISIBLE);
                                        btnEnquire.setVisibility(View.VISIBLE);
                                        txtvNoData.setText(context.getString(R.string.no_parts_aval));
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // error
                                // Close dialog
                                if (current_page_parts <= 0) {
                                    progress.dismiss();
                                }
                                Toast.makeText(context, context.getString(R.string.network_error), Toast.LENGTH_LONG).show();
                            }
                        }
                ) {

                    @Override
                    public byte[] getBody() throws AuthFailureError {
                        return mRequestBody1.getBytes();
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
                stringRequest1.setRetryPolicy(RawData.defaultRetryPolicy);
                queue.add(stringRequest1);

                break;
        }

        // The click handler is set again on every init call, each page load included; each new
        // handler replaces the last one and behaves the same.
        btnEnquire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty stored mobile number allows the enquiry to be sent; otherwise the
                // user is asked to add one.
                if (!(appPreferenceData.getStoredValue(AppPreferenceData.UserMobileNumber)).equalsIgnoreCase("")) {

                    CarServicesAvailableFragment.this.EnquiryAPICall();
                } else {
                    mobileNoAlertBox();
                }
            }
        });
    }

    /**
     * Sets the adapter callback for the current mode so it calls init, which then requests the
     * page given by the current counter. It is called only from the success path of the page
     * responses.
     */
    void loadMoreListener() {
        // Load more listener
        switch (mListMode) {
            case 0:
                servicesRecyclerViewAdapter.setOnLoadMoreListener(new MyCarServicesRecyclerViewAdapter.OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        init();
                    }
                });
                break;
            default:
                carPartsRecyclerViewAdapter.setOnLoadMoreListener(new MyCarPartsRecyclerViewAdapter.OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        init();
                    }
                });
                break;
        }
    }

    /**
     * Setting the callback to null detaches it; the null checks guard against the adapter for this
     * mode not having been created.
     */
    void removeLoadMoreListener() {
        switch (mListMode) {
            case 0:
                if (servicesRecyclerViewAdapter != null)
                    servicesRecyclerViewAdapter.setOnLoadMoreListener(null);
                break;
            default:
                if (carPartsRecyclerViewAdapter != null)
                    carPartsRecyclerViewAdapter.setOnLoadMoreListener(null);
                break;
        }
    }

    /**
     * Posts a service enquiry for the selected service center, the stored user ID and the user car
     * ID of the default car. It always shows the blocking progress dialog, whatever page the list
     * is on.
     */
    private void EnquiryAPICall() {
        //Show dialog
        progress.setCancelable(false);
        progress.setMessage(getString(R.string.wait_while_loading));
        progress.show();

        JSONObject jsonBodyObj = new JSONObject();
        try {
            jsonBodyObj.put("apiKey", "YOUR_API_KEY");
            jsonBodyObj.put("serviceCenterID", RawData.getSelectedServiceCenterDataModel().getServiceCenterID());
            jsonBodyObj.put("userID", appPreferenceData.getStoredValue(AppPreferenceData.USER_ID));
            jsonBodyObj.put("userCarID", RawData.getMyCarsDataModelList().get(RawData.getMyDefaultCarPosition()).getUserCarID());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String mRequestBody = jsonBodyObj.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebConnections.api_link + "ServiceEnquiry",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // response
                        progress.dismiss();
                        try {
                            JSONObject jsonObject1 = new JSONObject(response);
                            // Only a success status shows the confirmation dialog; any other
                            // status just closes the progress dialog without a message.
                            if (jsonObject1.getInt("status") == RawData.SUCCESS) {

                                // Show Request proceeded dialog
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setMessage(getString(R.string.req_has_been_proceed));
                                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                // The confirmation cannot be dismissed by touching outside it or
                                // pressing back; only its OK button closes it.
                                builder.setCancelable(false);
                                builder.show();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        // Close dialog
                        progress.dismiss();
                        // The same network-error toast is used here as for the page loads.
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
     * Asks the user to add a mobile number and, if they accept, opens MyProfileActivity with a
     * custom slide transition. The cast below assumes the view's context is the hosting Activity.
     */
    private void mobileNoAlertBox() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(getString(R.string.add_mob_no));

        // A null listener still closes the dialog, since AlertDialog buttons dismiss it by
        // default.
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.setPositiveButton(getString(R.string.add), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(context, MyProfileActivity.class);
                Activity activity = (Activity) context;
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.animation_right, R.anim.animation_left);
            }
        });
        builder.create().show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast with a RuntimeException when the host does not implement the interface, so
        // the adapters always get a listener from a valid host.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the field after detach drops this fragment's reference to the host.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnListFragmentInteractionListener {
        /**
         * Called with an Object so one method can pass either kind of list item; what the object
         * is depends on the caller.
         */
        void onListFragmentInteraction(Object object);
    }
}
