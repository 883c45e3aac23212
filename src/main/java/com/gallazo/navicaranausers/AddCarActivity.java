/*
 * Collects a new car through four chained spinners and two fields, then posts it and refreshes the
 * shared car data. Each pick fires one shared listener that requests the next level's list through
 * listAPICall, which refills that level's spinner and its parallel id list. The fuel spinner has
 * no listener, so the chain ends there. The tick menu checks the picks and the registration number
 * before addCarAPICall runs, and the screen closes or moves on only after GetDataSets has reloaded
 * the cars. The purchase date lives in one Calendar that the date picker updates and that both the
 * label and the request read.
 */
package com.gallazo.navicaranausers;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.gallazo.adapter.ServiceCentreAdapter;
import com.gallazo.connection.GetDataSets;
import com.gallazo.connection.WebConnections;
import com.gallazo.data.AppPreferenceData;
import com.gallazo.data.RawData;
import com.gallazo.navicarnausers.R;
import com.gallazo.view.DatePickerFragment;
import com.gallazo.view.ExceptionHandler;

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
 * Adds a car to the user's cars: make, model, variant and fuel (each list loads when the one
 * before it is picked), registration number and purchase date. The extra "AddCarActivity" tells
 * where it was opened from: ServiceCentreAdapter.FromServiceCenterActivity goes on to the selected
 * service centre, any other value returns to the caller.
 */
