/*
 * Lists new car models page by page from a web API, in one of two modes picked by the CarMakeID
 * extra. With 0 it requests recent launches, and the filter drawer and its menu item are
 * unavailable. With any other value it posts the make, fuel, body-type, price and sort filters
 * chosen in the end drawer. Every filter change resets current_page, empties the list and calls
 * newCarModelListAPICall, which on success appends a page, queues one native ad and a trailing
 * null, then re-attaches the load-more hook that the scroll listener fires near the list end. Make
 * selections live in a list shared with SelectBrandActivity, so they are cleared when leaving
 * filtered mode.
 */
package com.gallazo.navicaranausers;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.jaygoo.widget.RangeSeekBar;
import com.gallazo.adapter.NewCarAdapter;
import com.gallazo.connection.WebConnections;
import com.gallazo.data.CarModelDataModel;
import com.gallazo.data.RawData;
import com.gallazo.data.SelectionDataModel;
import com.gallazo.navicarnausers.R;
import com.gallazo.view.ExceptionHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewCarActivity extends AppCompatActivity{
    Context context;
    RequestQueue queue;
    ProgressDialog progress;
    CarModelDataModel carModelDataModel;
    /**
     * Mixed rows: parsed car models, native ad objects inserted by addAdsInList, and one null
     * placeholder at the end after each successful page.
     */
    List<Object> newCarModelDataModelList;
    /**
     * The selection flags on these models are the filter state: the dialog checkboxes write them
     * and the request builder reads them.
     */
    List<SelectionDataModel> makeSelectionModelList, fuelSelectionModelList, carBodyTypeList;
    DrawerLayout drawerLayout;
    RecyclerView recyclerView;
    NewCarAdapter newCarAdapter;
    TextView txtvResetFilter, txtvFilterPrice, txtvSelectedCarModelName, txtvSelectedFuelName, txtvSelectedBodyType, txtvNoCarAval, txtvSortBy;
    CardView layCarMake, layFuelType, layBodyType, layCarSortBy;
    RangeSeekBar rangeSeekBar;
    DecimalFormat formatter;
    LinearLayout layClearFilter;
    /**
     * Slider values as whole-number strings in lakh; "0" marks an open bound, and the request
     * appends five zeros, e.g. "5" becomes "500000".
     */
    String minPrice = "0", maxPrice = "0";
    /**
     * Index of the next page to request; 0 also means a fresh load, which shows and later
     * dismisses the blocking progress dialog.
     */
    int current_page = 0;
    int pageSize = 15, sortByPrice = 1;
    /**
     * List index for the next ad, set per page in the response handler and read only when the ad
     * loader calls back.
     */
    int adPosition = 0;

    int carMakeID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Installed as the JVM-wide default, so it receives uncaught exceptions from any thread
        // that has no handler of its own.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.activity_nav_drawer_new_car);

        context = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout_new_car_filter);

        // 0 when the extra is absent; that value selects launched mode over filtered mode
        // throughout the activity.
        carMakeID = getIntent().getIntExtra("CarMakeID", 0);

        // Same list object as the static field in SelectBrandActivity, so ticks changed here are
        // seen there too; clearMakeSelection resets them on leaving.
        makeSelectionModelList = SelectBrandActivity.makeSelectionDataModelList;
        fuelSelectionModelList = new ArrayList<SelectionDataModel>();
        // The int is the id sent in fuelTypeIDs; every entry starts unselected.
        fuelSelectionModelList.add(new SelectionDataModel(2,"Diesel", false));
        fuelSelectionModelList.add(new SelectionDataModel(3,"Petrol", false));
        fuelSelectionModelList.add(new SelectionDataModel(4,"Electric", false));
        fuelSelectionModelList.add(new SelectionDataModel(5,"CNG", false));

        carBodyTypeList = new ArrayList<SelectionDataModel>();
        // Each body type id here is expanded into a group of ids when the request is built.
        carBodyTypeList.add(new SelectionDataModel(17, "Hatchback", false));
        carBodyTypeList.add(new SelectionDataModel(13,"Sedan", false));
        carBodyTypeList.add(new SelectionDataModel(1,"MPV", false));
        carBodyTypeList.add(new SelectionDataModel(6,"SUV", false));
        carBodyTypeList.add(new SelectionDataModel(2, "Sports", false));
        carBodyTypeList.add(new SelectionDataModel(10,"Super Car", false));
        carBodyTypeList.add(new SelectionDataModel(15,"Pickup Truck", false));
        carBodyTypeList.add(new SelectionDataModel(9, "Super Luxury Car", false));

        // init must run first: it creates the queue, progress dialog, views and adapter that the
        // first request and the label code below use.
        init();
        changeTypeFace();

        newCarModelListAPICall();

        if (carMakeID != 0) {
            setTitle("New Cars");
            String carModelName = "";
            for (int i = 0; i < makeSelectionModelList.size(); i++) {
                if (makeSelectionModelList.get(i).isSelection()) {
                    // The first name is added bare and later ones with a ", " prefix, so the label
                    // never starts with a separator.
                    carModelName += carModelName.equalsIgnoreCase("") ? makeSelectionModelList.get(i).getName() :  ", " + makeSelectionModelList.get(i).getName();
                }
            }

            if (carModelName.equalsIgnoreCase("")) {
                txtvSelectedCarModelName.setVisibility(View.GONE);
            } else {
                txtvSelectedCarModelName.setVisibility(View.VISIBLE);
                txtvSelectedCarModelName.setText(carModelName);
            }

        } else {
            setTitle("New Launched Cars");
            // Launched mode has no filters, so the drawer cannot be swiped open;
            // onPrepareOptionsMenu also hides its menu item.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * Builds the request queue, progress dialog and views, then wires the scroll pager, slider,
     * clear, filter and sort controls; each control that changes filters empties the list and
     * reloads page 0.
     */
    private void init() {
        queue = Volley.newRequestQueue(context);
        progress = new ProgressDialog(context);
        // "#0" rounds a slider float to a whole number with no grouping, e.g. 12.6 gives "13".
        formatter = new DecimalFormat("#0");

        txtvNoCarAval = (TextView) findViewById(R.id.txtv_no_car_for_manufacturer);
        txtvResetFilter = (TextView) findViewById(R.id.txtv_new_car_filter_reset);
        txtvFilterPrice = (TextView) findViewById(R.id.txtv_new_car_filter_price);

        txtvSelectedCarModelName = (TextView) findViewById(R.id.txtv_new_car_filter_selected_model);
        txtvSelectedFuelName = (TextView) findViewById(R.id.txtv_new_car_filter_selected_fuel);
        txtvSelectedBodyType = (TextView) findViewById(R.id.txtv_new_car_filter_selected_body_type);
        txtvSortBy = (TextView) findViewById(R.id.txtv_car_filter_sort_by);

        rangeSeekBar = (RangeSeekBar) findViewById(R.id.seekBar_new_car_filter);
        layClearFilter = (LinearLayout) findViewById(R.id.lay_car_clear_filter);
        layCarMake = (CardView) findViewById(R.id.lay_new_car_filter_make);
        layFuelType = (CardView) findViewById(R.id.lay_new_car_filter_fuel);
        layBodyType = (CardView) findViewById(R.id.lay_new_car_filter_body_type);
        layCarSortBy = (CardView) findViewById(R.id.lay_car_filter_sort_by);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_new_car);

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Fires onLoadMore once the last visible position is within visibleThreshold of the end,
        // e.g. with 16 rows and threshold 1, reaching position 15 triggers it. The hook is null
        // while a request runs, so repeated scroll events do not stack requests.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    if (totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        if (newCarAdapter.onLoadMoreListener != null) {
                            newCarAdapter.onLoadMoreListener.onLoadMore();
                        }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        newCarModelDataModelList = new ArrayList<>();
        newCarAdapter = new NewCarAdapter(newCarModelDataModelList, context);
        recyclerView.setAdapter(newCarAdapter);

        // Slider units are lakh from 1 to 40; a thumb at either end means no bound on that side.
        rangeSeekBar.setRange(1, 40);
        rangeSeekBar.setValue(1, 40);
        rangeSeekBar.setOnRangeChangedListener(new RangeSeekBar.OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                // Only the label and price strings change here; the reload happens on finger lift
                // in the touch listener below.
                minPrice = formatter.format(leftValue);
                maxPrice = formatter.format(rightValue);
                if (leftValue == 1 && rightValue == 40) {
                    txtvFilterPrice.setText("All Ranges");
                    minPrice = "0";
                    maxPrice = "0";
                } else if (leftValue != 1 && rightValue == 40) {
                    maxPrice = "0";
                    txtvFilterPrice.setText("Above " + formatter.format(leftValue) + " lakh");
                } else if (leftValue != 1 && rightValue != 40){
                    txtvFilterPrice.setText(getString(R.string.rs) + formatter.format(leftValue) + " lakh - " + getString(R.string.rs) + formatter.format(rightValue) + " lakh");
                } else {
                    txtvFilterPrice.setText("Below " + formatter.format(rightValue) + " lakh");
                }
            }
        });

        // Reloads from page 0 only on ACTION_UP, so dragging does not send a request per move;
        // returning false lets the seek bar still handle the event itself.
        rangeSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    current_page = 0;
                    newCarModelDataModelList.clear();
                    newCarAdapter.notifyDataSetChanged();
                    newCarModelListAPICall();
                }
                return false;
            }
        });


        // Resets slider, make, fuel and body flags and their labels, sets both prices back to the
        // open "0", then reloads from page 0.
        layClearFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rangeSeekBar.setValue(1, 40);
                txtvFilterPrice.setText("All Ranges");

                clearMakeSelection();

                for (int i = 0; i < fuelSelectionModelList.size(); i++) {
                    fuelSelectionModelList.get(i).setSelection(false);
                }
                txtvSelectedFuelName.setVisibility(View.GONE);
                txtvSelectedFuelName.setText("");

                for (int i = 0; i < carBodyTypeList.size(); i++) {
                    carBodyTypeList.get(i).setSelection(false);
                }
                txtvSelectedBodyType.setVisibility(View.GONE);
                txtvSelectedBodyType.setText("");

                current_page = 0;
                newCarModelDataModelList.clear();
                newCarAdapter.notifyDataSetChanged();

                minPrice = "0";
                maxPrice = "0";
                newCarModelListAPICall();
            }
        });

        layCarMake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                carManufactureListBox(makeSelectionModelList, 1);
            }
        });

        layFuelType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                carManufactureListBox(fuelSelectionModelList, 2);
            }
        });

        layBodyType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                carManufactureListBox(carBodyTypeList, 3);
            }
        });

        layCarSortBy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // sortByPrice 1 means price low to high and 0 means high to low.
                if (sortByPrice == 1) {
                    sortByPrice = 0;
                    txtvSortBy.setText("Price -- High to Low");
                } else {
                    sortByPrice = 1;
                    txtvSortBy.setText("Price -- Low to High");
                }

                // A new order invalidates the pages already loaded, so the list restarts at page
                // 0.
                current_page = 0;
                newCarModelDataModelList.clear();
                newCarAdapter.notifyDataSetChanged();
                newCarModelListAPICall();
            }
        });
    }

    private void changeTypeFace() {
        // Loaded from the app assets; the reset and arrow TextViews are drawn with this icon font.
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/MaterialIcons-Regular.ttf");

        txtvResetFilter.setTypeface(font);

        TextView txtvSelectCarMake = (TextView) findViewById(R.id.txtv_new_car_filter_arrow_make);
        txtvSelectCarMake.setTypeface(font);

        TextView txtvSelectFuelType = (TextView) findViewById(R.id.txtv_new_car_filter_arrow_fuel);
        txtvSelectFuelType.setTypeface(font);

        TextView txtvSelectBodyType = (TextView) findViewById(R.id.txtv_new_car_filter_arrow_body_type);
        txtvSelectBodyType.setTypeface(font);
    }

    /**
     * filterType picks the dialog header and the label that shows the result: 1 make, 2 fuel, 3 body
     * type.
     */
    private void carManufactureListBox(final List<SelectionDataModel> selectionModelList, final int filterType) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_car_manufacture_list);

        TextView txtvFilterHeader = (TextView) dialog.findViewById(R.id.txtv_filter_dialog_header);
        Button btnCancelFilter = (Button) dialog.findViewById(R.id.btn_cancel_filter);
        Button btnApplyFilter = (Button) dialog.findViewById(R.id.btn_apply_filter);

        RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.recycler_car_manufacturer);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        // The adapter edits the passed models in place, so a tick changes the shared selection at
        // once; Cancel only dismisses and leaves those flags as ticked.
        CarManufacturerFilterAdapter carManufacturerFilterAdapter = new CarManufacturerFilterAdapter(context, selectionModelList);
        recyclerView.setAdapter(carManufacturerFilterAdapter);

        if (filterType == 1) {
            txtvFilterHeader.setText("Select Manufacturer");
        } else if (filterType == 2) {
            txtvFilterHeader.setText("Select Fuel Type");
        } else {
            txtvFilterHeader.setText("Select Body Type");
        }

        btnCancelFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnApplyFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joins the ticked names with ", "; with none ticked the label is still made
                // visible, holding an empty string.
                String carModelName = "";
                for (int i = 0; i < selectionModelList.size(); i++) {
                    if (selectionModelList.get(i).isSelection()) {
                        carModelName += carModelName.equalsIgnoreCase("") ? selectionModelList.get(i).getName() :  ", " + selectionModelList.get(i).getName();
                    }
                }
                dialog.dismiss();

                if (filterType == 1) {
                    txtvSelectedCarModelName.setVisibility(View.VISIBLE);
                    txtvSelectedCarModelName.setText(carModelName);
                } else if (filterType == 2) {
                    txtvSelectedFuelName.setVisibility(View.VISIBLE);
                    txtvSelectedFuelName.setText(carModelName);
                } else if (filterType == 3) {
                    txtvSelectedBodyType.setVisibility(View.VISIBLE);
                    txtvSelectedBodyType.setText(carModelName);
                } else if (filterType == 4) {
                    txtvSortBy.setText(carModelName);
                }

                // Any applied selection changes the result set, so paging restarts from 0.
                current_page = 0;
                newCarModelDataModelList.clear();
                newCarAdapter.notifyDataSetChanged();
                newCarModelListAPICall();
            }
        });

        dialog.show();

        // After show, the window attributes are copied, set to full width and content height, and
        // written back.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    private void newCarModelListAPICall() {

        // The load-more hook is detached before each request so that scrolling cannot start a
        // second request for the same page. It is attached again only after a successful response,
        // so an error or a non-success status stops paging. A request still pending for the old
        // filters is cancelled, so its answer never reaches the list cleared for the new ones.
        removeLoadMoreListener();
        queue.cancelAll(this);

        // Only a fresh load blocks the screen; later pages keep the list usable while they load.
        if (current_page <= 0) {
            progress.setCancelable(false);
            progress.setMessage("Wait while loading...");
            progress.show();
        }

        JSONObject jsonParamObj = new JSONObject();

        String url;
        // carMakeID 0 lists new launches with paging keys "index"/"offset". The filtered call
        // sends the page number under "offset" and the page size (pageSize, 15)
        // under "limit".
        if (carMakeID == 0) {
            try {
                jsonParamObj.put("apiKey", "YOUR_API_KEY");
                jsonParamObj.put("makeid", carMakeID);
                jsonParamObj.put("index", current_page);
                jsonParamObj.put("offset", pageSize);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            url = WebConnections.api_link + "GetCarModel";
        } else {
            // Each string becomes a comma list of selected ids in list order, e.g. Diesel and CNG
            // ticked give "2,5"; nothing ticked gives an empty string.
            String carMakeIDForQuery = "", carFuelTypeIDForQuery = "";String carBodyTypeForQuery = "";

            for (int i = 0; i < makeSelectionModelList.size(); i++) {
                if (makeSelectionModelList.get(i).isSelection()) {
                    carMakeIDForQuery +=
                                        (carMakeIDForQuery.equalsIgnoreCase("") ?
                                        makeSelectionModelList.get(i).getId() :
                                        "," + makeSelectionModelList.get(i).getId());
                }
            }

            for (int i = 0; i < fuelSelectionModelList.size(); i++) {
                if (fuelSelectionModelList.get(i).isSelection()) {
                    carFuelTypeIDForQuery +=
                                            (carFuelTypeIDForQuery.equalsIgnoreCase("") ?
                                            fuelSelectionModelList.get(i).getId() :
                                            "," + fuelSelectionModelList.get(i).getId());
                }
            }

            // A selected body type is sent as its whole id group, e.g. Hatchback and SUV give
            // "17,12,4,16,6,14,7,8".
            for (int i = 0; i < carBodyTypeList.size(); i++) {
                if (carBodyTypeList.get(i).isSelection()) {
                    if (carBodyTypeList.get(i).getId() == 17) {
                        carBodyTypeForQuery += carBodyTypeForQuery.equalsIgnoreCase("") ?
                                "17,12,4,16" : ",17,12,4,16";
                    } else if (carBodyTypeList.get(i).getId() == 13) {
                        carBodyTypeForQuery += carBodyTypeForQuery.equalsIgnoreCase("") ?
                                "13,11,5,3" : ",13,11,5,3";
                    } else if (carBodyTypeList.get(i).getId() == 1) {
                        carBodyTypeForQuery += carBodyTypeForQuery.equalsIgnoreCase("") ?
                                "1,18,19" : ",1,18,19";
                    } else if (carBodyTypeList.get(i).getId() == 6) {
                        carBodyTypeForQuery += carBodyTypeForQuery.equalsIgnoreCase("") ?
                                "6,14,7,8" : ",6,14,7,8";
                    } else if (carBodyTypeList.get(i).getId() == 2) {
                        carBodyTypeForQuery += carBodyTypeForQuery.equalsIgnoreCase("") ?
                                "2" : ",2";
                    } else if (carBodyTypeList.get(i).getId() == 10) {
                        carBodyTypeForQuery += carBodyTypeForQuery.equalsIgnoreCase("") ?
                                "10" : ",10";
                    }  else if (carBodyTypeList.get(i).getId() == 15) {
                        carBodyTypeForQuery += carBodyTypeForQuery.equalsIgnoreCase("") ?
                                "15" : ",15";
                    } else if (carBodyTypeList.get(i).getId() == 9) {
                        carBodyTypeForQuery += carBodyTypeForQuery.equalsIgnoreCase("") ?
                                "9" : ",9";
                    }
                }
            }

            try {
                jsonParamObj.put("apiKey", "YOUR_API_KEY");
                // Appending five zeros turns lakh into plain units, e.g. "12" becomes "1200000";
                // the open bound "0" becomes "000000".
                jsonParamObj.put("minPrice", minPrice + "00000");
                jsonParamObj.put("maxPrice", maxPrice + "00000");
                jsonParamObj.put("makeIDs", carMakeIDForQuery);
                jsonParamObj.put("fuelTypeIDs", carFuelTypeIDForQuery);
                jsonParamObj.put("bodyTypeIDs", carBodyTypeForQuery);//17,12,4,16 = Hatchback ,13,11,5,3 = Sedan ,1,18,19=MPV ,6,14,7,8=SUV ,2='Sports' ,10= Super Car ,15= Pickup Truck ,9= Super Luxury Car
                jsonParamObj.put("offset", current_page);
                jsonParamObj.put("limit", pageSize);
                jsonParamObj.put("sortByPrice", sortByPrice);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            url = WebConnections.api_link + "GetCarModelsWithFilters";
        }

        // Serialised once into a final string so the anonymous request below can return it from
        // getBody.
        final String mRequestBody = jsonParamObj.toString();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                // current_page is not yet incremented here, so this matches the check that showed
                // the dialog.
                if (current_page <= 0) {
                    progress.dismiss();
                }

                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    if (status == RawData.SUCCESS) {
                        JSONArray carModelArray = jsonObject.getJSONArray("carModelList");

                        // On later pages the last element is the previous page's null placeholder;
                        // it is removed before new rows are appended, and notifyItemRemoved gets
                        // its old index, which now equals size.
                        if (current_page > 0) {
                            if (newCarModelDataModelList.size() > 0) {
                                newCarModelDataModelList.remove(newCarModelDataModelList.size() - 1);
                            }
                            newCarAdapter.notifyItemRemoved(newCarModelDataModelList.size());
                        }
                        for (int i = 0; i < carModelArray.length(); i++) {
                            // Rows are parsed by CarModelDataModel.parseCarModelDataModel and
                            // appended in the order the server returned them.
                            carModelDataModel = CarModelDataModel.parseCarModelDataModel(carModelArray.getJSONObject(i));
                            newCarModelDataModelList.add(carModelDataModel);
                        }

                        // Targets the fifth row of this page, clamped to the list end when the
                        // page is short, e.g. page 0 with 3 rows gives 4, then 2 < 4 so the ad
                        // slot becomes index 3.
                        adPosition = (pageSize * current_page) + 4;

                        if ((newCarModelDataModelList.size()-1) < adPosition) {
                            adPosition = newCarModelDataModelList.size();
                        }

                        // Even pages request a content ad and odd pages an app-install ad.
                        if (current_page%2 == 0) {
                            addAdsInList(1);
                        } else {
                            addAdsInList(0);
                        }

                        // Incremented before the hook is re-attached, so the next onLoadMore
                        // requests the following page.
                        current_page++;

                        // Trailing null placeholder, removed by the next page's response or by a
                        // later non-success status.
                        newCarModelDataModelList.add(null);

                         /*set items in recyclerview*/
                        if (newCarModelDataModelList != null) {
                            newCarAdapter.notifyDataSetChanged();
                        }

                        loadMoreListener();
                    } else if(current_page > 0)  {
                        if (newCarModelDataModelList.size() > 0) {
                            newCarModelDataModelList.remove(newCarModelDataModelList.size() - 1);
                        }
                        newCarAdapter.notifyItemRemoved(newCarModelDataModelList.size());
                    }

                    // Any element, even just the trailing null, keeps the list visible; only a
                    // fully empty list shows the no-cars text.
                    if (newCarModelDataModelList.size() > 0) {
                        recyclerView.setVisibility(View.VISIBLE);
                        txtvNoCarAval.setVisibility(View.GONE);
                    } else {
                        txtvNoCarAval.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    // A malformed body lands here after the dialog was dismissed, leaving the list
                    // as it was and the hook detached.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The progress dialog is shown only for the first page, so it is dismissed only
                // then.
                if (current_page <= 0) {
                    progress.dismiss();
                }
                // A failed later page leaves its trailing null placeholder in the list.
                Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_LONG).show();
            }

        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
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
        stringRequest.setRetryPolicy(RawData.defaultRetryPolicy);
        // The tag ties the request to this activity, so cancelAll(this) at the start of the next
        // call can cancel it.
        stringRequest.setTag(this);
        queue.add(stringRequest);
    }

    private void addAdsInList(int adNum) {
        // The ad unit id comes from a string resource; each call builds a fresh loader for a
        // single ad.
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.NativeExpressAdView));
        AdLoader adLoader;

        // 0 requests an app-install ad, any other value a content ad.
        if (adNum == 0) {
            adLoader = builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                    // The ad is inserted when the loader calls back, not at request time. The list
                    // then holds car models, ad objects and the trailing null together, so the
                    // adapter has to handle all three kinds. A filter change may have emptied the
                    // list meanwhile; a slot beyond its end then drops the ad.
                    if (adPosition <= newCarModelDataModelList.size()) {
                        newCarModelDataModelList.add(adPosition, appInstallAd);
                        newCarAdapter.notifyDataSetChanged();
                    }
                }
            }).withAdListener(new AdListener() {
                // Failures are ignored: no ad is inserted and the list is left as it was.
                @Override
                public void onAdFailedToLoad(int errorCode) {
                }
            }).build();
        } else {
            adLoader = builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(NativeContentAd contentAd) {
                    // Same bound check as the app-install branch; adPosition is read at callback
                    // time, so a newer page may already have moved it.
                    if (adPosition <= newCarModelDataModelList.size()) {
                        newCarModelDataModelList.add(adPosition, contentAd);
                        newCarAdapter.notifyDataSetChanged();
                    }
                }
            }).withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {

                }
            }).build();
        }
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /*check last visible item for load more*/
    int lastVisibleItem, totalItemCount;
    /**
     * With 1, loading starts once the last row is on screen.
     */
    int visibleThreshold = 1;

    /*get response on load more listener*/
    void loadMoreListener() {
        // The hook calls newCarModelListAPICall, which detaches it again before sending, so each
        // attached hook starts at most one request.
        newCarAdapter.setOnLoadMoreListener(new NewCarAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                newCarModelListAPICall();
            }
        });
    }

    void removeLoadMoreListener() {
        // Does nothing while the adapter has not been created.
        if (newCarAdapter != null) {
            newCarAdapter.setOnLoadMoreListener(null);
        }
    }

    /**
     * Binds a list of SelectionDataModel to checkboxes for the filter dialog, with each row
     * writing its tick straight into its model.
     */
    public class CarManufacturerFilterAdapter extends RecyclerView.Adapter<CarManufacturerFilterAdapter.MyViewHolder> {

        Context context;
        List<SelectionDataModel> selectionDataModelList;

        public CarManufacturerFilterAdapter(Context context, List<SelectionDataModel> selectionDataModelList) {
            this.context = context;
            this.selectionDataModelList = selectionDataModelList;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_car_manufacture_filter, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            // The holder keeps the bound model, so the check listener writes to the row now shown
            // rather than one from before recycling.
            holder.selectionDataModel = selectionDataModelList.get(position);
            holder.chbxCarManufacturer.setText(holder.selectionDataModel.getName());

            // The listener is replaced before setChecked below, so the state change that binding
            // itself causes writes this row's own flag back, not the previous model's.
            holder.chbxCarManufacturer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        holder.selectionDataModel.setSelection(true);
                    } else {
                        holder.selectionDataModel.setSelection(false);
                    }
                }
            });

            if (holder.selectionDataModel.isSelection()) {
                holder.chbxCarManufacturer.setChecked(true);
            } else {
                holder.chbxCarManufacturer.setChecked(false);
            }
        }

        @Override
        public int getItemCount() {
            return selectionDataModelList.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            CheckBox chbxCarManufacturer;
            SelectionDataModel selectionDataModel;

            public MyViewHolder(View itemView) {
                super(itemView);
                chbxCarManufacturer = (CheckBox) itemView.findViewById(R.id.chbx_car_manu_filter);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_filter_car, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up first closes an open drawer; otherwise it leaves like Back, clearing the shared make
        // selection in filtered mode.
        if (id == android.R.id.home) {
            if(!(drawerLayout.isDrawerOpen(Gravity.END))) {
                if (carMakeID != 0) {
                    clearMakeSelection();
                }
                finish();
                overridePendingTransition(R.anim.animation_back_right, R.anim.animation_back_left);
                return true;
            } else {
                drawerLayout.closeDrawer(Gravity.END);
            }
        } else if (id == R.id.action_filter) {
            if(!(drawerLayout.isDrawerOpen(Gravity.END))) {
                drawerLayout.openDrawer(Gravity.END);
            } else {
                drawerLayout.closeDrawer(Gravity.END);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Launched mode has no filters, so the filter action is hidden.
        if (carMakeID == 0) {
            menu.findItem(R.id.action_filter).setVisible(false);
        }
        return true;
    }


    @Override
    public void onBackPressed() {
        // Back closes the drawer first; only a later press leaves, and in filtered mode the make
        // ticks are cleared so the shared list no longer holds them.
        if(drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawer(Gravity.END);
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.animation_back_right, R.anim.animation_back_left);
            if (carMakeID != 0) {
                clearMakeSelection();
            }
        }
    }

    /**
     * Resets every make flag in the shared list and hides and empties the make summary label.
     */
    private void clearMakeSelection() {
        for (int i = 0; i < makeSelectionModelList.size(); i++) {
            makeSelectionModelList.get(i).setSelection(false);
        }
        txtvSelectedCarModelName.setVisibility(View.GONE);
        txtvSelectedCarModelName.setText("");
    }
}
