/*
 * Shows the user's cars from RawData's cached list in a vertical RecyclerView, or a no-car message
 * when that list is empty, and offers an action-bar item that opens AddCarActivity. The
 * "FromActivity" extra picks the title and is also handed to the adapter. Each onResume draws the
 * cached list at once, then asks GetDataSets to reload and draws again when its callback runs. Up
 * and back both close the screen with the reverse slide animation.
 */
package com.gallazo.navicaranausers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.gallazo.connection.GetDataSets;
import com.gallazo.data.AppPreferenceData;
import com.gallazo.data.MyCarsAdapter;
import com.gallazo.data.MyCarsDataModel;
import com.gallazo.data.RawData;
import com.gallazo.navicarnausers.R;
import com.gallazo.view.ExceptionHandler;

import java.util.List;

public class MyCarsActivity extends AppCompatActivity {

    /**
     * Sent as the "AddCarActivity" extra when the add item is tapped; as a static int it starts at
     * 0 and this class never assigns it.
     */
    public static int FromMyCarsActivity;
    Context context;
    RecyclerView recyclerView;
    MyCarsAdapter myCarsAdapter;
    List<MyCarsDataModel> myCarsDataModelList;
    TextView txtvNoCar;
    GetDataSets getDataSets;

    AppPreferenceData appPreferenceData;

    int fromActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the process-wide default handler, so an uncaught exception on any thread goes
        // to ExceptionHandler from here on.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(MyCarsActivity.this));
        setContentView(R.layout.activity_my_cars);
        context = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        appPreferenceData = new AppPreferenceData(context);
        getDataSets = new GetDataSets(context);

        // A missing extra gives 1; only a value equal to
        // UserProfileActivity.FROM_USER_PROFILE_ACTIVITY gets the my-cars title, and any other
        // value gets the select-car title.
        fromActivity = getIntent().getIntExtra("FromActivity", 1);

        if (fromActivity == UserProfileActivity.FROM_USER_PROFILE_ACTIVITY) {
            setTitle(getString(R.string.my_cars));
        } else {
            setTitle(getString(R.string.sel_car));
        }
        init();
    }

    /**
     * Rebuilds the list view from RawData on each call, with a new adapter, so it can run
     * repeatedly. If the cached list is null, neither view's visibility is touched and the
     * layout's defaults stay.
     */
    private void init() {
        myCarsDataModelList = RawData.getMyCarsDataModelList();
        recyclerView = (RecyclerView) findViewById(R.id.recycler_my_cars);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        txtvNoCar = (TextView) findViewById(R.id.txtv_at_least_one_car);

        if (myCarsDataModelList != null) {
            if (myCarsDataModelList.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                txtvNoCar.setVisibility(View.GONE);
                // The adapter gets the same fromActivity value that chose the title.
                myCarsAdapter = new MyCarsAdapter(myCarsDataModelList, context, fromActivity);
                recyclerView.setAdapter(myCarsAdapter);
                myCarsAdapter.notifyDataSetChanged();
            } else {
                txtvNoCar.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Id 0 is what onOptionsItemSelected tests for; the "Add" title passed here is replaced at
        // once by the add-car string.
        menu.add(0, 0, 0, "Add").setTitle(getString(R.string.add_car)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.animation_back_right, R.anim.animation_back_left);
            return true;
        } else if (id == 0) {
            Intent addCarIntent = new Intent(context, AddCarActivity.class);
            addCarIntent.putExtra("AddCarActivity", FromMyCarsActivity);
            startActivity(addCarIntent);
            overridePendingTransition(R.anim.animation_right, R.anim.animation_left);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The reload runs init again once its answer is in RawData, which shows cars added or
        // changed while away.
        getDataSets.getDataSets(100, new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
        // Draws the cached list right away, so the screen is filled while the reload is still
        // pending.
        init();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.animation_back_right, R.anim.animation_back_left);
    }
}
