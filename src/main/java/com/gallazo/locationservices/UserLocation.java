/*
 * Registers a LocationListener for network-provider updates and later unregisters it. The Context,
 * LocationManager and listener are kept in fields so that removeEvent can undo what getLocation
 * set up. getLocation must run before removeEvent, because removeEvent reads those fields.
 */
package com.gallazo.locationservices;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;

public class UserLocation {
    Context context;
    LocationManager locationManager;
    double latitude,longitude;
    Location location;
    private static final long MIN_TIME_BW_UPDATES = 60000;//1*60*1000;
    LocationListener locationListener;
    public void getLocation(Context context, LocationListener locationListener){
        try {
            this.context=context;
            this.locationListener=locationListener;
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Above SDK 23, updates are requested only when fine or coarse location permission is
            // granted. Otherwise nothing is registered and no error is raised.
            if(Build.VERSION.SDK_INT>23) {
                if (context.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || context.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
                }
            }else{
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
                if (locationManager!=null) {
                    // Only on this branch is the last known network fix copied into latitude and
                    // longitude. When there is no fix, they keep their earlier values.
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (location!=null) {
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void removeEvent(){

        if(Build.VERSION.SDK_INT>23) {
            if (context.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || context.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationManager.removeUpdates(locationListener);
                // The manager is cleared after unregistering, so a further removeEvent needs a new
                // getLocation call first. Above SDK 23 without permission, the manager is left
                // set.
                locationManager = null;
            }
        }else{
            locationManager.removeUpdates(locationListener);
            locationManager = null;
        }

    }

}
