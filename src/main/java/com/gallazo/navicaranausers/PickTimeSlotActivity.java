/*
 * Lets the user pick a start hour from 09:00 to 18:00 for a service booking, shows when the work
 * should finish, and hands both times on to the order summary screen. Each onResume rebuilds the
 * state: init totals the required minutes from RawData's cart or compare order, picks a default
 * start two hours ahead rounded to the hour, and wires the ten hour slots; addData fills in the
 * centre; getUserDetails refreshes stored profile fields over the network. Slot taps and onDateSet
 * both rewrite selectedDate and the button text. They then rerun estimatedTimeCalculation, which
 * fills estTime and rolls overflow into the next day, and compareTimeLimit, which sets
 * isWithinTimeLimit. The Next view reads the button text back and only moves on while
 * isWithinTimeLimit holds.
 */
package com.gallazo.navicaranausers;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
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
import com.gallazo.data.AppPreferenceData;
import com.gallazo.data.CompareOrderDataModel;
import com.gallazo.data.PartsDataModel;
import com.gallazo.data.RawData;
import com.gallazo.data.ServiceCentreDataModel;
import com.gallazo.data.ServicesDataModel;
import com.gallazo.navicarnausers.R;
import com.gallazo.view.DatePickerFragment;
import com.gallazo.view.ExceptionHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnDateSetListener so serviceDate can pass the activity itself to DatePickerFragment;
 * a chosen date then arrives in onDateSet.
 */
