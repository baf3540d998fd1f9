/*
 * Exercises the map tab and the per-event map on data loaded by a full update: the route line and
 * its markers, the layer buttons that switch map type or tile overlay, the own-position and
 * distance-to-car tools, and the event, alarm and route lists. mapTab is the shared setup; it
 * waits first for the update's toast and then for the route line, because both arrive
 * asynchronously. eventMap builds on it and opens FDialogLocation through Host.next, so that
 * screen is the activity Host tracks.
 */
package ru.dorrelor.caralarm;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.dorrelor.caralarm.forms.FDialogLocation;
import ru.dorrelor.caralarm.forms.FLocation;
import ru.dorrelor.caralarm.maputils.CaUrlTileProvider;
import ru.dorrelor.caralarm.utils.ActivityBundlesManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The map tab and the event map. */
public class MapTest extends AppRun {

    static GoogleMap map(android.support.v4.app.FragmentActivity screen, int id) {
        // Finds the SupportMapFragment by id and returns its map; an id holding another fragment
        // fails the cast.
        return ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(id)).getMap();
    }

    static List<String> titles(GoogleMap map) {
        // Titles come in getMarkers order.
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    /** The first car, its data loaded by the full update, and the map tab opened. */
    FLocation mapTab() throws Exception {
        server = Host.serve(DATA);
        DorrelorPGSMActivity tabs = firstCar();
        // The refresh runs first so the database holds the day's route before the map tab reads
        // it.
        tabs.findViewById(R.id.b_statusupdate).performClick();
        Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        tabs.findViewById(R.id.second).performClick();
        // The tab's activity is looked up by its tag in the local activity manager.
        FLocation location = (FLocation) tabs.getLocalActivityManager().getActivity("FLocation");
        // The map draws after its own loading, so the wait ends when exactly one line is on it.
        Host.waitFor(() -> map(location, R.id.mapView).getPolylines().size() == 1);
        return location;
    }

    @Test
    public void theMapShowsTheDaysRouteAndItsBalloons() throws Exception {
        GoogleMap map = map(mapTab(), R.id.mapView);
        // The route line has three points in the order stored.
        assertEquals(List.of(new LatLng(55.7522, 37.6156), new LatLng(55.7601, 37.63), new LatLng(55.77, 37.65)),
                map.getPolylines().get(0).getPoints());
        // The route line is blue.
        assertEquals(Color.BLUE, map.getPolylines().get(0).getColor());
        assertEquals(List.of("Начало маршрута", "Стоянка"), titles(map));
        assertTrue(map.getMarkers().get(1).getSnippet().endsWith("\nPokrovka Street 1"));
        // The camera latitude matches the middle of the route's latitudes: (55.7522 + 55.77) / 2 =
        // 55.7611, within 0.001.
        assertEquals(55.761, map.getCameraPosition().target.latitude, 0.001);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
    }

    @Test
    public void layersChangeTheMapTypeOrItsTileSource() throws Exception {
        FLocation location = mapTab();
        GoogleMap map = map(location, R.id.mapView);
        location.findViewById(R.id.btn_gmapLayers).performClick();
        // Layers opens the tile buttons panel.
        assertEquals(View.VISIBLE, location.findViewById(R.id.ll_button_GoogleTile).getVisibility());
        location.findViewById(R.id.b_gmsattelite).performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        location.findViewById(R.id.b_gmBing).performClick();
        // A tile source replaces the base map: the map type becomes NONE and exactly one overlay
        // draws the tiles.
        assertEquals(GoogleMap.MAP_TYPE_NONE, map.getMapType());
        assertEquals(1, map.getTileOverlays().size());
        CaUrlTileProvider bing = (CaUrlTileProvider) map.getTileOverlays().get(0).getTileProvider();
        // Arguments are x, y, zoom as in UrlTileProvider; the other provider's address below ends
        // in 3/1/2 from the same call.
        assertEquals("http://ecn.t2.tiles.virtualearth.net/tiles/r021?g=761&mkt=en-us&shading=hill", bing.getTileUrl(1, 2, 3).toString());
        assertEquals(19, ActivityBundlesManager.getInstance().getMaxZoom());
        // With this source the maximum zoom is 19 and the camera stays within it.
        assertTrue(map.getCameraPosition().zoom <= 19);
        location.findViewById(R.id.b_gmOSM).performClick();
        // Switching sources still leaves one overlay, so the old one was removed.
        assertEquals(1, map.getTileOverlays().size());
        assertEquals("http://tile.opencyclemap.org/cycle/3/1/2.png",
                ((CaUrlTileProvider) map.getTileOverlays().get(0).getTileProvider()).getTileUrl(1, 2, 3).toString());
        location.findViewById(R.id.b_gmTraffic).performClick();
        assertTrue(map.isTrafficEnabled());
    }

    @Test
    public void myPositionAndTheWayToTheCar() throws Exception {
        FLocation location = mapTab();
        Location me = new Location(LocationManager.GPS_PROVIDER);
        me.setLatitude(55.7522);
        me.setLongitude(37.6156);
        // The last known GPS position is set before the click, since the button reads it.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, me);
        GoogleMap map = map(location, R.id.mapView);
        location.findViewById(R.id.btn_gmapiam).performClick();
        // Only our own marker remains; its text starts with the stored place name.
        assertEquals(List.of("Наше положение"), titles(map));
        assertTrue(map.getMarkers().get(0).getSnippet().startsWith("Red Square"));

        location.findViewById(R.id.btn_gmapruller).performClick();
        assertEquals(List.of("Наше положение", "Позиция автомобиля"), titles(map));
        // The numbers fit a route from our position, 55.7522, 37.6156, to the route's last point,
        // 55.77, 37.65: about 1979 m north and 2155 m east, about 2927 m at a bearing of 47°.
        assertEquals("Red Square\nРасстояние до автомобиля - 2927м. \nНаправление на автомобиль - 47°", map.getMarkers().get(0).getSnippet());
        // Polyline 0 is now the red line to the car, so the blue route line is gone.
        assertEquals(Color.RED, map.getPolylines().get(0).getColor());

        location.findViewById(R.id.btn_gmapcars).performClick();
        assertEquals(List.of("Позиция автомобиля"), titles(map));
        // Only the car marker is left, with its info window open.
        assertTrue(map.getMarkers().get(0).isInfoWindowShown());
    }

    @Test
    public void listsShowTheDaysEventsAlarmsAndRoutes() throws Exception {
        FLocation location = mapTab();
        location.findViewById(R.id.b_status_left).performClick();
        assertEquals(View.VISIBLE, location.findViewById(R.id.ll_event).getVisibility());
        ListView events = location.findViewById(R.id.ListEvent);
        // The day's event page lists one parking and one route.
        assertEquals(List.of("Стоянка", "Маршрут"), ControlTest.rows(events));
        location.findViewById(R.id.ll_pagealarm).performClick();
        // The alarm page lists only the alarm event.
        assertEquals(List.of("Событие 5"), ControlTest.rows(events));
        location.findViewById(R.id.ll_pageroute).performClick();
        assertEquals(View.VISIBLE, location.findViewById(R.id.ll_route).getVisibility());
        ListView routes = location.findViewById(R.id.ListGeoPoints);
        // One route for the day.
        assertEquals(1, routes.getAdapter().getCount());
        Map<?, ?> route = (Map<?, ?>) routes.getAdapter().getItem(0);
        assertEquals("Маршрут", route.get("sgp"));
        // The route's first and last fixes are ten minutes apart.
        assertEquals("Время в пути - 00 ч. 10 мин. ", route.get("tpr"));
        assertEquals("Red Square - Pokrovka Street 1", route.get("gpspr"));
        // Telemetry shows the maximum speed of the day.
        assertEquals("V max - 60.2 км/ч.", ((Map<?, ?>) ((ListView) location.findViewById(R.id.ListTelemetrya)).getAdapter().getItem(0)).get("maxSpeed"));
    }

    @Test
    public void listsOpenBeforeTheirDataAndTheAlarmPageKeepsItsAlarms() throws Exception {
        server = Host.serve(DATA);
        DorrelorPGSMActivity tabs = firstCar();
        tabs.findViewById(R.id.b_statusupdate).performClick();
        Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        PausedExecutorService loads = new PausedExecutorService();
        // AsyncTasks go to this paused executor, so all three list pages open before any of their
        // loads run.
        ShadowPausedAsyncTask.overrideExecutor(loads);
        tabs.findViewById(R.id.second).performClick();
        FLocation location = (FLocation) tabs.getLocalActivityManager().getActivity("FLocation");
        location.findViewById(R.id.b_status_left).performClick();
        location.findViewById(R.id.ll_pageroute).performClick();
        location.findViewById(R.id.ll_pagealarm).performClick();
        // runAll completes the queued loads in order and seconds(0) delivers their results.
        loads.runAll();
        Host.seconds(0);
        ListView events = location.findViewById(R.id.ListEvent);
        // After the loads complete, the event list is empty even though the alarm page was opened
        // last.
        assertEquals(List.of(), ControlTest.rows(events));
        location.findViewById(R.id.ll_pagealarm).performClick();
        // Opening the alarm page again fills it with the alarm.
        assertEquals(List.of("Событие 5"), ControlTest.rows(events));
    }

    /** Picks a layer, then opens the event list and that row's event map. */
    FDialogLocation eventMap(int layer, int row) throws Exception {
        FLocation location = mapTab();
        location.findViewById(R.id.btn_gmapLayers).performClick();
        location.findViewById(layer).performClick();
        location.findViewById(R.id.b_status_left).performClick();
        ((ListView) location.findViewById(R.id.ListEvent)).performItemClick(null, row, 0);
        // The event map is the next activity the app started.
        return Host.next();
    }

    @Test
    public void anEventOpensItsOwnMapOnTheChosenLayer() throws Exception {
        FDialogLocation event = eventMap(R.id.b_gmESRI_sattelite, 0);
        // One second of UI time lets the map's posted setup run.
        Host.seconds(1);
        GoogleMap map = map(event, R.id.mapDialog);
        Marker marker = map.getMarkers().get(0);
        assertEquals("Стоянка", marker.getTitle());
        assertTrue(marker.getSnippet().endsWith("\nPokrovka Street 1"));
        assertTrue(marker.isInfoWindowShown());
        assertEquals(new LatLng(55.77, 37.65), map.getCameraPosition().target);
        // The event map centres on the event's place at zoom 17.
        assertEquals(17, map.getCameraPosition().zoom, 0);
        // The layer chosen on the map tab carries into the event map.
        assertEquals(1, map.getTileOverlays().size());
        Host.seconds(3);
        // Three more seconds still leave a single marker, so no duplicates are added over time.
        assertEquals(1, map.getMarkers().size());

        // Back finishes the event map.
        event.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(event.isFinishing());
    }

    @Test
    public void theEventMapKeepsTheSatelliteLayer() throws Exception {
        FDialogLocation event = eventMap(R.id.b_gmsattelite, 1);
        // The satellite layer is kept by the event map as well.
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map(event, R.id.mapDialog).getMapType());
    }
}
