// Stand-in for Google Play services' maps API (not served here): a line on the map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {
    private final PolylineOptions options;

    public Polyline(PolylineOptions options) {
        this.options = options;
    }

    public List<LatLng> getPoints() {
        return options.getPoints();
    }

    public int getColor() {
        return options.getColor();
    }
}
