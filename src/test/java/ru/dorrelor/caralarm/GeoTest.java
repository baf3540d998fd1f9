/*
 * Tests the coordinate, map-projection and date helpers with fixed numbers. It also runs the two
 * geocoder lookups against served places and cells. The network tests serve only the lines they
 * need, and the others run with no server.
 */
package ru.dorrelor.caralarm;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

import java.util.List;
import java.util.function.Consumer;

import ru.dorrelor.caralarm.base.ConverterFunc;
import ru.dorrelor.caralarm.maputils.Convert;
import ru.dorrelor.caralarm.maputils.MsGeocoder;
import ru.dorrelor.caralarm.mapyandexutils.WGS84_Yandex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

/** Geocoding, map maths and dates. */
public class GeoTest extends AppRun {

    @Test
    public void addressesCellsAndTileKeys() throws Exception {
        // The served data holds two places and one cell: cell 7001 in area 300, at 55.769, 37.648.
        server = Host.serve("place 55.7522 37.6156 Red Square", "place 55.7700 37.6500 Pokrovka Street 1", "cell 7001 300 55.769 37.648");
        assertEquals("Pokrovka Street 1", MsGeocoder.getAddressByLocation(55.7690, 37.6480, 1));
        // Type 2 never calls the server and prints degrees and minutes: 0.769 × 60 = 46.14 and
        // 0.648 × 60 = 38.88.
        assertEquals("55 46.14, 37 38.88", MsGeocoder.getAddressByLocation(55.7690, 37.6480, 2));
        assertEquals(new LatLng(55.769, 37.648), MsGeocoder.RqsLocation(7001, 300));
        // The same area with an unknown cell gives null rather than a position.
        assertNull(MsGeocoder.RqsLocation(7002, 300));
        assertEquals("213", MsGeocoder.TileToQuadKey(3, 5, 3));
        // Zoom 0 has no levels, so its key is empty.
        assertEquals("", MsGeocoder.TileToQuadKey(0, 0, 0));
    }

    @Test
    public void withoutAPlaceTheAddressIsTheCoordinates() throws Exception {
        server = Host.serve("# no places");
        // With no place served, the answer holds no address text, and type 1 falls back to the
        // coordinate text.
        assertEquals("55 46.14, 37 38.88", MsGeocoder.getAddressByLocation(55.7690, 37.6480, 1));
    }

    @Test
    public void distancesBearingsAndCoordinateText() {
        // One degree of latitude at the equator is about 111319 m; the assertion allows 1 m either
        // way.
        assertEquals(111319, Convert.con_DistPointM_Ball_WGS84(0, 0, 1, 0), 1);
        // A latitude beyond 90 is refused with -1 instead of a distance.
        assertEquals(-1, Convert.con_DistPointM_Ball_WGS84(91, 0, 0, 0), 0);
        // Due east is 90 and due west is 270, so bearings run from 0 to 360 rather than from -180
        // to 180.
        assertEquals(90, Convert.con_AzPoint_Ball(0, 0, 0, 1), 1e-9);
        assertEquals(270, Convert.con_AzPoint_Ball(0, 0, 0, -1), 1e-9);
        // Minutes are printed to two places: 0.123456 × 60 = 7.407, shown as 7.41, and 0.1175 × 60
        // = 7.05.
        assertEquals("55 7.41", Convert.con_GeoToStr(55.123456));
        assertEquals("55 7.05", Convert.con_GeoToStr(55.1175));
        // Rounding stays in the minutes: 7.996 shows as 8.00 and the degrees stay at 55.
        assertEquals("55 8.00", Convert.con_GeoToStr(55 + 7.996 / 60));
        // The sign is kept on the degrees even when they are 0, so -0.5 gives "-0 30.00".
        assertEquals("-0 30.00", Convert.con_GeoToStr(-0.5));
        // One degree, 111319 m, divided by 1852 m per nautical mile is about 60.11.
        assertEquals(60.1, Convert.con_Nautical_DistPointM_Ball_WGS84(0, 0, 1, 0), 0.05);
        // Mercator returns x first: one degree of longitude at the equator is 111319.49 m.
        assertEquals(111319.49, Convert.Mercator(0, 1)[0], 0.01);
        assertEquals(8399738, Convert.Mercator(60, 0)[1], 1);
        // con_StrToGeo reverses the text form: 55 + 18.55 / 60 = 55.30917, and a leading minus
        // applies to the whole value.
        assertEquals(55.30917, new Convert().con_StrToGeo("55 18.55"), 1e-5);
        assertEquals(-55.30917, new Convert().con_StrToGeo("-55 18.55"), 1e-5);
        // 111319.49 m north from the equator is one degree of latitude.
        assertEquals(1.0, Convert.con_LatPointM_Ball_WGS84(0, 111319.49, 0), 1e-4);
        // Moving 222638.98 m, two equatorial degrees, from longitude 179 wraps past 180 to -179.
        assertEquals(-179, Convert.con_LongPointM_Ball_WGS84(90, 222638.98, 179, 0), 1e-3);
    }

