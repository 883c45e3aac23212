/*
 * onCreate runs init first, which creates prefs, the queue, the toolbar and drawer, the map
 * fragment and the list layouts, because everything after it reads these fields. onCreate then
 * shows the help screen if needed and sends the data-set and home-content requests. onResume runs
 * after onCreate and on each return, and asks for the temp cart each time. The cart reply writes
 * CartItemCount to prefs and calls invalidateOptionsMenu, so onPrepareOptionsMenu can show or hide
 * the cart action. Location-permission results are passed on to the map fragment in
 * home_map_container.
 */
package com.gallazo.navicaranausers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.gallazo.adapter.NewLaunchTrendingAdapter;
import com.gallazo.adapter.TrendingCarAdapter;
import com.gallazo.connection.GetDataSets;
import com.gallazo.connection.WebConnections;
import com.gallazo.data.AppPreferenceData;
import com.gallazo.data.CarModelDataModel;
import com.gallazo.data.MenuGridDataModel;
import com.gallazo.data.RawData;
import com.gallazo.data.TempCartDataModel;
import com.gallazo.navicarnausers.R;
import com.gallazo.view.ExceptionHandler;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The home screen: toolbar with the navigation drawer, the map container and the menu grid. On
 * start it shows the help overlay once, loads the user's cars, the user's temp cart and the home
 * content (banners, trending and new-launch models).
 */
public class HomeActivity extends AppCompatActivity {

