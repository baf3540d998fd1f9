// Stand-in for Google Play services' maps API (not served here): a marker image.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
