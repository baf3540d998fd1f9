// Stand-in for Google Play services' GoogleMap (not served here). It draws nothing but keeps what
// it is given, so that a run can read back the markers, lines, layers and camera.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private final List<TileOverlay> tileOverlays = new ArrayList<TileOverlay>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private OnCameraChangeListener cameraChangeListener;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled;

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * The adapter is dropped, so no info window is ever built, unlike Play services.
     */
    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    /**
     * Ignored, unlike Play services, which shows the my-location layer.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition next = update.apply(camera);
        if (next.zoom == camera.zoom && next.target.equals(camera.target)) {
            return;
        }
        camera = next;
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
        }
    }

    public void animateCamera(CameraUpdate update) {
        // Jumps at once with no animation, unlike Play services.
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(options, tileOverlays);
        tileOverlays.add(overlay);
        return overlay;
    }

    /** Removes the markers, lines and tile layers, as the real map does. */
    public void clear() {
        markers.clear();
        polylines.clear();
        tileOverlays.clear();
    }

    /**
     * Play services' GoogleMap has no getMarkers, getPolylines or getTileOverlays. These hand out
     * the live lists.
     */
    public List<Marker> getMarkers() {
        return markers;
    }

    public List<Polyline> getPolylines() {
        return polylines;
    }

    public List<TileOverlay> getTileOverlays() {
        return tileOverlays;
    }
}
