/*
 * Loads the selected service centre's reviews from the server each time its view is created and
 * shows them in a vertical list. A no-data label appears when the list is empty. onCreateView
 * builds the list and its adapter over reviewsDataModelList, then sends the request. The response
 * appends to that same list and notifies the adapter. The host activity is captured in onAttach as
 * the listener handed to the adapter, and cleared in onDetach.
 */
package com.gallazo.navicaranausers;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.gallazo.adapter.ServiceCentreReviewRecyclerViewAdapter;
import com.gallazo.connection.WebConnections;
import com.gallazo.data.RawData;
import com.gallazo.data.ServiceCentreReviewsDataModel;
import com.gallazo.navicarnausers.R;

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

/**
 * The selected service centre's reviews (GetServiceCenterRating). Activities containing this
 * fragment MUST implement the {@link OnListFragmentInteractionListener} interface.
 */
public class ServiceCentreReviewFragment extends Fragment {

    View view;
    TextView txtvNoData;
    RecyclerView recyclerView;
    /**
     * The adapter holds this same list, so rows appear only after entries are added here and the
     * adapter is notified.
     */
    List<ServiceCentreReviewsDataModel> reviewsDataModelList;
    ServiceCentreReviewRecyclerViewAdapter reviewRecyclerViewAdapter;
    /**
     * Set in onAttach, which runs before onCreateView, so the adapter receives the host rather
     * than null.
     */
    private OnListFragmentInteractionListener mListener;
    ProgressDialog progress;
    RequestQueue queue;
    Context context;

    public ServiceCentreReviewFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_service_centre_review_list, container, false);
        context = view.getContext();
        progress = new ProgressDialog(context);
        // Each created view gets a new request queue.
        queue = Volley.newRequestQueue(context);

        txtvNoData = (TextView) view.findViewById(R.id.txtv_review_no_data);
        recyclerView = (RecyclerView) view.findViewById(R.id.list_reviews);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Starts empty every time the view is built; only the response adds to it.
        reviewsDataModelList = new ArrayList<>();
        reviewRecyclerViewAdapter = new ServiceCentreReviewRecyclerViewAdapter(reviewsDataModelList, mListener);
        recyclerView.setAdapter(reviewRecyclerViewAdapter);

        reviewsAPICall();

        return view;
    }

    /**
     * Shows a progress dialog that cannot be cancelled, then posts the selected centre's ID. Both
     * listeners dismiss the dialog before doing anything else.
     */
    private void reviewsAPICall() {
        progress.setCancelable(false);
        progress.setMessage(getString(R.string.wait_while_loading));
        progress.show();

        JSONObject jsonBodyObj = new JSONObject();
        try {
            jsonBodyObj.put("apiKey", "YOUR_API_KEY");
            // RawData must hold a selected centre before this fragment's view is created.
            jsonBodyObj.put("serviceCenterID", RawData.getSelectedServiceCenterDataModel().getServiceCenterID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String mRequestBody = jsonBodyObj.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebConnections.api_link + "GetServiceCenterRating",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progress.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A status other than 1 adds nothing, so the list stays empty and the
                            // no-data label shows.
                            if (jsonObject.getInt("status") == RawData.SUCCESS) {
                                // One parser serves the whole response, and the server's date
                                // strings must match RawData.dateFormatServerDateTime. English
                                // locale keeps any month or day names parsing the same on every
                                // device language.
                                SimpleDateFormat sdf = new SimpleDateFormat(RawData.dateFormatServerDateTime, Locale.ENGLISH);
                                JSONArray jsonArray = jsonObject.getJSONArray("listRating");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    ServiceCentreReviewsDataModel reviewsDataModel = new ServiceCentreReviewsDataModel();
                                    reviewsDataModel.setCustomerName(jsonArray.getJSONObject(i).getString("customerName"));
                                    // The review date is stored as epoch milliseconds.
                                    reviewsDataModel.setDate(sdf.parse(jsonArray.getJSONObject(i).getString("reviewDate")).getTime());
                                    reviewsDataModel.setTitle(jsonArray.getJSONObject(i).getString("title"));
                                    reviewsDataModel.setMessage(jsonArray.getJSONObject(i).getString("description"));
                                    // The rating arrives as a double and is narrowed to float.
                                    reviewsDataModel.setRating((float) jsonArray.getJSONObject(i).getDouble("rating"));
                                    // Entries are added one by one; a missing key or an
                                    // unparseable date in any entry stops the loop at the catch.
                                    reviewsDataModelList.add(reviewsDataModel);
                                }
                                reviewRecyclerViewAdapter.notifyDataSetChanged();
                            }
                            // This runs for every status that parses, so a failure status still
                            // ends with the no-data label visible.
                            txtvNoData.setVisibility(reviewsDataModelList.size() > 0 ? View.GONE : View.VISIBLE);
                        } catch (JSONException | ParseException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progress.dismiss();
                        // Uses context.getString rather than the fragment's getString, because the
                        // fragment version needs the fragment to be attached.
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

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time if the host lacks the interface, so a missing implementation shows
        // up at once instead of on the first tap.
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
        // Cleared so the fragment keeps no reference to an activity it has left.
        mListener = null;
    }

    /**
     * Implemented by the host to receive a tapped review row.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(ServiceCentreReviewsDataModel item);
    }
}
