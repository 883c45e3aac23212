/*
 * Shows a splash layout for 2.5 seconds, then routes to the first screen that stored preferences
 * call for. The checks run in a fixed order: a zero stored latitude leads to
 * HelpAndLocationActivity, a false intro flag to IntroScreenActivity, a stored user id to
 * HomeActivity, and anything else to LoginActivity. A background thread meanwhile builds and tears
 * down a MapView so the maps library loads early. onDestroy cancels the pending route.
 */
package com.gallazo.navicaranausers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.maps.MapView;
import com.gallazo.connection.WebConnections;
import com.gallazo.data.AppPreferenceData;
import com.gallazo.navicarnausers.R;
import com.gallazo.view.ExceptionHandler;

public class SplashScreenActivity extends AppCompatActivity {

    Context context;
    AppPreferenceData appPreferenceData;
    /**
     * Created on the main thread when the activity is built, so the delayed routing runs on the
     * main thread.
     */
    Handler handler=new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(SplashScreenActivity.this));

        setContentView(R.layout.activity_splash);
        context = this;
        appPreferenceData=new AppPreferenceData(context);
        // Constructed only for what its constructor does; the object is not kept.
        new WebConnections();
        int SPLASH_TIME_OUT = 2500;
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                Intent intent;
                // A latitude of exactly 0 counts as no saved location. This check comes first, so
                // location setup wins over the intro and over login.
                if (appPreferenceData.getStoredFloatValue(AppPreferenceData.UserLatitude)==0){
                    intent = new Intent(context, HelpAndLocationActivity.class);
                }else if (!appPreferenceData.getStoredBooleanValue(AppPreferenceData.SHOW_INTRO_SCREEN)) {
                    intent = new Intent(context, IntroScreenActivity.class);
                    intent.putExtra("ToIntroScreen", true);
                }else if(!appPreferenceData.getStoredValue(AppPreferenceData.USER_ID).equalsIgnoreCase("")){
                    intent=new Intent(context,HomeActivity.class);
                }else{
                    intent = new Intent(context, LoginActivity.class);
                }

                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                // Closing the splash after starting the next screen keeps Back from returning to
                // it.
                finish();
            }
        }, SPLASH_TIME_OUT);

        // Creates and destroys a MapView once so the maps library is loaded early
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MapView mapView = new MapView(getApplicationContext());
                    mapView.onCreate(null);
                    mapView.onPause();
                    mapView.onDestroy();
                } catch (Exception ignored) {
                }
            }
        });
        thread.start();
    }

    @Override
    protected void onDestroy() {
        // A screen left or rotated during the wait routes nowhere; a new one waits afresh.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
