/*
 * Shows one new-car model that an earlier screen left in RawData. The screen's title and text come
 * from that model at once, and two POST requests then go out on one Volley queue. The requests are
 * answered independently and in either order. The image response fills RawData's image list and
 * only then puts an ImagePagerAdapter on the pager, whose page count reads that same list. The
 * variant response builds a list and hands it straight to the RecyclerView adapter.
 */
package com.gallazo.navicaranausers;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.gallazo.adapter.NewCarDetailAdapter;
import com.gallazo.connection.WebConnections;
import com.gallazo.data.CarModelDataModel;
import com.gallazo.data.NewCarDetailDataModel;
import com.gallazo.data.NewCarImageDataModel;
import com.gallazo.data.RawData;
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
 * The new-car model in RawData: its pictures (GetCarModelImages, pages of RotatingBannerFragment
 * from_screen 1, a tap opens the gallery) and its variants (GetCarVarient) in NewCarDetailAdapter.
 */
public class NewCarDetailActivity extends AppCompatActivity {

    /** GalleryImageActivity's "FromActivity" for this model's pictures. */
    public static int FromNewCarDetails = 1;
    Context context;
    RequestQueue queue;
    /**
     * Set once in onCreate from RawData. It supplies the title, the price text and the modelID
     * sent in both requests.
     */
    CarModelDataModel carModelDataModel;
    ViewPager viewPager;
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed before any other setup so that failures in the rest of onCreate already go to
        // this handler.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(NewCarDetailActivity.this));
        setContentView(R.layout.activity_new_car_detail);
        context = this;
        // RawData must already hold a model here; otherwise the getCarMake call on the next line
        // fails before any view is shown.
        carModelDataModel = RawData.getNewCarModelDataModel();
        setTitle(carModelDataModel.getCarMake() + " " + carModelDataModel.getModelName());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((TextView) findViewById(R.id.txtv_new_car_detail_name)).setText(carModelDataModel.getCarMake() + " " + carModelDataModel.getModelName());
        ((TextView) findViewById(R.id.txtv_new_car_detail_price)).setText(getString(R.string.rs) + " " + carModelDataModel.getCarPriceRange());
        viewPager = (ViewPager) findViewById(R.id.pager_new_car_images);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_new_car_variants);
        // A vertical list that is not reversed, so variants appear in the order the server
        // returned them.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        queue = Volley.newRequestQueue(context);
        // Both calls are queued back to back without waiting on each other. Each response fills
        // only its own view, so it does not matter which one arrives first.
        modelAPICall("GetCarModelImages");
        modelAPICall("GetCarVarient");
    }

    /** POST name {"apiKey","modelID"}; GetCarModelImages answers listModelImages, GetCarVarient listVarient. */
    private void modelAPICall(final String name) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("apiKey", "YOUR_API_KEY");
            // For a model whose ID is 42 the body is a JSON object holding apiKey and
            // "modelID":42. If put throws, the key is left out and the request is still sent.
            jsonObject.put("modelID", carModelDataModel.getModelID());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String mRequestBody = jsonObject.toString();

        // The endpoint name is appended to the base link, so "GetCarVarient" posts to api_link +
        // "GetCarVarient".
        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebConnections.api_link + name, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    // A successful reply is read as images only for the image call; every other
                    // successful reply is read as variants. A status other than SUCCESS is dropped
                    // without a message, and a missing status ends in the catch below.
                    if (result.getInt("status") == RawData.SUCCESS && name.equals("GetCarModelImages")) {
                        showImages(result.getJSONArray("listModelImages"));
                    } else if (result.getInt("status") == RawData.SUCCESS) {
                        showVariants(result.getJSONArray("listVarient"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The same toast is shown for either call, and the pager or list it would have
                // filled stays empty.
                Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_LONG).show();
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
        // Both calls share the app-wide timeout and retry settings.
        stringRequest.setRetryPolicy(RawData.defaultRetryPolicy);
        queue.add(stringRequest);
    }

    /** The pictures go to RawData, where RotatingBannerFragment and GalleryImageActivity read them. */
    private void showImages(JSONArray images) throws JSONException {
        List<NewCarImageDataModel> newCarImageList = new ArrayList<>();
        for (int i = 0; i < images.length(); i++) {
            // Every element must carry "imageName". If one lacks it, the throw abandons the whole
            // list and nothing is stored.
            newCarImageList.add(new NewCarImageDataModel(images.getJSONObject(i).getString("imageName")));
        }
        // The list must be stored before the adapter is set, because getCount reads RawData rather
        // than a list of its own.
        RawData.setNewCarImageList(newCarImageList);
        viewPager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager()));
    }

    private void showVariants(JSONArray variants) throws JSONException {
        List<NewCarDetailDataModel> newCarDetailDataModelList = new ArrayList<>();
        for (int i = 0; i < variants.length(); i++) {
            JSONObject variant = variants.getJSONObject(i);
            // The constructor takes fuelType, price, varient, then the two integer IDs. getInt
            // throws if modelid or varientid is not numeric, and the list is then never shown.
            newCarDetailDataModelList.add(new NewCarDetailDataModel(variant.getString("fuelType"), variant.getString("price"),
                    variant.getString("varient"), variant.getInt("modelid"), variant.getInt("varientid")));
        }
        recyclerView.setAdapter(new NewCarDetailAdapter(newCarDetailDataModelList, context));
    }

    /**
     * Off-screen pages are destroyed and rebuilt from their position alone, so each fragment finds
     * its picture by index in RawData's list.
     */
    public class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The second argument is the from_screen value, 1, which is the same number as
            // FromNewCarDetails.
            return RotatingBannerFragment.newInstance(position, 1);
        }

        @Override
        public int getCount() {
            // The count is re-read on each call, so an empty image list gives a pager with no
            // pages.
            return RawData.getNewCarImageList().size();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            // Runs after finish so that the closing screen uses the back-slide animation instead
            // of the default one.
            overridePendingTransition(R.anim.animation_back_right, R.anim.animation_back_left);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Gives the hardware back key the same slide-out as the up arrow.
        overridePendingTransition(R.anim.animation_back_right, R.anim.animation_back_left);
    }
}