public class AddCarActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    Context context;
    RequestQueue queue;
    ProgressDialog progress;
    AppPreferenceData appPreferenceData;
    Spinner spinMake, spinModel, spinVariant, spinFuel;
    /**
     * Each list holds its spinner's ids in the same order as the names shown, so a spinner
     * position indexes straight into it; listAPICall refills the list on each successful reply.
     */
    List<Integer> makeIDs = new ArrayList<>(), modelIDs = new ArrayList<>(), variantIDs = new ArrayList<>(), fuelIDs = new ArrayList<>();
    EditText txteRegistrationNo;
    TextView txtvPurchaseDate;
    /**
     * Starts at the current time and keeps that time of day; picking a date changes only the year,
     * month and day.
     */
    Calendar purchaseDate;
    /**
     * Where the screen was opened from, read from the launching intent. It is 0 when the extra is
     * missing, which takes the return-to-caller path.
     */
    int fromActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Installs an ExceptionHandler bound to this activity as the default for uncaught
        // exceptions on every thread of the process.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(
                AddCarActivity.this));

        context = this;

        setContentView(R.layout.activity_add_car);

        setTitle(getString(R.string.add_car));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        fromActivity = getIntent().getIntExtra("AddCarActivity", 0);

        queue = Volley.newRequestQueue(context);
        progress = new ProgressDialog(context);
        appPreferenceData = new AppPreferenceData(context);

        spinMake = (Spinner) findViewById(R.id.spin_add_car_make);
        spinModel = (Spinner) findViewById(R.id.spin_add_car_model);
        spinVariant = (Spinner) findViewById(R.id.spin_add_car_variant);
        spinFuel = (Spinner) findViewById(R.id.spin_add_car_fuel);
        txteRegistrationNo = (EditText) findViewById(R.id.txte_add_car_registration_no);
        txtvPurchaseDate = (TextView) findViewById(R.id.txtv_add_car_purchase_date);

        purchaseDate = Calendar.getInstance();
        // The label shows today until a date is picked, so a car saved without using the picker is
        // dated now.
        txtvPurchaseDate.setText(new SimpleDateFormat(RawData.dateFormatUser, Locale.ENGLISH).format(purchaseDate.getTime()));

        // One listener serves the make, model and variant spinners and tells them apart by which
        // spinner fired it. It also fires when a newly set adapter selects its first item, so
        // loading the makes runs on to models, variants and fuels without a tap.
        AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                JSONObject jsonObject = new JSONObject();
                try {
                    if (parent == spinMake) {
                        // position indexes the id list that was filled in step with the names; for
                        // example, the third make shown maps to makeIDs.get(2).
                        jsonObject.put("makeid", makeIDs.get(position));
                        jsonObject.put("index", 0);
                        // Key names and their case differ from call to call (makeid here, makeiD
                        // in the make reply) and are sent and read exactly as written.
                        jsonObject.put("offset", 100);
                        listAPICall("GetCarModel", jsonObject, "carModelList", "modelID", "modelName", spinModel, modelIDs);
                    } else if (parent == spinModel) {
                        jsonObject.put("modelID", modelIDs.get(position));
                        listAPICall("GetCarVarient", jsonObject, "listVarient", "varientid", "varient", spinVariant, variantIDs);
                    } else if (parent == spinVariant) {
                        jsonObject.put("varientID", variantIDs.get(position));
                        listAPICall("GetVarientFuel", jsonObject, "listFuel", "fuelTypeID", "fuelType", spinFuel, fuelIDs);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        // spinFuel gets no listener, so picking a fuel loads nothing further.
        spinMake.setOnItemSelectedListener(onItemSelectedListener);
        spinModel.setOnItemSelectedListener(onItemSelectedListener);
        spinVariant.setOnItemSelectedListener(onItemSelectedListener);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("index", 0);
            jsonObject.put("offset", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Starts the chain: once the makes arrive and the first one is selected, the models load,
        // and so on down to fuel.
        listAPICall("GetCarMake", jsonObject, "listCarMake", "makeiD", "make", spinMake, makeIDs);
    }

    /**
     * Posts the body to the endpoint and lists the reply's items (ids under idKey, names under
     * nameKey) in the spinner. A status other than 1 leaves the spinner empty.
     */
    private void listAPICall(String endpoint, JSONObject jsonObject, final String listKey, final String idKey, final String nameKey,
                             final Spinner spinner, final List<Integer> ids) {
        // Each level's call shows the same dialog. Because a pick starts the next call as soon as
        // a list arrives, the dialog appears again for each level in turn.
        progress.setCancelable(false);
        progress.setMessage(getString(R.string.wait_while_loading));
        progress.show();

        try {
            // The key is added to the caller's object, so the body sent is the caller's fields
            // plus apiKey.
            jsonObject.put("apiKey", "YOUR_API_KEY");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String mRequestBody = jsonObject.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebConnections.api_link + endpoint,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progress.dismiss();
                        List<String> names = new ArrayList<>();
                        // The id list is emptied before parsing. With a status other than success
                        // it stays empty, and the tick check then treats the pick as unfinished.
                        ids.clear();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getInt("status") == RawData.SUCCESS) {
                                JSONArray jsonArray = jsonObject.getJSONArray(listKey);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    ids.add(jsonArray.getJSONObject(i).getInt(idKey));
                                    names.add(jsonArray.getJSONObject(i).getString(nameKey));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The adapter is set even when names is empty, so a failed level shows an
                        // empty spinner instead of its previous items.
                        spinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, names));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progress.dismiss();
                        // On a network error the spinner keeps its old items and the id list its
                        // old ids, since neither is touched here.
                        Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_LONG).show();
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
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        // Every request here uses RawData's shared retry policy.
        stringRequest.setRetryPolicy(RawData.defaultRetryPolicy);
        queue.add(stringRequest);
    }

    /**
     * Click handler bound from the layout: a purchase date up to today.
     */
    public void selectPurchaseDate(View view) {
        // The picker starts at the current purchase date and is given the current time as its
        // upper limit; the chosen date comes back through onDateSet on this activity.
        DatePickerFragment datePickerFragment = new DatePickerFragment();
        datePickerFragment.setValues(context, this, purchaseDate);
        datePickerFragment.setDateMax(Calendar.getInstance().getTimeInMillis());
        datePickerFragment.show(getFragmentManager(), "picker");
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // DatePicker months are zero-based like Calendar's, so month passes through unchanged; the
        // hour and minute stored earlier are kept.
        purchaseDate.set(year, month, dayOfMonth);
        txtvPurchaseDate.setText(new SimpleDateFormat(RawData.dateFormatUser, Locale.ENGLISH).format(purchaseDate.getTime()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tick_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.animation_back_right, R.anim.animation_back_left);
            return true;
        }

        if (id == R.id.menu_done) {
            // An empty list above the fuel means the car is not fully picked.
            if (modelIDs.isEmpty() || variantIDs.isEmpty() || fuelIDs.isEmpty()) {
                Toast.makeText(context, getString(R.string.select_car), Toast.LENGTH_SHORT).show();
            } else if (txteRegistrationNo.getText().toString().trim().equalsIgnoreCase("")) {
                // The number is trimmed first, so spaces alone count as empty; the error marks the
                // field and nothing is sent.
                txteRegistrationNo.setError(getString(R.string.valid_registration_no));
            } else {
                // Reached only with all three lists after the make filled and a registration
                // number entered, so the selected positions used below point into filled lists.
                addCarAPICall();
            }
        }

        // Returns true for every item, including ones not handled above, so the superclass never
        // receives them.
        return true;
    }

    /**
     * AddUserCar, then the user's cars are reloaded (GetDataSets) before leaving, so the next
     * screen finds the new car in RawData.
     */
    private void addCarAPICall() {
        progress.setCancelable(false);
        progress.setMessage(getString(R.string.wait_while_loading));
        progress.show();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("apiKey", "YOUR_API_KEY");
            jsonObject.put("userID", appPreferenceData.getStoredValue(AppPreferenceData.USER_ID));
            // Only the variant and fuel ids are sent, each read at its spinner's selected
            // position; the make and model ids are not part of the body.
            jsonObject.put("varientID", variantIDs.get(spinVariant.getSelectedItemPosition()));
            jsonObject.put("fuelTypeID", fuelIDs.get(spinFuel.getSelectedItemPosition()));
            jsonObject.put("registrationNo", txteRegistrationNo.getText().toString().trim());
            // The date is sent in the server date-time format and includes the time of day held in
            // purchaseDate.
            jsonObject.put("dateOfPurchase", new SimpleDateFormat(RawData.dateFormatServerDateTime, Locale.ENGLISH).format(purchaseDate.getTime()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String mRequestBody = jsonObject.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebConnections.api_link + "AddUserCar",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // On success the dialog stays up until the cars are reloaded; every other
                        // path dismisses it here.
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getInt("status") == RawData.SUCCESS) {
                                Toast.makeText(context, getString(R.string.car_added), Toast.LENGTH_SHORT).show();
                                // Dismissing the dialog, finishing and navigating all wait inside
                                // the Runnable given to GetDataSets.
                                new GetDataSets(context).getDataSets(100, new Runnable() {
                                    @Override
                                    public void run() {
                                        progress.dismiss();
                                        // finish comes before the next screen starts, so this form
                                        // is not on the back stack when the user goes back from
                                        // there.
                                        finish();
                                        if (fromActivity == ServiceCentreAdapter.FromServiceCenterActivity) {
                                            Intent intent = new Intent(context, ServiceCentreDetailsActivity.class);
                                            intent.putExtra("InitServicePartList", true);
                                            startActivity(intent);
                                            overridePendingTransition(R.anim.animation_right, R.anim.animation_left);
                                        } else {
                                            overridePendingTransition(R.anim.animation_back_right, R.anim.animation_back_left);
                                        }
                                    }
                                });
                            } else {
                                progress.dismiss();
                                // With a status other than success the user stays on the form,
                                // entries intact, and can try again.
                                Toast.makeText(context, getString(R.string.oops_something_wrong), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A malformed reply only closes the dialog; no message is shown.
                            progress.dismiss();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progress.dismiss();
                        Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_LONG).show();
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
    public void onBackPressed() {
        // super finishes the activity first, and then the reverse slide replaces the default
        // closing animation.
        super.onBackPressed();
        overridePendingTransition(R.anim.animation_back_right, R.anim.animation_back_left);
    }
}
