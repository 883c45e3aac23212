/*
 * Shows the service centre selected in RawData in three swipeable tabs, with the centre's name as
 * the title. Tabs 0 and 1 reuse CarServicesAvailableFragment, each given its position, and tab 2
 * is the review list. The TabLayout builds its labels from the adapter's page titles. The activity
 * implements both fragments' listener interfaces, because the review fragment refuses to attach to
 * a host that lacks its own.
 */
package com.gallazo.navicaranausers;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.gallazo.data.RawData;
import com.gallazo.data.ServiceCentreReviewsDataModel;
import com.gallazo.navicarnausers.R;
import com.gallazo.view.ExceptionHandler;

/**
 * The service centre in RawData.getSelectedServiceCenterDataModel(): its services, parts and
 * reviews in tabs. Items are added to the cart by the lists' adapters.
 */
public class ServiceCentreDetailsActivity extends AppCompatActivity implements
        CarServicesAvailableFragment.OnListFragmentInteractionListener, ServiceCentreReviewFragment.OnListFragmentInteractionListener {

    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Installed before the layout is inflated, so inflation errors also reach
        // ExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(
                ServiceCentreDetailsActivity.this));

        context = this;

        setContentView(R.layout.activity_service_centre_details);

        // RawData must hold a selected centre before launch, or this line fails at once.
        setTitle(RawData.getSelectedServiceCenterDataModel().getName());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ViewPager viewPager = (ViewPager) findViewById(R.id.pager_service_centre);
        // getItem, getCount and getPageTitle must agree on the order 0, 1, 2; adding a tab means
        // changing all three.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // 0 services, 1 parts, 2 reviews
                return position == 2 ? new ServiceCentreReviewFragment() : CarServicesAvailableFragment.newInstance(position);
            }

            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Any position other than 0 or 1 gets the reviews title.
                return getString(position == 0 ? R.string.services : position == 1 ? R.string.parts : R.string.reviews);
            }
        });
        ((TabLayout) findViewById(R.id.tabs_service_centre)).setupWithViewPager(viewPager);
    }

    @Override
    public void onListFragmentInteraction(Object object) {
        // The lists' adapters put the item in the cart themselves; nothing more is shown here.
    }

    @Override
    public void onListFragmentInteraction(ServiceCentreReviewsDataModel item) {
        // A review row has nothing more to show.
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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
        overridePendingTransition(R.anim.animation_back_right, R.anim.animation_back_left);
    }
}
