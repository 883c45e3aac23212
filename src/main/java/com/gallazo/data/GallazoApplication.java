/*
 * Application class that turns on multidex support by installing MultiDex as soon as the base
 * context is attached.
 */
package com.gallazo.data;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

public class GallazoApplication extends MultiDexApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
