/*
 * Shows the full details of one order chosen on an earlier screen, and lets the user review its
 * service center or reach it by phone. onCreate runs init first, which binds views, builds the
 * formatters and wires every listener, and then addData, which needs those fields. addData reads
 * the selected order from RawData into myOrdersDataModel and fills the vehicle, address, itemised
 * price rows, status timeline, delay text and promo or wallet cards. The click handlers and both
 * Volley requests read that shared model and send through one shared request queue. Ads load on
 * each resume and are released in onDestroy.
 */
package com.gallazo.navicaranausers;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.gallazo.connection.WebConnections;
import com.gallazo.data.AppPreferenceData;
import com.gallazo.data.MyOrdersDataModel;
import com.gallazo.data.RawData;
import com.gallazo.navicarnausers.R;
import com.gallazo.view.ExceptionHandler;
import com.gallazo.view.HideSoftkeyboard;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single screen for one order's details; every network call goes through the queue field, and
 * every dialog uses the context field.
 */
public class OrderSummeryDetailsActivity extends AppCompatActivity{

    /**
     * Holds this activity, so dialogs, toasts, intents and inflaters created in anonymous
     * listeners get an activity context.
     */
    Context context;
    TextView txtvRegistrationNo,txtvCarManufracturer,txtvServiceCenterName,txtvServiceCenterAddress,
            txtvUserName,txtvUserMobileNo,txtvUserAddress,txtvOrderCode,txtvWhenEntered,
            txtvTotalCost,txtvTimeLineOrderDate,txtvTimeLineEstimatedDate,txtvInspection,txtvReady,
            txtvPromoTotalCost,txtvpromoCodeDescription,txtvPromoCodeOffer,txtvUsedWallet,
    txtvUsedGallazoPoints,txtvVendorEstDate,txtvReviewTitle;
    CardView layUserAddress,cardPromoCode,cardWalletPoints;
    RatingBar reviewRB;
    EditText txteReviewDescription;
    LinearLayout layServiceNamePrice;
    Button btnComplaints,btnInspectionReport,btnJobCard,btnCallGallazo,btnCallServiceCenter,
    btnSubmitReview;
    RelativeLayout layPaymentSuccess, layServiceAccepted, layPickUp, layInspection,
    layInTransit, layInProgress, layReady, layDrop, layComplete;
    View viewPayment, viewLinePayment, viewServiceAccepted, viewLineServiceAccepted, viewPickUp,
    viewLinePickUp, viewInspection, viewLineInspection, viewInTransit, viewLineInTransit, viewInProgress,
    viewLineInProgress, viewReady, viewLineReady, viewDrop, viewLineDrop, viewComplete;
    AppPreferenceData appPreferenceData;
    /**
     * Null until addData runs at the end of onCreate; the call-center handler and both API calls
     * read it, so they must not fire earlier.
     */
    MyOrdersDataModel myOrdersDataModel;
    RequestQueue queue;
    /**
     * One dialog reused for every review submission; it is shown in addReviewAPICall and dismissed
     * in both of its response paths.
     */
    ProgressDialog progress;
    /**
     * Prints up to two decimals and drops trailing zeros, so a rate of 250.5 shows as "250.5" and
     * 250.0 shows as "250".
     */
    DecimalFormat formatter;
    SimpleDateFormat sdfDate,sdfTime,sdfYear;
    /**
     * Assigned only in onResume, which is why onDestroy checks it for null.
     */
    AdView mAdView;
    /**
     * Text for the next alertBoxMobile dialog; the call-center handler sets it just before each
     * call.
     */
    String message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any uncaught exception, on any thread without its own handler, is now passed to
        // ExceptionHandler for this activity.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        context=this;
        setContentView(R.layout.activity_order_summery_details_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Order Details");
        // Order matters: addData writes into the views and uses sdfDate, formatter and
        // appPreferenceData, which only exist after init.
        init();

        addData();
    }

