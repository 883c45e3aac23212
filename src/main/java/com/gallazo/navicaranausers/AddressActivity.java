/*
 * Collects an address and saves it through the AddUserAddress endpoint, either as a new entry or
 * as an edit of the entry at index EditPosition in RawData.getMyAllAddressDataModelList(). For a
 * new address, a background GeoCoderClass task turns the latitude and longitude stored in
 * preferences into text for the pickup-area field; when editing, onResume fills every field from
 * the stored entry instead. The done menu item runs validateData and then addAddressAPICall. That
 * call splits the pickup-area text into city and pin code, posts the form, and on success passes a
 * new MyAddressDataModel to RawData.setMyAddressDataModel before finishing.
 */
package com.gallazo.navicaranausers;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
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
import com.gallazo.data.MyAddressDataModel;
import com.gallazo.data.RawData;
import com.gallazo.data.Validator;
import com.gallazo.navicarnausers.R;
import com.gallazo.view.ExceptionHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressActivity extends AppCompatActivity{

    Context context;
    /**
     * Written by the geocoding task on its background thread and read in onPostExecute on the main
     * thread; null means no result has come back yet.
     */
    List<Address> address = null;
    RequestQueue queue;
    ProgressDialog progress;
    AppPreferenceData appPreferenceData;
    EditText txteUserName, txteUserAddress1, txteUserLandMark, txtePickupArea, txteUserMobileNo, txteUserAlternateMobileNo;
    /**
     * -1 means a new address; any other value is an index into
     * RawData.getMyAllAddressDataModelList(), read by onResume and addAddressAPICall.
     */
    int editPosition;
    /**
     * Set by addAddressAPICall just before it sends the request, and read again by its success
     * listener to fill the saved model.
     */
    String cityState = "";
    String pinCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Installs ExceptionHandler as the default handler for uncaught exceptions on threads that
        // have no handler of their own.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(
                AddressActivity.this));

        context = this;

        setContentView(R.layout.activity_address);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        editPosition = getIntent().getIntExtra("EditPosition", -1);

        queue = Volley.newRequestQueue(context);
        progress = new ProgressDialog(context);
        appPreferenceData = new AppPreferenceData(context);

        init();

        // Geocoding runs only for a new address, because an edit takes its pickup area from the
        // stored entry in onResume.
        if (editPosition == -1){

            new GeoCoderClass().execute();
        }

    }

    private void init() {

        txteUserName = (EditText) findViewById(R.id.txte_address_user_name);
        txteUserAddress1 = (EditText) findViewById(R.id.txte_address_user_address_line_1);
        txteUserLandMark = (EditText) findViewById(R.id.txte_address_user_landMark);
        txtePickupArea = (EditText) findViewById(R.id.txte_pickup_area);
        txteUserMobileNo = (EditText) findViewById(R.id.txte_address_user_mobile_no);
        txteUserAlternateMobileNo = (EditText) findViewById(R.id.txte_address_user_alternate_mobile_no);

        // Prefilled from preferences; when editing, onResume overwrites it with the stored entry's
        // number.
        txteUserMobileNo.setText(appPreferenceData.getStoredValue(AppPreferenceData.UserMobileNumber));

    }

    public class GeoCoderClass extends AsyncTask<Void, Void, Void> {

        /**
         * Each task instance starts with an empty message, so a retry does not append to text from
         * an earlier attempt.
         */
        String message = "";

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {

            Geocoder geocoder = new Geocoder(context);

            try {

                // Asks for at most one result; an exception from the lookup is caught and leaves
                // address unchanged, so it stays null and onPostExecute starts another task.
                address = geocoder.getFromLocation(appPreferenceData.getStoredFloatValue(AppPreferenceData.UserLatitude), appPreferenceData.getStoredFloatValue(AppPreferenceData.UserLongitude), 1);

                if (address != null){

                    if (address.size() > 0){

                        // Joins every line of the first result with ", ", so lines X and Y become
                        // "X, Y"; the empty check keeps a separator from going before the first
                        // line.
                        for (int i = 0; i <= address.get(0).getMaxAddressLineIndex(); i++){

                            message = message + (message.equalsIgnoreCase("") ? address.get(0).getAddressLine(i) : ", " + address.get(0).getAddressLine(i));

                        }

                    }

                }

            } catch (Exception e) {

                e.printStackTrace();

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);

            // Retry until the geocoder returns a result
            if (address == null){
                new GeoCoderClass().execute();
            }else {
                // Reached for any non-null list; an empty list leaves message empty, and
                // validateData then rejects the empty pickup area.
                txtePickupArea.setText(message);
            }

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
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

        // Saving starts only when every check in validateData passes.
        if (id == R.id.menu_done){

            if (validateData()){

                addAddressAPICall();

            }

        }

        // Returns true for every item, whether or not it was handled here.
        return true;
    }

    private boolean validateData() {

        // Every check runs even after one fails, so all invalid fields show their errors together.
        boolean validate = true;

        Validator validator = new Validator();

        if (!validator.validateName(txteUserName.getText().toString())){

            validate = false;
            txteUserName.setError(getString(R.string.valid_cust_name));

        }

        // This check does not trim, so a line of only spaces passes, unlike the pickup area below.
        if (txteUserAddress1.getText().toString().equalsIgnoreCase("")){

            validate = false;
            txteUserAddress1.setError(getString(R.string.valid_add));

        }

        // An empty pickup area gets no field error; a toast is shown instead.
        if (txtePickupArea.getText().toString().trim().equalsIgnoreCase("")){

            validate = false;
            Toast.makeText(context, getString(R.string.pls_wt_fetching_add), Toast.LENGTH_SHORT).show();

        }

        // Only the main number is checked; the alternate number and landmark are sent as typed,
        // even when empty.
        if (!validator.validateMobile(txteUserMobileNo.getText().toString())){

            validate = false;
            txteUserMobileNo.setError(getString(R.string.valid_mob_no));

        }

        return validate;
    }

    private void addAddressAPICall() {

        progress.setCancelable(false);
        progress.setMessage(getString(R.string.wait_while_loading));
        progress.show();

        // Commas are removed, then the text is split on single spaces. For "A, B 123456" the words
        // are [A, B, 123456], giving city "A, B" and pin code "123456". For a full address such as
        // "12 Main Road, Area, A, B 123456, Country" the same two words before the pin code are
        // kept. Without a word of digits the pin code stays empty and the last two words are kept.
        String pickupAddress = txtePickupArea.getText().toString().trim().replace(",", "");

        String[] data = pickupAddress.split(" ");

        cityState = "";
        pinCode = "";

        // The pin code is the last word of digits, and the two words before it form city and state
        int pinIndex = data.length;
        for (int i = 0; i < data.length; i++){
            if (data[i].matches("[0-9]+")){
                pinIndex = i;
            }
        }
        for (int i = 0; i < data.length; i++){

            // When the pin code is the first or second word, this range starts below zero, so the
            // city gets one word or none: a pin at index 0 leaves the city empty.
            if (i >= pinIndex - 2 && i < pinIndex){

                cityState = cityState + (cityState.equalsIgnoreCase("") ? data[i] : ", " + data[i]);

            }else if (i == pinIndex){

                pinCode = data[i];

            }

        }

        JSONObject jsStr = new JSONObject();

        try {

            jsStr.put("apiKey", "YOUR_API_KEY");
            jsStr.put("userid", appPreferenceData.getStoredValue(AppPreferenceData.USER_ID));
            jsStr.put("name", txteUserName.getText().toString().trim());
            jsStr.put("addressLine1", txteUserAddress1.getText().toString().trim());
            jsStr.put("landmark", txteUserLandMark.getText().toString().trim());
            jsStr.put("city", cityState);
            jsStr.put("pincode", pinCode);
            jsStr.put("mobileno", txteUserMobileNo.getText().toString().trim());
            jsStr.put("alternameMobile", txteUserAlternateMobileNo.getText().toString().trim());
            // addressID is 0 for a new address and the stored entry's ID for an edit; the
            // coordinates likewise come from preferences for a new address and from the stored
            // entry when editing.
            jsStr.put("addressID", (editPosition != -1 ? RawData.getMyAllAddressDataModelList().get(editPosition).getMyAddressID() : 0));
            jsStr.put("latitude", (editPosition == -1 ? appPreferenceData.getStoredFloatValue(AppPreferenceData.UserLatitude) : RawData.getMyAllAddressDataModelList().get(editPosition).getLatitude()));
            jsStr.put("longitude", (editPosition == -1 ? appPreferenceData.getStoredFloatValue(AppPreferenceData.UserLongitude) : RawData.getMyAllAddressDataModelList().get(editPosition).getLongitude()));
            jsStr.put("addressLine2", "");
            jsStr.put("locality", "");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String mRequestBody = jsStr.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebConnections.api_link + "AddUserAddress", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                progress.dismiss();

                try {

                    JSONObject jsonObject = new JSONObject(response);
                    // This endpoint reports its result under "Status", compared with
                    // RawData.SUCCESS; any other value shows a generic toast and keeps the form
                    // open.
                    if (jsonObject.getInt("Status") == RawData.SUCCESS){
                        
                        if (editPosition == -1){

                            MyAddressDataModel myAddressDataModel = new MyAddressDataModel();

                            myAddressDataModel.setMyName(txteUserName.getText().toString().trim());
                            myAddressDataModel.setMyAddressLine1(txteUserAddress1.getText().toString().trim());
                            myAddressDataModel.setMyLandMark(txteUserLandMark.getText().toString().trim());
                            myAddressDataModel.setMyMobileNo(txteUserMobileNo.getText().toString().trim());
                            myAddressDataModel.setMyAlternateMobileNo(txteUserAlternateMobileNo.getText().toString().trim());
                            myAddressDataModel.setMyCity(cityState);
                            myAddressDataModel.setMyPinCode(pinCode);
                            // A new address takes the ID the server returns as useraddressid; if
                            // that key is missing, getInt throws and the save, toast and finish
                            // are all skipped.
                            myAddressDataModel.setMyAddressID(jsonObject.getInt("useraddressid"));

                            RawData.setMyAddressDataModel(myAddressDataModel);

                            Toast.makeText(context, getString(R.string.address_added), Toast.LENGTH_SHORT).show();

                            finish();

                        }else {
                            
                            MyAddressDataModel myAddressDataModel = new MyAddressDataModel();

                            myAddressDataModel.setMyName(txteUserName.getText().toString().trim());
                            myAddressDataModel.setMyAddressLine1(txteUserAddress1.getText().toString().trim());
                            myAddressDataModel.setMyLandMark(txteUserLandMark.getText().toString().trim());
                            myAddressDataModel.setMyMobileNo(txteUserMobileNo.getText().toString().trim());
                            myAddressDataModel.setMyAlternateMobileNo(txteUserAlternateMobileNo.getText().toString().trim());
                            myAddressDataModel.setMyCity(cityState);
                            myAddressDataModel.setMyPinCode(pinCode);
                            // An edit keeps the stored entry's ID instead of reading one from the
                            // response.
                            myAddressDataModel.setMyAddressID(RawData.getMyAllAddressDataModelList().get(editPosition).getMyAddressID());

                            RawData.setMyAddressDataModel(myAddressDataModel);

                            Toast.makeText(context, getString(R.string.address_updated), Toast.LENGTH_SHORT).show();

                            finish();

                        }

                        // Runs after finish in either branch, so the closing activity uses the
                        // backward animation.
                        overridePendingTransition(R.anim.animation_back_right, R.anim.animation_back_left);
                        
                    }else {
                        
                        Toast.makeText(context, getString(R.string.oops_something_wrong), Toast.LENGTH_SHORT).show();
                        
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.dismiss();
                Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_LONG).show();
            }
        }) {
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

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };

        // Timeouts and retry counts come from the shared policy in RawData.
        stringRequest.setRetryPolicy(RawData.defaultRetryPolicy);

        queue.add(stringRequest);

    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // Runs on every resume, so while editing, the fields are reset from the stored entry each
        // time the activity comes back to the front.
        if (editPosition != -1){

            txteUserName.setText(RawData.getMyAllAddressDataModelList().get(editPosition).getMyName());
            txteUserAddress1.setText(RawData.getMyAllAddressDataModelList().get(editPosition).getMyAddressLine1());
            txteUserLandMark.setText(RawData.getMyAllAddressDataModelList().get(editPosition).getMyLandMark());
            txteUserMobileNo.setText(RawData.getMyAllAddressDataModelList().get(editPosition).getMyMobileNo());
            txteUserAlternateMobileNo.setText(RawData.getMyAllAddressDataModelList().get(editPosition).getMyAlternateMobileNo());
            // City and pin are joined with ", ": city "A, B" and pin "123456" give "A, B, 123456",
            // which addAddressAPICall splits back into the same city and pin. An empty pin gives
            // "A, B, "; trimming and comma removal turn that into "A B", which still parses as
            // city "A, B" with no pin.
            txtePickupArea.setText(RawData.getMyAllAddressDataModelList().get(editPosition).getMyCity() + ", " + RawData.getMyAllAddressDataModelList().get(editPosition).getMyPinCode());

        }
        
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super, which finishes the activity, so the backward animation replaces the
        // default exit.
        overridePendingTransition(R.anim.animation_back_right, R.anim.animation_back_left);
    }
}
