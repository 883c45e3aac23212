/*
 * Redeems an AMC coupon, named by the couponID intent extra, using a one-time password. The send
 * button posts the coupon to SendAMCCouponOTP so the server sends the OTP. submit then accepts
 * only an eight-character code and opens a date picker. onDateSet turns the picked day into
 * initialDate and asks for confirmation, and only a Yes there makes redeemUsedCarAMCAPICall post
 * the OTP, coupon, stored user ID and initialDate to RedeemUsedCarAMC. Both requests share one
 * Volley queue and one non-cancelable progress dialog.
 */
package com.gallazo.navicaranausers;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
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
import com.gallazo.data.RawData;
import com.gallazo.navicarnausers.R;
import com.gallazo.view.ExceptionHandler;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own date listener, so the picker opened by submit reports the chosen day back to
 * onDateSet.
 */
public class AMCOTPVerificationActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener{

    Context context;
    RequestQueue queue;
    EditText txteOTP;
    Button btnSendOTP;
    ProgressDialog progress;
    AppPreferenceData appPreferenceData;
    /**
     * Created once in init; onDateSet changes only its year, month and day, so the clock time it
     * was created with carries into initialDate.
     */
    Calendar firstServiceDate;
    long SelectedServiceTime;
    /**
     * Stays null until a date is picked; redeemUsedCarAMCAPICall sends it and is reached only
     * through onDateSet, which sets it first.
     */
    String initialDate;
    /**
     * Falls back to 0 when the launching intent has no couponID extra; both requests send it.
     */
    int couponID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Installs ExceptionHandler as the default handler for uncaught exceptions on threads that
        // have no handler of their own.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(
                AMCOTPVerificationActivity.this));

        context = this;

        setContentView(R.layout.activity_amc_otp_verification);

        setTitle(getString(R.string.redeem_amc_coupon));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        couponID = getIntent().getIntExtra("couponID", 0);

        init();
    }

    private void init() {

        // The queue and progress dialog made here are reused by both API calls for the life of the
        // activity.
        queue = Volley.newRequestQueue(context);
        progress = new ProgressDialog(context);
        firstServiceDate = Calendar.getInstance();

        appPreferenceData = new AppPreferenceData(context);

        txteOTP = (EditText) findViewById(R.id.txte_amc_otp_verification);
        btnSendOTP = (Button) findViewById(R.id.btn_amc_otp_send);

        // This button only asks for the OTP to be sent; redemption starts from submit.
        btnSendOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendAMCCouponOTPAPICall();
            }
        });
    }

    public void submit(View view) {

        // The trimmed text must be exactly 8 characters; any other length, including empty, puts
        // an error on the field and opens no picker.
        if (txteOTP.getText().toString().trim().length() == 8){

            Calendar newCalendar = Calendar.getInstance();

            DatePickerDialog fromDatePickerDialog = new DatePickerDialog(context, AMCOTPVerificationActivity.this, 1, 2, 5);
            // The minimum is the current moment, so days before today cannot be chosen.
            fromDatePickerDialog.getDatePicker().setMinDate(newCalendar.getTimeInMillis());
            Calendar cal = Calendar.getInstance();
            // The upper bound is two months ahead.
            cal.add(Calendar.MONTH, 2);
            fromDatePickerDialog.getDatePicker().setMaxDate(cal.getTimeInMillis());
            fromDatePickerDialog.setTitle(getString(R.string.select_first_service_date));
            fromDatePickerDialog.show();

        }else {

            txteOTP.setError(getString(R.string.valid_otp));

        }
    }

    /**
     * Asks the server to send an OTP for this coupon.
     */
    private void SendAMCCouponOTPAPICall(){

        // Non-cancelable, so the dialog stays up until the response or error listener dismisses
        // it.
        progress.setCancelable(false);
        progress.setMessage(getString(R.string.wait_while_loading));
        progress.show();

        JSONObject jsStr = new JSONObject();

        try {

            jsStr.put("apiKey", "YOUR_API_KEY");
            jsStr.put("couponID", couponID);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Serialized once and kept final so getBody can return the same body whenever Volley asks
        // for it, including on retries.
        final String mRequestBody = jsStr.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebConnections.api_link+"SendAMCCouponOTP", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                progress.dismiss();

                try {

                    JSONObject jsonObject = new JSONObject(response);
                    // getInt throws JSONException when status is absent or not a number; the catch
                    // only prints it and no message is shown.
                    int status = jsonObject.getInt("status");
                    // Any status other than 1 just closes the progress dialog, with nothing shown
                    // to the user.
                    if (status == 1){

                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setCancelable(false);
                        builder.setMessage(getString(R.string.otp_sent_successfully));
                        builder.setPositiveButton(getString(R.string.ok), null);
                        builder.create().show();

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

                // Encoded with the platform default charset, which on Android is UTF-8.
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

    private void redeemUsedCarAMCAPICall(){

        progress.setCancelable(false);
        progress.setMessage(getString(R.string.wait_while_loading));
        progress.show();

        JSONObject jsStr = new JSONObject();

        try {

            jsStr.put("apiKey", "YOUR_API_KEY");
            // Trimmed the same way submit trimmed it for its length check, so the sent code is the
            // one that was checked.
            jsStr.put("otp", txteOTP.getText().toString().trim());
            jsStr.put("couponID",couponID);
            // The customer is the user ID stored in preferences.
            jsStr.put("customerID",appPreferenceData.getStoredValue(AppPreferenceData.USER_ID));
            jsStr.put("initialDate",initialDate);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String mRequestBody = jsStr.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebConnections.api_link+"RedeemUsedCarAMC", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                progress.dismiss();

                try {

                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    // Status 1 shows a dialog whose OK button closes the activity; any other
                    // status marks the OTP field, and the user must run submit and pick a date
                    // again to retry.
                    if (status == 1){

                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setCancelable(false);
                        builder.setMessage(getString(R.string.tx_successfull));
                        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                                overridePendingTransition(R.anim.animation_back_right, R.anim.animation_back_left);
                            }
                        });
                        builder.create().show();

                    } else {

                        txteOTP.setError(getString(R.string.valid_otp));

                    }

                } catch (JSONException e) {
                    // A reply that is not JSON or lacks status is only logged; the progress dialog
                    // was already dismissed above.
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

        stringRequest.setRetryPolicy(RawData.defaultRetryPolicy);

        queue.add(stringRequest);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds no items, so only the home arrow enabled in onCreate shows in the action bar.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home arrow closes the activity with the same backward animation as the back key.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.animation_back_right, R.anim.animation_back_left);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super, which finishes the activity, so the backward animation replaces the
        // default exit.
        overridePendingTransition(R.anim.animation_back_right, R.anim.animation_back_left);

    }

    /**
     * The three ints are year, month and day of month, in that order.
     */
    @Override
    public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {

        // The month index is zero-based, as Calendar expects.
        firstServiceDate.set(i, i1, i2);
        // This value keeps the hour, minute and second firstServiceDate had when init created it,
        // because only the date fields were set.
        SelectedServiceTime = firstServiceDate.getTimeInMillis();
        // Locale.ENGLISH keeps the digits ASCII whatever the device language, and this string is
        // what redeemUsedCarAMCAPICall sends.
        initialDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH).format(SelectedServiceTime);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.want_to_proceed));
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Choosing No leaves initialDate set but sends nothing; submit must be used again
                // to redeem.
                redeemUsedCarAMCAPICall();
            }
        });
        builder.setNegativeButton(getString(R.string.no), null);
        builder.create().show();

    }
}