public class PickTimeSlotActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    Context context;
    /**
     * Created anew by init on each resume and used only by getUserDetails.
     */
    RequestQueue queue;
    AppPreferenceData appPreferenceData;

    /**
     * Labels for the centre, the estimated finish date and time, the disclaimer link and the Next
     * action; all are bound in init, which onResume runs before anything reads them.
     */
    TextView txtvServiceCenterName, txtvServiceCenterAddress, txtvEstimatedDate, txtvDisclaimer, txtvEstimatedTime, txtvTimeSLotNext;
    /**
     * One view per whole-hour start from 09:00 to 18:00; the fields numbered 13 to 18 are bound in
     * init to the ids ending 1 to 6, so each field's suffix is the 24-hour clock hour.
     */
    TextView txtvPickTimeSlot9, txtvPickTimeSlot10, txtvPickTimeSlot11, txtvPickTimeSlot12, txtvPickTimeSlot13, txtvPickTimeSlot14, txtvPickTimeSlot15, txtvPickTimeSlot16, txtvPickTimeSlot17, txtvPickTimeSlot18;
    /**
     * The slot that currently shows the selection circle; changeBackground clears it on the next
     * pick, and disableTimeSelection resets it whenever the start hour is 9 to 18.
     */
    TextView txtvPreviousSelected;
    Button btnSelectedDate;
    /**
     * All three are read from RawData in init; a non-null compareOrderDataModel takes precedence
     * over both cart lists for the time total and for the centre shown.
     */
    List<ServicesDataModel> servicesDataModelList;
    List<PartsDataModel> partsDataModelList;
    CompareOrderDataModel compareOrderDataModel;

    /**
     * Minutes, since estimatedTimeCalculation adds totalTimeRequired with Calendar.MINUTE;
     * totalTimeRequired also includes RawData.BUFFER_TIME.
     */
    long serviceTimeRequired, PartsTimeRequired, totalTimeRequired;
    /**
     * Static, so shared by every instance and reassigned by each init; both format in the default
     * locale, and the Next handler parses the button text with these two patterns joined by a
     * space.
     */
    static SimpleDateFormat sDFTime, sDFDate;
    /**
     * selectedDate is the chosen start; estTime is the finish that estimatedTimeCalculation writes
     * and Next hands on; calenderSelectDate holds the date last picked in the dialog and is reset
     * to now on each resume.
     */
    Calendar selectedDate, estTime, calenderSelectDate;

    /**
     * The two halves of the button text; slot taps replace only timeString, so dateString must
     * always hold the date of selectedDate.
     */
    String dateString, timeString;
    /**
     * Set only by compareTimeLimit, which reruns after every change of start; Next refuses to go
     * on while it is false.
     */
    boolean isWithinTimeLimit = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The default handler is process-wide and covers all threads, so each onCreate replaces it
        // with one holding the newest instance.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(PickTimeSlotActivity.this));
        setContentView(R.layout.activity_pick_time_slot);

        context = this;
        setTitle("Time Slot");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Rebuilds the screen from scratch. It runs on every onResume, so any earlier slot or date
     * pick is dropped and the start is chosen again from the current time.
     */
    private void init() {

        queue = Volley.newRequestQueue(context);
        appPreferenceData = new AppPreferenceData(context);
        // The 12-hour "hh:mm a" pattern with AM/PM is the form the fixed slot labels below must
        // also follow.
        sDFDate = new SimpleDateFormat("dd MMM yyyy");
        sDFTime = new SimpleDateFormat("hh:mm a");

        // These calls assume RawData.getTempCartDataModel() returns an object; the two lists and
        // the compare order may each be null and are checked before use.
        servicesDataModelList = RawData.getTempCartDataModel().getTempCartServicesDataModelList();
        partsDataModelList = RawData.getTempCartDataModel().getTempCartPartsDataModelList();
        compareOrderDataModel = RawData.getSelectedCompareOrderDataModel();

        txtvDisclaimer = findViewById(R.id.txtv_time_disclaimer);
        txtvEstimatedTime = findViewById(R.id.txtv_estimated_time);
        txtvEstimatedDate = findViewById(R.id.txtv_estimated_date);

        txtvServiceCenterName = findViewById(R.id.txtv_pick_time_service_center_name);
        txtvServiceCenterAddress = findViewById(R.id.txtv_pick_time_service_center_address);

        txtvPickTimeSlot9 = findViewById(R.id.txtv_select_available_time_9);
        txtvPickTimeSlot10 = findViewById(R.id.txtv_select_available_time_10);
        txtvPickTimeSlot11 = findViewById(R.id.txtv_select_available_time_11);
        txtvPickTimeSlot12 = findViewById(R.id.txtv_select_available_time_12);
        txtvPickTimeSlot13 = findViewById(R.id.txtv_select_available_time_1);
        txtvPickTimeSlot14 = findViewById(R.id.txtv_select_available_time_2);
        txtvPickTimeSlot15 = findViewById(R.id.txtv_select_available_time_3);
        txtvPickTimeSlot16 = findViewById(R.id.txtv_select_available_time_4);
        txtvPickTimeSlot17 = findViewById(R.id.txtv_select_available_time_5);
        txtvPickTimeSlot18 = findViewById(R.id.txtv_select_available_time_6);

        btnSelectedDate = findViewById(R.id.btn_selected_date);
        txtvTimeSLotNext = findViewById(R.id.txtv_pick_time_slot_next);

        // Reset here because init runs on every resume; without it the sums would grow each time
        // the user returns to the screen.
        serviceTimeRequired = 0;
        PartsTimeRequired = 0;

        // With a compare order, only its services and their add-ons count and PartsTimeRequired
        // stays 0; the cart's services and parts are used only when there is no compare order.
        if (compareOrderDataModel != null) {
            for(int z=0; z<compareOrderDataModel.getServicesDataModelList().size();z++){
                // Each service adds its getServiceTime, plus the getDuration of its add-on when
                // one is attached.
                serviceTimeRequired = serviceTimeRequired + compareOrderDataModel.getServicesDataModelList().get(z).getServiceTime();

                if (compareOrderDataModel.getServicesDataModelList().get(z).getAddOnServicesDataModel()!=null){
                    serviceTimeRequired = serviceTimeRequired + compareOrderDataModel.getServicesDataModelList().get(z).getAddOnServicesDataModel().getDuration();
                }
            }
        } else {

            if (servicesDataModelList != null) {
                for (int i = 0; i < servicesDataModelList.size(); i++) {
                    serviceTimeRequired = serviceTimeRequired + servicesDataModelList.get(i).getServiceTime();

                    if (servicesDataModelList.get(i).getAddOnServicesDataModel()!=null){
                        serviceTimeRequired = serviceTimeRequired + servicesDataModelList.get(i).getAddOnServicesDataModel().getDuration();
                    }
                }
            }

            if (partsDataModelList != null) {
                for (int i = 0; i < partsDataModelList.size(); i++) {
                    // Parts add only their own getServiceTime; no add-on is checked for them.
                    PartsTimeRequired = PartsTimeRequired + partsDataModelList.get(i).getServiceTime();
                }

            }
        }

        // Example: services of 60 and 30 minutes, one with a 15-minute add-on, and a part of 20
        // give 60 + 30 + 15 + 20 = 125 minutes, plus RawData.BUFFER_TIME.
        totalTimeRequired = serviceTimeRequired + PartsTimeRequired + RawData.BUFFER_TIME;

        // The default start is two hours from now, moved to 09:00 the next day once that lands at
        // 18:00 or later. Example: at 14:40 it is 16:40, whose minute is over 30, so 17:00; at
        // 14:20 it becomes 16:00; at 16:10 it is 18:10, so 09:00 tomorrow. The seconds and
        // milliseconds of now are kept.
        selectedDate = Calendar.getInstance();
        selectedDate.add(Calendar.HOUR_OF_DAY,2);
        if(selectedDate.get(Calendar.HOUR_OF_DAY)>=18){
            selectedDate.add(Calendar.DATE,1);
            selectedDate.set(Calendar.HOUR_OF_DAY,9);
            selectedDate.set(Calendar.MINUTE,0);
        }else{
            if(selectedDate.get(Calendar.MINUTE)>30){
                selectedDate.add(Calendar.HOUR_OF_DAY,1);
                selectedDate.set(Calendar.MINUTE,0);
            }else{
                selectedDate.set(Calendar.MINUTE,0);
            }
        }
        // The button shows the date and time in the joined form that Next parses back.
        dateString = sDFDate.format(selectedDate.getTime());
        timeString = sDFTime.format(selectedDate.getTime());
        btnSelectedDate.setText(dateString+" "+timeString);

        // These three must follow every change of selectedDate, since slot states, the 09:00 to
        // 18:00 check and the finish estimate all read it; disableTimeSelection also attaches the
        // slot listeners.
        disableTimeSelection(selectedDate);
        compareTimeLimit(selectedDate);
        estimatedTimeCalculation(selectedDate, totalTimeRequired);

        // Next hands the chosen start and the estimated finish on to OrderSummeryActivity.
        txtvTimeSLotNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While isWithinTimeLimit is false, nothing is stored and no screen opens; only a
                // toast appears.
                if (isWithinTimeLimit) {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy hh:mm a");
                    Calendar calendar = Calendar.getInstance();
                    try {
                        // The date handed on is parsed back from the button text, not taken from
                        // selectedDate. Every text written to btnSelectedDate must therefore match
                        // "dd MMM yyyy hh:mm a" in the default locale. If parsing fails, calendar
                        // takes selectedDate, the start the button shows.
                        Date parsedDate = sdf.parse(btnSelectedDate.getText().toString());
                        calendar = Calendar.getInstance();
                        calendar.setTime(parsedDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        calendar.setTime(selectedDate.getTime());
                    }

                    // Both calendars are shared through RawData rather than the intent; estTime
                    // gets a new Calendar on each estimate, so later picks on this screen do not
                    // change the one just stored.
                    RawData.setSelectedDateForService(calendar);
                    RawData.setEstimatedDateForService(estTime);

                    Intent summeryIntent = new Intent(PickTimeSlotActivity.this.context, OrderSummeryActivity.class);
                    // Forwards four extras from the incoming intent, using false, 0, 0 and null
                    // when one is absent.
                    summeryIntent.putExtra("isAMC",getIntent().getBooleanExtra("isAMC",false));
                    summeryIntent.putExtra("appointmentID",getIntent().getIntExtra("appointmentID",0));
                    summeryIntent.putExtra("carID",getIntent().getIntExtra("carID",0));
                    summeryIntent.putExtra("previousOrderID",getIntent().getStringExtra("previousOrderID"));
                    startActivity(summeryIntent);
                    overridePendingTransition(R.anim.animation_right, R.anim.animation_left);
                } else {
                    Toast.makeText(PickTimeSlotActivity.this.context, "Please select time between 9.00 AM to 6.00 PM", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // FROM_HTML_MODE_COMPACT needs API 24; older releases take the one-argument form. The text
        // is the same in both branches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            txtvDisclaimer.setText(Html.fromHtml("* Disclaimer: Service center may update timing slot.<br/><u><font color=\"blue\">Terms & Condition</font></u>", Html.FROM_HTML_MODE_COMPACT));
        } else {

            txtvDisclaimer.setText(Html.fromHtml("* Disclaimer: Service center may update timing slot.<br/><u><font color=\"blue\">Terms & Condition</font></u>"));
        }
        // The whole disclaimer is the tap target, not just the underlined part; it opens
        // PrivacyPolicyActivity with toActivity set to 1.
        txtvDisclaimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context, PrivacyPolicyActivity.class);
                intent.putExtra("toActivity", 1);
                startActivity(intent);
                overridePendingTransition(R.anim.animation_right, R.anim.animation_left);
            }
        });
    }

    /**
     * Restores all ten slots to enabled, white and unmarked, then marks the slot for date's hour
     * and disables the ones before it. It runs again on every date change, so picking a later date
     * re-enables slots that were disabled for today. It also attaches each slot's click listener;
     * setOnClickListener replaces rather than adds, so repeated calls leave one listener per slot.
     */
    private void disableTimeSelection(Calendar date) {

        txtvPickTimeSlot9.setEnabled(true);
        txtvPickTimeSlot10.setEnabled(true);
        txtvPickTimeSlot11.setEnabled(true);
        txtvPickTimeSlot12.setEnabled(true);
        txtvPickTimeSlot13.setEnabled(true);
        txtvPickTimeSlot14.setEnabled(true);
        txtvPickTimeSlot15.setEnabled(true);
        txtvPickTimeSlot16.setEnabled(true);
        txtvPickTimeSlot17.setEnabled(true);
        txtvPickTimeSlot18.setEnabled(true);

        txtvPickTimeSlot9.setTextColor(ContextCompat.getColor(context, R.color.white));
        txtvPickTimeSlot10.setTextColor(ContextCompat.getColor(context, R.color.white));
        txtvPickTimeSlot11.setTextColor(ContextCompat.getColor(context, R.color.white));
        txtvPickTimeSlot12.setTextColor(ContextCompat.getColor(context, R.color.white));
        txtvPickTimeSlot13.setTextColor(ContextCompat.getColor(context, R.color.white));
        txtvPickTimeSlot14.setTextColor(ContextCompat.getColor(context, R.color.white));
        txtvPickTimeSlot15.setTextColor(ContextCompat.getColor(context, R.color.white));
        txtvPickTimeSlot16.setTextColor(ContextCompat.getColor(context, R.color.white));
        txtvPickTimeSlot17.setTextColor(ContextCompat.getColor(context, R.color.white));
        txtvPickTimeSlot18.setTextColor(ContextCompat.getColor(context, R.color.white));

        txtvPickTimeSlot9.setBackgroundResource(0);
        txtvPickTimeSlot10.setBackgroundResource(0);
        txtvPickTimeSlot11.setBackgroundResource(0);
        txtvPickTimeSlot12.setBackgroundResource(0);
        txtvPickTimeSlot13.setBackgroundResource(0);
        txtvPickTimeSlot14.setBackgroundResource(0);
        txtvPickTimeSlot15.setBackgroundResource(0);
        txtvPickTimeSlot16.setBackgroundResource(0);
        txtvPickTimeSlot17.setBackgroundResource(0);
        txtvPickTimeSlot18.setBackgroundResource(0);
        // Hours outside 9 to 18 mark no slot and leave txtvPreviousSelected as it was.
        if (date.get(Calendar.HOUR_OF_DAY) == 9) {
            txtvPickTimeSlot9.setBackgroundResource(R.drawable.time_selector_circle);
            txtvPreviousSelected = txtvPickTimeSlot9;
        } else if (date.get(Calendar.HOUR_OF_DAY) == 10) {
            txtvPickTimeSlot10.setBackgroundResource(R.drawable.time_selector_circle);
            txtvPreviousSelected = txtvPickTimeSlot10;
        } else if (date.get(Calendar.HOUR_OF_DAY) == 11) {
            txtvPickTimeSlot11.setBackgroundResource(R.drawable.time_selector_circle);
            txtvPreviousSelected = txtvPickTimeSlot11;
        } else if (date.get(Calendar.HOUR_OF_DAY) == 12) {
            txtvPickTimeSlot12.setBackgroundResource(R.drawable.time_selector_circle);
            txtvPreviousSelected = txtvPickTimeSlot12;
        } else if (date.get(Calendar.HOUR_OF_DAY) == 13) {
            txtvPickTimeSlot13.setBackgroundResource(R.drawable.time_selector_circle);
            txtvPreviousSelected = txtvPickTimeSlot13;
        } else if (date.get(Calendar.HOUR_OF_DAY) == 14) {
            txtvPickTimeSlot14.setBackgroundResource(R.drawable.time_selector_circle);
            txtvPreviousSelected = txtvPickTimeSlot14;
        } else if (date.get(Calendar.HOUR_OF_DAY) == 15) {
            txtvPickTimeSlot15.setBackgroundResource(R.drawable.time_selector_circle);
            txtvPreviousSelected = txtvPickTimeSlot15;
        } else if (date.get(Calendar.HOUR_OF_DAY) == 16) {
            txtvPickTimeSlot16.setBackgroundResource(R.drawable.time_selector_circle);
            txtvPreviousSelected = txtvPickTimeSlot16;
        } else if (date.get(Calendar.HOUR_OF_DAY) == 17) {
            txtvPickTimeSlot17.setBackgroundResource(R.drawable.time_selector_circle);
            txtvPreviousSelected = txtvPickTimeSlot17;
        } else if (date.get(Calendar.HOUR_OF_DAY) == 18) {
            txtvPickTimeSlot18.setBackgroundResource(R.drawable.time_selector_circle);
            txtvPreviousSelected = txtvPickTimeSlot18;
        }

        // Cases fall through so every slot before the selected hour gets disabled
        switch (date.get(Calendar.HOUR_OF_DAY)) {
            // Example: hour 13 enters at case 13 and disables slots 12, 11, 10 and 9, leaving 13
            // to 18 open; hour 9 or any unlisted hour disables nothing, and 19 disables all ten.
            // Disabled views deliver no clicks, so those slots cannot be picked.
            case 19:
                txtvPickTimeSlot18.setTextColor(ContextCompat.getColor(context, R.color.disable_time_slot));
                txtvPickTimeSlot18.setEnabled(false);
            case 18:
                txtvPickTimeSlot17.setTextColor(ContextCompat.getColor(context, R.color.disable_time_slot));
                txtvPickTimeSlot17.setEnabled(false);
            case 17:
                txtvPickTimeSlot16.setTextColor(ContextCompat.getColor(context, R.color.disable_time_slot));
                txtvPickTimeSlot16.setEnabled(false);
            case 16:
                txtvPickTimeSlot15.setTextColor(ContextCompat.getColor(context, R.color.disable_time_slot));
                txtvPickTimeSlot15.setEnabled(false);
            case 15:
                txtvPickTimeSlot14.setTextColor(ContextCompat.getColor(context, R.color.disable_time_slot));
                txtvPickTimeSlot14.setEnabled(false);
            case 14:
                txtvPickTimeSlot13.setTextColor(ContextCompat.getColor(context, R.color.disable_time_slot));
                txtvPickTimeSlot13.setEnabled(false);
            case 13:
                txtvPickTimeSlot12.setTextColor(ContextCompat.getColor(context, R.color.disable_time_slot));
                txtvPickTimeSlot12.setEnabled(false);
            case 12:
                txtvPickTimeSlot11.setTextColor(ContextCompat.getColor(context, R.color.disable_time_slot));
                txtvPickTimeSlot11.setEnabled(false);
            case 11:
                txtvPickTimeSlot10.setTextColor(ContextCompat.getColor(context, R.color.disable_time_slot));
                txtvPickTimeSlot10.setEnabled(false);
            case 10:
                txtvPickTimeSlot9.setTextColor(ContextCompat.getColor(context, R.color.disable_time_slot));
                txtvPickTimeSlot9.setEnabled(false);
                break;
        }

        // Every slot listener takes the same steps: move the circle, change only the hour and
        // minute of selectedDate so its date and seconds stay, rebuild the button text from
        // dateString and a fixed time label, then rerun the estimate and the limit check.
        txtvPickTimeSlot18.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeBackground(txtvPickTimeSlot18, txtvPreviousSelected);
                txtvPreviousSelected = txtvPickTimeSlot18;
                selectedDate.set(Calendar.HOUR_OF_DAY, 18);
                selectedDate.set(Calendar.MINUTE, 0);

                // The fixed label must read like sDFTime output, since Next parses the button text
                // with "dd MMM yyyy hh:mm a".
                timeString = "06:00 PM";
                btnSelectedDate.setText(dateString + " " + timeString);

                estimatedTimeCalculation(selectedDate, totalTimeRequired);
                compareTimeLimit(selectedDate);

            }
        });
        txtvPickTimeSlot17.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeBackground(txtvPickTimeSlot17, txtvPreviousSelected);
                txtvPreviousSelected = txtvPickTimeSlot17;

                selectedDate.set(Calendar.HOUR_OF_DAY, 17);
                selectedDate.set(Calendar.MINUTE, 0);

                timeString = "05:00 PM";
                btnSelectedDate.setText(dateString + " " + timeString);


                estimatedTimeCalculation(selectedDate, totalTimeRequired);
                compareTimeLimit(selectedDate);

            }
        });
        txtvPickTimeSlot16.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeBackground(txtvPickTimeSlot16, txtvPreviousSelected);
                txtvPreviousSelected = txtvPickTimeSlot16;

                selectedDate.set(Calendar.HOUR_OF_DAY, 16);
                selectedDate.set(Calendar.MINUTE, 0);
                timeString = "04:00 PM";
                btnSelectedDate.setText(dateString + " " + timeString);


                estimatedTimeCalculation(selectedDate, totalTimeRequired);
                compareTimeLimit(selectedDate);

            }
        });
        txtvPickTimeSlot15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeBackground(txtvPickTimeSlot15, txtvPreviousSelected);
                txtvPreviousSelected = txtvPickTimeSlot15;

                selectedDate.set(Calendar.HOUR_OF_DAY, 15);
                selectedDate.set(Calendar.MINUTE, 0);
                timeString = "03:00 PM";
                btnSelectedDate.setText(dateString + " " + timeString);

                estimatedTimeCalculation(selectedDate, totalTimeRequired);
                compareTimeLimit(selectedDate);

            }
        });
        txtvPickTimeSlot14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeBackground(txtvPickTimeSlot14, txtvPreviousSelected);
                txtvPreviousSelected = txtvPickTimeSlot14;

                selectedDate.set(Calendar.HOUR_OF_DAY, 14);
                selectedDate.set(Calendar.MINUTE, 0);

                timeString = "02:00 PM";
                btnSelectedDate.setText(dateString + " " + timeString);

                estimatedTimeCalculation(selectedDate, totalTimeRequired);
                compareTimeLimit(selectedDate);

            }
        });
        txtvPickTimeSlot13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeBackground(txtvPickTimeSlot13, txtvPreviousSelected);
                txtvPreviousSelected = txtvPickTimeSlot13;

                selectedDate.set(Calendar.HOUR_OF_DAY, 13);
                selectedDate.set(Calendar.MINUTE, 0);

                timeString = "01:00 PM";
                btnSelectedDate.setText(dateString + " " + timeString);

                estimatedTimeCalculation(selectedDate, totalTimeRequired);
                compareTimeLimit(selectedDate);

            }
        });
        txtvPickTimeSlot12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeBackground(txtvPickTimeSlot12, txtvPreviousSelected);
                txtvPreviousSelected = txtvPickTimeSlot12;

                selectedDate.set(Calendar.HOUR_OF_DAY, 12);
                selectedDate.set(Calendar.MINUTE, 0);

                timeString = "12:00 PM";
                btnSelectedDate.setText(dateString + " " + timeString);


                estimatedTimeCalculation(selectedDate, totalTimeRequired);
                compareTimeLimit(selectedDate);

            }
        });
        txtvPickTimeSlot11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeBackground(txtvPickTimeSlot11, txtvPreviousSelected);
                txtvPreviousSelected = txtvPickTimeSlot11;

                selectedDate.set(Calendar.HOUR_OF_DAY, 11);
                selectedDate.set(Calendar.MINUTE, 0);

                timeString = "11:00 AM";
                btnSelectedDate.setText(dateString + " " + timeString);


                estimatedTimeCalculation(selectedDate, totalTimeRequired);
                compareTimeLimit(selectedDate);

            }
        });
        txtvPickTimeSlot10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeBackground(txtvPickTimeSlot10, txtvPreviousSelected);
                txtvPreviousSelected = txtvPickTimeSlot10;

                selectedDate.set(Calendar.HOUR_OF_DAY, 10);
                selectedDate.set(Calendar.MINUTE, 0);
                timeString = "10:00 AM";
                btnSelectedDate.setText(dateString + " " + timeString);

                estimatedTimeCalculation(selectedDate, totalTimeRequired);
                compareTimeLimit(selectedDate);

            }
        });
        txtvPickTimeSlot9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeBackground(txtvPickTimeSlot9, txtvPreviousSelected);
                txtvPreviousSelected = txtvPickTimeSlot9;

                selectedDate.set(Calendar.HOUR_OF_DAY, 9);
                selectedDate.set(Calendar.MINUTE, 0);
                timeString = "09:00 AM";
                btnSelectedDate.setText(dateString + " " + timeString);

                estimatedTimeCalculation(selectedDate, totalTimeRequired);
                compareTimeLimit(selectedDate);

            }
        });
    }

    /**
     * When a compare order is present, its selected centre's name and address replace the cart
     * centre's.
     */
    private void addData() {

        // Relies on init having bound the labels and read compareOrderDataModel, which onResume
        // ensures by calling init first.
        ServiceCentreDataModel serviceCentreDataModel = RawData.getTempCartDataModel().getTempCartServiceCenter();
        if (serviceCentreDataModel != null) {
            txtvServiceCenterName.setText(serviceCentreDataModel.getName());
            txtvServiceCenterAddress.setText(serviceCentreDataModel.getAddress());
        }
        if (compareOrderDataModel!=null){
            // A compare order is expected to carry a selected centre here, since its result is
            // read with no null check.
            txtvServiceCenterName.setText(compareOrderDataModel.getSelectedServiceCentreDataModel().getName());
            txtvServiceCenterAddress.setText(compareOrderDataModel.getSelectedServiceCentreDataModel().getAddress());
        }
    }

    /**
     * Opens DatePickerFragment bounded to the next 30 days, with this activity as the listener and
     * calenderSelectDate as its date. From 18:00 on, the minimum moves one day ahead, so today can
     * no longer be picked.
     */
    public void serviceDate(View view) {

        DatePickerFragment datePickerFragment = new DatePickerFragment();
        datePickerFragment.setValues(context, this, calenderSelectDate);
        Calendar currentTime = Calendar.getInstance();
        if(currentTime.get(Calendar.HOUR_OF_DAY)>=18){
            currentTime.add(Calendar.DATE,1);
            datePickerFragment.setDateMin(currentTime.getTimeInMillis());
        }else{
            datePickerFragment.setDateMin(currentTime.getTimeInMillis());
        }

        Calendar calendarMax = Calendar.getInstance();
        // The maximum is exactly 30 days from the current moment.
        calendarMax.add(Calendar.DATE, 30);
        datePickerFragment.setDateMax(calendarMax.getTimeInMillis());
        datePickerFragment.show(getFragmentManager(), "picker");
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // set(year, month, day) keeps the time of day that calenderSelectDate already had; only
        // its date is used here.
        calenderSelectDate.set(year, month, dayOfMonth);
        // The comparison below works on formatted "dd MMM yyyy" strings, so it asks only whether
        // the picked day is today's.
        dateString = sDFDate.format(calenderSelectDate.getTimeInMillis());

        // A date other than today starts at 09:00, with no earlier slots disabled.
        if (!dateString.equals(sDFDate.format(Calendar.getInstance().getTime()))) {

            // A fresh Calendar keeps the current seconds and milliseconds; only the year, month,
            // day, hour and minute are set.
            selectedDate = Calendar.getInstance();
            selectedDate.set(year, month, dayOfMonth, 9, 0);
            btnSelectedDate.setText(dateString + " 09:00 AM");

            // disableTimeSelection below also resets every background and marks slot 9, so this
            // call only draws the same mark ahead of it.
            changeBackground(txtvPickTimeSlot9, txtvPreviousSelected);
            disableTimeSelection(selectedDate);
            compareTimeLimit(selectedDate);
            estimatedTimeCalculation(selectedDate, totalTimeRequired);

        } else {

            // Picking today again starts two hours from now. When the shifted hour is 18 or
            // later, it becomes 09:00 the next day, and the date shown with it. Otherwise it is
            // rounded to a whole hour as in init.
            selectedDate = Calendar.getInstance();
            selectedDate.add(Calendar.HOUR_OF_DAY,2);

            if(selectedDate.get(Calendar.HOUR_OF_DAY)>=18){
                selectedDate.add(Calendar.DATE,1);
                selectedDate.set(Calendar.HOUR_OF_DAY,9);
                selectedDate.set(Calendar.MINUTE,0);
                // dateString follows the move to tomorrow, so the button shows the day the start
                // really falls on, while calenderSelectDate still holds today.
                dateString = sDFDate.format(selectedDate.getTime());
            }else{
                if(selectedDate.get(Calendar.MINUTE)>30){
                    selectedDate.add(Calendar.HOUR_OF_DAY,1);
                    selectedDate.set(Calendar.MINUTE,0);
                }else{
                    selectedDate.set(Calendar.MINUTE,0);
                }
            }
            // Moves the circle to the slot of the new hour; disableTimeSelection below marks it
            // again and sets txtvPreviousSelected.
            if (selectedDate.get(Calendar.HOUR_OF_DAY) == 9) {
                changeBackground(txtvPickTimeSlot9, txtvPreviousSelected);
            } else if (selectedDate.get(Calendar.HOUR_OF_DAY) == 10) {
                changeBackground(txtvPickTimeSlot10, txtvPreviousSelected);
            } else if (selectedDate.get(Calendar.HOUR_OF_DAY) == 11) {
                changeBackground(txtvPickTimeSlot11, txtvPreviousSelected);
            } else if (selectedDate.get(Calendar.HOUR_OF_DAY) == 12) {
                changeBackground(txtvPickTimeSlot12, txtvPreviousSelected);
            } else if (selectedDate.get(Calendar.HOUR_OF_DAY) == 13) {
                changeBackground(txtvPickTimeSlot13, txtvPreviousSelected);
            } else if (selectedDate.get(Calendar.HOUR_OF_DAY) == 14) {
                changeBackground(txtvPickTimeSlot14, txtvPreviousSelected);
            } else if (selectedDate.get(Calendar.HOUR_OF_DAY) == 15) {
                changeBackground(txtvPickTimeSlot15, txtvPreviousSelected);
            } else if (selectedDate.get(Calendar.HOUR_OF_DAY) == 16) {
                changeBackground(txtvPickTimeSlot16, txtvPreviousSelected);
            } else if (selectedDate.get(Calendar.HOUR_OF_DAY) == 17) {
                changeBackground(txtvPickTimeSlot17, txtvPreviousSelected);
            } else if (selectedDate.get(Calendar.HOUR_OF_DAY) == 18) {
                changeBackground(txtvPickTimeSlot18, txtvPreviousSelected);
            }
            // Unlike the slot taps, the time label comes from sDFTime here, since the hour is
            // computed rather than fixed.
            timeString = sDFTime.format(selectedDate.getTime());
            btnSelectedDate.setText(dateString + " " + timeString);

            disableTimeSelection(selectedDate);
            compareTimeLimit(selectedDate);
            estimatedTimeCalculation(selectedDate, totalTimeRequired);
        }
    }

    /**
     * Clears the circle from the previously marked slot, skipped when there is none, then marks
     * the new one; callers update txtvPreviousSelected afterwards.
     */
    private void changeBackground(TextView currentSelected, TextView previousSelected) {

        if (previousSelected != null) {
            previousSelected.setBackgroundResource(0);
        }

        currentSelected.setBackgroundResource(R.drawable.time_selector_circle);
    }

    /**
     * Fills estTime and the two finish labels, counting working time only up to 18:00 on each day.
     * The parameter selectedDate shadows the field, so recursive calls can pass a next-day start
     * without touching the chosen start. Each call assigns a new Calendar to estTime, so the
     * caller ends up with the one made by the deepest call, which is also the only call that sets
     * the labels.
     */
    public void estimatedTimeCalculation(Calendar selectedDate, long duration) {
        estTime = Calendar.getInstance();

        Calendar eodCalender = Calendar.getInstance();
        // The 18:00 close on the start's own day; its seconds and milliseconds come from now.
        eodCalender.set(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DATE), 18, 0);

        // Whole minutes between the start and 18:00, truncated by toMinutes; the abs calls make it
        // a distance whichever comes first.
        final long restMin = Math.abs(TimeUnit.MILLISECONDS.toMinutes(Math.abs(eodCalender.getTimeInMillis() - selectedDate.getTimeInMillis())));

        // Strictly greater: work that would end exactly at 18:00 goes to the else branch. Example:
        // a 15:00 start with 180 minutes gives restMin 180, so rest is 0 and the recursive call
        // yields 09:00 the next day.
        if (restMin > duration) {

            // Finishes the same day: the start plus the remaining minutes. Example: 10:00 with 125
            // minutes gives 12:05.
            estTime.setTime(selectedDate.getTime());
            estTime.add(Calendar.MINUTE, (int) duration);
            txtvEstimatedDate.setText(sDFDate.format(estTime.getTime()));
            txtvEstimatedTime.setText(sDFTime.format(estTime.getTime()));

        } else {

            // Carry the remaining work over to the next working day
            estTime.setTime(eodCalender.getTime());
            // 18:00 plus 15 hours is 09:00 the next day. Example: a 16:00 start with 180 minutes
            // has 120 left today, so 60 carry over and the recursive call ends at 10:00 the next
            // day. The recursion stops because each later day offers 540 minutes.
            estTime.add(Calendar.HOUR_OF_DAY, 15);
            long rest = duration - restMin;

            estimatedTimeCalculation(estTime, rest);
        }
    }

    /**
     * Clears isWithinTimeLimit when the start is before 09:00:00 or after 18:01:00 on its own
     * day. Both bounds take the year, month and date from selectedDate. The 09:00 bound's
     * milliseconds are 0, while the 18:01 bound keeps the current ones. So 09:00 and 18:00 pass,
     * whatever second they were made in, while 08:00 and 19:00 fail.
     */
    private void compareTimeLimit(Calendar selectedDate) {

        // Reset first so that each call judges only the start it is given.
        isWithinTimeLimit = true;
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, selectedDate.get(Calendar.YEAR));
        calendar.set(Calendar.MONTH, selectedDate.get(Calendar.MONTH));
        calendar.set(Calendar.DATE, selectedDate.get(Calendar.DATE));
        calendar.set(Calendar.HOUR_OF_DAY, 9);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        Calendar calendar1 = Calendar.getInstance();
        calendar1.set(Calendar.YEAR, selectedDate.get(Calendar.YEAR));
        calendar1.set(Calendar.MONTH, selectedDate.get(Calendar.MONTH));
        calendar1.set(Calendar.DATE, selectedDate.get(Calendar.DATE));
        calendar1.set(Calendar.HOUR_OF_DAY, 18);
        calendar1.set(Calendar.MINUTE, 1);
        calendar1.set(Calendar.SECOND, 0);

        // before and after compare full instants, milliseconds included.
        if (selectedDate.after(calendar1)) {
            isWithinTimeLimit = false;
        } else if (selectedDate.before(calendar)) {
            isWithinTimeLimit = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // calenderSelectDate goes back to now on each resume, just as init picks the start again
        // from the current time.
        calenderSelectDate = Calendar.getInstance();
        // Order matters: init creates the queue and preferences that getUserDetails uses, and
        // binds the views and compare order that addData reads.
        init();
        addData();
        getUserDetails();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so the bar shows no menu items; only the up arrow
        // is handled below.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate finishes this screen with the same back animation as
        // onBackPressed.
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
        // Runs after super, so this back animation replaces the default exit transition.
        overridePendingTransition(R.anim.animation_back_right, R.anim.animation_back_left);
    }

    /**
     * Posts the user id as JSON and stores the returned profile fields in preferences only when
     * status is 1. Any other status changes nothing.
     */
    private void getUserDetails() {

        // The body carries the key and the stored user id; a JSONException here is only logged,
        // keeping whatever was put before it.
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("apiKey", "YOUR_API_KEY");
            jsonBody.put("userID", appPreferenceData.getStoredValue(AppPreferenceData.USER_ID));


        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Held as a final string so that getBody below can send it.
        final String mRequestBody = jsonBody.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebConnections.api_link + "GetUserDetails",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            // Fields are stored one at a time, so if a later key is missing,
                            // getString throws and the fields stored before it stay saved.
                            if (jsonObject.getInt("status") == RawData.SUCCESS) {

                                appPreferenceData.storeIt(AppPreferenceData.UserName, jsonObject.getString("userName"));
                                appPreferenceData.storeIt(AppPreferenceData.UserMobileNumber, jsonObject.getString("mobileNo"));
                                appPreferenceData.storeIt(AppPreferenceData.UserProfileImage, jsonObject.getString("profileImage"));
                                appPreferenceData.storeIt(AppPreferenceData.UserStatus, jsonObject.getInt("userStatus"));
                                appPreferenceData.storeIt(AppPreferenceData.GallazoPoints, jsonObject.getString("gallazoPoints"));
                                appPreferenceData.storeIt(AppPreferenceData.WalletAmount, jsonObject.getString("walletAmount"));

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any network or HTTP failure only shows a toast and leaves the stored
                        // profile values unchanged.
                        Toast.makeText(context, getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();

                    }
                }
        ) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // getBytes uses the platform default charset.
                return mRequestBody.getBytes();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The content type is sent as a header and is also returned by getBodyContentType.
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        // Volley delivers the callbacks on the main thread, so the preference writes and the toast
        // run there. add does not wait for the reply, and nothing on this screen depends on its
        // result.
        stringRequest.setRetryPolicy(RawData.defaultRetryPolicy);
        queue.add(stringRequest);

    }

}
