/*
 * Static helpers that turn coordinates into address text or a postal code, turn an address string
 * into coordinates, and turn two coordinate pairs into a distance label. Each geocoding helper
 * builds its own Geocoder from the given Context and asks for at most one result, reading only the
 * first. Each one prints any IOException and returns its fallback value (address text, "0" or
 * null) instead of throwing. The distance helper needs no Context and uses
 * Location.distanceBetween.
 */
package com.gallazo.locationservices;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;

public class GeoCoderUtil {
    public static String getFullAddress(LatLng latLng,Context context) {
        Geocoder geocoder = new Geocoder(context);
        double latitude = latLng.latitude;
        double longitude = latLng.longitude;
        // This stays the result when the lookup throws IOException, because the catch only prints
        // the error.
        String strFullAddress="Address not available";
        try {
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address =addresses.get(0);
                StringBuilder fullAddress=new StringBuilder();
                // getMaxAddressLineIndex is zero-based, so adding one gives the line count, capped
                // at four. Index 0 gives one line, index 5 gives 6 and is capped to 4, and index
                // -1 (no lines) gives an empty string.
                int last = address.getMaxAddressLineIndex()+1;
                last=last>=4?4:last;
                for(int i=0;i<last;i++){
                    fullAddress.append(address.getAddressLine(i)).append("\n");
                }
                strFullAddress= fullAddress.toString();
            } else {
                strFullAddress ="Address not available";
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return strFullAddress;
    }
    public static String getDistanceByUnit(double lat1, double lon1, double lat2, double lon2) {
        float[] results = new float[1];
        Location.distanceBetween(lat1, lon1, lat2, lon2, results);
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        // The distance is in metres. Above 999.99 it is shown in kilometres with two decimals, so
        // 1500 m gives "1.50 Km" while 999.99 m stays "999.99 m".
        if(results[0]>999.99) {
            results[0]=results[0]/1000;
            return decimalFormat.format(results[0])+" Km";
        }
        else
            return decimalFormat.format(results[0])+" m";
    }

    public static String getPostalCode(LatLng latLng,Context context) {
        Geocoder geocoder = new Geocoder(context);
        double latitude = latLng.latitude;
        double longitude = latLng.longitude;
        String postalCode="0";
        try {
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address =addresses.get(0);
                // A match without a postal code also yields "0", which is the same value returned
                // for no match or a failed lookup.
                postalCode=address.getPostalCode()!=null?address.getPostalCode():"0";
            } else {
                postalCode ="0";
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return postalCode;
    }
    public static LatLng getLatLng( String strAddress,Context context) {
        Geocoder geocoder = new Geocoder(context);
        // This stays null when the name matches nothing or the lookup throws, so callers must
        // check for null.
        LatLng latLng=null;
        try {
            List<Address> addresses = geocoder.getFromLocationName(strAddress, 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address location = addresses.get(0);
                if (location!=null) {
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();
                    latLng=new LatLng(latitude, longitude);
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return latLng;
    }


    public static String getAddress(LatLng latLng, Context context) {
        Geocoder geocoder = new Geocoder(context);
        double latitude = latLng.latitude;
        double longitude = latLng.longitude;
        String strAdd="Address not available";

        try {
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);

            if (addresses != null && !addresses.isEmpty()) {
                Address returnedAddress =addresses.get(0);
                // The second address line is preferred, then the first, and finally the fixed
                // not-available text when both are null.
                StringBuilder strReturnedAddress=returnedAddress.getAddressLine(1)!=null?new StringBuilder(returnedAddress.getAddressLine(1)):returnedAddress.getAddressLine(0)!=null?new StringBuilder(returnedAddress.getAddressLine(0)):new StringBuilder("Address not available");
                strAdd= strReturnedAddress.toString();
            } else {
                strAdd ="Address not available";
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return strAdd;
    }

}
