/*
 * Wraps one private SharedPreferences file named AppPreferenceData, with typed getters that have
 * fixed defaults and typed storeIt overloads for the key constants. Reads return the in-memory
 * value at once. Each storeIt opens its own editor and applies a single change, so reads see the
 * new value immediately while the disk write happens in the background.
 */
package com.gallazo.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored user settings. Each key's value equals its name.
 */
public class AppPreferenceData {

    public static final String USER_ID = "USER_ID";
    public static final String UserName = "UserName";
    public static final String UserMobileNumber = "UserMobileNumber";
    public static final String MobileNoVerified = "MobileNoVerified";
    public static final String UserLatitude = "UserLatitude";
    public static final String UserLongitude = "UserLongitude";
    public static final String TempOrderID = "TempOrderID";
    public static final String LocationArray = "LocationArray";
    public static final String CartItemCount = "CartItemCount";
    public static final String GallazoPoints = "GallazoPoints";
    public static final String WalletAmount = "WalletAmount";
    public static final String UserProfileImage = "UserProfileImage";
    public static final String UserStatus = "UserStatus";
    public static final String HomeHelpScreen = "HomeHelpScreen";
    public static final String SHOW_INTRO_SCREEN = "SHOW_INTRO_SCREEN";

    private final SharedPreferences sharedPreferences;

    public AppPreferenceData(Context context) {
        // Within one process, every instance opened with this name shares the same preferences
        // object, so a value stored through one instance is visible through all of them.
        sharedPreferences = context.getSharedPreferences("AppPreferenceData", Context.MODE_PRIVATE);
    }

    public String getStoredValue(String key) {
        // A missing key gives "", which is why GetDataSets sends "" as userID when no user is
        // stored.
        return sharedPreferences.getString(key, "");
    }

    /**
     * Reading a key stored with a different type throws ClassCastException, so each key must be
     * read with the same type it was stored with.
     */
    public long getStoredLongValue(String key) {
        return sharedPreferences.getLong(key, 0);
    }

    public float getStoredFloatValue(String key) {
        return sharedPreferences.getFloat(key, 0);
    }

    public boolean getStoredBooleanValue(String key) {
        return sharedPreferences.getBoolean(key, false);
    }

    public void storeIt(String key, String value) {
        // apply() returns at once; the value is written to disk in the background.
        sharedPreferences.edit().putString(key, value).apply();
    }

    public void storeIt(String key, long value) {
        sharedPreferences.edit().putLong(key, value).apply();
    }

    public void storeIt(String key, float value) {
        sharedPreferences.edit().putFloat(key, value).apply();
    }

    public void storeIt(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }
}
