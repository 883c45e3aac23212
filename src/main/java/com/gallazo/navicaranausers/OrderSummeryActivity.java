/*
 * Shows a checkout summary for a car-service order and submits it. init reads the chosen car,
 * address and service centre from RawData and intent extras. addData then takes the line items
 * from either a compared order or the temporary cart, lists each service, add-on and part with its
 * price, fills three JSON arrays for the server and sums grossPrice. A promo code checked by
 * promoCodeAPICall sets the discount fields, which calculatePromoCodeValue turns into finalCost;
 * useWalletGallazoPoints then deducts the stored wallet and points balances and shows the net
 * payable. Pay-and-proceed posts the order, then either opens the payment web view or records the
 * order directly through OrderTransaction.
 */
package com.gallazo.navicaranausers;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.gallazo.CCTools.WebViewActivity;
import com.gallazo.connection.WebConnections;
import com.gallazo.data.AddOnServicesDataModel;
import com.gallazo.data.AppPreferenceData;
import com.gallazo.data.CompareOrderDataModel;
import com.gallazo.data.MyAddressDataModel;
import com.gallazo.data.MyCarsDataModel;
import com.gallazo.data.PartsDataModel;
import com.gallazo.data.RawData;
import com.gallazo.data.ServiceCentreDataModel;
import com.gallazo.data.ServicesDataModel;
import com.gallazo.navicarnausers.R;
import com.gallazo.view.ExceptionHandler;
import com.gallazo.view.HideSoftkeyboard;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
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
 * Keeps all pricing and order state in fields, so the dialog listeners, network callbacks and
 * recalculation methods, which run on the main thread, share one copy of each value.
 */
public class OrderSummeryActivity extends AppCompatActivity {

    Context context;
    AppPreferenceData appPreferenceData;
    /**
     * One Volley queue, created in init, carries the coupon, order and transaction requests.
     */
    RequestQueue queue;
    /**
     * Cars from RawData; defaultCarPos indexes this list and must stay in range, because addData
     * and both order callbacks read that entry directly.
     */
    List<MyCarsDataModel> myCarsDataModelList;
    MyAddressDataModel mySelectedAddressDataModel;
    ServiceCentreDataModel selectedServiceCentreDataModel;
    /**
     * When non-null, line items come from this comparison instead of the temporary cart, and its
     * own service centre replaces the one read from the cart.
     */
    CompareOrderDataModel compareOrderDataModel;
    ProgressDialog progress;
    SimpleDateFormat sDFTime, sDFDate;
    /**
     * Server date text, 24-hour and in English, so it does not depend on the device locale.
     */
    SimpleDateFormat sDFServerDate;

    //Layout component of Activity
    TextView txtvServiceCenterName, txtvServiceCenterAddress,
            txtvUserName, txtvUserMobileNo, txtvUserAddress,
            txtvTotalPrice, txtvServiceDate, txtvServiceTime,
            txtvEstimatedDate, txtvEstimatedTime, txtvCarModelName, txtvPayAndProceed, txtvRegNo,txtvTotalCost , txtvPromoCode, txtvPromoDescription, txtvPromoOffer, txtvGallazoWallet, txtvGallazoPoints, txtvNetPay;
    /**
     * Holds one name and price row per service, add-on and part; addData clears it before filling
     * it.
     */
    LinearLayout layOrderSummeryNamePrice;
    CardView cardUserDetails, cardPromoDetails, cardWalletPoints;
    Button btnClosePopUp;

    //Data to send to server
    JSONArray arraySetServiceID, arraySetAddOnIDs, arraySetPartsIDs;
    /**
     * The two server date strings stay null unless both dates exist in RawData when addData runs.
     */
    String serviceCenterName, orderDateServerFormat, estimatedDateServerFormat;
    int serviceCenterID, carID, defaultCarPos , appointmentID;
    /**
     * isCouponCodeApplied is true only after calculatePromoCodeValue and is cleared by the close
     * button; while it is true, finalCost starts from the discounted value and points are not
     * spent.
     */
    boolean isCouponCodeApplied = false, isAMC;

    //Address ID
    int addressID = 0;
    SimpleDateFormat sdfOnlyYear;

