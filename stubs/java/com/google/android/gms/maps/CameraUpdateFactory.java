// Stand-in for Google Play services' maps API (not served here): camera changes. A bounds update
// fits the box, less the padding, into a 1080 x 1920 pixel map of 256 pixel tiles.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    static final float MAX_ZOOM = 21;
    private static final int WIDTH = 1080, HEIGHT = 1920;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(final LatLng target) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current) {
                return new CameraPosition(target, current.zoom);
            }
        };
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current) {
                return new CameraPosition(current.target, zoom);
            }
        };
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current) {
                double lonSpan = bounds.northeast.longitude - bounds.southwest.longitude;
                double latSpan = y(bounds.northeast.latitude) - y(bounds.southwest.latitude);
                // Zoom comes from the fixed size even before any layout, whereas Play services'
                // newLatLngBounds throws IllegalStateException while the map has no size.
                double zoom = Math.min(fit(WIDTH - 2 * padding, lonSpan / 360), fit(HEIGHT - 2 * padding, latSpan));
                return new CameraPosition(bounds.getCenter(), (float) Math.max(0, Math.min(MAX_ZOOM, zoom)));
            }
        };
    }

    /** Mercator y of a latitude, as a share of the world's height. */
    private static double y(double latitude) {
        double rad = Math.toRadians(latitude);
        return Math.log(Math.tan(Math.PI / 4 + rad / 2)) / (2 * Math.PI);
    }

    private static double fit(int pixels, double worldShare) {
        return worldShare <= 0 ? MAX_ZOOM : Math.log(pixels / (256 * worldShare)) / Math.log(2);
    }
}
