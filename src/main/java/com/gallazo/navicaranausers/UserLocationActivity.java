/*
 * Lets the user pick a location in one of four ways: searching places with the autocomplete
 * fragment, detecting the device position, tapping a recently used point, or tapping a saved
 * address fetched from the server. Every path writes the chosen latitude and longitude into
 * AppPreferenceData as floats, then either returns RESULT_OK to the caller or opens LoginActivity,
 * depending on the userAddressCall extra. Recent points live in preferences as a JSON array that
 * storeUserLocation appends to, and onResume turns them into rows through one reverse-geocoding
 * task per point. While a detection runs, userLocation holds it and backAllowed blocks the back
 * button.
 */
package com.gallazo.navicaranausers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.google.android.gms.maps.model.LatLng;
import com.gallazo.connection.WebConnections;
import com.gallazo.data.AppPreferenceData;
import com.gallazo.data.MyAddressDataModel;
import com.gallazo.data.RawData;
import com.gallazo.locationservices.UserLocation;
import com.gallazo.navicarnausers.R;
import com.gallazo.view.ExceptionHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its fields are shared by the listeners set up in init and by the network and geocoding
 * callbacks. All of these run on the main thread except GeoCoderClass.doInBackground, which
 * touches only its own task's fields.
 */
public class UserLocationActivity extends FragmentActivity {
    LinearLayout layAutoDetect, layPreviousLocation;
    PlaceAutocompleteFragment autocompleteFragment;
    LatLng myLatLng = null;
    /**
     * statusOfGPS reflects only the GPS provider as read in the latest onResume. backAllowed is
     * false only between the start of a detection and the arrival of a non-null location.
     */
    boolean statusOfGPS, locationPermission = false, backAllowed = true;
    AppPreferenceData appPreferenceData;
    Context context;
    LocationManager manager;
    ProgressDialog progress;
    ProgressBar progressBar;
    RequestQueue queue;
    TextView txtvNoAddress;
    RecyclerView userAddressRecycler;
    /**
     * Replaced with a new list on every server response, before the status is checked.
     */
    List<MyAddressDataModel> myAddressDataModelList;
    /**
     * Decides both whether saved addresses are loaded on create and where a finished choice leads:
     * back to the caller or on to LoginActivity.
     */
    boolean userAddressCall;
    /**
     * The detection running, if any; null once its location has arrived.
     */
    UserLocation userLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the default handler for the whole process, for every thread, each time this screen
        // is created.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        context = this;
        setContentView(R.layout.activity_user_location);
        // An intent without the extra counts as true, so saved addresses load and a choice returns
        // a result.
        userAddressCall= getIntent().getBooleanExtra("userAddressCall",true);
        // init must run before userAddressAPICall, because it creates the queue, progress dialog,
        // preferences and recycler that the call uses.
        init();
        applyFont();
        if (userAddressCall) {
            userAddressAPICall();
        }
    }

    private void init() {
        queue = Volley.newRequestQueue(context);
        progress = new ProgressDialog(context);
        appPreferenceData = new AppPreferenceData(context);
        // Used only in onResume, to read whether the GPS provider is on.
        manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        txtvNoAddress = (TextView) findViewById(R.id.txtv_location_no_address);
        progressBar = (ProgressBar) findViewById(R.id.pb_location_search_loader);
        layAutoDetect = (LinearLayout) findViewById(R.id.lay_detect_your_location);
        layPreviousLocation = (LinearLayout) findViewById(R.id.lay_previous_location);
        userAddressRecycler = (RecyclerView) findViewById(R.id.recycler_user_address);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        userAddressRecycler.setLayoutManager(layoutManager);
        // PlaceAutocompleteFragment is a framework Fragment, so it is looked up through
        // getFragmentManager rather than a support fragment manager.
        autocompleteFragment = (PlaceAutocompleteFragment)
                getFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);

        autocompleteFragment.setHint("Search your location");

        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                // Stored as floats, which keep about seven significant digits; 12.9715987 reads
                // back as roughly 12.971599. storeUserLocation reads the point back from
                // preferences, so both values must be written before it is called.
                appPreferenceData.storeIt(AppPreferenceData.UserLatitude, (float) place.getLatLng().latitude);
                appPreferenceData.storeIt(AppPreferenceData.UserLongitude, (float) place.getLatLng().longitude);
                storeUserLocation();
                if (userAddressCall) {
                    // The result intent carries no extras; the chosen point exists only in
                    // preferences.
                    Intent returnIntent = new Intent();
                    setResult(RESULT_OK, returnIntent);
                    UserLocationActivity.this.finish();
                    overridePendingTransition(R.anim.animation_back_right, R.anim.animation_back_left);
                } else {
                    startScreen();
                }
            }

            @Override
            public void onError(com.google.android.gms.common.api.Status status) {

            }

        });
        layAutoDetect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A request is made only when neither permission is granted, so holding coarse
                // location alone is enough to go straight to detection. Both rationale branches
                // make the same request.
                if (ContextCompat.checkSelfPermission(UserLocationActivity.this.context,
                        android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(UserLocationActivity.this.context,
                        android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(UserLocationActivity.this,
                            android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                        ActivityCompat.requestPermissions(UserLocationActivity.this,
                                new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,
                                        android.Manifest.permission.ACCESS_COARSE_LOCATION},
                                RawData.MY_PERMISSIONS_REQUEST_LOCATION);
                    } else {
                        ActivityCompat.requestPermissions(UserLocationActivity.this,
                                new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,
                                        android.Manifest.permission.ACCESS_COARSE_LOCATION},
                                RawData.MY_PERMISSIONS_REQUEST_LOCATION);
                    }
                } else {
                    locationPermission = true;
                    // statusOfGPS is whatever onResume last read, so a user who switches GPS on
                    // from the alert must tap again after coming back.
                    if (statusOfGPS) {
                        progressBar.setVisibility(View.VISIBLE);
                        getUserLocation();
                    } else {
                        showGPSDisabledAlertToUser();
                    }
                }
            }
        });
    }

    private void applyFont() {
        Typeface font = Typeface.createFromAsset(getAssets(),
                "fonts/MaterialIcons-Regular.ttf");
        TextView textView = (TextView) findViewById(R.id.txt_location_search_icon);
        textView.setTypeface(font);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only grantResults[0] decides, which is fine location because it comes first in the
        // request. An empty array, as when the dialog is dismissed, or coarse granted alone, ends
        // in the refusal toast.
        switch (requestCode) {
            case RawData.MY_PERMISSIONS_REQUEST_LOCATION: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    locationPermission = true;
                    if (statusOfGPS) {
                        progressBar.setVisibility(View.VISIBLE);
                        getUserLocation();
                    } else {
                        showGPSDisabledAlertToUser();
                    }
                } else {
                    Toast.makeText(context, "Sorry you denied to show your location", Toast.LENGTH_SHORT).show();
                }
                return;
            }

        }
    }

    /**
     * Posts a JSON body with user id, stored coordinates and radius 0 to the GetUserAddress
     * endpoint. The progress dialog cannot be cancelled, so both listeners must dismiss it.
     */
    private void userAddressAPICall() {
        progress.setCancelable(false);
        progress.setMessage("Wait while loading...");
        progress.show();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("apiKey", "YOUR_API_KEY");
            jsonObject.put("userID", appPreferenceData.getStoredValue(AppPreferenceData.USER_ID));
            jsonObject.put("latitude", appPreferenceData.getStoredFloatValue(AppPreferenceData.UserLatitude));
            jsonObject.put("longitude", appPreferenceData.getStoredFloatValue(AppPreferenceData.UserLongitude));
            jsonObject.put("radius", 0);

        } catch (JSONException e) {
            // A put failure only prints the trace; the object is sent with whatever keys were set
            // before it.
            e.printStackTrace();
        }

        final String mRequestBody = jsonObject.toString();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebConnections.api_link + "GetUserAddress",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progress.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            myAddressDataModelList = new ArrayList<>();
                            MyAddressDataModel myAddressDataModel;
                            // Any status other than SUCCESS leaves the new list empty, so the
                            // branch below shows the no-address text, while the previous adapter,
                            // if any, stays attached.
                            if (jsonObject.getInt("status") == RawData.SUCCESS) {
                                JSONArray array = jsonObject.getJSONArray("listUserAddress");
                                for (int i = 0; i < array.length(); i++) {
                                    myAddressDataModel = MyAddressDataModel.ParseMyAddressDataModel(
                                            array.getJSONObject(i));
                                    myAddressDataModelList.add(myAddressDataModel);
                                }
                                ShowMyAddressAdapter adapter = new ShowMyAddressAdapter(myAddressDataModelList, context);
                                userAddressRecycler.setAdapter(adapter);
                            }
                            // On a parse failure this is skipped and the visibilities stay as they
                            // were; the progress dialog is already dismissed above.
                            if (myAddressDataModelList.size() > 0) {
                                userAddressRecycler.setVisibility(View.VISIBLE);
                                txtvNoAddress.setVisibility(View.GONE);
                            } else {
                                txtvNoAddress.setVisibility(View.VISIBLE);
                                userAddressRecycler.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure changes neither the list nor the no-address text.
                        progress.dismiss();
                        Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // String.getBytes uses the platform default charset, which on Android is UTF-8.
                return mRequestBody.getBytes();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // The content type is given both as a header and through getBodyContentType.
                headers.put("Content-Type", "application/json");
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        // Timeouts and retries come from the policy shared in RawData.
        stringRequest.setRetryPolicy(RawData.defaultRetryPolicy);
        queue.add(stringRequest);
    }


    private void showGPSDisabledAlertToUser() {
        // The dialog cannot be dismissed by tapping outside it. Cancel has no listener and only
        // closes it; the positive button opens the system location settings screen.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder
                .setMessage("Trailmap need your location to continue.")
                .setCancelable(false)
                .setPositiveButton("Enable location services",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent callGPSSettingIntent = new Intent(
                                        android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(callGPSSettingIntent);
                            }
                        });
        alertDialogBuilder.setNegativeButton("Cancel",
                null);
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    // Keeps at most five recent locations, dropping the oldest when full.
    private void storeUserLocation() {
        try {
            JSONArray locationArray;
            // An empty stored value starts a new one-element list.
            if (appPreferenceData.getStoredValue(AppPreferenceData.LocationArray).equalsIgnoreCase("")) {
                locationArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("lat", appPreferenceData.getStoredFloatValue(AppPreferenceData.UserLatitude));
                jsonObject.put("long", appPreferenceData.getStoredFloatValue(AppPreferenceData.UserLongitude));
                locationArray.put(jsonObject);
                appPreferenceData.storeIt(AppPreferenceData.LocationArray, locationArray.toString());

            } else {
                boolean locationExist = false;
                locationArray = new JSONArray(appPreferenceData.getStoredValue(AppPreferenceData.LocationArray));
                JSONObject jsonObject = new JSONObject();
                for (int i = 0; i < locationArray.length(); i++) {
                    // Both sides are compared as floats because the point was stored as floats; a
                    // stored double cast back to float equals the preference value only for the
                    // same float. A match leaves the list and its order unchanged.
                    if (((float) locationArray.getJSONObject(i).getDouble("lat")
                            == appPreferenceData.getStoredFloatValue(AppPreferenceData.UserLatitude))
                            &&
                            ((float) locationArray.getJSONObject(i).getDouble("long")
                                    == appPreferenceData.getStoredFloatValue(AppPreferenceData.UserLongitude))) {
                        locationExist = true;
                        break;
                    }
                }
                if (!locationExist) {
                    // More than four entries means the list is full at five. The new point is
                    // appended as the sixth, then indices 1 to 5 are copied, so [A,B,C,D,E] plus F
                    // becomes [B,C,D,E,F].
                    if (locationArray.length() > 4) {
                        jsonObject.put("lat", appPreferenceData.getStoredFloatValue(AppPreferenceData.UserLatitude));
                        jsonObject.put("long", appPreferenceData.getStoredFloatValue(AppPreferenceData.UserLongitude));
                        locationArray.put(jsonObject);
                        JSONArray userLocationNewArray = new JSONArray();
                        for (int i = 1; i < locationArray.length(); i++) {
                            userLocationNewArray.put(locationArray.get(i));
                        }
                        appPreferenceData.storeIt(AppPreferenceData.LocationArray, userLocationNewArray.toString());

                    } else {
                        jsonObject.put("lat", appPreferenceData.getStoredFloatValue(AppPreferenceData.UserLatitude));
                        jsonObject.put("long", appPreferenceData.getStoredFloatValue(AppPreferenceData.UserLongitude));
                        locationArray.put(jsonObject);
                        appPreferenceData.storeIt(AppPreferenceData.LocationArray, locationArray.toString());
                    }
                }
            }
        } catch (JSONException e) {
            // A stored string that cannot be parsed leaves the preference as it was.
            e.printStackTrace();
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume, so returning from the location settings screen updates the
        // flag.
        statusOfGPS = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // Cleared first so rows from the last resume are not doubled.
        layPreviousLocation.removeAllViews();
        try {
            // If the stored value cannot be parsed, the exception ends the loop and the section
            // stays empty. execute uses AsyncTask's serial executor, so rows are added in stored
            // order, oldest first; a point with no geocoder result gets no row.
            JSONArray jsonArray = new JSONArray(appPreferenceData.getStoredValue(AppPreferenceData.LocationArray));
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each point is geocoded in its own task.
                new GeoCoderClass(jsonArray.getJSONObject(i).getDouble("lat"),
                        jsonArray.getJSONObject(i).getDouble("long")).execute();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void startScreen() {
        // This screen is finished after opening the login screen, so back does not lead here
        // again.
        startActivity(new Intent(context, LoginActivity.class));
        UserLocationActivity.this.finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    void getUserLocation() {
        // A detection already running keeps its listener, so a second tap registers no other.
        if (userLocation != null) return;
        // Stays false until a non-null location arrives, so a detection that never delivers keeps
        // back blocked.
        backAllowed = false;
        userLocation = new UserLocation();
        userLocation.getLocation(context, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                try {
                    // A null location only shows a toast; the detection keeps running and
                    // backAllowed stays false.
                    if (location != null) {
                        progressBar.setVisibility(View.GONE);
                        myLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                        appPreferenceData.storeIt(AppPreferenceData.UserLatitude, (float) myLatLng.latitude);
                        appPreferenceData.storeIt(AppPreferenceData.UserLongitude, (float) myLatLng.longitude);
                        storeUserLocation();
                        // The listener is removed before the field is cleared, so onDestroy does
                        // not remove it twice and a later tap can start a new detection.
                        userLocation.removeEvent();
                        userLocation = null;
                        backAllowed = true;
                        if (userAddressCall) {
                            Intent returnIntent = new Intent();
                            setResult(RESULT_OK, returnIntent);
                            UserLocationActivity.this.finish();
                            overridePendingTransition(R.anim.animation_back_right, R.anim.animation_back_left);
                        } else {
                            startScreen();
                        }
                    } else {
                        Toast.makeText(UserLocationActivity.this.context,
                                "Address not found, Unable to get your address ", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    // Any exception in storing or navigating is printed and swallowed, which can
                    // leave back blocked if it happens before backAllowed is reset.
                    ex.printStackTrace();
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String s) {

            }

            @Override
            public void onProviderDisabled(String s) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // A detection still running when the screen goes is stopped, so no later fix is stored
        // over a place picked meanwhile or opens a screen again.
        if (userLocation != null) userLocation.removeEvent();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is refused with a toast while a detection runs.
        if (backAllowed) {
            super.onBackPressed();
            overridePendingTransition(R.anim.animation_back_right, R.anim.animation_back_left);
        } else
            Toast.makeText(context, "Detecting your location please wait.", Toast.LENGTH_SHORT).show();
    }

    private double deg2rad(double deg) {
        // For example, 180 degrees gives π, about 3.14159.
        return (deg * Math.PI / 180.0);
    }

    private double rad2deg(double rad) {
        // The inverse of deg2rad: π/2 gives 90 degrees.
        return (rad * 180.0 / Math.PI);
    }

    /**
     * Each task reverse-geocodes one stored point into at most one Address off the main thread,
     * then adds a tappable row to the recent list in onPostExecute.
     */
    public class GeoCoderClass extends AsyncTask<Void, Void, Void> {
        List<Address> address;
        double latitude, longitude;
        /**
         * Starts empty per task and is built up once, in onPostExecute.
         */
        String strAddress = "";

        public GeoCoderClass(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }


        @Override
        protected Void doInBackground(Void... Void) {
            Geocoder geocoder = new Geocoder(UserLocationActivity.this);
            try {
                // A geocoder error such as no network is printed and leaves address null, so
                // onPostExecute adds no row.
                address = geocoder.getFromLocation(latitude, longitude, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // A row is built only when the geocoder returned at least one result.
            if (address != null && address.size() > 0) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.row_user_recent_address, null);
                layout.setTag(address.get(0).getAddressLine(0));
                TextView addressText = (TextView) layout.findViewById(R.id.txtv_recent_address);
                if (address != null && address.size() > 0) {
                    for (int i = 0; i <= address.get(0).getMaxAddressLineIndex(); i++) {
                        strAddress = strAddress + (strAddress.equalsIgnoreCase("") ? address.get(0).getAddressLine(i)
                                : ", " + address.get(0).getAddressLine(i));
                    }
                }
                addressText.setText(strAddress);
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Stores the coordinates reported on the geocoded Address rather than the
                        // point it was looked up from. storeUserLocation is not called, so the
                        // recent list is left unchanged.
                        appPreferenceData.storeIt(AppPreferenceData.UserLatitude, (float) address.get(0).getLatitude());
                        appPreferenceData.storeIt(AppPreferenceData.UserLongitude, (float) address.get(0).getLongitude());
                        if (userAddressCall) {
                            Intent returnIntent = new Intent();
                            setResult(RESULT_OK, returnIntent);
                            UserLocationActivity.this.finish();
                            overridePendingTransition(R.anim.animation_back_right, R.anim.animation_back_left);
                        } else {
                            startScreen();
                        }
                    }
                });
                layPreviousLocation.addView(layout);
            }
            super.onPostExecute(aVoid);
        }
    }

    //****************Show my all saved address*******************//
    public class ShowMyAddressAdapter extends RecyclerView.Adapter<ShowMyAddressAdapter.MyViewHolder> {
        List<MyAddressDataModel> myAddressDataModelList;
        Context context;
        String message = "";

        public ShowMyAddressAdapter(List<MyAddressDataModel> myAddressDataModelList, Context context) {
            this.context = context;
            this.myAddressDataModelList = myAddressDataModelList;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView myName, myAddressLine1, myPinCode, myMobileNo;
            MyAddressDataModel myAddressDataModel;
            View cardView;

            public MyViewHolder(View view) {
                super(view);
                this.cardView = view;
                myName = (TextView) view.findViewById(R.id.txtv_row_address_user_name);
                myAddressLine1 = (TextView) view.findViewById(R.id.txtv_row_address_user_address_line_1);
                myPinCode = (TextView) view.findViewById(R.id.txtv_row_address_user_pin_code);
                myMobileNo = (TextView) view.findViewById(R.id.txtv_row_address_user_mobile_no);
                TextView myEdit = (TextView) view.findViewById(R.id.txtv_row_address_edit_option);
                // The edit option is hidden because rows here only select an address.
                myEdit.setVisibility(View.GONE);
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_address_show, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            holder.myAddressDataModel = myAddressDataModelList.get(position);
            holder.myName.setText(holder.myAddressDataModel.getMyName());
            // Landmark and city are added only when non-empty. "12 Main St", "Near Park" and
            // "Springfield" give "12 Main St, Near Park Springfield."; with both empty, only the
            // first line is shown.
            message = holder.myAddressDataModel.getMyAddressLine1();
            message += (holder.myAddressDataModel.getMyLandMark().equalsIgnoreCase("") ? ""
                    : ", " + holder.myAddressDataModel.getMyLandMark());
            message += (holder.myAddressDataModel.getMyCity().equalsIgnoreCase("") ? ""
                    : " " + holder.myAddressDataModel.getMyCity() + ".");
            holder.myAddressLine1.setText(message);
            holder.myPinCode.setText(holder.myAddressDataModel.getMyPinCode());
            // The alternate number always goes on a second line, which is blank when it is empty.
            holder.myMobileNo.setText(holder.myAddressDataModel.getMyMobileNo() + "\n"
                    + holder.myAddressDataModel.getMyAlternateMobileNo());

            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The saved point also goes into the recent list. This always returns
                    // RESULT_OK, and the adapter is set only by userAddressAPICall, which runs
                    // only when userAddressCall is true.
                    appPreferenceData.storeIt(AppPreferenceData.UserLatitude, (float) holder.myAddressDataModel.getLatitude());
                    appPreferenceData.storeIt(AppPreferenceData.UserLongitude, (float) holder.myAddressDataModel.getLongitude());
                    storeUserLocation();
                    Intent returnIntent = new Intent();
                    setResult(RESULT_OK, returnIntent);
                    UserLocationActivity.this.finish();
                    overridePendingTransition(R.anim.animation_back_right, R.anim.animation_back_left);
                }
            });

        }

        @Override
        public int getItemCount() {
            // Counts the list passed in, which the response handler has already fully built before
            // the adapter is created.
            return myAddressDataModelList.size();
        }
    }
}
