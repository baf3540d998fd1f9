// Stand-in for Google Play services' maps API (not served here): a tile layer on the map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class TileOverlay {
    private final TileOverlayOptions options;
    private final List<TileOverlay> layers;

    public TileOverlay(TileOverlayOptions options, List<TileOverlay> layers) {
        this.options = options;
        this.layers = layers;
    }

    public TileProvider getTileProvider() {
        return options.getTileProvider();
    }

    public void remove() {
        layers.remove(this);
    }
}
