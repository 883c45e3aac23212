/*
 * Shows a crash screen whose single button starts SplashScreenActivity and closes this screen;
 * back presses are ignored, so that button is the only way out.
 */
package com.gallazo.navicaranausers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.gallazo.navicarnausers.R;

public class ExceptionHandlerActivity extends AppCompatActivity {

    Context context;
    Button btnRestartApp;
    String error;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exception_handler);

        context = this;

        setTitle(getString(R.string.app_name));

        // Read from the "error" extra; null when the intent has no such extra.
        error = getIntent().getStringExtra("error");
        init();
    }

    private void init() {
        btnRestartApp = (Button) findViewById(R.id.btn_restart_app);

        btnRestartApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, SplashScreenActivity.class);
                startActivity(intent);
                // Finishing after starting the splash screen keeps this screen off the back stack.
                finish();
                overridePendingTransition(R.anim.animation_right, R.anim.animation_left);
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }
}