    @Test
    public void yandexPixelsRoundTrip() {
        // Longitude 0 maps to x 128 at zoom 0, and XtoLon maps it back.
        assertEquals(128, WGS84_Yandex.LonToX(0, 0));
        assertEquals(0, WGS84_Yandex.XtoLon(128, 0), 1e-9);
        // At zoom 17, converting to pixels and back returns the coordinate to within 1e-4 degrees.
        assertEquals(37.6156, WGS84_Yandex.XtoLon(WGS84_Yandex.LonToX(37.6156, 17), 17), 1e-4);
        assertEquals(55.7522, WGS84_Yandex.YtoLat(WGS84_Yandex.LatToY(55.7522, 17), 17), 1e-4);
    }

    @Test
    public void datesForTheServerAndTheScreens() {
        ConverterFunc cf = new ConverterFunc();
        // The filter is one second after the given time, rolling over into the next year.
        assertEquals("20270101_000000", cf.DateTimeToFilter("20261231_235959"));
        assertEquals("20260305", cf.ParseDMYToXML(2026, 3, 5));
        assertEquals("05.03.2026", cf.ParseDMYButtonTitle(2026, 3, 5));
        // The span is printed as days, then zero-padded hours and minutes, each followed by a
        // space: 1 day, 1 hour and 15 minutes here.
        assertEquals("1 д. 01 ч. 15 мин. ", cf.GetTimeRoutePark("20261215_080000", "20261216_091500"));
        // The expected value is built with GregorianCalendar in the default time zone, with month
        // 11 meaning December, so the result is local time in milliseconds.
        assertEquals(String.valueOf(new java.util.GregorianCalendar(2026, 11, 15, 8, 0, 0).getTimeInMillis()),
                cf.DateTimeToUnixDateTime("20261215_080000"));
        // A day that the year does not have rolls over into the next month.
        assertEquals("20260301", cf.DateQweryToDate("20260229"));
        assertEquals("09:05", cf.IntTime(9, 5));
        assertEquals(1765785600123L, cf.StrToSQLDateTime(1765785600123L).getTime());
    }

    @Test
    public void aDateThatDoesNotParseIsRefused() {
        ConverterFunc cf = new ConverterFunc();
        cf.DateTimeToFilter("20261231_235959");
        for (Consumer<String> parse : List.<Consumer<String>>of(cf::DateTimeToUnixDateTime, cf::XMLToDateTime, cf::DateTimeToFilter,
                cf::XMLToDate, cf::DateToXML, cf::ParseXMLToDMY, cf::DateQweryToDate, bad -> cf.GetTimeRoutePark(bad, "20261215_080000"))) {
            // Each parser refuses text that is not a date with IllegalArgumentException;
            // GetTimeRoutePark is tried through its first argument.
            assertThrows(IllegalArgumentException.class, () -> parse.accept("bad"));
        }
    }
}
