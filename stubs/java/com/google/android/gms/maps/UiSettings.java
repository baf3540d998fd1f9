// Stand-in for Google Play services' maps API (not served here): the map's gesture settings.
package com.google.android.gms.maps;

/**
 * Every setter ignores its argument, whereas Play services keeps these settings.
 */
public final class UiSettings {
    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setScrollGesturesEnabled(boolean enabled) {
    }

    public void setTiltGesturesEnabled(boolean enabled) {
    }

    public void setZoomGesturesEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
