/*
 * Turns positions into address text, GSM cell ids into positions, and tile coordinates into
 * quadtree keys. The two network lookups build a query URL and fetch and parse it through
 * XMLParser. They return null or a local fallback whenever any step gives nothing. The coordinate
 * text fallback and the tile key are computed without the network.
 */
package ru.dorrelor.caralarm.maputils;

import com.google.android.gms.maps.model.LatLng;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.dorrelor.caralarm.base.XMLParser;
import ru.dorrelor.caralarm.utils.ApiQuery;

/**
 * Addresses for positions, positions for GSM cells and Bing tile keys. Nothing here throws a
 * checked exception.
 */
public class MsGeocoder {

	private static final String Q_GEOCODER = "http://geocode-maps.yandex.ru/1.x/?geocode=%s,%s&results=1";

	/** The Bing tile-system key of a tile: one digit 0-3 per zoom level, from the top level down. */
	public static String TileToQuadKey(int x, int y, int zoom) {
		StringBuilder quadKey = new StringBuilder();
		for (int i = zoom; i > 0; i--) {
			// Bits are read from the highest bit for this zoom downward: x=3 (011), y=5 (101) and
			// zoom 3 give the digits 2, 1, 3, so "213". Zoom 0 runs no loop and gives "".
			int mask = 1 << (i - 1);
			int digit = 0;
			if ((x & mask) != 0) digit += 1;
			if ((y & mask) != 0) digit += 2;
			quadKey.append(digit);
		}
		return quadKey.toString();
	}

	/** The position of a GSM cell from the cell location service, or null when it is unknown. */
	public static LatLng RqsLocation(int cid, int lac) {
		XMLParser parser = new XMLParser();
		// The query is formatted with the cell id, two empty values and the area code, in that
		// order.
		String xml = parser.getXmlFromUrl(String.format(ApiQuery.Q_GSMBASESTATION, cid, "", "", lac));
		Document doc = xml == null ? null : parser.getDomElement(xml);
		if (doc == null) {
			return null;
		}
		NodeList nl = doc.getElementsByTagName("coordinates");
		if (nl.getLength() == 0) {
			return null;
		}
		Element e = (Element) nl.item(0);
		return new LatLng(Double.valueOf(e.getAttribute("latitude")), Double.valueOf(e.getAttribute("longitude")));
	}

	/**
	 * Type 1 asks the reverse geocoder online and falls back to type 2 when no address comes. Type
	 * 2 needs no network: the coordinates as text.
	 */
	public static String getAddressByLocation(double lat, double lon, int type) {
		if (type == 1) {
			XMLParser parser = new XMLParser();
			// lon fills the first placeholder and lat the second. %s prints the doubles with
			// Double.toString, so the decimal point does not depend on the locale.
			String xml = parser.getXmlFromUrl(String.format(Q_GEOCODER, lon, lat));
			Document doc = xml == null ? null : parser.getDomElement(xml);
			// The one-line address is the text of the first GeoObject's GeocoderMetaData.
			NodeList meta = doc == null ? null : doc.getElementsByTagName("GeocoderMetaData");
			String address = meta != null && meta.getLength() > 0 ? parser.getValue((Element) meta.item(0), "text") : "";
			// An empty address comes from a failed fetch, a failed parse or an answer without the
			// element. Each of these falls through to the coordinate text.
			if (address.length() > 0) {
				return address;
			}
		}
		// Each coordinate is printed as degrees and minutes by con_GeoToStr: 55.769, 37.648 gives
		// "55 46.14, 37 38.88".
		return Convert.con_GeoToStr(lat) + ", " + Convert.con_GeoToStr(lon);
	}
}
