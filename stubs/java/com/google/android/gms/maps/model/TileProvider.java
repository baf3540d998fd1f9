// Stand-in for Google Play services' maps API (not served here): a source of map tiles.
package com.google.android.gms.maps.model;

/**
 * Empty, unlike Google Maps' interface, which declares getTile.
 */
public interface TileProvider {
}
