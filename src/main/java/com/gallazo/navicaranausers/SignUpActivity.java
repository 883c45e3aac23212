/*
 * Registers a new user. It collects name, email, mobile number, password and a birth date, checks
 * them, and posts them as JSON to the UserRegistration endpoint. The birth date comes from a
 * DatePickerFragment limited to between 50 and 15 years before today. The onDateSet callback
 * writes the chosen date into the shared birthDate and dateString. validation then treats a null
 * dateString as no date picked. The request's listener reads the response status, shows a toast,
 * and closes the screen only on success. init must run before changeFont, which styles a view that
 * init looks up.
 */
package com.gallazo.navicaranausers;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.iid.FirebaseInstanceId;
import com.gallazo.connection.WebConnections;
import com.gallazo.data.RawData;
import com.gallazo.data.Validator;
import com.gallazo.navicarnausers.R;
import com.gallazo.view.DatePickerFragment;
import com.gallazo.view.ExceptionHandler;
import com.gallazo.view.HideSoftkeyboard;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    Context context;
    EditText txteUserName,txteUserEmail,txteUserMobileNo,txteUserPassword;
    TextView txtvTerms,txtvBirthDate,txtvBirthDayIcon;
    Button btnSignUp;
    int status;
    Calendar birthDate;
    SimpleDateFormat sDFDate;
    String dateString,fireBaseToken;
    RequestQueue queue;
    ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs the uncaught exception handler before the layout, so errors from setup reach
        // it.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(SignUpActivity.this));

        setContentView(R.layout.activity_sign_up);
        context=this;
        init();
        changeFont();
    }
    private void init(){
        // Starts as today, so the first picker opens on the current date and later ones on the
        // last date picked.
        birthDate=Calendar.getInstance();
        // Each instance of this screen gets its own Volley queue, used for the single registration
        // request.
        queue= Volley.newRequestQueue(context);
        progress=new ProgressDialog(context);
        // Read once at creation; the same token goes into every request made from this instance.
        fireBaseToken= FirebaseInstanceId.getInstance().getToken();
        // English month names whatever the device language, for example "05 Mar 1990". The
        // displayed text in this format is what gets sent as dob.
        sDFDate=new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);

        txtvBirthDayIcon=findViewById(R.id.txtv_sign_up_cake_icon);
        txtvBirthDate=findViewById(R.id.txtv_sign_up_birth_date);
        txtvTerms=findViewById(R.id.txtv_sign_up_terms);

        txteUserName=findViewById(R.id.txte_sign_up_name);
        txteUserEmail=findViewById(R.id.txte_sign_up_email);
        txteUserMobileNo=findViewById(R.id.txte_sign_up_mobile_no);
        txteUserPassword=findViewById(R.id.txte_sign_up_password);
        btnSignUp=findViewById(R.id.btn_sign_up);

        btnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent only when every check passes, but the keyboard is hidden
                // either way.
                if(validation()){
                    registerUserApiCall();
                }
                HideSoftkeyboard.hideSoftKeyboard(context, btnSignUp);
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // API level 24 or later takes an explicit HTML mode
            txtvTerms.setText(Html.fromHtml("By signing up, you agree to our <u><font color=\"blue\">Terms &amp; Privacy Policy.</font></u>", Html.FROM_HTML_MODE_COMPACT));
        }else {
            txtvTerms.setText(Html.fromHtml("By signing up, you agree to our <u><font color=\"blue\">Terms &amp; Privacy Policy.</font></u>"));
        }
        txtvTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context,PrivacyPolicyActivity.class);
                intent.putExtra("toActivity",1);
                startActivity(intent);
                overridePendingTransition( R.anim.animation_right, R.anim.animation_left );
            }
        });

    }
    private void changeFont(){
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/MaterialIcons-Regular.ttf");
        txtvBirthDayIcon.setTypeface(font);
    }
    public void signUpBirthday(View view){
        // Clears the "select your birth date" error before the picker opens.
        txtvBirthDate.setError(null);
        DatePickerFragment datePickerFragment=new DatePickerFragment();
        // Passes this activity as the listener, so onDateSet below receives the choice, and passes
        // birthDate as the starting date.
        datePickerFragment.setValues(context,this,birthDate);
        Calendar minDate=Calendar.getInstance();
        // The earliest allowed date is today minus 50 years.
        minDate.add(Calendar.YEAR,-50);
        datePickerFragment.setDateMin(minDate.getTimeInMillis());
        Calendar maxDate=Calendar.getInstance();
        // The latest allowed date is today minus 15 years, which keeps users younger than 15 out.
        maxDate.add(Calendar.YEAR,-15);
        datePickerFragment.setDateMax(maxDate.getTimeInMillis());
        datePickerFragment.show(getFragmentManager(), "picker");
    }
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // DatePicker months are zero-based like Calendar's, so they pass straight through; the
        // time of day left in birthDate is not shown by the format.
        birthDate.set(year,month,dayOfMonth);

        // Setting dateString marks the date as chosen; until this runs it stays null and
        // validation fails.
        dateString= sDFDate.format(birthDate.getTimeInMillis());
        txtvBirthDate.setText(dateString);
    }

    public void signback(View v){
        finish();
        overridePendingTransition( R.anim.animation_back_right,R.anim.animation_back_left );
    }

