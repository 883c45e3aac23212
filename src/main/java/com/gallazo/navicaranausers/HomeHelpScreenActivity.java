/*
 * Shows a help overlay for the home screen and records in preferences that it has been shown. When
 * the stored cart count is above zero, it moves the search arrow to the right with 40 dp top and
 * right margins. Tapping anywhere on the layout closes the overlay.
 */
package com.gallazo.navicaranausers;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gallazo.data.AppPreferenceData;
import com.gallazo.navicarnausers.R;
import com.gallazo.view.ExceptionHandler;

public class HomeHelpScreenActivity extends Activity {

    Context context;
    AppPreferenceData appPreferenceData;

    ImageView imgvArrowSearch;
    RelativeLayout layScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(HomeHelpScreenActivity.this));
        setContentView(R.layout.activity_home_help_screen);
        context=this;
        init();
    }

    private void init() {
        appPreferenceData=new AppPreferenceData(context);
        layScreen=(RelativeLayout)findViewById(R.id.lay_relative_home_help);
        imgvArrowSearch=(ImageView)findViewById(R.id.imgv_arrow_search);

        // Stored as soon as the overlay opens, even if the user leaves without tapping.
        appPreferenceData.storeIt(AppPreferenceData.HomeHelpScreen,true);
        if(appPreferenceData.getStoredLongValue(AppPreferenceData.CartItemCount)>0){

            // 40 dp times the screen density gives pixels; at density 2.0 that is 80 px for both
            // the top and right margins.
            float scale,margin=40;
            scale=context.getResources().getDisplayMetrics().density;

            // Only width, height and the new margins carry over, so ALIGN_PARENT_RIGHT becomes the
            // arrow's only RelativeLayout rule.
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(imgvArrowSearch.getLayoutParams());
            params.setMargins(0, (int)(margin*scale), (int)(margin*scale), 0);
            RelativeLayout.LayoutParams newParams = new RelativeLayout.LayoutParams(params);
            newParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            imgvArrowSearch.setLayoutParams(newParams);
        }

        layScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere closes the overlay.
                finish();
            }
        });
    }
}
