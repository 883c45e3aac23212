/*
 * Shows the intro screen and, when Get started is tapped, marks the intro as seen and routes the
 * user onward once. The stored USER_ID decides the target: a non-empty ID goes to HomeActivity and
 * an empty one to LoginActivity.
 */
package com.gallazo.navicaranausers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.gallazo.data.AppPreferenceData;
import com.gallazo.navicarnausers.R;
import com.gallazo.view.ExceptionHandler;

/**
 * Shows the intro once. Get started stores SHOW_INTRO_SCREEN=true (the intro has been shown) and
 * goes on to Home when a user is logged in, else to Login.
 */
public class IntroScreenActivity extends AppCompatActivity {

    Context context;
    AppPreferenceData appPreferenceData;
    Button btnGetStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(IntroScreenActivity.this));

        setContentView(R.layout.activity_intro_screen);
        context = this;
        init();
    }

    private void init() {
        appPreferenceData = new AppPreferenceData(context);
        btnGetStarted = (Button) findViewById(R.id.btn_intro_get_started);

        btnGetStarted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appPreferenceData.storeIt(AppPreferenceData.SHOW_INTRO_SCREEN, true);
                Intent intent;
                // The stored value is dereferenced here, so it has to be non-null. An empty string
                // means nobody has logged in, and the comparison ignores case.
                if (!appPreferenceData.getStoredValue(AppPreferenceData.USER_ID).equalsIgnoreCase("")) {
                    intent = new Intent(context, HomeActivity.class);
                } else {
                    intent = new Intent(context, LoginActivity.class);
                }
                startActivity(intent);
                // Finishing removes the intro from the back stack, so pressing back from Home or
                // Login does not return here.
                finish();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }
}
