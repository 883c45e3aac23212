/*
 * Stand-in for the platform's address lookup service behind android.location.Geocoder, which
 * answers nothing on this host: a Robolectric shadow of Geocoder, registered for every run in
 * src/test/resources/robolectric.properties. getFromLocation answers with the nearest place of
 * places.txt (stubs/resources, read as the Places stand-in reads it): its address as the address
 * line, its latitude and longitude.
 */
package stubserver;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class PlacesGeocoder {

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        String[] nearest = null;
        float nearestMetres = Float.MAX_VALUE;
        float[] metres = new float[1];
        for (String[] place : PlaceAutocompleteFragment.places()) {
            Location.distanceBetween(latitude, longitude, Double.parseDouble(place[1]), Double.parseDouble(place[2]), metres);
            if (metres[0] < nearestMetres) {
                nearest = place;
                nearestMetres = metres[0];
            }
        }
        List<Address> addresses = new ArrayList<>();
        if (nearest != null && maxResults > 0) {
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, nearest[3]);
            address.setLatitude(Double.parseDouble(nearest[1]));
            address.setLongitude(Double.parseDouble(nearest[2]));
            addresses.add(address);
        }
        return addresses;
    }
}
