package com.gallazo.navicaranausers;

import android.support.v7.app.AppCompatActivity;

/**
 * The AMC plans screen (extra "initMyCar"). Its content comes with the AMC part of its issue; only
 * the class is here yet, so that MyCarDetailsActivity, which starts it, compiles.
 */
public class AMCListActivity extends AppCompatActivity {
}
