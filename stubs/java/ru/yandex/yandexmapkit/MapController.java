// Stand-in for Yandex MapKit's map controller (not served here): turns a position into a pixel of
// a Mercator world map of 256 pixel tiles at its zoom.
package ru.yandex.yandexmapkit;

import android.graphics.PointF;

import ru.yandex.yandexmapkit.utils.GeoPoint;

public class MapController {
    private final int zoom;

    public MapController(int zoom) {
        this.zoom = zoom;
    }

    public PointF getScreenPoint(GeoPoint point) {
        double size = 256 * Math.pow(2, zoom);
        double rad = Math.toRadians(point.getLat());
        double y = (1 - Math.log(Math.tan(rad) + 1 / Math.cos(rad)) / Math.PI) / 2;
        return new PointF((float) ((point.getLon() + 180) / 360 * size), (float) (y * size));
    }
}
