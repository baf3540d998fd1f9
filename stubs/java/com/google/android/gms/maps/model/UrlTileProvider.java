// Stand-in for Google Play services' maps API (not served here): a tile source given by URLs.
// The map draws nothing, so no tile is fetched.
package com.google.android.gms.maps.model;

import java.net.URL;

public abstract class UrlTileProvider implements TileProvider {
    /**
     * Ignores the tile size given.
     */
    public UrlTileProvider(int width, int height) {
    }

    public abstract URL getTileUrl(int x, int y, int zoom);
}