//Validation & Sign UP API
    private boolean validation() {
        // Every check runs instead of stopping at the first failure, so each bad field shows its
        // own error at once.
        boolean value=true;
        Validator validator = new Validator();
        if(!validator.validateName(txteUserName.getText().toString())){
            value=false;
            txteUserName.setError("Please enter valid customer name.");
        }
        if (!validator.validateEmail(txteUserEmail.getText().toString())) {
            value = false;
            txteUserEmail.setError("Please enter valid Email.");
        }
        if(!validator.validateMobile(txteUserMobileNo.getText().toString())){
            value=false;
            txteUserMobileNo.setError("Please enter valid Mobile No.");
        }
        // Only the length is checked, on the trimmed value the body sends.
        if(txteUserPassword.getText().toString().trim().length()<3){
            value=false;
            txteUserPassword.setError("Please enter valid Password.");
        }
        if(dateString==null){
            value=false;
            txtvBirthDate.setError("Please select your birth date.");
        }
        return value;
    }
    private void registerUserApiCall() {
        // The dialog cannot be dismissed by the user; only the response or the error listener
        // closes it.
        progress.setCancelable(false);
        progress.setMessage("Wait while loading...");
        progress.show();
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("apiKey","YOUR_API_KEY");
            jsonObject.put("fname",txteUserName.getText().toString());
            // The empty fields (lname, fbID, gplusID, img) are still sent, alongside the full name
            // in fname.
            jsonObject.put("lname","");
            jsonObject.put("email",txteUserEmail.getText().toString());
            jsonObject.put("mobileNumber",txteUserMobileNo.getText().toString());
            // Sends the displayed text, for example "05 Mar 1990", not a timestamp.
            jsonObject.put("dob",txtvBirthDate.getText().toString().trim());
            jsonObject.put("password",txteUserPassword.getText().toString().trim());
            jsonObject.put("fbID","");
            jsonObject.put("gplusID","");
            jsonObject.put("deviceToken",fireBaseToken);
            jsonObject.put("deviceType",1);
            jsonObject.put("img","");
        } catch (JSONException e) {
            // If a put fails, the request still goes out with the fields added before it.
            e.printStackTrace();
        }

        // Built once and captured as final, so every retry sends the same bytes.
        final String mRequestBody =jsonObject.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebConnections.api_link + "UserRegistration", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progress.dismiss();
                try {
                    JSONObject result = new JSONObject(response);
                    // A missing or non-integer status throws JSONException, which falls to the
                    // generic error toast below.
                    status = result.getInt("status");
                    // 0 means failure and 2 means the user already exists. Only 1 closes the
                    // screen.
                    if(status == 0){
                        Toast.makeText(context,getString(R.string.oops_something_wrong),Toast.LENGTH_LONG).show();
                    }else if(status == RawData.SUCCESS){
                        Toast.makeText(context,"You have been successfully registered. Verification link has been sent to your email.",Toast.LENGTH_LONG).show();
                        finish();
                        overridePendingTransition(R.anim.animation_back_right, R.anim.animation_back_left);
                    }else if(status == 2){
                        Toast.makeText(context,"User details already exist.",Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context,getString(R.string.oops_something_wrong),Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley calls this for timeouts, connection failures and error HTTP statuses,
                // once the retry policy is used up.
                progress.dismiss();
                Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                // Encodes with the platform default charset, which is UTF-8 on Android.
                return mRequestBody.getBytes();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                return headers;
            }

            @Override
            public String getBodyContentType() {
                // Replaces StringRequest's default form-encoded type, so the server reads the body
                // as JSON.
                return "application/json";
            }
        };
        // Uses the shared timeout and retry settings from RawData instead of Volley's defaults.
        stringRequest.setRetryPolicy(RawData.defaultRetryPolicy);
        queue.add(stringRequest);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.animation_back_right, R.anim.animation_back_left);
    }
}