    //Coupon Code data
    int couponID = 0;
    /**
     * An empty string means there is no previous order; placeOrderApiCall then sends 0.
     */
    String previousOrderID = "";
    /**
     * grossPrice is the undiscounted sum of services, add-ons and parts; finalCost is what is left
     * after discount, wallet and points; gallazoWallet and gallazoPoints hold the amounts taken
     * from each source.
     */
    double grossPrice = 0.0, flatAmount = 0.0 , percent = 0.0 , finalCost = 0.0 , gallazoWallet = 0.0, gallazoPoints = 0.0;
    /**
     * Parses the coupon expiryDate as month/day/year with a 12-hour clock and AM/PM marker, in
     * English so the marker matches.
     */
    SimpleDateFormat serverDate12Hour;
    /**
     * Display format for totals with at most two fractional digits and the default locale's
     * separators, so 1234.5 is shown as 1,234.5.
     */
    DecimalFormat decimalFormat ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed before any setup so an uncaught exception from the rest of onCreate already
        // reaches ExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(OrderSummeryActivity.this));
        setContentView(R.layout.activity_order_summery);
        context = OrderSummeryActivity.this;
        setTitle("Order Summery");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // init must run before changeFont, which uses btnClosePopUp found in init.
        init();
        changeFont();
    }

    /**
     * Loads the selections, creates the queue and formats, finds every view, wires the pay, promo
     * and close listeners and sets the wallet card's visibility. It calls addData last, so views,
     * arrays and formats exist when the line items are built.
     */
    private void init() {
        myCarsDataModelList = RawData.getMyCarsDataModelList();
        mySelectedAddressDataModel = RawData.getMyAddressDataModel();
        compareOrderDataModel = RawData.getSelectedCompareOrderDataModel();
        // getTempCartDataModel must return non-null here, since its service centre is read without
        // a check.
        selectedServiceCentreDataModel = RawData.getTempCartDataModel().getTempCartServiceCenter();
        // Missing extras give isAMC false and appointmentID 0.
        isAMC = getIntent().getBooleanExtra("isAMC", false);
        appointmentID = getIntent().getIntExtra("appointmentID",0);

        defaultCarPos = RawData.getMyDefaultCarPosition();
        // An int extra defaults to 0, so 0 means no car was passed. With a car ID, the loop picks
        // the index of the matching car; the last match wins, and if nothing matches, the stored
        // default position stays.
        if (getIntent().getIntExtra("carID", 0) != 0) {
            carID = getIntent().getIntExtra("carID", 0);
            for (int i = 0; i < myCarsDataModelList.size(); i++) {
                if (myCarsDataModelList.get(i).getUserCarID() == carID) {
                    defaultCarPos = i;
                }
            }
        } else {
            // Without a car extra, the car ID comes from the stored default position.
            carID = myCarsDataModelList.get(defaultCarPos).getUserCarID();
        }
        // A missing extra becomes an empty string so the later equalsIgnoreCase check never sees
        // null.
        if(getIntent().getStringExtra("previousOrderID") == null){
            previousOrderID = "";
        }
        else {
            previousOrderID = getIntent().getStringExtra("previousOrderID");
        }
        queue = Volley.newRequestQueue(context);
        progress = new ProgressDialog(context);
        appPreferenceData = new AppPreferenceData(context);
        decimalFormat = new DecimalFormat("##,##,##,###.##");

        // These arrays are filled only by addData and sent unchanged by placeOrderApiCall.
        arraySetServiceID = new JSONArray();
        arraySetAddOnIDs = new JSONArray();
        arraySetPartsIDs = new JSONArray();

        sDFTime = new SimpleDateFormat("hh:mm a");
        sDFDate = new SimpleDateFormat("dd MMM yyyy");
        sdfOnlyYear = new SimpleDateFormat("yyyy");
        serverDate12Hour = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.ENGLISH);
        sDFServerDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss" , Locale.ENGLISH);

        layOrderSummeryNamePrice = (LinearLayout) findViewById(R.id.lay_order_summery_name_price);
        txtvServiceCenterName = (TextView) findViewById(R.id.txtv_order_summery_service_center_name);
        txtvServiceCenterAddress = (TextView) findViewById(R.id.txtv_order_summery_service_center_address);
        txtvUserName = (TextView) findViewById(R.id.txtv_order_summery_user_name);
        txtvUserMobileNo = (TextView) findViewById(R.id.txtv_order_summery_user_mobile);
        txtvUserAddress = (TextView) findViewById(R.id.txtv_order_summery_user_address);
        txtvTotalPrice = (TextView) findViewById(R.id.txtv_order_summery_total_price);
        txtvServiceDate = (TextView) findViewById(R.id.txtv_order_summery_service_date);
        txtvServiceTime = (TextView) findViewById(R.id.txtv_order_summery_service_time);
        txtvEstimatedDate = (TextView) findViewById(R.id.txtv_order_summery_estimated_date);
        txtvEstimatedTime = (TextView) findViewById(R.id.txtv_order_summery_estimated_time);
        txtvCarModelName = (TextView) findViewById(R.id.txtv_order_car_manufacturer);
        txtvPayAndProceed = (TextView) findViewById(R.id.txtv_order_summery_pay_and_proceed);
        txtvPromoCode = (TextView) findViewById(R.id.txtv_order_summery_promo_code);
        txtvTotalCost = (TextView) findViewById(R.id.txtv_order_summery_total_cost);
        txtvPromoDescription = (TextView) findViewById(R.id.txtv_promo_code_description);
        txtvPromoOffer = (TextView) findViewById(R.id.txtv_promo_code_offer);
        txtvGallazoWallet = (TextView) findViewById(R.id.txtv_order_gallazo_wallet);
        txtvGallazoPoints = (TextView) findViewById(R.id.txtv_order_gallazo_points);
        txtvNetPay = (TextView) findViewById(R.id.txtv_net_payable_value);
        txtvRegNo = (TextView) findViewById(R.id.txtv_order_register_no);
        btnClosePopUp = (Button) findViewById(R.id.close_promo_code_pop);
        cardUserDetails = (CardView) findViewById(R.id.card_order_summery_pick_up_drop);
        cardPromoDetails = (CardView) findViewById(R.id.lay_card_promo_details);
        cardWalletPoints = (CardView) findViewById(R.id.lay_card_wallet_points);

        txtvPayAndProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An order is posted only when the stored verification value is 1; any other value
                // opens the change-number screen and nothing is sent.
                if (appPreferenceData.getStoredLongValue(AppPreferenceData.MobileNoVerified) == 1) {
                    placeOrderApiCall();
                } else {
                    Intent intentChangeMobileNo = new Intent(context, ChangeMobileNumberActivity.class);
                    startActivity(intentChangeMobileNo);
                    overridePendingTransition(R.anim.animation_right, R.anim.animation_left);
                }
            }
        });

        btnClosePopUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the coupon restores the entry label and recalculates; with the flag
                // false, useWalletGallazoPoints restarts finalCost at grossPrice. couponID keeps
                // its old value, but placeOrderApiCall does not send it while the flag is false.
                cardPromoDetails.setVisibility(View.GONE);
                txtvPromoCode.setVisibility(View.VISIBLE);
                txtvPromoCode.setText("Apply Promo Code");
                isCouponCodeApplied = false;
                useWalletGallazoPoints();
            }
        });

        //Hiding Promo Code and wallet section If it is AMC
        if (isAMC) {
            // isAMC orders get no promo entry and no wallet card; the totals and net pay for them
            // are also shown as zero.
            txtvPromoCode.setVisibility(View.GONE);
            cardWalletPoints.setVisibility(View.GONE);
        } else {
            // Balances are stored as text and compared to the exact string "0". If both are zero
            // the whole card hides; otherwise each zero balance hides its own row and its
            // used-amount row.
            if (appPreferenceData.getStoredValue(AppPreferenceData.WalletAmount).equalsIgnoreCase("0") && appPreferenceData.getStoredValue(AppPreferenceData.GallazoPoints).equalsIgnoreCase("0")) {
                cardWalletPoints.setVisibility(View.GONE);
            }
            else {
                if (appPreferenceData.getStoredValue(AppPreferenceData.WalletAmount).equalsIgnoreCase("0")){
                    ((LinearLayout)findViewById(R.id.lay_gallazo_wallet)).setVisibility(View.GONE);
                    ((LinearLayout)findViewById(R.id.lay_wallet_amount_used)).setVisibility(View.GONE);
                }
                if (appPreferenceData.getStoredValue(AppPreferenceData.GallazoPoints).equalsIgnoreCase("0")){
                    ((LinearLayout)findViewById(R.id.lay_gallazo_points)).setVisibility(View.GONE);
                    ((LinearLayout)findViewById(R.id.lay_navicana_points_used)).setVisibility(View.GONE);
                }
            }
        }

        txtvPromoCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the change-password dialog layout: the first field becomes the code entry
                // and the second is hidden.
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.custom_dialog_change_password);

                //Dialog UI
                TextView txtvDialogHeader = (TextView) dialog.findViewById(R.id.txtv_dialog_header);
                txtvDialogHeader.setText("Enter Promo Code");
                final EditText txtePromoCode = (EditText) dialog.findViewById(R.id.txte_dialog_old_password);
                EditText txteNewPassword = (EditText) dialog.findViewById(R.id.txte_dialog_new_password);
                txteNewPassword.setVisibility(View.GONE);
                Button btnOK = (Button) dialog.findViewById(R.id.btn_dialog_change_pass);

                txtePromoCode.setHint("Enter Promo Code here.");
                txtePromoCode.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

                btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean isValid = true;
                        // A code shorter than three characters, counted before trimming, is marked
                        // with an inline error and no request is made.
                        if (txtePromoCode.getText().toString().length() < 3) {
                            isValid = false;
                            txtePromoCode.setError("Enter valid promo code.");
                        }
                        if (isValid) {
                            // Clears the previous discount before the request, so a rejected code
                            // leaves no old flat amount, percent or coupon ID behind; the trimmed
                            // code is sent.
                            flatAmount = 0.0;
                            percent = 0.0;
                            couponID = 0;
                            HideSoftkeyboard.hideSoftKeyboard(context, txtePromoCode);
                            promoCodeAPICall(dialog,txtePromoCode.getText().toString().trim());
                        }

                    }
                });

                dialog.show();

                //To adjust size of dialog
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                Window dialogWindow = dialog.getWindow();
                lp.copyFrom(dialogWindow.getAttributes());

                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                dialogWindow.setAttributes(lp);
            }
        });
        // A JSON failure while building the arrays is only logged, and the screen may then be
        // partly filled.
        try {
            addData();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the icon font from assets to the close button.
     */
    private void changeFont() {
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/MaterialIcons-Regular.ttf");
        btnClosePopUp.setTypeface(typeFace);
    }

    /**
     * Fills the car, service centre, address, line items and dates. Line items come from
     * compareOrderDataModel when it is set, otherwise from the temporary cart. Both paths add up
     * grossPrice, put one row per item in the layout and add each item to its JSON array with its
     * ID, quantity 0 and cost.
     */
    private void addData() throws JSONException {
        if (myCarsDataModelList.get(defaultCarPos) != null) {
            txtvRegNo.setText(myCarsDataModelList.get(defaultCarPos).getMyCarRegisterNo());
            // The car label joins manufacturer, name, variant and fuel type with single spaces.
            txtvCarModelName.setText(myCarsDataModelList.get(defaultCarPos).getMyCarManufacturer() + " " + myCarsDataModelList.get(defaultCarPos).getMyCarName() + " " + myCarsDataModelList.get(defaultCarPos).getMyCarVariant() + " " + myCarsDataModelList.get(defaultCarPos).getMyCarFuelType());
        }
        //Service Center Data
        if (selectedServiceCentreDataModel != null) {
            txtvServiceCenterName.setText(selectedServiceCentreDataModel.getName());
            txtvServiceCenterAddress.setText(selectedServiceCentreDataModel.getAddress());
            serviceCenterID = selectedServiceCentreDataModel.getServiceCenterID();
            serviceCenterName = selectedServiceCentreDataModel.getName();

        }

        //User pick up drop address
        if (mySelectedAddressDataModel != null) {
            cardUserDetails.setVisibility(View.VISIBLE);


            addressID = mySelectedAddressDataModel.getMyAddressID();
            txtvUserName.setText(mySelectedAddressDataModel.getMyName());
            txtvUserMobileNo.setText(mySelectedAddressDataModel.getMyMobileNo());
            String addressLine1 = (mySelectedAddressDataModel.getMyAddressLine1())
                    + (mySelectedAddressDataModel.getMyLandMark().equalsIgnoreCase("") ? "" : ", "+mySelectedAddressDataModel.getMyLandMark()) + "\n"+mySelectedAddressDataModel.getMyCity() + ", ";


            String address = addressLine1 + mySelectedAddressDataModel.getMyPinCode() + ".";


            txtvUserAddress.setText(address);

        }
        else{
            cardUserDetails.setVisibility(View.GONE);
        }
        // Running totals; the service total also takes in each add-on's price.
        double totalServicePrice = 0.0, totalPartsPrice = 0.0;
        if (compareOrderDataModel != null) {

            // Cleared first so only the rows built in this call are shown.
            layOrderSummeryNamePrice.removeAllViews();
            // The comparison's services list must be non-null here; its parts list may be null and
            // is checked below.
            for (int i = 0; i < compareOrderDataModel.getServicesDataModelList().size(); i++) {
                //Adding Cost price
                totalServicePrice = totalServicePrice + compareOrderDataModel.getServicesDataModelList().get(i).getRate();
                JSONObject jsonObjectServiceListData = new JSONObject();
                jsonObjectServiceListData.put("serviceID", compareOrderDataModel.getServicesDataModelList().get(i).getServiceID());
                jsonObjectServiceListData.put("quantity", 0);
                jsonObjectServiceListData.put("cost", compareOrderDataModel.getServicesDataModelList().get(i).getRate());

                arraySetServiceID.put(jsonObjectServiceListData);

                //Adding Add On Price
                if (compareOrderDataModel.getServicesDataModelList().get(i).getAddOnServicesDataModel() != null) {

                    // The add-on's price joins the service total, so grossPrice includes it. Its
                    // row is appended before the service's own row, which is added at the end of
                    // this iteration.
                    totalServicePrice = totalServicePrice + compareOrderDataModel.getServicesDataModelList().get(i).getAddOnServicesDataModel().getPrice();
                    JSONObject jsonObjectServiceAddOnListData = new JSONObject();
                    jsonObjectServiceAddOnListData.put("addonID", compareOrderDataModel.getServicesDataModelList().get(i).getAddOnServicesDataModel().getAddonServiceID());
                    jsonObjectServiceAddOnListData.put("quantity", 0);
                    jsonObjectServiceAddOnListData.put("cost", compareOrderDataModel.getServicesDataModelList().get(i).getAddOnServicesDataModel().getPrice());

                    arraySetAddOnIDs.put(jsonObjectServiceAddOnListData);
                    addAddOnData(compareOrderDataModel.getServicesDataModelList().get(i).getAddOnServicesDataModel(), layOrderSummeryNamePrice);

                }
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View eachRow = inflater.inflate(R.layout.row_compare_order_name_price, null);

                TextView txtvRowCompareServiceName = (TextView) eachRow.findViewById(R.id.txtv_row_compare_service_Name);
                TextView txtvRowCompareServicePrice = (TextView) eachRow.findViewById(R.id.txtv_row_compare_service_price);

                final ServicesDataModel servicesDataModel = compareOrderDataModel.getServicesDataModelList().get(i);
                eachRow.setTag(servicesDataModel);

                txtvRowCompareServiceName.setText(compareOrderDataModel.getServicesDataModelList().get(i).getServiceName());
                // Row prices show the raw double text, for example 450.0, while the totals go
                // through decimalFormat.
                txtvRowCompareServicePrice.setText(getString(R.string.rs) + compareOrderDataModel.getServicesDataModelList().get(i).getRate());

                layOrderSummeryNamePrice.addView(eachRow);


            }

            if (compareOrderDataModel.getPartsDataModelList() != null) {
                for (int i = 0; i < compareOrderDataModel.getPartsDataModelList().size(); i++) {

                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View eachRow = inflater.inflate(R.layout.row_compare_order_name_price, null);

                    TextView txtvRowCompareServiceName = (TextView) eachRow.findViewById(R.id.txtv_row_compare_service_Name);
                    TextView txtvRowCompareServicePrice = (TextView) eachRow.findViewById(R.id.txtv_row_compare_service_price);

                    totalPartsPrice = totalPartsPrice + compareOrderDataModel.getPartsDataModelList().get(i).getRate();

                    final PartsDataModel partsDataModel = compareOrderDataModel.getPartsDataModelList().get(i);
                    eachRow.setTag(partsDataModel);

                    txtvRowCompareServiceName.setText(compareOrderDataModel.getPartsDataModelList().get(i).getPartName());
                    txtvRowCompareServicePrice.setText(getString(R.string.rs) + compareOrderDataModel.getPartsDataModelList().get(i).getRate());

                    layOrderSummeryNamePrice.addView(eachRow);

                    JSONObject jsonObjectPartsListData = new JSONObject();
                    jsonObjectPartsListData.put("partID", compareOrderDataModel.getPartsDataModelList().get(i).getPartID());
                    jsonObjectPartsListData.put("quantity", 0);
                    jsonObjectPartsListData.put("cost", compareOrderDataModel.getPartsDataModelList().get(i).getRate());

                    arraySetPartsIDs.put(jsonObjectPartsListData);

                }
            }
            // grossPrice keeps the real sum even for isAMC orders, where only the displayed total
            // is zero; the order sends it as totalCost.
            grossPrice = totalServicePrice + totalPartsPrice;
            //Checking Whether it is AMC or Not
            if(isAMC){
                txtvTotalPrice.setText(getString(R.string.rs) +"0.0");
            }
            else {
                txtvTotalPrice.setText(getString(R.string.rs) + decimalFormat.format(totalServicePrice + totalPartsPrice));
            }
            // The comparison's own service centre must be non-null and takes precedence over the
            // temporary cart's.
            txtvServiceCenterName.setText(compareOrderDataModel.getSelectedServiceCentreDataModel().getName());
            txtvServiceCenterAddress.setText(compareOrderDataModel.getSelectedServiceCentreDataModel().getAddress());
            serviceCenterID = compareOrderDataModel.getSelectedServiceCentreDataModel().getServiceCenterID();
            serviceCenterName = compareOrderDataModel.getSelectedServiceCentreDataModel().getName();
            // Computes finalCost and net pay from the new grossPrice; no coupon has been applied
            // yet at this point, so no discount is taken.
            useWalletGallazoPoints();
        } else {
            //Service details added in layout and in JSON data object to request
            List<ServicesDataModel> servicesDataModelList;
            // Missing cart lists become empty lists, so their loops add no rows and no array
            // entries.
            if (RawData.getTempCartDataModel().getTempCartServicesDataModelList() == null)
                servicesDataModelList = new ArrayList<>();
            else
                servicesDataModelList = RawData.getTempCartDataModel().getTempCartServicesDataModelList();

            //Adding parts data in layout and putting one by one in JSON Data to request
            List<PartsDataModel> partsDataModelList;
            if (RawData.getTempCartDataModel().getTempCartPartsDataModelList() == null)
                partsDataModelList = new ArrayList<>();
            else
                partsDataModelList = RawData.getTempCartDataModel().getTempCartPartsDataModelList();

            layOrderSummeryNamePrice.removeAllViews();
            // One inflater serves every row in this branch.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            for (int i = 0; i < servicesDataModelList.size(); i++) {
                //Adding Cost price
                totalServicePrice = totalServicePrice + servicesDataModelList.get(i).getRate();
                JSONObject jsonObjectServiceListData = new JSONObject();
                jsonObjectServiceListData.put("serviceID", servicesDataModelList.get(i).getServiceID());
                jsonObjectServiceListData.put("quantity", 0);
                jsonObjectServiceListData.put("cost", servicesDataModelList.get(i).getRate());

                arraySetServiceID.put(jsonObjectServiceListData);

                final View eachRow = inflater.inflate(R.layout.row_compare_order_name_price, null);

                TextView txtvRowCompareServiceName = (TextView) eachRow.findViewById(R.id.txtv_row_compare_service_Name);
                TextView txtvRowCompareServicePrice = (TextView) eachRow.findViewById(R.id.txtv_row_compare_service_price);

                final ServicesDataModel servicesDataModel = servicesDataModelList.get(i);
                eachRow.setTag(servicesDataModel);

                txtvRowCompareServiceName.setText(servicesDataModelList.get(i).getServiceName());
                txtvRowCompareServicePrice.setText(getString(R.string.rs) + servicesDataModelList.get(i).getRate());

                //Adding Add On Price
                if (servicesDataModelList.get(i).getAddOnServicesDataModel() != null) {

                    // As in the branch above, the add-on's price goes into the service total and
                    // its row is added ahead of the service's row.
                    totalServicePrice = totalServicePrice + servicesDataModelList.get(i).getAddOnServicesDataModel().getPrice();
                    JSONObject jsonObjectServiceAddOnListData = new JSONObject();
                    jsonObjectServiceAddOnListData.put("addonID", servicesDataModelList.get(i).getAddOnServicesDataModel().getAddonServiceID());
                    jsonObjectServiceAddOnListData.put("quantity", 0);
                    jsonObjectServiceAddOnListData.put("cost", servicesDataModelList.get(i).getAddOnServicesDataModel().getPrice());

                    arraySetAddOnIDs.put(jsonObjectServiceAddOnListData);
                    addAddOnData(servicesDataModelList.get(i).getAddOnServicesDataModel(), layOrderSummeryNamePrice);
                }

                layOrderSummeryNamePrice.addView(eachRow);
            }
            for (int i = 0; i < partsDataModelList.size(); i++) {

                final View eachRow = inflater.inflate(R.layout.row_compare_order_name_price, null);

                TextView txtvRowCompareServiceName = (TextView) eachRow.findViewById(R.id.txtv_row_compare_service_Name);
                TextView txtvRowCompareServicePrice = (TextView) eachRow.findViewById(R.id.txtv_row_compare_service_price);

                // Part prices go into their own total, which is added to the service total to form
                // grossPrice.
                totalPartsPrice = totalPartsPrice + partsDataModelList.get(i).getRate();

                final PartsDataModel partsDataModel = partsDataModelList.get(i);
                eachRow.setTag(partsDataModel);

                txtvRowCompareServiceName.setText(partsDataModelList.get(i).getPartName());
                txtvRowCompareServicePrice.setText(getString(R.string.rs) + partsDataModelList.get(i).getRate());

                layOrderSummeryNamePrice.addView(eachRow);

                JSONObject jsonObjectPartsListData = new JSONObject();
                jsonObjectPartsListData.put("partID", partsDataModelList.get(i).getPartID());
                jsonObjectPartsListData.put("quantity", 0);
                jsonObjectPartsListData.put("cost", partsDataModelList.get(i).getRate());

                arraySetPartsIDs.put(jsonObjectPartsListData);

            }
            grossPrice = totalServicePrice + totalPartsPrice;

            //Checking Whether it is AMC or Not
            if(isAMC){
                txtvTotalPrice.setText(getString(R.string.rs) +"0.0");
            }
            else {
                txtvTotalPrice.setText(getString(R.string.rs) + decimalFormat.format(totalServicePrice + totalPartsPrice));
            }
            useWalletGallazoPoints();

        }
        // The dates are shown, and their server text set, only when both the chosen and the
        // estimated date exist; otherwise the labels keep their layout text and the server date
        // fields stay null.
        if (RawData.getSelectedDateForService() != null && RawData.getEstimatedDateForService() != null) {
            String orderDate, orderTime, estimatedDate, estimatedTime;

            orderDate = sDFDate.format(RawData.getSelectedDateForService().getTime());
            orderTime = sDFTime.format(RawData.getSelectedDateForService().getTime());
            estimatedDate = sDFDate.format(RawData.getEstimatedDateForService().getTime());
            estimatedTime = sDFTime.format(RawData.getEstimatedDateForService().getTime());
            // The server copies use a 24-hour clock, so a 03:05 PM slot on screen becomes 15:05:00
            // in the posted text.
            orderDateServerFormat = sDFServerDate.format(RawData.getSelectedDateForService().getTime());
            estimatedDateServerFormat = sDFServerDate.format(RawData.getEstimatedDateForService().getTime());


            txtvServiceDate.setText(orderDate);
            txtvServiceTime.setText(orderTime);
            txtvEstimatedDate.setText(estimatedDate);
            txtvEstimatedTime.setText(estimatedTime);
        }

    }

    /**
     * Appends one name and price row for an add-on to the given layout, using the same row layout
     * as services and parts; the caller has already counted its price.
     */
    private void addAddOnData(AddOnServicesDataModel addOnServicesDataModel, LinearLayout layOrderSummeryNamePrice) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View eachRow = inflater.inflate(R.layout.row_compare_order_name_price, null);
        TextView txtvRowCompareServiceName = (TextView) eachRow.findViewById(R.id.txtv_row_compare_service_Name);
        TextView txtvRowCompareServicePrice = (TextView) eachRow.findViewById(R.id.txtv_row_compare_service_price);
        txtvRowCompareServiceName.setText(addOnServicesDataModel.getAddonServiceName());
        txtvRowCompareServicePrice.setText(getString(R.string.rs) + addOnServicesDataModel.getPrice());
        layOrderSummeryNamePrice.addView(eachRow);
    }

    /**
     * Posts the code and customer ID to VerifyCouponCode behind a non-cancellable progress dialog.
     * On status 1 it checks the expiry and the order limits against grossPrice before taking the
     * discount; on status 0 it shows the server's message. The entry dialog closes only when a
     * code passes, so the user can retry after any rejection.
     */
    private void promoCodeAPICall(final Dialog dialog, final String couponCode) {
        progress.setCancelable(false);
        progress.setMessage("Wait while loading...");
        progress.show();

        JSONObject jsonObjectPromoCode = new JSONObject();
        try {
            jsonObjectPromoCode.put("apiKey","YOUR_API_KEY");
            jsonObjectPromoCode.put("couponCode",couponCode);
            jsonObjectPromoCode.put("customerID",appPreferenceData.getStoredValue(AppPreferenceData.USER_ID));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body is built once and captured; getBody returns the same text for every attempt
        // under the retry policy.
        final String mRequestBody = jsonObjectPromoCode.toString();

        StringRequest stringRequestPromoCode = new StringRequest(Request.Method.POST, WebConnections.api_link + "VerifyCouponCode", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progress.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // Status 1 means the code was found. Its expiry is then compared with the
                    // device clock, and an expiry equal to the current time still counts as valid.
                    if(jsonObject.getInt("status") == 1){

                        //Checking coupon code validate data

                        if(serverDate12Hour.parse(jsonObject.getString("expiryDate")).getTime() >= Calendar.getInstance().getTimeInMillis()) {
                            // A code passes only when minAmount <= grossPrice <= maxAmount. For
                            // example, with grossPrice 1500, a maxAmount of 1000 is rejected by
                            // the first check and a minAmount of 2000 by the second.
                            if (jsonObject.getDouble("maxAmount") < grossPrice) {
                                Toast.makeText(context, "Total price should be less than or equals " + jsonObject.getDouble("maxAmount"), Toast.LENGTH_SHORT).show();
                            } else if (jsonObject.getDouble("minAmount") > grossPrice) {
                                Toast.makeText(context, "Total price should be greater than or equals " + jsonObject.getDouble("minAmount"), Toast.LENGTH_SHORT).show();
                            } else {

                                //Getting coupon code amount(Flat or Percent) and  Description

                                couponID = jsonObject.getInt("couponID");
                                // The server marks the unused kind with an empty string:
                                // flatAmount is taken when present, otherwise percent. If both are
                                // empty, both stay at 0 from the OK button, and the coupon is
                                // applied with no discount.
                                if (!jsonObject.getString("flatAmount").equalsIgnoreCase("")) {
                                    flatAmount = jsonObject.getDouble("flatAmount");
                                    txtvPromoDescription.setText(jsonObject.getString("description")+"\n("+couponCode+" )");
                                } else if (!jsonObject.getString("percent").equalsIgnoreCase("")) {
                                    percent = jsonObject.getDouble("percent");
                                    txtvPromoDescription.setText(percent + " " + jsonObject.getString("description") +"\n( "+ couponCode +" )");
                                }
                                // After a code passes, the dialog closes, the code replaces the
                                // promo label and the gross total is shown above the discount
                                // line.
                                dialog.dismiss();
                                txtvPromoCode.setText(couponCode);
                                txtvTotalCost.setText(getString(R.string.rs)+grossPrice);
                                calculatePromoCodeValue();
                            }

                        }
                        else {
                            Toast.makeText(context, "Your coupon code was expired.", Toast.LENGTH_SHORT).show();
                        }


                    }
                    else if(jsonObject.getInt("status") == 0){
                        Toast.makeText(context, jsonObject.getString("errorMessage"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException |ParseException e) {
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
                // Sends the prebuilt JSON text as the raw request body.
                return mRequestBody.getBytes();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Declares JSON, matching the type returned by getBodyContentType.
                params.put("Content-Type", "application/json");
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        // Uses the shared retry policy from RawData, like the other two requests in this class.
        stringRequestPromoCode.setRetryPolicy(RawData.defaultRetryPolicy);
        queue.add(stringRequestPromoCode);
    }

    /**
     * Turns the coupon into finalCost: a non-zero flatAmount is subtracted as is, otherwise that
     * percent of grossPrice is removed. For example, grossPrice 2000 with flatAmount 150 gives
     * 1850; with percent 10 it gives 2000 - 200 = 1800 and shows " - 200". A flat amount above
     * grossPrice leaves finalCost negative, which skips the wallet and points step.
     */
    private void calculatePromoCodeValue() {
        if (flatAmount != 0) {
            finalCost = (grossPrice) - flatAmount;
            txtvPromoOffer.setText(" - " + (decimalFormat.format(flatAmount)));
        } else {
            finalCost = grossPrice - grossPrice * (percent / 100);
            txtvPromoOffer.setText(" - "+decimalFormat.format((grossPrice * (percent / 100))));
        }
        // Shows the discount card and hides the entry label; the close button reverses both.
        cardPromoDetails.setVisibility(LinearLayout.VISIBLE);
        txtvPromoCode.setVisibility(TextView.GONE);
        isCouponCodeApplied = true;
        useWalletGallazoPoints();
    }

    /**
     * Computes the net payable. Without a coupon, finalCost restarts at grossPrice; with one, it
     * keeps the discounted value from calculatePromoCodeValue. The wallet is applied first, then
     * points, but points only when no coupon is applied, and each source covers at most what is
     * still due. For isAMC orders nothing is deducted and net pay shows zero.
     */
    private void useWalletGallazoPoints() {
        // Used amounts are cleared first so a smaller deduction in this run does not leave the
        // previous run's amounts to be sent.
        gallazoWallet = 0.0;
        gallazoPoints = 0.0;

        if (!isCouponCodeApplied) {
            finalCost = (grossPrice);
        }

        // No deduction happens when nothing is owed, for example after a 100% coupon, or for isAMC
        // orders.
        if (finalCost > 0 && !isAMC) {
            // The stored wallet text must parse as a number, or parseDouble throws.
            if (Double.parseDouble(appPreferenceData.getStoredValue(AppPreferenceData.WalletAmount)) > 0) {
                // If the balance exceeds the amount due, only the amount due is used and nothing
                // remains, e.g. wallet 1200 against 900 uses 900. Otherwise the whole balance is
                // used: wallet 500 against 900 leaves 400, and an equal balance leaves 0.
                if (Double.parseDouble(appPreferenceData.getStoredValue(AppPreferenceData.WalletAmount)) > finalCost) {

                    txtvGallazoWallet.setText(" " + getString(R.string.rs) + Double.parseDouble(appPreferenceData.getStoredValue(AppPreferenceData.WalletAmount)));
                    gallazoWallet = finalCost;
                    finalCost = 0;
                } else {

                    finalCost = finalCost - Double.parseDouble(appPreferenceData.getStoredValue(AppPreferenceData.WalletAmount));
                    txtvGallazoWallet.setText(" " + getString(R.string.rs) + Double.parseDouble(appPreferenceData.getStoredValue(AppPreferenceData.WalletAmount)));
                    gallazoWallet = Double.parseDouble(appPreferenceData.getStoredValue(AppPreferenceData.WalletAmount));
                }
                ((TextView) findViewById(R.id.txtv_amount_used_from_wallet)).setText(" - " + getString(R.string.rs) + gallazoWallet);
            }
            else {
                txtvGallazoWallet.setText(getString(R.string.rs)+"0");
            }
            // With a coupon applied, the points balance is shown but no points are spent, and the
            // used-points line shows 0.
            if (!isCouponCodeApplied) {
                // Points come off one for one from what the wallet left: 400 due with 250 points
                // leaves 150, while 600 points would use 400 and leave 0.
                if (finalCost > 0 && Double.parseDouble(appPreferenceData.getStoredValue(AppPreferenceData.GallazoPoints)) > 0) {
                    if (Double.parseDouble(appPreferenceData.getStoredValue(AppPreferenceData.GallazoPoints)) > finalCost) {
                        txtvGallazoPoints.setText(" " + Double.parseDouble(appPreferenceData.getStoredValue(AppPreferenceData.GallazoPoints)));
                        gallazoPoints = finalCost;
                        finalCost = 0;
                    } else {
                        finalCost = finalCost - Double.parseDouble(appPreferenceData.getStoredValue(AppPreferenceData.GallazoPoints));
                        txtvGallazoPoints.setText(" " + Double.parseDouble(appPreferenceData.getStoredValue(AppPreferenceData.GallazoPoints)));
                        gallazoPoints = Double.parseDouble(appPreferenceData.getStoredValue(AppPreferenceData.GallazoPoints));
                    }
                    ((TextView) findViewById(R.id.txtv_no_of_points_used)).setText(" - " + gallazoPoints);

                }
                else {
                    // With nothing left to pay or no points, the stored text is shown unchanged
                    // and 0 is recorded as used.
                    txtvGallazoPoints.setText(appPreferenceData.getStoredValue(AppPreferenceData.GallazoPoints));
                    ((TextView) findViewById(R.id.txtv_no_of_points_used)).setText(" - " + gallazoPoints);

                }
            } else {
                txtvGallazoPoints.setText(getString(R.string.rs) + Double.parseDouble(appPreferenceData.getStoredValue(AppPreferenceData.GallazoPoints)));
                ((TextView) findViewById(R.id.txtv_no_of_points_used)).setText(" - 0");
            }

        }

        //Checking Whether it is AMC or Not
        if(isAMC){
            txtvNetPay.setText(getString(R.string.rs) + " 0");
        }
        else {
            // Rounds to at most two decimals using English symbols and parses the result back, so
            // 1849.999 shows as 1850.0.
            txtvNetPay.setText(getString(R.string.rs) + (Double.parseDouble(new DecimalFormat("###.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(finalCost))));
        }
    }

    /**
     * Posts the order to PlaceOrder from the IDs, arrays and amounts held in fields, so it relies
     * on addData and the latest useWalletGallazoPoints run. On status 1 it either opens the
     * payment web view for a positive amount still due or records the order directly; status 3
     * shows the server's message, and any other status shows a generic error.
     */
    private void placeOrderApiCall() {
        progress.setCancelable(false);
        progress.setMessage("Wait while loading...");
        progress.show();

        JSONObject jsonObjectToServerOrderSummery = new JSONObject();
        try {
            jsonObjectToServerOrderSummery.put("apiKey", "YOUR_API_KEY");
            jsonObjectToServerOrderSummery.put("customerID", appPreferenceData.getStoredValue(AppPreferenceData.USER_ID));
            jsonObjectToServerOrderSummery.put("carID", carID);
            jsonObjectToServerOrderSummery.put("addressID", addressID);
            jsonObjectToServerOrderSummery.put("serviceCentreID", serviceCenterID);
            jsonObjectToServerOrderSummery.put("listServices", arraySetServiceID);
            jsonObjectToServerOrderSummery.put("listAddons", arraySetAddOnIDs);
            jsonObjectToServerOrderSummery.put("listParts", arraySetPartsIDs);
            // totalCost is grossPrice and finalCost is the amount still due, both rounded to two
            // decimals by formatting and reparsing, so 1234.567 becomes 1234.57.
            jsonObjectToServerOrderSummery.put("totalCost", Double.parseDouble(new DecimalFormat("###.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(grossPrice)));
            jsonObjectToServerOrderSummery.put("orderDate", orderDateServerFormat);
            jsonObjectToServerOrderSummery.put("estimatedDate", estimatedDateServerFormat);
            jsonObjectToServerOrderSummery.put("finalCost", Double.parseDouble(new DecimalFormat("###.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(finalCost)));
            // The stored coupon ID is sent only while a coupon is applied; otherwise 0 is sent.
            jsonObjectToServerOrderSummery.put("couponID",( isCouponCodeApplied ? couponID : 0));
            jsonObjectToServerOrderSummery.put("appointmentID", appointmentID);
            // Amounts taken from points and wallet by the last recalculation.
            jsonObjectToServerOrderSummery.put("gallazoPoints", gallazoPoints);
            jsonObjectToServerOrderSummery.put("walletAmount", gallazoWallet);
            jsonObjectToServerOrderSummery.put("latitude",appPreferenceData.getStoredFloatValue(AppPreferenceData.UserLatitude));
            jsonObjectToServerOrderSummery.put("longitude",appPreferenceData.getStoredFloatValue(AppPreferenceData.UserLongitude));
            // Sends the number 0 when there is no previous order, otherwise the ID as text.
            jsonObjectToServerOrderSummery.put("previousOrderID",( previousOrderID.equalsIgnoreCase("") ? 0 : previousOrderID));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String mRequestBodyOSData = jsonObjectToServerOrderSummery.toString();

        StringRequest stringRequestOrderSummery = new StringRequest(Request.Method.POST, WebConnections.api_link + "PlaceOrder", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progress.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 1) {

                        // Only a regular order with a positive finalCost goes to the payment page;
                        // isAMC orders and fully covered orders go straight to
                        // orderConfirmationPage.
                        if(!isAMC) {
                            if (finalCost > 0) {
                                //Authentication Parameters
                                String access_code = "YOUR_ACCESS_CODE";
                                String merchant_id = "YOUR_MERCHANT_ID";

                                //Order Parameters
                                String order_id = jsonObject.getString("orderCode");
                                // Uses the same two-decimal rounding as the posted finalCost, so
                                // the payment amount matches the order.
                                String amount = String.valueOf(Double.parseDouble(new DecimalFormat("###.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(finalCost)));
                                String currency = getString(R.string.indian_rupee);
                                // orderCode and orderID from the PlaceOrder reply identify this
                                // order to the payment page.
                                String order_key = jsonObject.getString("orderID");

                                //Redirect and Cancel Urls

                                String redirect_url = "https://payments.example/Merchant/ccavResponseHandler.aspx";
                                String cancel_url = "https://payments.example/Merchant/ccavResponseHandler.aspx";

                                String rsaKeyUrl = "https://payments.example/Merchant/GetRSA.aspx";

                                Intent intent = new Intent(context, WebViewActivity.class);

                                // CLEAR_TOP removes any activities above an existing
                                // WebViewActivity instance in the task before it is shown.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("access_code", access_code);
                                intent.putExtra("merchant_id", merchant_id);
                                intent.putExtra("order_id", order_id);
                                intent.putExtra("order_key",order_key);
                                intent.putExtra("currency", currency);
                                intent.putExtra("amount", amount);
                                intent.putExtra("redirect_url", redirect_url);
                                intent.putExtra("cancel_url", cancel_url);
                                intent.putExtra("rsa_key_url", rsaKeyUrl);
                                intent.putExtra("isAMC",isAMC);
                                // These three extras are always 0 on this path; serviceCarID is
                                // the ID of the selected car.
                                intent.putExtra("SelectedServiceTime",0);
                                intent.putExtra("customerCarID",0);
                                intent.putExtra("amcDuration",0);
                                intent.putExtra("serviceCarID",myCarsDataModelList.get(defaultCarPos).getUserCarID());


                                startActivity(intent);
                                overridePendingTransition(R.anim.animation_right, R.anim.animation_left);
                            }
                            else {
                                // A finalCost of 0 or less means the coupon, wallet or points
                                // covered the whole amount.
                                orderConfirmationPage(jsonObject);
                            }
                        }
                        else {
                            orderConfirmationPage(jsonObject);
                        }

                    }
                    else if(jsonObject.getInt("status")==3)
                    {
                        Toast.makeText(context, jsonObject.getString("errorMessage"), Toast.LENGTH_SHORT).show();
                    }
                    else{
                        Toast.makeText(context, getString(R.string.oops_something_wrong), Toast.LENGTH_SHORT).show();

                    }

                } catch (JSONException e) {
                    // A malformed reply is only logged; the progress dialog has already closed.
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
                return mRequestBodyOSData.getBytes();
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
        stringRequestOrderSummery.setRetryPolicy(RawData.defaultRetryPolicy);
        queue.add(stringRequestOrderSummery);
    }

    /**
     * Records a transaction with no payment for an order already placed, using the orderID from
     * the PlaceOrder reply, zero amounts and empty payment fields. The caller's callback has
     * already dismissed the progress dialog, and this method does not show it again. On status 1
     * it opens OrderConfirmationActivity with the order's ID and code and asks it to delete the
     * temporary cart.
     */
    private void orderConfirmationPage(final JSONObject jsonObjectPlaceOrder) {
        JSONObject jsonObjectOrderConfirmation = new JSONObject();
        try {
            jsonObjectOrderConfirmation.put("apiKey", "YOUR_API_KEY");
            jsonObjectOrderConfirmation.put("orderID", jsonObjectPlaceOrder.getString("orderID"));
            jsonObjectOrderConfirmation.put("trackingID", "");
            jsonObjectOrderConfirmation.put("bankRefNo", "");
            jsonObjectOrderConfirmation.put("paymentMode", "Gallazo Points/Wallet");
            jsonObjectOrderConfirmation.put("cardName", "");
            jsonObjectOrderConfirmation.put("statusMessage", "");
            jsonObjectOrderConfirmation.put("currency", "");
            jsonObjectOrderConfirmation.put("amount", 0);
            jsonObjectOrderConfirmation.put("discountValue",0);
            jsonObjectOrderConfirmation.put("merchantAmount", 0);
            jsonObjectOrderConfirmation.put("responseCode", 0);
            // The transaction time is the device's current time, in the server format.
            jsonObjectOrderConfirmation.put("transactionDate",sDFServerDate.format(Calendar.getInstance().getTime()));
            jsonObjectOrderConfirmation.put("customerID",appPreferenceData.getStoredValue(AppPreferenceData.USER_ID));
            // amcID and intervals come from RawData's selected AMC data when present, otherwise 0.
            jsonObjectOrderConfirmation.put("amcID", (RawData.getSelectedAmcDataModel() != null ? RawData.getSelectedAmcDataModel().getAmcID() : 0));
            jsonObjectOrderConfirmation.put("intervals", (RawData.getSelectedAmcDataModel() != null ? RawData.getSelectedAmcDataModel().getNoOfServices() : 0));
            jsonObjectOrderConfirmation.put("customerCarID",0);
            jsonObjectOrderConfirmation.put("amcDuration",0);
            jsonObjectOrderConfirmation.put("isWallet",false);
            jsonObjectOrderConfirmation.put("initialDate","");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String mRequestBodyOrderConfirmation = jsonObjectOrderConfirmation.toString();

        StringRequest stringRequestOrderConfirmationPage = new StringRequest(Request.Method.POST, WebConnections.api_link + "OrderTransaction", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progress.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 1) {
                        Intent intent = new Intent(context, OrderConfirmationActivity.class);
                        //Delete Temp Cart when its success
                        intent.putExtra("deleteTempCart", true);
                        // The order ID and code come from the PlaceOrder reply captured by this
                        // method, not from this response.
                        intent.putExtra("orderID", jsonObjectPlaceOrder.getString("orderID"));
                        intent.putExtra("orderCode", jsonObjectPlaceOrder.getString("orderCode"));
                        intent.putExtra("serviceCenterName", serviceCenterName);
                        intent.putExtra("appointmentID",appointmentID);
                        intent.putExtra("isAMC",isAMC);
                        // The selected car's ID is passed on, read from defaultCarPos like the
                        // payment path.
                        intent.putExtra("serviceCarID", myCarsDataModelList.get(defaultCarPos).getUserCarID());
                        startActivity(intent);
                        overridePendingTransition(R.anim.animation_right, R.anim.animation_left);
                    }
                    else {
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
                return mRequestBodyOrderConfirmation.getBytes();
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
        // Uses the same shared retry policy as the other requests.
        stringRequestOrderConfirmationPage.setRetryPolicy(RawData.defaultRetryPolicy);
        queue.add(stringRequestOrderConfirmationPage);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * The Up arrow finishes the screen with the same back animation as the system back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.animation_back_right, R.anim.animation_back_left);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The animation override follows super.onBackPressed so the closing transition uses the
        // back animations.
        overridePendingTransition(R.anim.animation_back_right, R.anim.animation_back_left);
    }


    /**
     * Returns true without inflating anything, so the menu is shown with no items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


}
