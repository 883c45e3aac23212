/*
 * Fetches the first page of the user's cars from the GetUserCars endpoint with Volley and
 * publishes the parsed list through RawData's static car list. The constructor creates a request
 * queue and an AppPreferenceData reader. Each getDataSets call builds a JSON body from the stored
 * user id, queues one POST and returns before any reply arrives. The reply is handled later in the
 * Volley listener, which parses every car, replaces the list and then runs the optional callback.
 */
package com.gallazo.connection;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.gallazo.data.AppPreferenceData;
import com.gallazo.data.MyCarsDataModel;
import com.gallazo.data.RawData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the logged-in user's cars into RawData.
 */
public class GetDataSets {

    private final AppPreferenceData appPreferenceData;
    private final RequestQueue queue;

    public GetDataSets(Context context) {
        appPreferenceData = new AppPreferenceData(context);
        // Each GetDataSets instance creates and starts its own queue, so requests from different
        // instances do not share one.
        queue = Volley.newRequestQueue(context);
    }

    /**
     * POST GetUserCars {"apiKey","userID":<pref USER_ID>,"index":0,"offset":pageSize}.
     * Reply: {"status":1,"listUserCar":[<car>]}, each car as MyCarsDataModel.parseMyCarDataModel
     * reads it. Any reply replaces RawData's car list (empty unless status is 1); a network error
     * leaves it as it was.
     */
    public void getDataSets(int pageSize) {
        // A null callback means nobody is notified when the list changes.
        getDataSets(pageSize, null);
    }

    /**
     * As getDataSets(pageSize); onLoaded, when given, runs once RawData holds the reply's cars.
     */
    public void getDataSets(int pageSize, final Runnable onLoaded) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("apiKey", "YOUR_API_KEY");
            // The user id is read as a string, and is "" when nothing was stored, since
            // getStoredValue defaults to "".
            jsonObject.put("userID", appPreferenceData.getStoredValue(AppPreferenceData.USER_ID));
            jsonObject.put("index", 0);
            // Index 0 with offset pageSize asks for the first pageSize cars; for example, pageSize
            // 10 sends index 0 and offset 10.
            jsonObject.put("offset", pageSize);
        } catch (JSONException e) {
            // If a put fails, the request is still sent, carrying whichever fields were put before
            // the failure.
            e.printStackTrace();
        }

        // Final so that the anonymous request's getBody can read it.
        final String mRequestBody = jsonObject.toString();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebConnections.api_link + "GetUserCars",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            List<MyCarsDataModel> myCarsDataModelList = new ArrayList<>();
                            // For any status other than SUCCESS the array is skipped, and the
                            // empty list still replaces RawData's list.
                            if (jsonObject.getInt("status") == RawData.SUCCESS) {
                                JSONArray array = jsonObject.getJSONArray("listUserCar");
                                for (int i = 0; i < array.length(); i++) {
                                    // Each car's position i in the reply is passed along with its
                                    // JSON object.
                                    myCarsDataModelList.add(MyCarsDataModel.parseMyCarDataModel(array.getJSONObject(i), i));
                                }
                            }
                            // Reached only after every car parsed; a JSONException on any car
                            // skips both this call and the callback, leaving the previous list in
                            // place.
                            RawData.setMyCarsDataModelList(myCarsDataModelList);
                            if (onLoaded != null) {
                                // Runs after the list is replaced, so the callback reads the new
                                // cars.
                                onLoaded.run();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors are only logged: RawData keeps its list and onLoaded does not
                        // run.
                        error.printStackTrace();
                    }
                }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                return mRequestBody.getBytes();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Sets the same JSON content type that getBodyContentType reports.
                headers.put("Content-Type", "application/json");
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        // Uses the retry policy shared through RawData.
        stringRequest.setRetryPolicy(RawData.defaultRetryPolicy);
        queue.add(stringRequest);
    }
}
