/*
 * Lets the user search service centres by keyword and open one. Submitting text in the toolbar
 * search view sends a JSON POST through Volley to the GlobalSearch endpoint, with a blocking
 * progress dialog shown until the response or an error arrives. On a success status, each entry of
 * the listServiceCenter array is parsed into a model, and a new list and adapter replace the old
 * ones in the RecyclerView. If that list is empty, a no-result text is shown instead. Tapping a
 * card stores that centre in RawData, then opens its details when the user has at least one car,
 * or the add-car screen otherwise.
 */
package com.gallazo.navicaranausers;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.gallazo.adapter.ServiceCentreAdapter;
import com.gallazo.connection.WebConnections;
import com.gallazo.data.RawData;
import com.gallazo.data.ServiceCentreDataModel;
import com.gallazo.navicarnausers.R;
import com.gallazo.view.ExceptionHandler;
import com.gallazo.view.HideSoftkeyboard;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalSearchActivity extends AppCompatActivity {

    Context context;
    /**
     * One Volley queue, created in init and reused for every search.
     */
    RequestQueue queue;
    /**
     * A single dialog reused for every search; globalSearchAPICall shows it and both response
     * listeners dismiss it.
     */
    ProgressDialog progress;
    SearchView searchView;

    /**
     * Shown in place of the list when the server returns an empty array.
     */
    TextView txtvNoData;

    RecyclerView recyclerView;
    GlobalSearchAdapter globalSearchAdapter;
    ServiceCentreDataModel serviceCentreDataModel;
    /**
     * Replaced with a fresh list on each successful response, then handed to a new adapter.
     */
    List<ServiceCentreDataModel> serviceCentreDataModelList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed before the layout is set, so failures during setup also reach the handler; the
        // setting applies to every thread of the process.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(GlobalSearchActivity.this));
        setContentView(R.layout.activity_global_search);

        context=this;
        // An empty title leaves the toolbar to the up arrow and the search view.
        setTitle("");
        // The up arrow arrives as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        init();

    }

    private void init() {
        queue= Volley.newRequestQueue(context);
        progress=new ProgressDialog(context);


        txtvNoData=(TextView)findViewById(R.id.txtv_global_search_no_result);

        //RecyclerView Init
        recyclerView = (RecyclerView)findViewById(R.id.recycler_global_search);
        // Vertical and not reversed, so results read top to bottom in server order.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
       // The SearchView is built in code and attached as the action view of menu item 1, not
       // inflated from a menu resource.
       searchView = new SearchView(context);
        searchView.setQueryHint(getString(R.string.search));
        menu.add(0, 1, 0, getString(R.string.search)).setIcon(R.drawable.ic_action_search).setActionView(searchView).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Expanding it at once opens the text field as soon as the menu is created.
        searchView.setIconified(false);
        SearchManager searchManager = (SearchManager)getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Only a submit sends a request; typing alone sends none.
                globalSearchAPICall(query);
                searchView.clearFocus();
                // Dropping focus and the keyboard uncovers the results list.
                HideSoftkeyboard.hideSoftKeyboard(context,recyclerView);
                // True marks the query as handled, so the SearchView does not fire its own search
                // intent.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {


                // False leaves text changes to the SearchView's default handling.
                return false;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            // The same back animation as onBackPressed, so both ways out look alike.
            overridePendingTransition(R.anim.animation_back_right, R.anim.animation_back_left);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.animation_back_right, R.anim.animation_back_left);
    }

    //Api Call Function
    private void globalSearchAPICall(String keyword) {
        // Not cancelable, so the dialog stays until one of the two listeners dismisses it.
        progress.setCancelable(false);
        progress.setMessage(getString(R.string.wait_while_loading));
        progress.show();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("apiKey", "YOUR_API_KEY");
            jsonObject.put("searchKeyword", keyword);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Final so the anonymous request subclass can return it from getBody.
        final String mRequestBody = jsonObject.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebConnections.api_link + "GlobalSearch",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed first, so the dialog closes even when parsing below throws.
                        progress.dismiss();
                        try {

                            JSONObject message = new JSONObject(response);
                            // Any other status changes nothing: the previous results and
                            // visibility stay on screen.
                            if (message.getInt("status") == RawData.SUCCESS) {
                                JSONArray jsonArray = message.getJSONArray("listServiceCenter");

                                // A new list each time keeps results from an earlier search out of
                                // this one.
                                serviceCentreDataModelList=new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // This parse can throw ParseException, which is caught below
                                    // together with JSONException.
                                    serviceCentreDataModel = ServiceCentreDataModel.parseServiceCentreList(jsonArray.getJSONObject(i));
                                    serviceCentreDataModelList.add(serviceCentreDataModel);
                                }

                                //set adapter on RecyclerView
                                globalSearchAdapter=new GlobalSearchAdapter(serviceCentreDataModelList,context);
                                // The adapter is set even for an empty array, which clears the
                                // rows of the last search.
                                recyclerView.setAdapter(globalSearchAdapter);

                                // For example, zero entries show the no-result text and hide the
                                // list; three entries do the opposite.
                                if(jsonArray.length()>0){
                                    recyclerView.setVisibility(View.VISIBLE);
                                    txtvNoData.setVisibility(View.GONE);
                                }
                                else{
                                    txtvNoData.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                }

                            }
                        } catch (JSONException | ParseException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The dialog is not cancelable, so it must be dismissed here too or the
                        // screen stays blocked after a failed request.
                        progress.dismiss();
                        Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // The body is the JSON text built above, not form parameters.
                return mRequestBody.getBytes();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The header and getBodyContentType both declare JSON, so the server reads the
                // body as such.
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        // Timeouts and retries follow the shared policy in RawData.
        stringRequest.setRetryPolicy(RawData.defaultRetryPolicy);
        // The request runs asynchronously; Volley delivers both listeners on the main thread,
        // where they touch the views.
        queue.add(stringRequest);
    }


    /**
     * An inner, non-static class, so its click handler can call the activity's startActivity,
     * overridePendingTransition and getString.
     */
    public class GlobalSearchAdapter extends RecyclerView.Adapter<GlobalSearchAdapter.MyViewHolder> {

        /**
         * Keeps the list reference passed in; the activity builds a new list for each search.
         */
        List<ServiceCentreDataModel> serviceCentreDataModelsList;
        Context context;

        public GlobalSearchAdapter(List<ServiceCentreDataModel>serviceCentreDataModelList,Context context) {
            this.serviceCentreDataModelsList=serviceCentreDataModelList;
            this.context=context;

        }


        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without attaching, since the RecyclerView attaches row views itself.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_center_deatail_card, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            // The model is kept on the holder so the click listener reads the item bound at this
            // moment, even after the row is reused.
            holder.serviceCentreDataModel = serviceCentreDataModelsList.get(position);

            holder.name.setText(holder.serviceCentreDataModel.getName());
            // A phone that equals the text "null", in any letter case, falls back to the mobile
            // number.
            if (!holder.serviceCentreDataModel.getPhone().equalsIgnoreCase("null")) {
                holder.phone.setText(holder.serviceCentreDataModel.getPhone());
            } else {
                holder.phone.setText(holder.serviceCentreDataModel.getMobileNo());
            }

            holder.address.setText(holder.serviceCentreDataModel.getAddress());
            // The rating arrives as text and is parsed to a float for the bar.
            holder.rating.setRating(Float.parseFloat(holder.serviceCentreDataModel.getRating()));
            // Status 1 colours the marker with the primary colour; any other value uses the
            // offline colour. The marker's background must be a GradientDrawable for the cast.
            if(holder.serviceCentreDataModel.getServiceCenterStatus()==1) {
                GradientDrawable drawable = (GradientDrawable) holder.serviceCenterStatus.getBackground();
                drawable.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
            }else{
                GradientDrawable drawable = (GradientDrawable) holder.serviceCenterStatus.getBackground();
                drawable.setColor(ContextCompat.getColor(context, R.color.serviceCenterOffline));
            }

            // The image URL is the vendor documents base followed by the centre's image name.
            String imagePath = WebConnections.vendor_docs + holder.serviceCentreDataModel.getServiceCenterImage();

            if (!imagePath.equalsIgnoreCase("")) {

                try {
                    // Picasso loads asynchronously into the ImageView and shows the car logo until
                    // the image arrives.
                    Picasso
                            .with(context)
                            .load(imagePath)
                            .placeholder(R.drawable.ic_car_logo_87)
                            .into(holder.imgvServiceCenter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            // Set on every bind, replacing the listener a reused row held for its previous item.
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //storing details in RawData
                    RawData.setSelectedServiceCenterDataModel(holder.serviceCentreDataModel);
                    // The cars list in RawData decides the target: at least one car opens the
                    // details, none opens the add-car screen.
                    if (RawData.getMyCarsDataModelList().size() > 0) {
                        Intent intent=new Intent(context,ServiceCentreDetailsActivity.class);
                        intent.putExtra("InitServicePartList",true); //to initialize servicePartList
                        startActivity(intent);
                        overridePendingTransition(R.anim.animation_right, R.anim.animation_left);
                    } else {
                        Intent intent = new Intent(context, AddCarActivity.class);
                        // Passes the same origin marker that the service centre list uses, telling
                        // AddCarActivity where it was opened from.
                        intent.putExtra("AddCarActivity", ServiceCentreAdapter.FromServiceCenterActivity);
                        startActivity(intent);
                        overridePendingTransition(R.anim.animation_right, R.anim.animation_left);
                        // The toast follows the start of the add-car screen, telling the user to
                        // add a car first.
                        Toast.makeText(context, getString(R.string.select_car), Toast.LENGTH_SHORT).show();
                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            // Row count is the size of the list given to this adapter, which may be zero.
            return serviceCentreDataModelsList.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public View cardView;
            ImageView imgvServiceCenter;

            ServiceCentreDataModel serviceCentreDataModel;
            public TextView name;
            public TextView phone;
            public TextView address;
            View serviceCenterStatus;

            public RatingBar rating;

            public MyViewHolder(View view) {
                super(view);
                // The whole row view is the click target.
                cardView = view;
                name = (TextView) view.findViewById(R.id.txte_service_card_name);
                rating = (RatingBar) view.findViewById(R.id.row_service_center_rating);
                phone = (TextView) view.findViewById(R.id.service_card_phone);
                address = (TextView) view.findViewById(R.id.row_service_center_address);
                imgvServiceCenter = (ImageView) view.findViewById(R.id.imgv_row_service_center);
                serviceCenterStatus = view.findViewById(R.id.view_service_center_status);

                // The icon font is loaded from assets once per created holder, not on each bind,
                // so the icon labels show as glyphs.
                Typeface font = Typeface.createFromAsset(view.getContext().getAssets(), "fonts/MaterialIcons-Regular.ttf");
                TextView txtvPhone = (TextView) view.findViewById(R.id.service_card_txt_phone_icon);
                txtvPhone.setTypeface(font);

                TextView txtvDistance = (TextView) view.findViewById(R.id.row_service_center_location);
                txtvDistance.setTypeface(font);
            }
        }
    }
}
