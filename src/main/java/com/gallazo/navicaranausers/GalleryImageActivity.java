/*
 * Builds imageLinks, a list of full image URLs, from data already held in RawData, then shows it
 * in a ViewPager. Each page is a new ImageView that Picasso fills from the URL at that position.
 * The list is complete before the adapter is set, and the adapter only reads it.
 */
package com.gallazo.navicaranausers;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gallazo.connection.WebConnections;
import com.gallazo.data.NewCarImageDataModel;
import com.gallazo.data.RawData;
import com.gallazo.navicarnausers.R;
import com.gallazo.view.ExceptionHandler;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pictures, one a page, opened at extra "currentItem". Extra "FromActivity" picks them:
 * UsedCarDetailsNewActivity.FromUsedCarDetails the RawData listing's images, otherwise
 * (NewCarDetailActivity.FromNewCarDetails) the RawData new-car image list.
 */
public class GalleryImageActivity extends AppCompatActivity {

    List<String> imageLinks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(GalleryImageActivity.this));
        setContentView(R.layout.activity_gallery_image);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        imageLinks = new ArrayList<>();
        // When the extra is missing, the default is FromNewCarDetails, so only an exact
        // FromUsedCarDetails chooses the used-car images.
        if (getIntent().getIntExtra("FromActivity", NewCarDetailActivity.FromNewCarDetails) == UsedCarDetailsNewActivity.FromUsedCarDetails) {
            // The listing keeps its image names as one comma-separated string. "a.jpg,b.jpg" gives
            // two links, each name added to the base URL without encoding.
            for (String imageName : RawData.getSellingCarsListDataModel().getSellCarImage().split(",")) {
                imageLinks.add(WebConnections.api_get_used_car_image + imageName);
            }
        } else {
            for (NewCarImageDataModel image : RawData.getNewCarImageList()) {
                try {
                    // Form encoding gives "+" for a space; the path needs "%20".
                    imageLinks.add(WebConnections.new_car_images_link + URLEncoder.encode(image.getImageName(), "UTF-8").replace("+", "%20"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        ViewPager viewPager = (ViewPager) findViewById(R.id.pager_gallery_image);
        viewPager.setAdapter(new GalleryPagerAdapter());
        viewPager.setCurrentItem(getIntent().getIntExtra("currentItem", 0));
    }

    /**
     * This is an inner class so it can read the activity's imageLinks.
     */
    class GalleryPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageLinks.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The view itself is the key object returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(GalleryImageActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The placeholder shows until the download ends, and stays if the load fails.
            Picasso.with(GalleryImageActivity.this).load(imageLinks.get(position)).placeholder(R.drawable.ic_car_logo_87).into(imageView);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added, so only the pages kept near the current
            // one stay in the container.
            container.removeView((View) object);
        }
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
