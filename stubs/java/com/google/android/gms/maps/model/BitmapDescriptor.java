// Stand-in for Google Play services' maps API (not served here): a marker image.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