    private void init() {
        progress=new ProgressDialog(context);
        queue= Volley.newRequestQueue(context);

        // Example: formatter.format(1200.456) gives "1200.46", and formatter.format(99) gives
        // "99".
        formatter=new DecimalFormat("#######.##");

        appPreferenceData=new AppPreferenceData(context);

        txtvRegistrationNo= (TextView) findViewById(R.id.txtv_order_summery_register_no);
        txtvCarManufracturer= (TextView) findViewById(R.id.txtv_order_details_car_manufacturer);
        txtvServiceCenterName= (TextView) findViewById(R.id.txtv_order_detailsy_service_center_name);
        txtvServiceCenterAddress= (TextView) findViewById(R.id.txtv_order_details_service_center_address);
        layUserAddress= (CardView) findViewById(R.id.card_order_details_pick_up_drop);
        txtvUserName= (TextView) findViewById(R.id.txtv_order_details_user_name);
        txtvUserMobileNo= (TextView) findViewById(R.id.txtv_order_details_user_mobile);
        txtvUserAddress= (TextView) findViewById(R.id.txtv_order_details_user_address);
        txtvOrderCode= (TextView) findViewById(R.id.txtv_details_order_no);
        txtvWhenEntered= (TextView) findViewById(R.id.txtv_details_order_when_enter);
        txtvTotalCost= (TextView) findViewById(R.id.txtv_order_summery_total_price);
        layServiceNamePrice= (LinearLayout) findViewById(R.id.lay_order_details_name_price);
        txtvTimeLineOrderDate= (TextView) findViewById(R.id.txtv_time_line_place_date);
        txtvTimeLineEstimatedDate= (TextView) findViewById(R.id.txtv_time_line_estimated_date);
        txtvInspection= (TextView) findViewById(R.id.txtv_order_summery_inspection);
        txtvReady= (TextView) findViewById(R.id.txtv_inspection_ready);

        cardPromoCode= (CardView) findViewById(R.id.lay_summery_promo_card);
        cardWalletPoints= (CardView) findViewById(R.id.lay_card_wallet_points);
        txtvPromoTotalCost= (TextView) findViewById(R.id.txtv_order_summery_total_cost);
        txtvpromoCodeDescription= (TextView) findViewById(R.id.txtv_summery_promo_code);
        txtvPromoCodeOffer= (TextView) findViewById(R.id.txtv_summery_promo_offer);
        txtvUsedWallet= (TextView) findViewById(R.id.txtv_order_summery_wallet);
        txtvUsedGallazoPoints= (TextView) findViewById(R.id.txtv_order_summery_points);

        btnComplaints= (Button) findViewById(R.id.btn_order_complaints);
        btnCallGallazo= (Button) findViewById(R.id.btn_call_gallazo);
        btnCallServiceCenter= (Button) findViewById(R.id.btn_call_service_center);
        btnInspectionReport= (Button) findViewById(R.id.btn_inspection_report);
        btnJobCard= (Button) findViewById(R.id.btn_job_card);
        txtvVendorEstDate= (TextView) findViewById(R.id.txtv_delay_date);

        reviewRB= (RatingBar) findViewById(R.id.rating_order_details);
        txtvReviewTitle= (TextView) findViewById(R.id.txtv_order_details_review_title);
        btnSubmitReview= (Button) findViewById(R.id.btn_sumbit_review);
        txteReviewDescription= (EditText) findViewById(R.id.txte_order_details_review_description);

        layPaymentSuccess= (RelativeLayout) findViewById(R.id.lay_pay_success);
        layServiceAccepted= (RelativeLayout) findViewById(R.id.lay_req_accept);
        layPickUp= (RelativeLayout) findViewById(R.id.lay_pick_up);
        layInspection= (RelativeLayout) findViewById(R.id.lay_inspection);
        layInTransit= (RelativeLayout) findViewById(R.id.lay_in_transit);
        layInProgress= (RelativeLayout) findViewById(R.id.lay_in_progress);
        layReady= (RelativeLayout) findViewById(R.id.lay_ready);
        layDrop= (RelativeLayout) findViewById(R.id.lay_drop);
        layComplete= (RelativeLayout) findViewById(R.id.lay_complete);

        viewPayment = findViewById(R.id.view_pay_success);
        viewLinePayment = findViewById(R.id.view_line_pay_success);
        viewServiceAccepted = findViewById(R.id.view_req_accept);
        viewLineServiceAccepted = findViewById(R.id.view_line_req_accept);
        viewPickUp = findViewById(R.id.view_pick_up);
        viewLinePickUp = findViewById(R.id.view_line_pick_up);
        viewInspection = findViewById(R.id.view_inspection);
        viewLineInspection = findViewById(R.id.view_line_inspection);
        viewInTransit = findViewById(R.id.view_in_transit);
        viewLineInTransit = findViewById(R.id.view_line_in_transit);
        viewInProgress = findViewById(R.id.view_in_progress);
        viewLineInProgress = findViewById(R.id.view_line_in_progress);
        viewReady = findViewById(R.id.view_ready);
        viewLineReady = findViewById(R.id.view_line_ready);
        viewDrop = findViewById(R.id.view_drop);
        viewLineDrop = findViewById(R.id.view_line_drop);
        viewComplete = findViewById(R.id.view_complete);

        // Submit starts disabled and grey; only the rating listener enables it, once the rating is
        // exactly 1 to 5.
        btnSubmitReview.setEnabled(false);
        btnSubmitReview.setTextColor(ContextCompat.getColor(context,R.color.darkgray));

        // The date pattern gives day, short month name and four-digit year, and sdfTime gives
        // 12-hour time with an AM/PM marker; addData joins the two with a space.
        sdfDate=new SimpleDateFormat("dd MMM yyyy");
        sdfTime=new SimpleDateFormat("hh:mm a");
        sdfYear=new SimpleDateFormat("yyyy");

        btnComplaints.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                Intent intent=new Intent(context,PostOrderComplaintActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.animation_right,R.anim.animation_left);
            }
        });

        // Maps each whole-star value to a label in txtvReviewTitle, which addReviewAPICall later
        // sends as the review title. Any other value, such as 0 after a reset, disables submit and
        // restores the hint text.
        reviewRB.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if(rating==1.0){
                    submitButtonVisibility(true, R.color.black);
                    txtvReviewTitle.setText("Hated it");
                }else if(rating==2.0){
                    submitButtonVisibility(true, R.color.black);
                    txtvReviewTitle.setText("Disliked it");
                }else if(rating==3.0){
                    submitButtonVisibility(true, R.color.black);
                    txtvReviewTitle.setText("It's OK");
                }else if(rating==4.0){
                    submitButtonVisibility(true, R.color.black);
                    txtvReviewTitle.setText("Liked it");
                }else if(rating==5.0){
                    submitButtonVisibility(true, R.color.black);
                    txtvReviewTitle.setText("Loved it");
                }else{
                    // Reached by a rating of 0, including the programmatic reset after a
                    // successful post, and by any non-integer rating.
                    submitButtonVisibility(false, R.color.darkgray);
                    txtvReviewTitle.setText("Your review are linked to your account.");
                }
            }
        });

        btnSubmitReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank or whitespace-only description marks the field with an error, and
                // nothing is sent; the zero-rating check runs only when text is present.
                if(txteReviewDescription.getText().toString().trim().equalsIgnoreCase("")){
                    txteReviewDescription.setError("Please enter valid description.");
                }else if(reviewRB.getRating()==0.0){
                    Toast.makeText(context, "Rating can't be zero.", Toast.LENGTH_SHORT).show();
                }else{
                    // The keyboard is hidden before the blocking progress dialog appears.
                    HideSoftkeyboard.hideSoftKeyboard(context, txteReviewDescription);
                    addReviewAPICall();
                }
            }
        });

        btnCallGallazo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without CALL_PHONE the handler only requests the permission; the call is then
                // placed from onRequestPermissionsResult, which matches the request code 101.
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:02200000000"));
                if (ActivityCompat.checkSelfPermission(OrderSummeryDetailsActivity.this, Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(OrderSummeryDetailsActivity.this,
                            new String[]{Manifest.permission.CALL_PHONE},
                            MY_PERMISSIONS_REQUEST_CALL_PHONE);
                } else {
                    startActivity(callIntent);
                }
            }
        });

        btnCallServiceCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branches are ordered so that an unverified user mobile is reported first,
                // even when the center number is also empty; only a verified user with a non-empty
                // center number starts the bridged call.
                if(appPreferenceData.getStoredLongValue(AppPreferenceData.MobileNoVerified)==1 &&
                        !myOrdersDataModel.getServiceCenterMobileNo().equalsIgnoreCase("")){
                    callGallazoAPICall();
                }else if(appPreferenceData.getStoredLongValue(AppPreferenceData.MobileNoVerified)!=1){
                    message="Sorry your mobile number is not verified. Please verify your mobile number";
                    // Passing true makes the dialog's OK button open the mobile-number change
                    // screen.
                    alertBoxMobile(true);
                }else if(myOrdersDataModel.getServiceCenterMobileNo().equalsIgnoreCase("")){
                    message="Sorry service center mobile number is not available right now. Please try again later.";
                    // Passing false makes OK only close the dialog.
                    alertBoxMobile(false);
                }
            }
        });

        btnInspectionReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context,InspectionReportActivity.class);
                // Both report buttons open the same activity, and this extra (0 here, 1 for the
                // job card) tells it which entry point was used.
                intent.putExtra("toActivity",0);
                startActivity(intent);
                overridePendingTransition(R.anim.animation_right,R.anim.animation_left);
            }
        });

        btnJobCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context,InspectionReportActivity.class);
                intent.putExtra("toActivity",1);
                startActivity(intent);
                overridePendingTransition(R.anim.animation_right,R.anim.animation_left);
            }
        });
    }

    /**
     * Shows whatever is in message, as a non-cancelable dialog, so only its buttons close it;
     * userMobileNo selects whether OK also starts ChangeMobileNumberActivity.
     */
    private void alertBoxMobile(final boolean userMobileNo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setCancelable(false);

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(userMobileNo){
                    dialog.dismiss();
                    Intent intent=new Intent(context,ChangeMobileNumberActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.animation_right,R.anim.animation_left);
                }else{
                    dialog.dismiss();
                }
            }
        });

        // A null listener still closes the dialog, because AlertDialog buttons dismiss it by
        // default.
        builder.setNegativeButton("Cancel", null);
        builder.create().show();
    }

    /**
     * Keeps the enabled state and the text colour of the submit button in step: black when
     * enabled, dark gray when disabled.
     */
    private void submitButtonVisibility(boolean enabled,int color) {
        btnSubmitReview.setEnabled(enabled);
        btnSubmitReview.setTextColor(ContextCompat.getColor(context,color));
    }
    /**
     * Request code passed to requestPermissions by the call button; onRequestPermissionsResult
     * places the call only for this code.
     */
    int MY_PERMISSIONS_REQUEST_CALL_PHONE = 101;
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults can be empty when the permission request is interrupted, so the length is
        // checked before reading index 0.
        if (requestCode == MY_PERMISSIONS_REQUEST_CALL_PHONE
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:02200000000"));
            // The permission is checked again right before startActivity; if it is missing the
            // method returns without calling.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            startActivity(callIntent);
        }
    }

    /**
     * Method to Add data from MyOrderDataModel to UI
     */
    private void addData() {
        // Reads the order that the previous screen stored in RawData; every later line
        // dereferences it, so it must have been set before this activity starts.
        myOrdersDataModel=RawData.getSelectedMyOrdersDataModel();
        txtvRegistrationNo.setText(myOrdersDataModel.getRegNo());
        txtvCarManufracturer.setText(myOrdersDataModel.getServiceCarMake()+" "+
                myOrdersDataModel.getServiceCarModel()+" "+ myOrdersDataModel.getCarVariant()+" "+
                myOrdersDataModel.getServiceCarFuelType());
        txtvServiceCenterName.setText(myOrdersDataModel.getOrderServiceCenterName());
        txtvServiceCenterAddress.setText(myOrdersDataModel.getServiceCenterAddress());
        // A pickup address means a pickup-and-drop order, so the pickup, in-transit and drop
        // timeline steps and the address card are shown; without one they are hidden.
        if(myOrdersDataModel.getMyAddressDataModel()!=null){
            layUserAddress.setVisibility(View.VISIBLE);
            layPickUp.setVisibility(View.VISIBLE);
            layInTransit.setVisibility(View.VISIBLE);
            layDrop.setVisibility(View.VISIBLE);
            txtvUserName.setText(appPreferenceData.getStoredValue(AppPreferenceData.UserName));
            txtvUserMobileNo.setText(appPreferenceData.getStoredValue(AppPreferenceData.UserMobileNumber));
            String myAddressStr=myOrdersDataModel.getMyAddressDataModel().getMyAddressLine1();
            // The landmark is added only when it is non-empty. With line1 A, landmark L, city C
            // and pin P the text is "A, L C, P."; with an empty landmark it is "A C, P.".
            myAddressStr=myAddressStr+(myOrdersDataModel.getMyAddressDataModel().getMyLandMark().equalsIgnoreCase("")?""
                    :", "+myOrdersDataModel.getMyAddressDataModel().getMyLandMark())+" "+
                    myOrdersDataModel.getMyAddressDataModel().getMyCity()+", ";
            myAddressStr=myAddressStr+myOrdersDataModel.getMyAddressDataModel().getMyPinCode()+".";
            txtvUserAddress.setText(myAddressStr);
        }else{
            layUserAddress.setVisibility(View.GONE);
            layPickUp.setVisibility(View.GONE);
            layInTransit.setVisibility(View.GONE);
            layDrop.setVisibility(View.GONE);
            // With the pickup steps gone, the inspection label's layout params are changed in
            // place to sit right of the inspection dot and against the parent's right edge.
            RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) txtvInspection.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.view_inspection);
        }

        // Cases fall through so that each status also marks all earlier timeline steps
        switch(myOrdersDataModel.getOrderStatusID()){
            // Entry is at the current status and runs down to payment. For example, status 11
            // colours the inspection, pickup, accepted and payment dots with the lines between
            // them, and shows the inspection report button. The job card button appears only at
            // 14, and an unmatched ID colours nothing.
            case 14://Completed
                btnJobCard.setVisibility(View.VISIBLE);
                viewComplete.setBackgroundResource(R.drawable.selecteditem_dot);
                viewLineDrop.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimary));
            case 6://Drop
                viewDrop.setBackgroundResource(R.drawable.selecteditem_dot);
                viewLineReady.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimary));
            case 5://Ready
                viewReady.setBackgroundResource(R.drawable.selecteditem_dot);
                viewLineInProgress.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimary));
            case 12: //In Progress
                viewInProgress.setBackgroundResource(R.drawable.selecteditem_dot);
                viewLineInTransit.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimary));
            case 15: //In transit
                viewInTransit.setBackgroundResource(R.drawable.selecteditem_dot);
                viewLineInspection.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimary));
            case 11: //Inspection
                btnInspectionReport.setVisibility(View.VISIBLE);
                viewInspection.setBackgroundResource(R.drawable.selecteditem_dot);
                viewLinePickUp.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimary));
            case 4://Pick up
                viewPickUp.setBackgroundResource(R.drawable.selecteditem_dot);
                viewLineServiceAccepted.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimary));
            case 10: //Accepted by service center
                viewServiceAccepted.setBackgroundResource(R.drawable.selecteditem_dot);
                viewLinePayment.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimary));
            case 2://Payment success
                viewPayment.setBackgroundResource(R.drawable.selecteditem_dot);
                // Payment is the first step, so the fall-through chain ends here.
                break;
        }
        txtvOrderCode.setText("Order Code: "+ myOrdersDataModel.getOrderCode());
        // The appointment date shown is the order's estimated date, formatted without time.
        txtvWhenEntered.setText("Appointment Date: "+ sdfDate.format(myOrdersDataModel.getEstimatedDate()));
        // An appointment ID of 0 is shown as a paid order with the amount and the wallet/points
        // card; any other ID shows "AMC Order" and hides that card.
        if(myOrdersDataModel.getAppointmentID()==0){
            txtvTotalCost.setText("Paid Amount: "+ getString(R.string.rs) + myOrdersDataModel.getFinalAmount());
            cardWalletPoints.setVisibility(View.VISIBLE);
        }else{
            txtvTotalCost.setText("AMC Order");
            cardWalletPoints.setVisibility(View.GONE);
        }

        // Existing rows are cleared first, so running addData again does not duplicate the price
        // list.
        layServiceNamePrice.removeAllViews();

        // Rows are added in the order services, then add-ons, then parts; each row is tagged with
        // its model object and priced through formatter with the currency symbol.
        for(int i=0;i<myOrdersDataModel.getServicesDataModelList().size();i++){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View addLay = inflater.inflate(R.layout.row_compare_order_name_price, null);

            TextView txtServiceName = (TextView) addLay.findViewById(R.id.txtv_row_compare_service_Name);
            TextView txtServicePrice = (TextView) addLay.findViewById(R.id.txtv_row_compare_service_price);

            addLay.setTag(myOrdersDataModel.getServicesDataModelList().get(i));

            txtServiceName.setText(myOrdersDataModel.getServicesDataModelList().get(i).getServiceName());

            txtServicePrice.setText(getString(R.string.rs) + " " +
                    formatter.format(myOrdersDataModel.getServicesDataModelList().get(i).getRate()));

                layServiceNamePrice.addView(addLay);
        }

        // Same row layout as the service rows, but the name and price come from the add-on getters
        // getAddonServiceName and getPrice.
        for(int i=0;i<myOrdersDataModel.getAddOnServicesDataModelList().size();i++){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View addLay = inflater.inflate(R.layout.row_compare_order_name_price, null);

            TextView txtServiceName = (TextView) addLay.findViewById(R.id.txtv_row_compare_service_Name);
            TextView txtServicePrice = (TextView) addLay.findViewById(R.id.txtv_row_compare_service_price);

            addLay.setTag(myOrdersDataModel.getAddOnServicesDataModelList().get(i));

            txtServiceName.setText(myOrdersDataModel.getAddOnServicesDataModelList().get(i).getAddonServiceName());

            txtServicePrice.setText(getString(R.string.rs) + " " +
                    formatter.format(myOrdersDataModel.getAddOnServicesDataModelList().get(i).getPrice()));

            layServiceNamePrice.addView(addLay);
        }

        // Part rows reuse the same layout, with getPartName and getRate supplying the text.
        for(int i=0;i<myOrdersDataModel.getPartsDataModelList().size();i++){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View addLay = inflater.inflate(R.layout.row_compare_order_name_price, null);

            TextView txtServiceName = (TextView) addLay.findViewById(R.id.txtv_row_compare_service_Name);
            TextView txtServicePrice = (TextView) addLay.findViewById(R.id.txtv_row_compare_service_price);

            addLay.setTag(myOrdersDataModel.getPartsDataModelList().get(i));

            txtServiceName.setText(myOrdersDataModel.getPartsDataModelList().get(i).getPartName());

            txtServicePrice.setText(getString(R.string.rs) + " " +
                    formatter.format(myOrdersDataModel.getPartsDataModelList().get(i).getRate()));

            layServiceNamePrice.addView(addLay);
        }

        // Each timestamp is wrapped twice so that the date and the time can be formatted by
        // separate patterns and joined with a space.
        Date orderDate=new Date(myOrdersDataModel.getOrderDate());
        Date orderTime=new Date(myOrdersDataModel.getOrderDate());
        Date estDate=new Date(myOrdersDataModel.getEstimatedDate());
        Date estTime=new Date(myOrdersDataModel.getEstimatedDate());
        txtvTimeLineOrderDate.setText(sdfDate.format(orderDate)+" "+sdfTime.format(orderTime));
        txtvTimeLineEstimatedDate.setText(sdfDate.format(estDate)+" "+sdfTime.format(estTime));
        // A vendor estimation of 0 or less means no delay, and the delay label is hidden.
        if(myOrdersDataModel.getVendorEstimationDate()>0) {
            // Delay in minutes between the vendor estimation and the estimated date
            long delayMinutes = (myOrdersDataModel.getVendorEstimationDate() - myOrdersDataModel.getEstimatedDate()) / (1000 * 60);
            long days = delayMinutes / 24 / 60;
            long hours = delayMinutes / 60 % 24;
            long minutes = delayMinutes % 60;

            String delay = "";
            // Each zero part is omitted, so an exact whole-day delay prints only days, and a delay
            // under one minute leaves only the label.
            delay += days > 0 ? days + " days " : "";
            delay += hours > 0 ? hours + " hours " : "";
            delay += minutes > 0 ? minutes + " minutes" : "";
            txtvVendorEstDate.setText("Order delayed by: "+delay);
        }else{
            txtvVendorEstDate.setVisibility(View.GONE);
        }

        // An empty coupon code hides the promo card; otherwise the card shows the order total, the
        // coupon description with the code in brackets, and the flat offer.
        if(myOrdersDataModel.getCouponCode().equalsIgnoreCase("")){
            cardPromoCode.setVisibility(View.GONE);
        }else{
            cardPromoCode.setVisibility(View.VISIBLE);
            txtvPromoTotalCost.setText(getString(R.string.rs)+ myOrdersDataModel.getOrderTotalCost());
            txtvpromoCodeDescription.setText(myOrdersDataModel.getDescriptionCoupon()+"\n("+
                    myOrdersDataModel.getCouponCode()+")");
            txtvPromoCodeOffer.setText(myOrdersDataModel.getFlatAmountCoupon());
        }
        // The wallet and points values are always set, even when the appointment branch above has
        // hidden their card.
        txtvUsedWallet.setText(getString(R.string.rs)+ myOrdersDataModel.getGallazoWallet());
        txtvUsedGallazoPoints.setText(myOrdersDataModel.getGallazoPoints());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated here; the home-as-up button set in onCreate is handled by
        // onOptionsItemSelected.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the activity with the same reverse animation that onBackPressed
        // uses.
        if(item.getItemId()==android.R.id.home){
            finish();
            overridePendingTransition(R.anim.animation_back_right,R.anim.animation_back_left);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The ads SDK is initialised and a new ad is requested every time the activity resumes,
        // not only once.
        MobileAds.initialize(context, getString(R.string.AppID));
        mAdView = (AdView) findViewById(R.id.adView_order_summery_details);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mAdView is null if the activity is destroyed before onResume ever ran.
        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.animation_back_right, R.anim.animation_back_left);
    }

    /**
     * Api Call to connect the user with the service center through the Exotel outbound call service
     */
    private void callGallazoAPICall(){
        // The non-cancelable dialog with a spinner stays up while the bridge request runs; only
        // its close button or a network error dismisses it.
        final Dialog mCallDialog = new Dialog(context);
        mCallDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mCallDialog.setContentView(R.layout.custom_dialog_exotel);
        mCallDialog.setCancelable(false);
        Button mCancelButton = (Button) mCallDialog.findViewById(R.id.btn_exotel_close);
        final ProgressBar pbExotel= (ProgressBar) mCallDialog.findViewById(R.id.pro_bar_exotel_call);
        pbExotel.setVisibility(View.VISIBLE);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallDialog.dismiss();
            }
        });
        mCallDialog.show();
        // Window attributes are copied and widened after show(), so the dialog spans the screen
        // width and wraps its content height.
        WindowManager.LayoutParams mwindowlp = new WindowManager.LayoutParams();
        Window window = mCallDialog.getWindow();
        mwindowlp.copyFrom(window.getAttributes());
        mwindowlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        mwindowlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(mwindowlp);

        // The stored user mobile is the From leg and the service center's mobile the To leg; all
        // parameters travel in the query string, and the POST sends no body.
        String url="https://twilix.exotel.in/v1/Accounts/YOUR_EXOTEL_SID/Calls/connect?From="+
                appPreferenceData.getStoredValue(AppPreferenceData.UserMobileNumber)+"&To="+myOrdersDataModel.getServiceCenterMobileNo()+"&CallerId=02200000000&CallType=trans&TimeLimit=10";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Success only hides the spinner; the response text is not parsed, and the
                        // dialog stays open until the user closes it.
                        pbExotel.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley error closes the dialog and shows the generic network error message.
                mCallDialog.dismiss();
                Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_LONG).show();
            }
        }){

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // Basic authorization is built from the account id and token joined by a colon and
                // Base64-encoded with NO_WRAP, so the header value holds no line break.
                String creds = String.format("%s:%s", "YOUR_EXOTEL_SID","YOUR_EXOTEL_TOKEN");
                String auth = "Basic "+ Base64.encodeToString(creds.getBytes(),Base64.NO_WRAP);
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", auth);
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        queue.add(stringRequest);
    }

    /**
     * Api Call to Post Review By User
     */
    private void addReviewAPICall(){
        // The progress dialog blocks input until either response callback dismisses it.
        progress.setCancelable(false);
        progress.setMessage("Please wait...");
        progress.show();

        // The title is the star label chosen in the rating listener, not text typed by the user; a
        // JSONException is only logged, and whatever was added so far is still sent.
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("apiKey","YOUR_API_KEY");
            jsonObject.put("userid", appPreferenceData.getStoredValue(AppPreferenceData.USER_ID));
            jsonObject.put("serviceCenterID", myOrdersDataModel.getServiceCenterID());
            jsonObject.put("title", txtvReviewTitle.getText().toString().trim());
            jsonObject.put("description", txteReviewDescription.getText().toString());
            jsonObject.put("rating", reviewRB.getRating());
            jsonObject.put("orderID", myOrdersDataModel.getOrderID());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The body is serialised once into a final string so that the anonymous request's getBody
        // can return it.
        final String mRequestBody=jsonObject.toString();

        StringRequest stringRequest=new StringRequest(Request.Method.POST, WebConnections.api_link+"AddServiceCenterRating",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progress.dismiss();
                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            // Only a status equal to RawData.SUCCESS clears the form and confirms;
                            // any other status just closes the progress dialog without a message.
                            if(jsonObject.getInt("status")==RawData.SUCCESS){
                                txteReviewDescription.setText("");
                                // Resetting the rating to 0 fires the rating listener, which
                                // disables submit and restores the hint title.
                                reviewRB.setRating(0);
                                Toast.makeText(context, "Your review has been added.", Toast.LENGTH_SHORT).show();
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
        }){

            @Override
            public byte[] getBody() throws AuthFailureError {
                // The JSON text is sent as bytes in the platform default charset.
                return mRequestBody.getBytes();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        // Uses the shared retry policy from RawData; the call bridge request above keeps Volley's
        // default.
        stringRequest.setRetryPolicy(RawData.defaultRetryPolicy);
        queue.add(stringRequest);
    }
}