    Context context;
    AppPreferenceData appPreferenceData;
    RequestQueue queue;
    Toolbar toolbar;
    DrawerLayout drawer;
    NavigationView navigationView;
    /**
     * The trending and new-launch rows get their adapters only when the home content arrives, so
     * they are empty until then.
     */
    RecyclerView recyclerViewMenu, recyclerViewTrending, recyclerViewNewLaunch;
    /** UserLocationActivity stores the picked place itself; the map recentres on it when Home resumes. */
    static final int USER_LOCATION_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(HomeActivity.this));

        setContentView(R.layout.activity_home);
        context = this;
        init();

        // The help screen opens on top while the stored flag is false; this class never sets the
        // flag.
        if (!appPreferenceData.getStoredBooleanValue(AppPreferenceData.HomeHelpScreen)) {
            startActivity(new Intent(context, HomeHelpScreenActivity.class));
        }
        new GetDataSets(context).getDataSets(100);
        // Network errors in this request are only printed, so the banners and rows stay empty.
        getHomeContent();
    }

    /** The drawer's header shows the stored name, which MyProfileActivity may have changed meanwhile. */
    @Override
    protected void onResume() {
        super.onResume();
        ((TextView) navigationView.getHeaderView(0).findViewById(R.id.txtv_nav_user_name))
                .setText(appPreferenceData.getStoredValue(AppPreferenceData.UserName));
        // The centre and cart screens change the cart; the cart action shows it as it is now.
        getTempCart();
    }

    private void init() {
        appPreferenceData = new AppPreferenceData(context);
        queue = Volley.newRequestQueue(context);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Makes the toolbar the action bar, so menu_home and the drawer toggle appear in it.
        setSupportActionBar(toolbar);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Sets the toggle icon to match the drawer's current open or closed state.
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // The drawer closes for every item, even one that matches none of the branches
                // below.
                drawer.closeDrawer(GravityCompat.START);
                if (item.getItemId() == R.id.nav_user_location) {
                    startActivityForResult(new Intent(context, UserLocationActivity.class), USER_LOCATION_REQUEST);
                    overridePendingTransition(R.anim.animation_right, R.anim.animation_left);
                } else if (item.getItemId() == R.id.nav_used_cars) {
                    // fromActivity 1 makes UsedCarActivity list the used cars.
                    startActivity(new Intent(context, UsedCarActivity.class).putExtra("fromActivity", 1));
                    overridePendingTransition(R.anim.animation_right, R.anim.animation_left);
                } else if (item.getItemId() == R.id.nav_recommended_cars) {
                    // Without fromActivity 1 UsedCarActivity lists the recommended cars.
                    startActivity(new Intent(context, UsedCarActivity.class));
                    overridePendingTransition(R.anim.animation_right, R.anim.animation_left);
                } else if (item.getItemId() == R.id.nav_new_cars) {
                    startActivity(new Intent(context, SelectBrandActivity.class));
                    overridePendingTransition(R.anim.animation_right, R.anim.animation_left);
                } else if (item.getItemId() == R.id.nav_new_launched_cars) {
                    // Without a CarMakeID NewCarActivity lists the new launches.
                    startActivity(new Intent(context, NewCarActivity.class));
                    overridePendingTransition(R.anim.animation_right, R.anim.animation_left);
                } else if (item.getItemId() == R.id.nav_user_profile) {
                    startActivity(new Intent(context, UserProfileActivity.class));
                    overridePendingTransition(R.anim.animation_right, R.anim.animation_left);
                } else if (item.getItemId() == R.id.nav_my_cars) {
                    startActivity(new Intent(context, MyCarsActivity.class));
                    overridePendingTransition(R.anim.animation_right, R.anim.animation_left);
                } else if (item.getItemId() == R.id.nav_my_orders) {
                    startActivity(new Intent(context, MyOrderListActivity.class));
                    overridePendingTransition(R.anim.animation_right, R.anim.animation_left);
                } else if (item.getItemId() == R.id.nav_offers) {
                    startActivity(new Intent(context, OfferAndDiscountActivity.class));
                    overridePendingTransition(R.anim.animation_right, R.anim.animation_left);
                } else if (item.getItemId() == R.id.nav_amc) {
                    // initMyCar true: the AMC of the default car, not of a car opened earlier.
                    startActivity(new Intent(context, AMCListActivity.class).putExtra("initMyCar", true));
                    overridePendingTransition(R.anim.animation_right, R.anim.animation_left);
                }
                // Returning true marks the tapped item as selected in the drawer.
                return true;
            }
        });

        // replace swaps out any fragment already in the container, so a recreated activity still
        // holds one map.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.home_map_container, HomeMapFragment.newInstance(0)).commit();

        recyclerViewMenu = (RecyclerView) findViewById(R.id.rv_home_menu_grid);
        // The menu grid has three columns.
        recyclerViewMenu.setLayoutManager(new GridLayoutManager(context, 3));
        recyclerViewMenu.setAdapter(new MenuGridDataModel.MenuAdapter(this));

        recyclerViewTrending = (RecyclerView) findViewById(R.id.rv_home_trending_cars);
        recyclerViewTrending.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerViewNewLaunch = (RecyclerView) findViewById(R.id.rv_home_new_launch_cars);
        recyclerViewNewLaunch.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    /**
     * POST GetTempCart {"apiKey","userID"}. Status 1: the cart as TempCartDataModel.parseCartDataModel
     * reads it, plus tempOrderID; it goes to RawData with its item count and id in the prefs. Any
     * other status means no cart.
     */
    private void getTempCart() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("apiKey", "YOUR_API_KEY");
            jsonObject.put("userID", appPreferenceData.getStoredValue(AppPreferenceData.USER_ID));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String mRequestBody = jsonObject.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebConnections.api_link + "GetTempCart", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    if (result.getInt("status") == RawData.SUCCESS) {
                        // The cart is parsed before anything is stored, so a parse error there
                        // leaves RawData and prefs unchanged.
                        TempCartDataModel tempCartDataModel = TempCartDataModel.parseCartDataModel(result);
                        RawData.setTempCartDataModel(tempCartDataModel);
                        appPreferenceData.storeIt(AppPreferenceData.TempOrderID, result.getInt("tempOrderID"));
                        appPreferenceData.storeIt(AppPreferenceData.CartItemCount, tempCartDataModel.getCartItemCount());
                    } else {
                        // Any other status clears the cart. A CartItemCount of 0 then hides the
                        // cart action.
                        RawData.setTempCartDataModel(null);
                        appPreferenceData.storeIt(AppPreferenceData.TempOrderID, 0L);
                        appPreferenceData.storeIt(AppPreferenceData.CartItemCount, 0L);
                    }
                    // Makes onPrepareOptionsMenu run again, so the cart action reads the
                    // CartItemCount just stored.
                    invalidateOptionsMenu();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error keeps the cart data from the last successful reply.
                error.printStackTrace();
            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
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
                return "application/json";
            }
        };
        stringRequest.setRetryPolicy(RawData.defaultRetryPolicy);
        queue.add(stringRequest);
    }

    /** POST GetHomeContent {"apiKey","userID"}; the reply goes to showHomeContent. */
    private void getHomeContent() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("apiKey", "YOUR_API_KEY");
            jsonObject.put("userID", appPreferenceData.getStoredValue(AppPreferenceData.USER_ID));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String mRequestBody = jsonObject.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebConnections.api_link + "GetHomeContent", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // If the reply is not valid JSON, or a list is missing, the rows stay empty.
                    showHomeContent(new JSONObject(response));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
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
                return "application/json";
            }
        };
        stringRequest.setRetryPolicy(RawData.defaultRetryPolicy);
        queue.add(stringRequest);
    }

    /**
     * GetHomeContent's reply, status 1: listTrendingCars and listNewLaunchCars (models as
     * CarModelDataModel.parseCarModelDataModel reads them) in their lists; a tap opens NewCarDetailActivity.
     */
    private void showHomeContent(JSONObject result) throws JSONException {
        // Any other status leaves the banners and both rows as they were.
        if (result.getInt("status") == RawData.SUCCESS) {
            // The banners are set first; a missing listBanners throws before either row gets an
            // adapter.
            showBanners(result.getJSONArray("listBanners"));
            recyclerViewTrending.setAdapter(new TrendingCarAdapter(carModels(result.getJSONArray("listTrendingCars")), context));
            recyclerViewNewLaunch.setAdapter(new NewLaunchTrendingAdapter(carModels(result.getJSONArray("listNewLaunchCars")), context));
        }
    }

    /** The banners go to RawData (PrivacyPolicyActivity reads a tapped one's adLink there), one pager page each. */
    private void showBanners(final JSONArray banners) {
        // Stored before the pager is set, so each banner fragment can find its entry by position.
        RawData.setJsnBanners(banners);
        ((ViewPager) findViewById(R.id.pager_home_banners)).setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return RotatingBannerFragment.newInstance(position, 0);
            }

            @Override
            public int getCount() {
                // The page count is the length of the array passed in, which is the same array
                // stored in RawData.
                return banners.length();
            }
        });
    }

    /**
     * Keeps the server's order. An empty array gives an empty list, and a row with no items.
     */
    private static List<CarModelDataModel> carModels(JSONArray models) throws JSONException {
        List<CarModelDataModel> carModelDataModelList = new ArrayList<>();
        for (int i = 0; i < models.length(); i++) {
            carModelDataModelList.add(CarModelDataModel.parseCarModelDataModel(models.getJSONObject(i)));
        }
        return carModelDataModelList;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    /** The cart action shows while the cart holds items (CartItemCount), with their number. */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        final MenuItem cart = menu.findItem(R.id.action_cart);
        long cartItemCount = appPreferenceData.getStoredLongValue(AppPreferenceData.CartItemCount);
        // A count of 0, as after a cart-less reply, hides the cart action.
        cart.setVisible(cartItemCount > 0);
        ((TextView) cart.getActionView().findViewById(R.id.txtv_cart_item_count)).setText(String.valueOf(cartItemCount));
        // A custom action view does not pass its clicks to onOptionsItemSelected by itself, so
        // this listener does it, opening the cart.
        cart.getActionView().setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                onOptionsItemSelected(cart);
            }
        });
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Search opens GlobalSearchActivity with the forward slide.
        if (item.getItemId() == R.id.action_search) {
            startActivity(new Intent(context, GlobalSearchActivity.class));
            overridePendingTransition(R.anim.animation_right, R.anim.animation_left);
            return true;
        }
        if (item.getItemId() == R.id.action_cart) {
            startActivity(new Intent(context, UserCartActivity.class));
            overridePendingTransition(R.anim.animation_right, R.anim.animation_left);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The map asks for the location permission through this activity; its answer goes on to the map. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every request code is passed on; the map fragment decides which belong to it.
        getSupportFragmentManager().findFragmentById(R.id.home_map_container)
                .onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // The first back press closes an open drawer, and only the next one leaves the screen.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
