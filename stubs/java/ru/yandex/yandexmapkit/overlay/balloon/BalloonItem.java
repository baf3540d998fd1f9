// Stand-in for Yandex MapKit's balloon (not served here): builds its view with inflateView when
// made, and keeps whether it changed since.
package ru.yandex.yandexmapkit.overlay.balloon;

import android.content.Context;
import android.view.ViewGroup;

import ru.yandex.yandexmapkit.overlay.OverlayItem;
import ru.yandex.yandexmapkit.utils.GeoPoint;

public class BalloonItem extends OverlayItem {
    protected ViewGroup model;
    private boolean changed;

    public BalloonItem(Context context, GeoPoint point) {
        super(point);
        inflateView(context);
    }

    public void inflateView(Context context) {
    }

    public void setChange(boolean changed) {
        this.changed = changed;
    }

    public boolean isChanged() {
        return changed;
    }

    public ViewGroup getView() {
        return model;
    }
}
