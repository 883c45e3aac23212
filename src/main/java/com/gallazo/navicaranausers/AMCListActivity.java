/*
 * Lists one car's AMC items as tappable rows. onCreate picks the car from RawData and then runs
 * one of two POST requests, chosen by the car's hasAMC flag. Both requests share one Volley queue
 * and one progress dialog, fill layAmcList through addRow, and fall back to showEmpty when the
 * server reports a status other than success. Data leaves this screen only through RawData (the
 * chosen plan or a built temp cart) plus intent extras, so the next activity must read RawData
 * before another tap changes it. The up item and the back key both close with the reverse slide
 * animation.
 */
package com.gallazo.navicaranausers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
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
import com.gallazo.data.AMCDataModel;
import com.gallazo.data.AddOnServicesDataModel;
import com.gallazo.data.AppPreferenceData;
import com.gallazo.data.MyCarsDataModel;
import com.gallazo.data.PartsDataModel;
import com.gallazo.data.RawData;
import com.gallazo.data.ServicesDataModel;
import com.gallazo.data.TempCartDataModel;
import com.gallazo.navicarnausers.R;
import com.gallazo.view.ExceptionHandler;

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
 * AMC for one car: the car opened in MyCarDetailsActivity (RawData.MyCarsDetailDataModel), or the
 * default car when started with initMyCar true (Home's drawer), which clears that model so that
 * AMCDetailActivity takes the default car as well. A car without an AMC lists the plans for its
 * body type (GetAMC); a tap keeps the plan in RawData and opens AMCDetailActivity to buy it. A car
 * with an AMC (hasAMC 1) lists its services still to be booked (GetAMCAppointments); a tap puts
 * that service's set in RawData's temp cart and opens AMCAvailableServiceCenterActivity to choose
 * the centre.
 */
public class AMCListActivity extends AppCompatActivity {

    Context context;
    RequestQueue queue;
    ProgressDialog progress;
    AppPreferenceData appPreferenceData;
    /**
     * The car whose AMC is shown. It stays null when RawData has neither an opened car nor any car
     * in the list, and then no request is made.
     */
    MyCarsDataModel myCarsDataModel;
    TextView txtvCarName, txtvEmpty;
    /**
     * Container the rows are appended to. Nothing in this class clears it, so each response only
     * adds rows.
     */
    LinearLayout layAmcList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs an ExceptionHandler bound to this activity as the default for uncaught
        // exceptions on every thread of the process, replacing the handler set before.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(AMCListActivity.this));
        setContentView(R.layout.activity_amc_list);
        context = this;
        setTitle(getString(R.string.amc));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        queue = Volley.newRequestQueue(context);
        progress = new ProgressDialog(context);
        appPreferenceData = new AppPreferenceData(context);

        txtvCarName = (TextView) findViewById(R.id.txtv_amc_list_car_name);
        txtvEmpty = (TextView) findViewById(R.id.txtv_amc_list_empty);
        layAmcList = (LinearLayout) findViewById(R.id.lay_amc_list);

        // This must run before the choice below: once the opened car is cleared, the first check
        // fails and the default car from the list is used instead.
        if (getIntent().getBooleanExtra("initMyCar", false)) {
            RawData.setMyCarsDetailDataModel(null);
        }
        if (RawData.getMyCarsDetailDataModel() != null) {
            myCarsDataModel = RawData.getMyCarsDetailDataModel();
        } else if (RawData.getMyCarsDataModelList() != null && RawData.getMyCarsDataModelList().size() > 0) {
            // The default position indexes the car list directly; for example, with 3 cars and
            // default position 1, the second car is shown.
            myCarsDataModel = RawData.getMyCarsDataModelList().get(RawData.getMyDefaultCarPosition());
        }

        // With no car there is nothing to send, so only the hint to add a car appears and the list
        // stays empty.
        if (myCarsDataModel == null) {
            showEmpty(getString(R.string.please_add_at_least_one_car));
        } else {
            // The heading joins manufacturer, car name and registration number with single spaces.
            txtvCarName.setText(myCarsDataModel.getMyCarManufacturer() + " " + myCarsDataModel.getMyCarName() + " "
                    + myCarsDataModel.getMyCarRegisterNo());
            // Only a hasAMC of exactly 1 loads the due services; any other value, including 0,
            // lists plans to buy.
            if (myCarsDataModel.getHasAMC() == 1) {
                amcAppointmentsAPICall();
            } else {
                amcPlansAPICall();
            }
        }
    }

    /**
     * Shows the message in the empty-state text; rows already in layAmcList are left in place.
     */
    private void showEmpty(String message) {
        txtvEmpty.setText(message);
        txtvEmpty.setVisibility(View.VISIBLE);
    }

    /** One row of the list: a title and a detail line; a tap runs onClick. */
    private void addRow(String title, String detail, View.OnClickListener onClick) {
        // Inflating against layAmcList with attachToRoot false gives the row that parent's layout
        // params without adding it, so the addView below adds it exactly once.
        View row = LayoutInflater.from(context).inflate(R.layout.row_amc_list, layAmcList, false);
        ((TextView) row.findViewById(R.id.txtv_row_amc_title)).setText(title);
        ((TextView) row.findViewById(R.id.txtv_row_amc_detail)).setText(detail);
        row.setOnClickListener(onClick);
        layAmcList.addView(row);
    }

    /**
     * POST GetAMC {"apiKey","modelBodyID","varientID"}. Status 1: "listAMC", each plan as
     * AMCDataModel.parseAMCDataModel reads it; otherwise the no-plan text.
     */
    private void amcPlansAPICall() {
        // The dialog cannot be cancelled, so the user waits for the reply. Each listener dismisses
        // it before anything else, so it closes on success, on a server failure and on a network
        // error alike.
        progress.setCancelable(false);
        progress.setMessage(getString(R.string.wait_while_loading));
        progress.show();

        // A JSONException here is only printed, and the request is still sent with whatever fields
        // were put.
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("apiKey", "YOUR_API_KEY");
            // Plans are looked up by the car's body type and variant, not by the user's car id.
            jsonBody.put("modelBodyID", myCarsDataModel.getCarModelBodyID());
            jsonBody.put("varientID", myCarsDataModel.getMyCarVariantID());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The body is turned into a string once here, and getBody reuses it if Volley retries.
        final String mRequestBody = jsonBody.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebConnections.api_link + "GetAMC",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progress.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A success with an empty listAMC adds no rows and leaves the empty
                            // text hidden; any other status shows the no-plan text.
                            if (jsonObject.getInt("status") == RawData.SUCCESS) {
                                JSONArray listAMC = jsonObject.getJSONArray("listAMC");
                                for (int i = 0; i < listAMC.length(); i++) {
                                    // Declared final inside the loop so that each row's click
                                    // listener keeps its own plan rather than the last one parsed.
                                    final AMCDataModel amcDataModel = AMCDataModel.parseAMCDataModel(listAMC.getJSONObject(i));
                                    // The detail line puts the number of services per year on the
                                    // first line and, on the second, the starts-at text with the
                                    // currency text and the year-1 price.
                                    addRow(amcDataModel.getAmcName(), getString(R.string.no_of_service_per_year) + ": "
                                                    + amcDataModel.getNoOfServices() + "\n" + getString(R.string.starts_at) + " "
                                                    + getString(R.string.rs) + amcDataModel.getPriceYear1(),
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // The plan travels through RawData, so
                                                    // AMCDetailActivity must read it before another row
                                                    // tap replaces it.
                                                    RawData.setSelectedAmcDataModel(amcDataModel);
                                                    startActivity(new Intent(context, AMCDetailActivity.class));
                                                    overridePendingTransition(R.anim.animation_right, R.anim.animation_left);
                                                }
                                            });
                                }
                            } else {
                                showEmpty(getString(R.string.no_amc_plans));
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
                        // Network errors, and timeouts once the retry policy is used up, arrive
                        // here; the list stays as it was.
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
        // Every request in this class uses RawData's shared retry policy, so timeouts and retry
        // counts are set in one place.
        stringRequest.setRetryPolicy(RawData.defaultRetryPolicy);
        queue.add(stringRequest);
    }

    /**
     * POST GetAMCAppointments {"apiKey","customerID","customerCarID"}. Status 1:
     * "listAppointments", each with appointmentID, serviceNo, amcName, appointmentDate
     * ("MM/dd/yyyy hh:mm:ss a") and its set's listServices (serviceID, serviceName, duration,
     * rate, listAddons of addonID, addonName, duration, rate) and listParts (partID, partName,
     * duration, rate); otherwise the nothing-due text.
     */
    private void amcAppointmentsAPICall() {
        progress.setCancelable(false);
        progress.setMessage(getString(R.string.wait_while_loading));
        progress.show();

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("apiKey", "YOUR_API_KEY");
            // Appointments are looked up by the customer id stored in preferences together with
            // this car's user-car id, unlike plans, which go by body type and variant.
            jsonBody.put("customerID", appPreferenceData.getStoredValue(AppPreferenceData.USER_ID));
            jsonBody.put("customerCarID", myCarsDataModel.getUserCarID());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String mRequestBody = jsonBody.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebConnections.api_link + "GetAMCAppointments",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progress.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getInt("status") == RawData.SUCCESS) {
                                // Both formats are built once per reply and reused for every
                                // appointment. Locale.ENGLISH makes parsing and formatting
                                // independent of the device language.
                                SimpleDateFormat sdfServer = new SimpleDateFormat(RawData.dateFormatServerDateTime, Locale.ENGLISH);
                                SimpleDateFormat sdfUser = new SimpleDateFormat(RawData.dateFormatUser, Locale.ENGLISH);
                                JSONArray listAppointments = jsonObject.getJSONArray("listAppointments");
                                for (int i = 0; i < listAppointments.length(); i++) {
                                    JSONObject appointment = listAppointments.getJSONObject(i);
                                    final int appointmentID = appointment.getInt("appointmentID");
                                    // The set's cart is built now, while the JSON is at hand, and
                                    // the row's listener holds it. A missing listServices or
                                    // listParts key throws and stops the list at this appointment.
                                    final TempCartDataModel setCart = amcSetCart(appointment);
                                    // The title fills the amc_service_no string with the service
                                    // number. The detail joins the plan name and the appointment
                                    // date, converted from the server form to the user form.
                                    addRow(getString(R.string.amc_service_no, appointment.getInt("serviceNo")),
                                            appointment.getString("amcName") + " - "
                                                    + sdfUser.format(sdfServer.parse(appointment.getString("appointmentDate"))),
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // The temp cart goes through RawData while the ids
                                                    // travel as extras, and the next screen is given
                                                    // both.
                                                    RawData.setTempCartDataModel(setCart);
                                                    Intent intent = new Intent(context, AMCAvailableServiceCenterActivity.class);
                                                    intent.putExtra("modelBodyID", myCarsDataModel.getCarModelBodyID());
                                                    intent.putExtra("varientID", myCarsDataModel.getMyCarVariantID());
                                                    intent.putExtra("appointmentID", appointmentID);
                                                    // carID is the user-car id, the same value sent as
                                                    // customerCarID.
                                                    intent.putExtra("carID", myCarsDataModel.getUserCarID());
                                                    startActivity(intent);
                                                    overridePendingTransition(R.anim.animation_right, R.anim.animation_left);
                                                }
                                            });
                                }
                            } else {
                                showEmpty(getString(R.string.no_amc_services_due));
                            }
                        } catch (JSONException | ParseException e) {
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

    /** A temp cart holding the appointment's set (its services with their add-on, and its parts) for this car. */
    private TempCartDataModel amcSetCart(JSONObject appointment) throws JSONException {
        // Each service is given resID 0, an empty description and status 1, since the reply
        // carries none of these.
        List<ServicesDataModel> services = new ArrayList<>();
        JSONArray listServices = appointment.getJSONArray("listServices");
        for (int i = 0; i < listServices.length(); i++) {
            JSONObject service = listServices.getJSONObject(i);
            ServicesDataModel servicesDataModel = new ServicesDataModel(service.getInt("serviceID"), 0, service.getString("serviceName"), "",
                    service.getLong("duration"), service.getDouble("rate"), 1);
            // A service holds a single add-on, so each entry in listAddons replaces the one
            // before. With two add-ons only the second stays attached; an empty listAddons leaves
            // it null.
            JSONArray listAddons = service.getJSONArray("listAddons");
            for (int j = 0; j < listAddons.length(); j++) {
                AddOnServicesDataModel addOnServicesDataModel = new AddOnServicesDataModel();
                addOnServicesDataModel.setAddonServiceID(listAddons.getJSONObject(j).getInt("addonID"));
                addOnServicesDataModel.setAddonServiceName(listAddons.getJSONObject(j).getString("addonName"));
                addOnServicesDataModel.setDuration(listAddons.getJSONObject(j).getLong("duration"));
                addOnServicesDataModel.setPrice(listAddons.getJSONObject(j).getDouble("rate"));
                addOnServicesDataModel.setAddonStatus(1);
                servicesDataModel.setAddOnServicesDataModel(addOnServicesDataModel);
            }
            services.add(servicesDataModel);
        }

        // Parts are built the same way: id, name, duration and rate come from the reply, and the
        // other arguments are fixed values.
        List<PartsDataModel> parts = new ArrayList<>();
        JSONArray listParts = appointment.getJSONArray("listParts");
        for (int i = 0; i < listParts.length(); i++) {
            JSONObject part = listParts.getJSONObject(i);
            parts.add(new PartsDataModel(part.getInt("partID"), 0, part.getString("partName"), "", part.getLong("duration"),
                    part.getDouble("rate"), 1, ""));
        }

        TempCartDataModel tempCartDataModel = new TempCartDataModel();
        tempCartDataModel.setTempCartServicesDataModelList(services);
        tempCartDataModel.setTempCartPartsDataModelList(parts);
        // The cart is tied to the car on screen so that the screens after it work with the same
        // car.
        tempCartDataModel.setTempCartMyCarsDataModel(myCarsDataModel);
        // Counts services and parts but not add-ons: two services, each with an add-on, plus three
        // parts give 5.
        tempCartDataModel.setCartItemCount(services.size() + parts.size());
        return tempCartDataModel;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up behaves like back but also plays the reverse slide.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.animation_back_right, R.anim.animation_back_left);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first, and then the reverse slide replaces the default
        // closing animation.
        super.onBackPressed();
        overridePendingTransition(R.anim.animation_back_right, R.anim.animation_back_left);
    }
}
