// Stand-in for Google Maps' BitmapDescriptor (not served here): a marker icon, as a drawable id.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }
}
