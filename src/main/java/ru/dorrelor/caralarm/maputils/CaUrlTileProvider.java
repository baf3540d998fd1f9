/*
 * Builds map tile URLs by filling the format template sUrl with a tile's x, y and zoom, in the
 * order or form that typeProvider selects. getTileUrl calls getNormalUrl, which switches on the
 * type and stores its result in the shared normalUrl field. The XdYZ type takes padded, flipped
 * values from XYZ_to_XdYZ, and the Bing type takes a quadkey from MsGeocoder.
 */
package ru.dorrelor.caralarm.maputils;

import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public class CaUrlTileProvider extends UrlTileProvider {

    public final static int TYPE_PROVIDER_XYZ = 0;
    public final static int TYPE_PROVIDER_ZXY = 1;
    public final static int TYPE_PROVIDER_ZYX = 2;
    public final static int TYPE_PROVIDER_XdYZ = 3;
    public final static int TYPE_PROVIDER_MS_XYZ = 4;
    public final static int TYPE_PROVIDER_BING_XYZ = 5;

    private String sUrl;
    /**
     * Both getTileUrl and getNormalUrl write this field, and getTileUrl is synchronized so that
     * concurrent tile requests cannot mix their values.
     */
    private String normalUrl;

    private int typeProvider = TYPE_PROVIDER_XYZ;

    public CaUrlTileProvider(int width, int height) {
        super(width, height);
    }

    public CaUrlTileProvider(int width, int height, String sUrl, int typeProvider) {
        super(width, height);
        this.sUrl = sUrl;
        this.typeProvider = typeProvider;
    }

    @Override
    public synchronized URL getTileUrl(int x, int y, int zoom) {
        normalUrl = getNormalUrl(x, y, zoom);

        try {
            return new URL(normalUrl);
        } catch (MalformedURLException e) {
            // The overridden method declares no checked exception, so a template that yields an
            // invalid URL surfaces as an AssertionError.
            throw new AssertionError(e);
        }
    }

    /**
     * If typeProvider matches no case, normalUrl keeps its previous value, which is null on the
     * first call.
     */
    private String getNormalUrl(int x, int y, int zoom) {

        /* Fill the URL template according to the provider type */
        switch (typeProvider) {
            case TYPE_PROVIDER_XYZ:
                normalUrl = String.format(Locale.getDefault(), sUrl, x, y, zoom);
                break;
            case TYPE_PROVIDER_ZXY:
                normalUrl = String.format(Locale.getDefault(), sUrl, zoom, x, y);
                break;
            case TYPE_PROVIDER_ZYX:
                normalUrl = String.format(Locale.getDefault(), sUrl, zoom, y, x);
                break;
            case TYPE_PROVIDER_XdYZ:
                String[] XdYZ = XYZ_to_XdYZ(x, y, zoom);
                normalUrl = String.format(Locale.getDefault(), sUrl, XdYZ[0], XdYZ[1], XdYZ[2]);
                break;
            case TYPE_PROVIDER_MS_XYZ:
                // The template's first placeholder gets 0 to 15 from x and y mod 4; for example,
                // x=5 and y=6 give 1 + 2*4 = 9.
                int iNum = (x % 4) + (y % 4) * 4;
                String sNum = String.valueOf(iNum);
                normalUrl = String.format(Locale.getDefault(), sUrl, sNum, x, y, zoom);
                break;
            case TYPE_PROVIDER_BING_XYZ:
                String quadKey = MsGeocoder.TileToQuadKey(x, y, zoom).toString();
                normalUrl = String.format(Locale.getDefault(), sUrl, quadKey);
                break;
        }

        return normalUrl;
    }

    private String[] XYZ_to_XdYZ(int x, int y, int zoom) {
        String[] s = new String[3];
        String sx, sy, sz;

        // Here y counts from the opposite edge of 2^(zoom-1) rows, and zoom is lowered by one; for
        // example, zoom 3 and y 1 give 4-1-1 = 2, written as "00000002" with zoom "02".
        y = (int) Math.pow(2, zoom - 1) - y - 1;
        sx = String.valueOf(x).trim();
        sy = String.valueOf(y).trim();
        sz = String.valueOf(zoom - 1).trim();

        while (sx.length() < 8) sx = "0" + sx;
        while (sy.length() < 8) sy = "0" + sy;
        while (sz.length() < 2) sz = "0" + sz;

        s[0] = sx;
        s[1] = sy;
        s[2] = sz;

        return s;
    }
}
