// Stand-in for Yandex MapKit's overlay (not served here): holds its items and hands drawing to
// its IRender.
package ru.yandex.yandexmapkit.overlay;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

import ru.yandex.yandexmapkit.MapController;

public abstract class Overlay implements Comparable {
    private final List<OverlayItem> items = new ArrayList<OverlayItem>();
    private IRender render;

    public Overlay(MapController mapController) {
    }

    public void setIRender(IRender render) {
        this.render = render;
    }

    public void addOverlayItem(OverlayItem item) {
        items.add(item);
    }

    public List<OverlayItem> getOverlayItems() {
        return items;
    }

    public void draw(Canvas canvas) {
        if (render != null) {
            render.draw(canvas);
        }
    }
}
