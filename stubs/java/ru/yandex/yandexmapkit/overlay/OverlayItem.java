// Stand-in for Yandex MapKit (not served here): one item of an overlay.
package ru.yandex.yandexmapkit.overlay;

import ru.yandex.yandexmapkit.utils.GeoPoint;

public class OverlayItem {
    private final GeoPoint geoPoint;

    public OverlayItem(GeoPoint geoPoint) {
        this.geoPoint = geoPoint;
    }

    public GeoPoint getGeoPoint() {
        return geoPoint;
    }
}
