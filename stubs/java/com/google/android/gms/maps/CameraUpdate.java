// Stand-in for Google Play services' maps API (not served here): a change of the camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {
    abstract CameraPosition apply(CameraPosition current);
}
