/*
 * Shows the full specification of one new-car variant in four swipeable tabs: Overview,
 * Specifications, Features and Colors. onCreate reads the variant id from the launching intent and
 * the car model from RawData, sets up the toolbar and the tabs, then calls init, which creates a
 * Volley queue and posts one JSON request. The success listener runs parseSpecificationData, which
 * fills six fields with name/value rows, some grouped under header rows. Only after that does it
 * attach SectionsPagerAdapter, whose getItem passes those fields to the tab fragments. A banner ad
 * is loaded on every resume, and leaving through the up arrow or the back button plays the same
 * back animation.
 */
package com.gallazo.navicaranausers;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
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
import com.gallazo.data.CarModelDataModel;
import com.gallazo.data.NameValueDataModel;
import com.gallazo.data.RawData;
import com.gallazo.fragment.NewCarFeaturesFragment;
import com.gallazo.fragment.NewCarOverviewFragment;
import com.gallazo.navicarnausers.R;
import com.gallazo.view.ExceptionHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewCarSpecificationActivity extends AppCompatActivity {

    /**
     * Set to this in onCreate and passed wherever a Context is needed, including inside the
     * anonymous Volley listeners, where plain this would refer to the listener.
     */
    Context context;
    /**
     * Variant to load. It is -1 when the launching intent carries no "variantID" extra, and it is
     * sent as-is in the request body.
     */
    int variantID;
    /**
     * Blocking dialog shown for the single request. The success listener and the error listener
     * both dismiss it.
     */
    ProgressDialog progress;
    /**
     * Volley queue created in init. It only ever receives the one specification request.
     */
    RequestQueue queue;
    /**
     * Row lists filled by parseSpecificationData and null until then. overViewList and
     * carColorList are flat lists for the Overview and Colors tabs. The two header lists hold the
     * group titles for the Specifications and Features tabs.
     */
    List<NameValueDataModel> overViewList, headerNameValueList, headerFeaturesList, carColorList;
    /**
     * Rows of each group, keyed by the same header instances stored in headerNameValueList and
     * headerFeaturesList. A fragment walking a header list can therefore fetch each group's rows
     * from the matching map using the list's own entries.
     */
    HashMap<NameValueDataModel, List<NameValueDataModel>> childItemNameValueList, featureChildItemList;
    /**
     * Created in onCreate, but attached to mViewPager only in the response handler, after parsing
     * has run.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    /**
     * Model taken from RawData in onCreate. It supplies the toolbar title.
     */
    CarModelDataModel newCarDataModel;
    /**
     * Banner looked up and loaded in onResume, and destroyed in onDestroy.
     */
    AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the process-wide default handler for uncaught exceptions on every thread, not
        // only this screen's. It is set before setContentView, so a failure while inflating the
        // layout already reaches it.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(NewCarSpecificationActivity.this));
        setContentView(R.layout.activity_new_car_specification);

        context = this;
        // getSupportActionBar further down relies on this toolbar being installed as the action
        // bar first.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.container);
        // Read before init runs, because the request body is built from this value.
        variantID = getIntent().getIntExtra("variantID", -1);
        // RawData holds the selected model in static state. It must be set before this screen
        // opens, because its make and model are read at once. For make "Alpha" and model "Beta",
        // the title reads "Alpha Beta".
        newCarDataModel = RawData.getNewCarModelDataModel();
        setTitle(newCarDataModel.getCarMake() + " " + newCarDataModel.getModelName());
        // Shows the up arrow. Its taps arrive in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);

        // The pager has no adapter yet. Tab titles come from SectionsPagerAdapter.getPageTitle,
        // and that adapter is attached by the response handler.
        tabLayout.setupWithViewPager(mViewPager);
        // Runs last, so every view the request callbacks touch has already been found and
        // configured.
        init();
    }

    /**
     * Creates the queue and the dialog before making the call, because
     * variantSpecificationsAPICall uses both immediately. Calling it twice would build a second
     * queue and send a second request.
     */
    private void init() {
        queue = Volley.newRequestQueue(context);
        progress = new ProgressDialog(context);
        variantSpecificationsAPICall();
    }

    /**
     * API call for get variant specifications.
     *
     */
    private void variantSpecificationsAPICall() {
        // Not cancelable, so the screen stays blocked until one of the two listeners dismisses the
        // dialog.
        progress.setCancelable(false);
        progress.setMessage("Wait while loading...");
        progress.show();

        // The body has two members. For variant 42 it serialises to an object with "apiKey" and
        // "varientID":42. The key names must match what the endpoint expects, spelling included.
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("apiKey", "YOUR_API_KEY");
            jsonObject.put("varientID", variantID);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Serialised once here. getBody below returns the bytes of this same string on every send,
        // including Volley retries.
        final String mRequestBody = jsonObject.toString();

        // POST to "GetVarientSpecifications" under WebConnections.api_link. By default a
        // StringRequest builds its body from getParams. The overrides below instead send the JSON
        // text as the raw body, typed as application/json.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                WebConnections.api_link + "GetVarientSpecifications",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed first, so the dialog closes even when parsing below throws.
                        // Volley calls this listener on the main thread, so the dialog and the
                        // pager can be touched here directly.
                        progress.dismiss();
                        try {
                            JSONObject jObject = new JSONObject(response);
                            // Only a "status" equal to RawData.SUCCESS is parsed. With any other
                            // status, the six fields stay null and the adapter below is still
                            // attached, so the tab fragments are created with null lists. A
                            // missing "status" key, or a body that is not a JSON object, throws
                            // instead.
                            if (jObject.getInt("status") == RawData.SUCCESS) {
                                parseSpecificationData(jObject);
                            }

                            // The adapter is attached only here, after parsing, because
                            // FragmentPagerAdapter calls getItem once per position and keeps that
                            // fragment. The lists are handed over at creation time. Attaching the
                            // adapter earlier would build the tabs before parsing fills the lists.
                            mViewPager.setAdapter(mSectionsPagerAdapter);
                            // With four pages, a limit of 3 keeps every tab's fragment alive from
                            // any position. Swiping therefore never asks getItem again.
                            mViewPager.setOffscreenPageLimit(3);
                        } catch (JSONException e) {
                            // Reached for a malformed body, a missing "status", or any key
                            // parseSpecificationData cannot find. setAdapter is then skipped, so
                            // the pager stays empty and no tabs appear.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures, timeouts after the retry policy is used up, and non-2xx
                // responses all end here. The dialog closes and a toast shows, but no adapter is
                // attached and nothing retries the call.
                progress.dismiss();
                Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            public String getBodyContentType() {
                // Declares the body type that Volley sends with the request. The same value is
                // also put in the header map below.
                return "application/json";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // getBytes with no argument uses the platform default charset, which is UTF-8 on
                // Android.
                return mRequestBody.getBytes();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Builds a fresh map on each call. Content-Type is the only header added.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                return params;
            }
        };

        // Timeout and retry counts come from the shared RawData.defaultRetryPolicy, so changing
        // that object affects every request that uses it.
        stringRequest.setRetryPolicy(RawData.defaultRetryPolicy);
        // Adding the request starts it. The queue's worker threads send it and post the result
        // back to one of the two listeners.
        queue.add(stringRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The toolbar's up arrow closes the screen with the same animation pair used in
        // onBackPressed, so both exits look alike.
        if (id == android.R.id.home) {
            finish();
            // Called right after finish, so the custom pair replaces the default animation for
            // this closing transition.
            overridePendingTransition(R.anim.animation_back_right, R.anim.animation_back_left);
            return true;
        }

        // Any other item falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu resource, so the toolbar shows no menu items.
        return true;
    }

    @Override
    protected void onResume() {
        // Runs on first start and on every return to the screen.
        super.onResume();
        // Because it runs on every resume, the ads SDK is initialised again each time the screen
        // comes back, using the app id from the string resources.
        MobileAds.initialize(context, getString(R.string.AppID));
        mAdView = (AdView) findViewById(R.id.adView_specification);
        AdRequest adRequest = new AdRequest.Builder().build();
        // A new ad request is loaded into the same view on each resume. The view is released only
        // in onDestroy.
        mAdView.loadAd(adRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAdView != null) {
            // The ad view is destroyed only with the screen, so each onResume can load a new ad
            // into it.
            mAdView.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity, and the call after it swaps in the back
        // animation for that exit.
        super.onBackPressed();
        overridePendingTransition(R.anim.animation_back_right, R.anim.animation_back_left);
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * The support FragmentManager passed in owns the page fragments. The adapter only creates
         * a fragment the first time each position is needed.
         */
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {


            // Position mapping: 0 is Overview from overViewList, 1 is Specifications from the spec
            // headers and map, 3 is Colors from carColorList, and the else branch serves Features.
            // Each field is read when the page is first requested, and its value at that moment is
            // what the fragment receives.
            if (position == 0) {

                // The current field value is passed as is, which is null if the response status
                // was not a success.
                return NewCarOverviewFragment.newInstance(position, overViewList);
            } else if (position == 3) {

                // The Colors tab reuses the overview fragment type, given the colour rows instead
                // of the overview rows.
                return NewCarOverviewFragment.newInstance(position, carColorList);
            } else if (position == 1) {

                // The header list and its map are passed together. Each header in the list is a
                // key in the map.
                return NewCarFeaturesFragment.newInstance(position, headerNameValueList, childItemNameValueList);

            } else {

                // Any position other than 0, 1 and 3 lands here. With getCount fixed at 4, that is
                // only position 2.
                return NewCarFeaturesFragment.newInstance(position, headerFeaturesList, featureChildItemList);

            }
        }

        @Override
        public int getCount() {
            // Fixed at four pages. getItem and getPageTitle must cover the same positions, 0 to 3.
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the getItem mapping. A position outside 0 to 3 gets null.
            switch (position) {
                case 0:
                    return "Overview";
                case 1:
                    return "Specifications";
                case 2:
                    return "Features";
                case 3:
                    return "Colors";
            }
            return null;
        }
    }


    /**
     * Parse the variant specifications data and store it in ArrayList
     *
     * @param jObject
     * @throws JSONException
     */
    private void parseSpecificationData(JSONObject jObject) throws JSONException {

        // Every getJSONObject and getString below throws JSONException when its key is absent,
        // which aborts the whole parse. Fields assigned before the failing line keep their new
        // lists, and fields assigned later stay null.
        JSONObject specObject = jObject.getJSONObject("specifications");
        JSONObject specBody = specObject.getJSONObject("specBody");
        JSONObject specEngine = specObject.getJSONObject("specEngine");
        JSONObject specDriveTrain = specObject.getJSONObject("specDriveTrain");
        JSONObject specFuel = specObject.getJSONObject("specFuel");

        //Set specifications data
        headerNameValueList = new ArrayList<>();
        // Each header pairs an int with a title and is created once. The same instance is added to
        // the list and later used as its key in childItemNameValueList.
        NameValueDataModel headerNameValueDataModel1 = new NameValueDataModel(1, "Dimensions & Weight");
        headerNameValueList.add(headerNameValueDataModel1);
        NameValueDataModel headerNameValueDataModel2 = new NameValueDataModel(2, "Capacity");
        headerNameValueList.add(headerNameValueDataModel2);
        NameValueDataModel headerNameValueDataModel3 = new NameValueDataModel(3, "Engine & Transmission");
        headerNameValueList.add(headerNameValueDataModel3);
        NameValueDataModel headerNameValueDataModel4 = new NameValueDataModel(4, "Suspensions, Brakes & Steering");
        headerNameValueList.add(headerNameValueDataModel4);

        childItemNameValueList = new HashMap<>();
        List<NameValueDataModel> dimensionsList = new ArrayList<>();
        // getString also returns JSON numbers as text, and a unit is appended. "length": 3995
        // becomes "3995 mm". A JSON null comes back as the text "null", giving "null mm".
        dimensionsList.add(new NameValueDataModel("Length", specBody.getString("length") + " mm"));
        dimensionsList.add(new NameValueDataModel("Width", specBody.getString("width") + " mm"));
        dimensionsList.add(new NameValueDataModel("Height", specBody.getString("height") + " mm"));
        dimensionsList.add(new NameValueDataModel("Wheelbase", specBody.getString("wheelBase") + " mm"));
        dimensionsList.add(new NameValueDataModel("Ground Clearance", specBody.getString("groundClearance") + " mm"));
        dimensionsList.add(new NameValueDataModel("Kerb Weight", specBody.getString("kerbWeight") + " kg"));

        // The key is the header instance added to the list above, so the fragment can look up
        // these rows with the list's own entry.
        childItemNameValueList.put(headerNameValueDataModel1, dimensionsList);

        List<NameValueDataModel> capacityList = new ArrayList<>();
        // Counts get a word as their unit. "noOfDoors": 4 becomes "4 Doors" and "seatingRows": 2
        // becomes "2 Rows".
        capacityList.add(new NameValueDataModel("Doors", specBody.getString("noOfDoors") + " Doors"));
        capacityList.add(new NameValueDataModel("Seating Capacity", specBody.getString("seatingCapacity") + " Person"));
        capacityList.add(new NameValueDataModel("No of Seating Rows", specBody.getString("seatingRows") + " Rows"));
        capacityList.add(new NameValueDataModel("Bootspace", specBody.getString("bootSpace") + " litres"));

        childItemNameValueList.put(headerNameValueDataModel2, capacityList);

        List<NameValueDataModel> engineList = new ArrayList<>();
        // This group mixes values from specFuel and specEngine. Rows keep the insertion order of
        // this list.
        engineList.add(new NameValueDataModel("Fuel Type", specFuel.getString("fuelType")));
        // Power joins two fields. maxPowerBhp 88 and maxPowerRpm 6000 give "88 bhp @ 6000 RMP".
        // Torque on the next line is built the same way.
        engineList.add(new NameValueDataModel("Max Power (bhp@rpm)", specEngine.getString("maxPowerBhp") + " bhp @ " + specEngine.getString("maxPowerRpm") + " RMP"));
        engineList.add(new NameValueDataModel("Max Torque (Nm@rpm)", specEngine.getString("maxTorqueNm") + " Nm @ " + specEngine.getString("maxTorqueRpm") + " RMP"));
        engineList.add(new NameValueDataModel("Valve/Cylinder (Configuration)", specEngine.getString("valvesPerCylinder")));
        engineList.add(new NameValueDataModel("Displacement", specEngine.getString("displacement") + " cc"));
        engineList.add(new NameValueDataModel("Fuel System", specEngine.getString("fuelSystem")));
        engineList.add(new NameValueDataModel("Engine Type", specEngine.getString("engineType")));
        engineList.add(new NameValueDataModel("Mileage (ARAI)", specFuel.getString("mileage") + " kmpl"));
        engineList.add(new NameValueDataModel("Turbocharger/Supercharger", specEngine.getString("turboCharger")));
        engineList.add(new NameValueDataModel("Turbocharger Type", specEngine.getString("turboChargeType")));
        engineList.add(new NameValueDataModel("Cylinders", specEngine.getString("cylinders")));
        engineList.add(new NameValueDataModel("No of gears", specEngine.getString("noOfGears") + " Gears"));
        engineList.add(new NameValueDataModel("Transmission Type", specEngine.getString("transmissionType")));
        engineList.add(new NameValueDataModel("Drivetrain", specEngine.getString("driveTrain")));
        engineList.add(new NameValueDataModel("Dual Clutch", specEngine.getString("dualClutch")));
        engineList.add(new NameValueDataModel("Sport Mode", specEngine.getString("sportMode")));
        engineList.add(new NameValueDataModel("Manual Shifting for Automatic", specEngine.getString("manualShiftingForAutomatic")));
        engineList.add(new NameValueDataModel("Driving Modes", specEngine.getString("drivingModes")));
        engineList.add(new NameValueDataModel("Engine Start-Stop Function", specEngine.getString("engineStartStop")));
        engineList.add(new NameValueDataModel("Alternate Fuel", specFuel.getString("alternateFuelType")));
        engineList.add(new NameValueDataModel("Borex Stroke", specEngine.getString("borexStroke")));
        engineList.add(new NameValueDataModel("Compression Ratio", specEngine.getString("compressionRatio")));

        childItemNameValueList.put(headerNameValueDataModel3, engineList);

        List<NameValueDataModel> suspensionList = new ArrayList<>();
        suspensionList.add(new NameValueDataModel("Front Brake Type", specDriveTrain.getString("brakeTypeFront")));
        suspensionList.add(new NameValueDataModel("Rear  Brake Type", specDriveTrain.getString("brakeTypeRear")));
        suspensionList.add(new NameValueDataModel("Spare Wheel", specDriveTrain.getString("spareWheel")));
        suspensionList.add(new NameValueDataModel("Steering Type", specDriveTrain.getString("steeringType")));
        suspensionList.add(new NameValueDataModel("Suspension Front", specDriveTrain.getString("suspensionFront")));
        suspensionList.add(new NameValueDataModel("Suspension Rear", specDriveTrain.getString("suspensionRear")));
        // Only the turning radius gets a unit in this group; the other values are copied
        // unchanged.
        suspensionList.add(new NameValueDataModel("Turning Radius", specDriveTrain.getString("turningRadius") + " m"));
        suspensionList.add(new NameValueDataModel("Front Tyres", specDriveTrain.getString("tyresFront")));
        suspensionList.add(new NameValueDataModel("Rear Tyres", specDriveTrain.getString("tyresRear")));
        suspensionList.add(new NameValueDataModel("Wheels", specDriveTrain.getString("wheels")));

        childItemNameValueList.put(headerNameValueDataModel4, suspensionList);

        // These twelve objects back the twelve feature headers below, one object per group, in the
        // same order.
        JSONObject specSafety = specObject.getJSONObject("specSafety");
        JSONObject specBrakingAndTraction = specObject.getJSONObject("specBrakingAndTraction");
        JSONObject specSecurity = specObject.getJSONObject("specSecurity");
        JSONObject specConfortAndConvenience = specObject.getJSONObject("specConfortAndConvenience");
        JSONObject specSeatsUpholstery = specObject.getJSONObject("specSeatsUpholstery");
        JSONObject specStorage = specObject.getJSONObject("specStorage");
        JSONObject specDoorsAndWindows = specObject.getJSONObject("specDoorsAndWindows");
        JSONObject specExterior = specObject.getJSONObject("specExterior");
        JSONObject specLighting = specObject.getJSONObject("specLighting");
        JSONObject specInstrumentation = specObject.getJSONObject("specInstrumentation");
        JSONObject specEntertainment = specObject.getJSONObject("specEntertainment");
        JSONObject specWarranty = specObject.getJSONObject("specWarranty");

        //Parse features data
        headerFeaturesList = new ArrayList<>();
        // Feature headers follow the same pattern as the spec headers. Each instance is added to
        // headerFeaturesList and reused as its key in featureChildItemList.
        NameValueDataModel featureHeaderItem1 = new NameValueDataModel(1, "Safety");
        headerFeaturesList.add(featureHeaderItem1);
        NameValueDataModel featureHeaderItem2 = new NameValueDataModel(2, "Braking & Traction");
        headerFeaturesList.add(featureHeaderItem2);
        NameValueDataModel featureHeaderItem3 = new NameValueDataModel(3, "Locks & Security");
        headerFeaturesList.add(featureHeaderItem3);
        NameValueDataModel featureHeaderItem4 = new NameValueDataModel(4, "Comfort & Convenience");
        headerFeaturesList.add(featureHeaderItem4);
        NameValueDataModel featureHeaderItem5 = new NameValueDataModel(5, "Seats & Upholstery");
        headerFeaturesList.add(featureHeaderItem5);
        NameValueDataModel featureHeaderItem6 = new NameValueDataModel(6, "Storage");
        headerFeaturesList.add(featureHeaderItem6);
        NameValueDataModel featureHeaderItem7 = new NameValueDataModel(7, "Doors, Windows, Mirrors & Wipers");
        headerFeaturesList.add(featureHeaderItem7);
        NameValueDataModel featureHeaderItem8 = new NameValueDataModel(8, "Exterior");
        headerFeaturesList.add(featureHeaderItem8);
        NameValueDataModel featureHeaderItem9 = new NameValueDataModel(9, "Lighting");
        headerFeaturesList.add(featureHeaderItem9);
        NameValueDataModel featureHeaderItem10 = new NameValueDataModel(9, "Instrumentation");
        headerFeaturesList.add(featureHeaderItem10);
        NameValueDataModel featureHeaderItem11 = new NameValueDataModel(10, "Entertainment, Information & Communication");
        headerFeaturesList.add(featureHeaderItem11);
        NameValueDataModel featureHeaderItem12 = new NameValueDataModel(11, "Manufacturer Warranty");
        headerFeaturesList.add(featureHeaderItem12);

        featureChildItemList = new HashMap<>();
        List<NameValueDataModel> safetyList = new ArrayList<>();
        // Feature values are copied as text with no unit added.
        safetyList.add(new NameValueDataModel("AirBags", specSafety.getString("airBags")));
        safetyList.add(new NameValueDataModel("Dual-Stage Airbags", specSafety.getString("dualStageAirBags")));
        safetyList.add(new NameValueDataModel("Middle Rear Three Point SeatBelt", specSafety.getString("middleRearThreePointSeatBelt")));
        safetyList.add(new NameValueDataModel("Middle Rear Head Rest", specSafety.getString("middleRearHeadRest")));
        safetyList.add(new NameValueDataModel("Tyre Pressure Monitoring System (TPMS)", specSafety.getString("tyrePressureMonitoringSystem")));
        safetyList.add(new NameValueDataModel("Child Seat Anchor Points", specSafety.getString("childSeatAnchorPoints")));
        safetyList.add(new NameValueDataModel("Seat Belt Warning", specSafety.getString("seatBeltWarning")));
        featureChildItemList.put(featureHeaderItem1, safetyList);

        List<NameValueDataModel> brakingList = new ArrayList<>();
        brakingList.add(new NameValueDataModel("Anti-Lock Braking System (ABS)", specBrakingAndTraction.getString("antiLockBrakingSystem")));
        brakingList.add(new NameValueDataModel("Electronic Brake-force Distribution (EBD)", specBrakingAndTraction.getString("electronicBrakeForceDistribution")));
        brakingList.add(new NameValueDataModel("Brake Assist (BA)", specBrakingAndTraction.getString("brakeAssist")));
        brakingList.add(new NameValueDataModel("Electronic Stability Program (ESP)", specBrakingAndTraction.getString("electronicStabilityProgram")));
        brakingList.add(new NameValueDataModel("Four-Wheel-Drive", specBrakingAndTraction.getString("fourWheelDrive")));
        brakingList.add(new NameValueDataModel("Hill Hold Control", specBrakingAndTraction.getString("hillHoldControl")));
        brakingList.add(new NameValueDataModel("Traction Control System (TC/TCS)", specBrakingAndTraction.getString("tractionControlSystem")));
        brakingList.add(new NameValueDataModel("Ride Height Adjustment", specBrakingAndTraction.getString("rideHeightAdjustment")));
        brakingList.add(new NameValueDataModel("Hill Descent Control", specBrakingAndTraction.getString("hillDescentControl")));
        brakingList.add(new NameValueDataModel("Limited Slip Differential (LSD)", specBrakingAndTraction.getString("limitedSlipDifferential")));
        brakingList.add(new NameValueDataModel("Differential Lock", specBrakingAndTraction.getString("differentialLock")));
        featureChildItemList.put(featureHeaderItem2, brakingList);

        List<NameValueDataModel> locksList = new ArrayList<>();
        locksList.add(new NameValueDataModel("Engine Immobilizer", specSecurity.getString("engineImmobilizer")));
        locksList.add(new NameValueDataModel("Central Locking", specSecurity.getString("centralLocking")));
        locksList.add(new NameValueDataModel("Speed Sensing Door Lock", specSecurity.getString("speedSensingDoorLock")));
        locksList.add(new NameValueDataModel("Child Safety Lock", specSecurity.getString("childSafetyLock")));
        featureChildItemList.put(featureHeaderItem3, locksList);

        List<NameValueDataModel> comfortList = new ArrayList<>();
        comfortList.add(new NameValueDataModel("Air Conditioner", specConfortAndConvenience.getString("airConditioner")));
        // The keys "RearAC" and "PowerOutlets" start with a capital letter, unlike their
        // neighbours. Lookups are case-sensitive, so the response must use exactly these names.
        comfortList.add(new NameValueDataModel("Rear AC", specConfortAndConvenience.getString("RearAC")));
        comfortList.add(new NameValueDataModel("12V Power Outlets", specConfortAndConvenience.getString("PowerOutlets")));
        // This field, vanity mirrors and lights on vanity mirrors may arrive with the ampersand
        // escaped as "&amp;".
        comfortList.add(new NameValueDataModel("Steering Adjustment", specConfortAndConvenience.getString("steeringAdjustment").replace("&amp;", "&")));
        comfortList.add(new NameValueDataModel("Keyless Start/ Button Start", specConfortAndConvenience.getString("keylessStartButton")));
        comfortList.add(new NameValueDataModel("Headlight off and Ignition Key Off Reminder", specConfortAndConvenience.getString("headlightOffReminder")));
        // getString turns a JSON null into the text "null", so that text is compared here and
        // shown as "No".
        comfortList.add(new NameValueDataModel("Cruise Control", specConfortAndConvenience.getString("cruiseControl").equalsIgnoreCase("null") ? "No" : specConfortAndConvenience.getString("cruiseControl")));
        comfortList.add(new NameValueDataModel("Parking Sensors", specConfortAndConvenience.getString("parkingSensors")));
        comfortList.add(new NameValueDataModel("Parking Assist", specConfortAndConvenience.getString("parkingAssist")));
        comfortList.add(new NameValueDataModel("Anti-glare Mirrors", specConfortAndConvenience.getString("antiGlareMirrors")));
        comfortList.add(new NameValueDataModel("Vanity Mirrors on Sun Visors", specConfortAndConvenience.getString("vanityMirrorOnSunVisor").replace("&amp;", "&")));
        comfortList.add(new NameValueDataModel("Heater", specConfortAndConvenience.getString("heater")));
        comfortList.add(new NameValueDataModel("Cabin-Boot Access", specConfortAndConvenience.getString("cabinBootAccess")));
        featureChildItemList.put(featureHeaderItem4, comfortList);

        List<NameValueDataModel> seatsList = new ArrayList<>();
        // The keys in this group must match the response exactly as written, including their
        // spelling.
        seatsList.add(new NameValueDataModel("Seat Upholstery", specSeatsUpholstery.getString("seatUpholstery")));
        seatsList.add(new NameValueDataModel("Leather-wrapped Steering Wheel", specSeatsUpholstery.getString("leatherWrappedSteeringWheel")));
        seatsList.add(new NameValueDataModel("Leather-wrapped Gear Knob", specSeatsUpholstery.getString("leatherWrappedGearKnob")));
        seatsList.add(new NameValueDataModel("Driver Seat Adjustment", specSeatsUpholstery.getString("driverSeatAdjustment")));
        seatsList.add(new NameValueDataModel("Head-rests", specSeatsUpholstery.getString("headrests")));
        seatsList.add(new NameValueDataModel("Front Passenger Seat Adjustment", specSeatsUpholstery.getString("frontPassangerSeatAdjustment")));
        seatsList.add(new NameValueDataModel("Lumbar Support", specSeatsUpholstery.getString("lumbarSupport")));
        seatsList.add(new NameValueDataModel("Adjustable Lumbar Support", specSeatsUpholstery.getString("adjustableLumbarSupport")));
        seatsList.add(new NameValueDataModel("Driver Armrest", specSeatsUpholstery.getString("driverArmRest")));
        seatsList.add(new NameValueDataModel("Rear Passenger Seats", specSeatsUpholstery.getString("rearPassangerSeats")));
        seatsList.add(new NameValueDataModel("Rear Passenger Adjustable seats", specSeatsUpholstery.getString("rearPassangerAdjustableSeat")));
        seatsList.add(new NameValueDataModel("3rd Row Seats", specSeatsUpholstery.getString("thirdRowSeats")));
        seatsList.add(new NameValueDataModel("3rd Row Seat Adjustment", specSeatsUpholstery.getString("thirdRowSeatAdjustment")));
        seatsList.add(new NameValueDataModel("Ventilated Seats", specSeatsUpholstery.getString("ventilatedSeats")));
        seatsList.add(new NameValueDataModel("Ventilated Seat Type", specSeatsUpholstery.getString("ventilatedSeatType")));
        seatsList.add(new NameValueDataModel("Interiors", specSeatsUpholstery.getString("interiors")));
        seatsList.add(new NameValueDataModel("Interior Colours", specSeatsUpholstery.getString("interiorColors")));
        seatsList.add(new NameValueDataModel("Rear Armrest", specSeatsUpholstery.getString("rearArmRest")));
        seatsList.add(new NameValueDataModel("Folding Rear Seat", specSeatsUpholstery.getString("foldingRearSeat")));
        seatsList.add(new NameValueDataModel("Split Rear Seat", specSeatsUpholstery.getString("splitRearSeat")));
        seatsList.add(new NameValueDataModel("Split Third Row Seat", specSeatsUpholstery.getString("splitThirdRowSeat")));
        seatsList.add(new NameValueDataModel("Front Seat Pockets", specSeatsUpholstery.getString("frontSeatPockets")));
        seatsList.add(new NameValueDataModel("Adjustable Head-rests", specSeatsUpholstery.getString("adjustableHeadrests")));
        seatsList.add(new NameValueDataModel("Electrically Adjustable Headrests", specSeatsUpholstery.getString("electricallyAdjustableHeadrests")));
        featureChildItemList.put(featureHeaderItem5, seatsList);

        List<NameValueDataModel> storageList = new ArrayList<>();
        storageList.add(new NameValueDataModel("Cup Holders", specStorage.getString("cupHolders")));
        storageList.add(new NameValueDataModel("Driver Armrest Storage", specStorage.getString("driverArmrestStorage")));
        storageList.add(new NameValueDataModel("Cooled Glove Box", specStorage.getString("cooledGloveBox")));
        storageList.add(new NameValueDataModel("Sunglass Holder", specStorage.getString("sunglassHolder")));
        storageList.add(new NameValueDataModel("Third Row Cup Holders", specStorage.getString("thirdRowCupHolders")));
        featureChildItemList.put(featureHeaderItem6, storageList);

        List<NameValueDataModel> doorsList = new ArrayList<>();
        doorsList.add(new NameValueDataModel("One Touch -Down", specDoorsAndWindows.getString("oneTouchDown")));
        doorsList.add(new NameValueDataModel("One Touch - Up", specDoorsAndWindows.getString("oneTouchUp")));
        doorsList.add(new NameValueDataModel("Power Windows", specDoorsAndWindows.getString("powerWindows")));
        doorsList.add(new NameValueDataModel("Outside Rear View Mirrors (ORVMs)", specDoorsAndWindows.getString("outsideRearViewMirror")));
        doorsList.add(new NameValueDataModel("Adjustable ORVM", specDoorsAndWindows.getString("adjustableORVM")));
        doorsList.add(new NameValueDataModel("Turn Indicators on ORVM", specDoorsAndWindows.getString("turnIndicatorsOnORVM")));
        doorsList.add(new NameValueDataModel("Rear Defogger", specDoorsAndWindows.getString("rearDefogger")));
        doorsList.add(new NameValueDataModel("Rear Wiper", specDoorsAndWindows.getString("rearWiper")));
        doorsList.add(new NameValueDataModel("Exterior Door Handles", specDoorsAndWindows.getString("exteriorDoorHandles")));
        doorsList.add(new NameValueDataModel("Interior Door Handles", specDoorsAndWindows.getString("interiorDoorHandles")));
        doorsList.add(new NameValueDataModel("Rain-sensing Wipers", specDoorsAndWindows.getString("rainSensingWipers")));
        doorsList.add(new NameValueDataModel("Door Pockets", specDoorsAndWindows.getString("doorPockets")));
        doorsList.add(new NameValueDataModel("Door Blinds", specDoorsAndWindows.getString("doorBlinds")));
        doorsList.add(new NameValueDataModel("Rear Window Blind", specDoorsAndWindows.getString("rearWindowBlind")));
        doorsList.add(new NameValueDataModel("Boot-lid Opener", specDoorsAndWindows.getString("bootLidOpener")));
        featureChildItemList.put(featureHeaderItem7, doorsList);

        List<NameValueDataModel> exteriorList = new ArrayList<>();
        exteriorList.add(new NameValueDataModel("Sunroof / Moonroof", specExterior.getString("sunRoofMoonRoof")));
        exteriorList.add(new NameValueDataModel("Roof rails", specExterior.getString("roofRails")));
        exteriorList.add(new NameValueDataModel("Roof Mounted Antenna", specExterior.getString("roofMountedAntenna")));
        exteriorList.add(new NameValueDataModel("Body-Coloured Bumpers", specExterior.getString("bodyColoredBumpers")));
        exteriorList.add(new NameValueDataModel("Chrome Finish Exhaust pipe", specExterior.getString("chromeFinishExhaustPipe")));
        exteriorList.add(new NameValueDataModel("Body Kit", specExterior.getString("bodyKit")));
        exteriorList.add(new NameValueDataModel("Rub - Strips", specExterior.getString("rubStrips")));
        featureChildItemList.put(featureHeaderItem8, exteriorList);

        List<NameValueDataModel> lightingList = new ArrayList<>();
        lightingList.add(new NameValueDataModel("Cornering Headlights", specLighting.getString("corneringHeadlights")));
        lightingList.add(new NameValueDataModel("Headlamps", specLighting.getString("headLamps")));
        lightingList.add(new NameValueDataModel("Automatic Head Lamps", specLighting.getString("autoHeadLamps")));
        lightingList.add(new NameValueDataModel("Follow me home headlamps", specLighting.getString("followMeHomeHeadLamps")));
        lightingList.add(new NameValueDataModel("Daytime Running Lights", specLighting.getString("daytimeRunningLights")));
        lightingList.add(new NameValueDataModel("Fog Lamps", specLighting.getString("fogLamps")));
        lightingList.add(new NameValueDataModel("Tail Lamps", specLighting.getString("tailLamps")));
        lightingList.add(new NameValueDataModel("Cabin Lamps", specLighting.getString("cabinLamps")));
        lightingList.add(new NameValueDataModel("Headlight Height Adjuster", specLighting.getString("headlightHeightAdjuster")));
        lightingList.add(new NameValueDataModel("Glove Box Lamp", specLighting.getString("gloveBoxLamp")));
        lightingList.add(new NameValueDataModel("Lights on Vanity Mirrors", specLighting.getString("lightsOnVanityMirrors").replace("&amp;", "&")));
        lightingList.add(new NameValueDataModel("Rear Reading Lamp", specLighting.getString("rearReadingLamp")));
        featureChildItemList.put(featureHeaderItem9, lightingList);

        List<NameValueDataModel> instrumentationList = new ArrayList<>();
        instrumentationList.add(new NameValueDataModel("Instrument Cluster", specInstrumentation.getString("instrumentCluster")));
        instrumentationList.add(new NameValueDataModel("Trip Meter", specInstrumentation.getString("tripMeter")));
        instrumentationList.add(new NameValueDataModel("Average Fuel Consumption", specInstrumentation.getString("avgFuelConsumption")));
        instrumentationList.add(new NameValueDataModel("Average Speed", specInstrumentation.getString("avgSpeed")));
        instrumentationList.add(new NameValueDataModel("Distance to Empty", specInstrumentation.getString("distanceToEmpty")));
        instrumentationList.add(new NameValueDataModel("Clock", specInstrumentation.getString("clock")));
        instrumentationList.add(new NameValueDataModel("Low Fuel Level Warning", specInstrumentation.getString("lowFuelLevelWarning")));
        instrumentationList.add(new NameValueDataModel("Door Ajar Warning", specInstrumentation.getString("doorAjarWarning")));
        instrumentationList.add(new NameValueDataModel("Adjustable Cluster Brightness", specInstrumentation.getString("adjustableClusterBrightness")));
        instrumentationList.add(new NameValueDataModel("Gear Indicator", specInstrumentation.getString("gearIndicator")));
        instrumentationList.add(new NameValueDataModel("Shift Indicators", specInstrumentation.getString("shiftIndicator")));
        instrumentationList.add(new NameValueDataModel("Heads Up Display (HUD)", specInstrumentation.getString("headsUpDisplay")));
        instrumentationList.add(new NameValueDataModel("Tachometer", specInstrumentation.getString("tachometer")));
        instrumentationList.add(new NameValueDataModel("Instantaneous Consumption", specInstrumentation.getString("instantaneousConsumption")));
        featureChildItemList.put(featureHeaderItem10, instrumentationList);

        List<NameValueDataModel> entertainmentList = new ArrayList<>();
        entertainmentList.add(new NameValueDataModel("Integrated (in-dash) Music System", specEntertainment.getString("integratedMusicSystem")));
        entertainmentList.add(new NameValueDataModel("Head Unit Size", specEntertainment.getString("headUnitSize")));
        entertainmentList.add(new NameValueDataModel("Display", specEntertainment.getString("auxCompatibility")));
        entertainmentList.add(new NameValueDataModel("Display Screen for Rear Passengers", specEntertainment.getString("displayScreenForRearPassangers")));
        entertainmentList.add(new NameValueDataModel("GPS Navigation System", specEntertainment.getString("gpsNavigationSystem")));
        entertainmentList.add(new NameValueDataModel("Speakers", specEntertainment.getString("speakers")));
        entertainmentList.add(new NameValueDataModel("USB Compatibility ", specEntertainment.getString("usbCompatibility")));
        entertainmentList.add(new NameValueDataModel("Aux Compatibility", specEntertainment.getString("auxCompatibility")));
        entertainmentList.add(new NameValueDataModel("Bluetooth Compatibility", specEntertainment.getString("bluetoothCompatibility")));
        entertainmentList.add(new NameValueDataModel("MP3 Playback", specEntertainment.getString("mp3Playback")));
        entertainmentList.add(new NameValueDataModel("CD Player", specEntertainment.getString("cdPlayer")));
        entertainmentList.add(new NameValueDataModel("DVD Playback", specEntertainment.getString("dvdPlayback")));
        entertainmentList.add(new NameValueDataModel("AM/FM Radio", specEntertainment.getString("radio")));
        entertainmentList.add(new NameValueDataModel("iPod Compatibility", specEntertainment.getString("iPodCompatibility")));
        entertainmentList.add(new NameValueDataModel("Internal Hard-drive", specEntertainment.getString("internalHardDrive")));
        entertainmentList.add(new NameValueDataModel("Steering mounted controls", specEntertainment.getString("steeringMountedControl")));
        entertainmentList.add(new NameValueDataModel("Voice Command", specEntertainment.getString("voiceCommand")));
        featureChildItemList.put(featureHeaderItem11, entertainmentList);

        List<NameValueDataModel> warrantyList = new ArrayList<>();
        // Years and kilometres are both copied as plain text, with no unit appended.
        warrantyList.add(new NameValueDataModel("Warranty (Years)", specWarranty.getString("warrantyYears")));
        warrantyList.add(new NameValueDataModel("Warranty (Kilometres)", specWarranty.getString("warrantyKms")));
        featureChildItemList.put(featureHeaderItem12, warrantyList);

        // The overview repeats a subset of rows from the groups above. The values are read again
        // from the same JSON objects into new NameValueDataModel instances, so the Overview tab
        // needs no lookup into either map.
        overViewList = new ArrayList<>();
        overViewList.add(new NameValueDataModel("Length", specBody.getString("length") + " mm"));
        overViewList.add(new NameValueDataModel("Width", specBody.getString("width") + " mm"));
        overViewList.add(new NameValueDataModel("Height", specBody.getString("height") + " mm"));
        overViewList.add(new NameValueDataModel("Seating Capacity", specBody.getString("seatingCapacity") + " Person"));

        overViewList.add(new NameValueDataModel("Displacement", specEngine.getString("displacement") + " cc"));
        overViewList.add(new NameValueDataModel("Fuel Type", specFuel.getString("fuelType")));
        overViewList.add(new NameValueDataModel("Max Power (bhp@rpm)", specEngine.getString("maxPowerBhp") + " bhp @ " + specEngine.getString("maxPowerRpm") + " RMP"));
        overViewList.add(new NameValueDataModel("Max Torque (Nm@rpm)", specEngine.getString("maxTorqueNm") + " Nm @ " + specEngine.getString("maxTorqueRpm") + " RMP"));
        overViewList.add(new NameValueDataModel("Mileage (ARAI)", specFuel.getString("mileage") + " kmpl"));
        overViewList.add(new NameValueDataModel("Alternate Fuel", specFuel.getString("alternateFuelType")));
        overViewList.add(new NameValueDataModel("Transmission Type", specEngine.getString("transmissionType")));
        overViewList.add(new NameValueDataModel("No of gears", specEngine.getString("noOfGears") + " Gears"));
        overViewList.add(new NameValueDataModel("Drivetrain", specEngine.getString("driveTrain")));

        // Five feature rows close the overview, after the spec rows and in this order.
        overViewList.add(new NameValueDataModel("Air Conditioner", specConfortAndConvenience.getString("airConditioner")));
        overViewList.add(new NameValueDataModel("Power Windows", specDoorsAndWindows.getString("powerWindows")));
        overViewList.add(new NameValueDataModel("Central Locking", specSecurity.getString("centralLocking")));
        overViewList.add(new NameValueDataModel("Anti-Lock Braking System (ABS)", specBrakingAndTraction.getString("antiLockBrakingSystem")));
        overViewList.add(new NameValueDataModel("AirBags", specSafety.getString("airBags")));

        // A missing "specColors" array throws like any other key. Only failures inside the try
        // below are confined to a single colour.
        JSONArray carColors = specObject.getJSONArray("specColors");
        carColorList = new ArrayList<>();
        // Visits every entry. An empty array leaves carColorList empty rather than null.
        for (int i = 0; i < carColors.length(); i++) {
            // "colorRGB" holds a prefix and the colour string separated by ':'
            String[] rgb = carColors.getJSONObject(i).getString("colorRGB").split(":");
            try {
                // A colour that does not parse is skipped; the rest are kept.
                NameValueDataModel nameValueDataModel = new NameValueDataModel(Color.parseColor(rgb[1]), carColors.getJSONObject(i).getString("colorName"));
                carColorList.add(nameValueDataModel);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
