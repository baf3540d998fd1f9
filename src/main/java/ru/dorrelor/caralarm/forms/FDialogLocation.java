/*
 * Shows one event's position on a map in its own screen. onCreate reads the title, badge icon
 * name, time, address, coordinates and marker type from the launching intent's extras, and joins
 * the time and address into a two-line snippet. It then sets up the map. The base layer and zoom
 * limits come from the shared ActivityBundlesManager singleton, and getTileOverlay also writes a
 * new maximum zoom back into it; the camera listener then pulls any gesture zoom back inside those
 * limits. A handler runs one delayed task that centres the camera on the point, adds the marker
 * and opens its info window, which the inner adapter draws; onDestroy cancels that task if it is
 * still pending.
 */
package ru.dorrelor.caralarm.forms;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.UrlTileProvider;

import ru.dorrelor.caralarm.R;
import ru.dorrelor.caralarm.maputils.CaUrlTileProvider;
import ru.dorrelor.caralarm.utils.ActivityBundlesManager;

public class FDialogLocation extends FragmentActivity {
	/**
	 * Built once in onCreate from lat and lon; it is both the camera target and the marker
	 * position.
	 */
	private LatLng point;
	private BitmapDescriptor icond;
	/**
	 * icon is a drawable resource name that the adapter resolves each time it renders the badge,
	 * while the marker's own image comes from icond; title and bsnippet go into the marker and are
	 * read back from it by the adapter.
	 */
	private String title, icon, datetime, address, bsnippet;
	private Double lat;
	private Double lon;
	/**
	 * Static, so it is shared by every instance and reassigned by each onCreate; the delayed task
	 * and onDestroy both use whichever handler was assigned last.
	 */
	private static Handler flocationHandler;
	/**
	 * typemarker equal to 2 selects the alarm marker image and any other value the event image;
	 * typeTileOverlay keeps the last layer code read from the manager.
	 */
	private int typemarker, typeTileOverlay = 0;
	private Resources res;
	private GoogleMap dialogMap;
	private Context ctx;
	/**
	 * The custom tile layer currently on the map, kept so clearTileOverlay can remove it before
	 * another is added; no layer is added for codes 0 to 2 or unknown codes, so this field keeps
	 * whatever it held before.
	 */
	private TileOverlay tileOverlay;
	private UrlTileProvider tileProvider;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_location);
		// Resources come from the context held by the manager rather than from this activity, and
		// the adapter uses them to look up the badge drawable.
		ctx = ActivityBundlesManager.getInstance().getContext();
		res = ctx.getResources();
		Bundle bun = getIntent().getExtras();
		title = bun.getString("title");
		icon = bun.getString("icon");
		datetime = bun.getString("datetime");
		address = bun.getString("address");
		// Bundle.getDouble returns 0.0 for a missing key, so absent coordinates put the point at
		// latitude 0, longitude 0.
		lat = bun.getDouble("lat");
		lon = bun.getDouble("lon");
		// A missing key gives 0, which selects the event image.
		typemarker = bun.getInt("typemarker");
		point = new LatLng(lat, lon);
		// Example: datetime "12:00" and address "Main St" give "12:00\nMain St", shown on two
		// lines in the info window.
		bsnippet = datetime + "\n" + address;
		// Must run before the delayed task fires, because addEventBaloon does nothing while
		// dialogMap is still null.
		setUpMapIfNeeded();
		flocationHandler = new Handler();
		// Nothing else posts the task; it runs once, a second after the start.
		flocationHandler.removeCallbacks(TimeTaskInfo);
		// Запускаем первый вызов через 1 сек
		flocationHandler.postDelayed(TimeTaskInfo, 1 * 1000);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen and reports the key as handled; every other key goes to the
		// default handling and its result is returned.
		boolean onBack = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				onBack = true;
				this.finish();
				break;
			default:
				onBack = super.onKeyDown(keyCode, event);
		}
		return onBack;
	}

	/**
	 * Инициализируем карту если еще не инициализированно.
	 */
	private void setUpMapIfNeeded() {
		if (dialogMap == null) {
			// If the fragment returns no map, dialogMap stays null, nothing is configured, and the
			// delayed marker task later returns without effect.
			dialogMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.mapDialog)).getMap();
			if (dialogMap != null) {
				setUpMap();
			}
		}
	}

	private void setUpMap() {
		// getTileOverlay, called at the end of this method, replaces this type with the one
		// matching the chosen layer.
		dialogMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		dialogMap.getUiSettings().setRotateGesturesEnabled(true);
		dialogMap.getUiSettings().setScrollGesturesEnabled(true);
		dialogMap.getUiSettings().setTiltGesturesEnabled(true);
		dialogMap.getUiSettings().setZoomGesturesEnabled(true);
		dialogMap.getUiSettings().setZoomControlsEnabled(false);
		dialogMap.getUiSettings().setCompassEnabled(true);
		dialogMap.getUiSettings().setMyLocationButtonEnabled(true);
		dialogMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
		// Every camera change, including the animations the clamp itself starts, passes through
		// getActualZoom.
		dialogMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition position) {
				getActualZoom(position);
			}
		});
		getTileOverlay();
	}

	/**
	 * Проверяем вышел ли используемый зум за допустимые пределы при помощи жестов
	 * 
	 */
	private int getActualZoom(CameraPosition position) {
		// Limits are read again on each call, so the maximum that getTileOverlay stores applies
		// from the next camera change.
		int MinZoom = ActivityBundlesManager.getInstance().getMinZoom();
		int MaxZoom = ActivityBundlesManager.getInstance().getMaxZoom();
		// The zoom is truncated, and both comparisons include the limit. Example with limits 3 and
		// 19: zoom 2.5 becomes 2, is raised to 3 and the camera animates to 3; zoom 19.4 becomes
		// 19, equal to the maximum, so the camera animates to exactly 19. A zoom equal to a limit
		// therefore also starts an animation.
		int ActualZoom = (int) position.zoom;
		if (ActualZoom <= MinZoom) {
			ActualZoom = MinZoom;
			dialogMap.animateCamera(CameraUpdateFactory.zoomTo(ActualZoom));
		}
		if (ActualZoom >= MaxZoom) {
			ActualZoom = MaxZoom;
			dialogMap.animateCamera(CameraUpdateFactory.zoomTo(ActualZoom));
		}
		return ActualZoom;
	}

	/**
	 * Очищаем слой с подложками
	 * 
	 */
	private void clearTileOverlay() {
		if (tileOverlay != null) {
			tileOverlay.remove();
		}
	}

	/**
	 * Получаем какую подложку необходимо использовать
	 * 
	 */
	private void getTileOverlay() {
		// The base map is switched off first, so for codes 3 and above only the added tile layer
		// is drawn.
		dialogMap.setMapType(GoogleMap.MAP_TYPE_NONE);
		// Removes the previous custom layer so layers do not pile up when the method runs again.
		clearTileOverlay();
		typeTileOverlay = ActivityBundlesManager.getInstance()
				.getTypeTileOverlay();
		// Codes 0 to 2 choose a built-in map type with maximum zoom 23. Codes 3 to 24 keep the
		// base map off and add a layer of 256 by 256 tiles built from a URL template, each code
		// with its own maximum zoom between 11 and 20. Any other code shows the normal map and
		// leaves the stored maximum unchanged.
		switch (typeTileOverlay) {
			case 0:
				ActivityBundlesManager.getInstance().setMaxZoom(23);
				dialogMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				break;
			case 1:
				ActivityBundlesManager.getInstance().setMaxZoom(23);
				dialogMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
				break;
			case 2:
				ActivityBundlesManager.getInstance().setMaxZoom(23);
				dialogMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
				break;
			case 3:
				ActivityBundlesManager.getInstance().setMaxZoom(19);
				// Each tile case overwrites tileProvider and tileOverlay, so the next call to
				// clearTileOverlay removes this layer.
				tileProvider = new CaUrlTileProvider(256, 256,
						"http://tile.openstreetmap.org/%d/%d/%d.png", CaUrlTileProvider.TYPE_PROVIDER_ZXY);
				tileOverlay = dialogMap
						.addTileOverlay(new TileOverlayOptions()
								.tileProvider(tileProvider));
				break;
			case 4:
				ActivityBundlesManager.getInstance().setMaxZoom(18);
				tileProvider = new CaUrlTileProvider(256, 256,
						"http://tile.opencyclemap.org/cycle/%d/%d/%d.png", CaUrlTileProvider.TYPE_PROVIDER_ZXY);
				tileOverlay = dialogMap
						.addTileOverlay(new TileOverlayOptions()
								.tileProvider(tileProvider));
				break;
			case 5:
				ActivityBundlesManager.getInstance().setMaxZoom(19);
				tileProvider = new CaUrlTileProvider(256, 256,
						"http://vec04.maps.yandex.net/tiles?l=map&v=2.26&lang=ru-RU&x=%d&y=%d&z=%d",
						CaUrlTileProvider.TYPE_PROVIDER_XYZ);
				tileOverlay = dialogMap
						.addTileOverlay(new TileOverlayOptions()
								.tileProvider(tileProvider));
				break;
			case 6:
				ActivityBundlesManager.getInstance().setMaxZoom(19);
				tileProvider = new CaUrlTileProvider(256, 256,
						"http://0.pvec.maps.yandex.net/tiles?l=pmap&lang=ru-RU&x=%d&y=%d&z=%d",
						CaUrlTileProvider.TYPE_PROVIDER_XYZ);
				tileOverlay = dialogMap
						.addTileOverlay(new TileOverlayOptions()
								.tileProvider(tileProvider));
				break;
			case 7:
				ActivityBundlesManager.getInstance().setMaxZoom(19);
				tileProvider = new CaUrlTileProvider(256, 256,
						"http://maps.navitel.su/navitms.fcgi?t=%s,%s,%s", CaUrlTileProvider.TYPE_PROVIDER_XdYZ);
				tileOverlay = dialogMap
						.addTileOverlay(new TileOverlayOptions()
								.tileProvider(tileProvider));
				break;
			case 8:
				ActivityBundlesManager.getInstance().setMaxZoom(18);
				tileProvider = new CaUrlTileProvider(256, 256,
						"http://tile1.maps.2gis.com/tiles?v=4&lang=ru-RU&x=%d&y=%d&z=%d",
						CaUrlTileProvider.TYPE_PROVIDER_XYZ);
				tileOverlay = dialogMap
						.addTileOverlay(new TileOverlayOptions()
								.tileProvider(tileProvider));
				break;
			case 9:
				ActivityBundlesManager.getInstance().setMaxZoom(20);
				tileProvider = new CaUrlTileProvider(256, 256,
						"http://i%s.wikimapia.org/?x=%d&y=%d&zoom=%d", CaUrlTileProvider.TYPE_PROVIDER_MS_XYZ);
				tileOverlay = dialogMap
						.addTileOverlay(new TileOverlayOptions()
								.tileProvider(tileProvider));
				break;
			case 10:
				ActivityBundlesManager.getInstance().setMaxZoom(19);
				tileProvider = new CaUrlTileProvider(256, 256,
						"http://services.arcgisonline.com/ArcGIS/rest/services/World_Topo_Map/MapServer/tile/%d/%d/%d.png",
						CaUrlTileProvider.TYPE_PROVIDER_ZYX);
				tileOverlay = dialogMap
						.addTileOverlay(new TileOverlayOptions()
								.tileProvider(tileProvider));
				break;
			case 11:
				ActivityBundlesManager.getInstance().setMaxZoom(19);
				tileProvider = new CaUrlTileProvider(
						256,
						256,
						"http://ecn.t2.tiles.virtualearth.net/tiles/r%s?g=761&mkt=en-us&shading=hill",
						CaUrlTileProvider.TYPE_PROVIDER_BING_XYZ);
				tileOverlay = dialogMap
						.addTileOverlay(new TileOverlayOptions()
								.tileProvider(tileProvider));
				break;
			case 12:
				ActivityBundlesManager.getInstance().setMaxZoom(19);
				tileProvider = new CaUrlTileProvider(
						256,
						256,
						"http://ecn.t1.tiles.virtualearth.net/tiles/a%s.jpeg?g=1173&n=z",
						CaUrlTileProvider.TYPE_PROVIDER_BING_XYZ);
				tileOverlay = dialogMap
						.addTileOverlay(new TileOverlayOptions()
								.tileProvider(tileProvider));
				break;
			case 13:
				ActivityBundlesManager.getInstance().setMaxZoom(20);
				tileProvider = new CaUrlTileProvider(
						256,
						256,
						"http://maptile.maps.svc.ovi.com/maptiler/maptile/newest/normal.day/%d/%d/%d/256/png8",
						CaUrlTileProvider.TYPE_PROVIDER_ZXY);
				tileOverlay = dialogMap
						.addTileOverlay(new TileOverlayOptions()
								.tileProvider(tileProvider));
				break;
			case 14:
				ActivityBundlesManager.getInstance().setMaxZoom(20);
				tileProvider = new CaUrlTileProvider(
						256,
						256,
						"http://maptile.maps.svc.ovi.com/maptiler/maptile/newest/normal.day.grey/%d/%d/%d/256/png8",
						CaUrlTileProvider.TYPE_PROVIDER_ZXY);
				tileOverlay = dialogMap
						.addTileOverlay(new TileOverlayOptions()
								.tileProvider(tileProvider));
				break;
			case 15:
				ActivityBundlesManager.getInstance().setMaxZoom(20);
				tileProvider = new CaUrlTileProvider(
						256,
						256,
						"http://maptile.maps.svc.ovi.com/maptiler/maptile/newest/satellite.day/%d/%d/%d/256/png8",
						CaUrlTileProvider.TYPE_PROVIDER_ZXY);
				tileOverlay = dialogMap
						.addTileOverlay(new TileOverlayOptions()
								.tileProvider(tileProvider));
				break;
			case 16:
				ActivityBundlesManager.getInstance().setMaxZoom(19);
				tileProvider = new CaUrlTileProvider(256, 256,
						"http://t0maps.mail.ru/tiles/scheme/%d/%d/%d.png", CaUrlTileProvider.TYPE_PROVIDER_ZYX);
				tileOverlay = dialogMap
						.addTileOverlay(new TileOverlayOptions()
								.tileProvider(tileProvider));
				break;
			case 17:
				ActivityBundlesManager.getInstance().setMaxZoom(20);
				tileProvider = new CaUrlTileProvider(
						256,
						256,
						"http://maptile.mapplayer1.maps.svc.ovi.com/maptiler/maptile/newest/terrain.day/%d/%d/%d/256/png8",
						CaUrlTileProvider.TYPE_PROVIDER_ZXY);
				tileOverlay = dialogMap
						.addTileOverlay(new TileOverlayOptions()
								.tileProvider(tileProvider));
				break;
			case 18:
				ActivityBundlesManager.getInstance().setMaxZoom(19);
				tileProvider = new CaUrlTileProvider(
						256,
						256,
						"http://services.arcgisonline.com/ArcGIS/rest/services/World_Street_Map/MapServer/tile/%d/%d/%d.png",
						CaUrlTileProvider.TYPE_PROVIDER_ZYX);
				tileOverlay = dialogMap
						.addTileOverlay(new TileOverlayOptions()
								.tileProvider(tileProvider));
				break;
			case 19:
				ActivityBundlesManager.getInstance().setMaxZoom(17);
				tileProvider = new CaUrlTileProvider(
						256,
						256,
						"http://services.arcgisonline.com/ArcGIS/rest/services/World_Imagery/MapServer/tile/%d/%d/%d.png",
						CaUrlTileProvider.TYPE_PROVIDER_ZYX);
				tileOverlay = dialogMap
						.addTileOverlay(new TileOverlayOptions()
								.tileProvider(tileProvider));
				break;
			case 20:
				ActivityBundlesManager.getInstance().setMaxZoom(19);
				tileProvider = new CaUrlTileProvider(
						256,
						256,
						"http://services.arcgisonline.com/ArcGIS/rest/services/World_Topo_Map/MapServer/tile/%d/%d/%d.png",
						CaUrlTileProvider.TYPE_PROVIDER_ZYX);
				tileOverlay = dialogMap
						.addTileOverlay(new TileOverlayOptions()
								.tileProvider(tileProvider));
				break;
			case 21:
				ActivityBundlesManager.getInstance().setMaxZoom(18);
				tileProvider = new CaUrlTileProvider(256, 256,
						"http://b.tile.cloudmade.com/YOUR_CLOUDMADE_API_KEY/118036/256/%d/%d/%d.png",
						CaUrlTileProvider.TYPE_PROVIDER_ZXY);
				tileOverlay = dialogMap
						.addTileOverlay(new TileOverlayOptions()
								.tileProvider(tileProvider));
				break;
			case 22:
				ActivityBundlesManager.getInstance().setMaxZoom(18);
				tileProvider = new CaUrlTileProvider(256, 256,
						"http://b.tile.cloudmade.com/YOUR_CLOUDMADE_API_KEY/67367/256/%d/%d/%d.png",
						CaUrlTileProvider.TYPE_PROVIDER_ZXY);
				tileOverlay = dialogMap
						.addTileOverlay(new TileOverlayOptions()
								.tileProvider(tileProvider));
				break;
			case 23:
				ActivityBundlesManager.getInstance().setMaxZoom(19);
				tileProvider = new CaUrlTileProvider(256, 256,
						"http://otile1.mqcdn.com/tiles/1.0.0/map/%d/%d/%d.png",
						CaUrlTileProvider.TYPE_PROVIDER_ZXY);
				tileOverlay = dialogMap
						.addTileOverlay(new TileOverlayOptions()
								.tileProvider(tileProvider));
				break;
			case 24:
				ActivityBundlesManager.getInstance().setMaxZoom(11);
				tileProvider = new CaUrlTileProvider(256, 256,
						"http://otile1.mqcdn.com/tiles/1.0.0/sat/%d/%d/%d.png",
						CaUrlTileProvider.TYPE_PROVIDER_ZXY);
				tileOverlay = dialogMap
						.addTileOverlay(new TileOverlayOptions()
								.tileProvider(tileProvider));
				break;
			default:
				// No maximum is set here, so the value stored by an earlier layer choice stays in
				// force.
				dialogMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

		}
		// Clamps at once against the new maximum. Example: a camera at zoom 21 when code 24 sets
		// the maximum to 11 is animated back to 11.
		getActualZoom(dialogMap.getCameraPosition());
	}

	/**
	 * Добавляем событие на карту, используя адаптер для кастомных баллунов
	 * 
	 */
	public void addEventBaloon() {
		// Reached from the delayed task; if no map was obtained, no marker is added.
		if (dialogMap == null) {
			return;
		}
		// The move is instant and the zoom is animated to 18; the camera listener then limits this
		// to the layer's maximum, for example 11 for code 24.
		dialogMap.moveCamera(CameraUpdateFactory.newLatLng(point));
		dialogMap.animateCamera(CameraUpdateFactory.zoomTo(18));
		if (typemarker == 2) {
			icond = BitmapDescriptorFactory.fromResource(R.drawable.ic_alarm);
		} else {
			icond = BitmapDescriptorFactory.fromResource(R.drawable.ic_event);
		}
		// Each call adds another marker; showInfoWindow makes the adapter render the window right
		// away.
		Marker events = dialogMap.addMarker(new MarkerOptions().position(point)
				.title(title).snippet(bsnippet).icon(icond));
		events.showInfoWindow();
	}

	/**
	 * Класс для использования на карте с целью создания логики отображения
	 * кастомного баллуна
	 * 
	 */
	class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

		/**
		 * Both views are inflated once and reused for every marker; render overwrites their image
		 * and text each time.
		 */
		private final View mWindow;
		private final View mContents;

		CustomInfoWindowAdapter() {
			mWindow = getLayoutInflater().inflate(
					R.layout.custom_info_window, null);
			mContents = getLayoutInflater().inflate(
					R.layout.custom_info_contents, null);
		}

		/**
		 * Because this returns a view rather than null, the map uses it as the whole window and
		 * does not call getInfoContents.
		 */
		@Override
		public View getInfoWindow(Marker marker) {
			render(marker, mWindow);
			return mWindow;
		}

		@Override
		public View getInfoContents(Marker marker) {
			render(marker, mContents);
			return mContents;
		}

		private void render(Marker marker, View view) {
			final ImageView badge = ((ImageView) view
					.findViewById(R.id.badgeinfo));
			// The badge comes from the icon name in the extras, not from the marker; getIdentifier
			// returns 0 when no drawable has that name.
			int id = res.getIdentifier(icon, "drawable", getPackageName());
			badge.setImageResource(id);
			String Title = marker.getTitle();
			final TextView title = ((TextView) view
					.findViewById(R.id.titleinfo));
			// A marker with no title or snippet shows empty text instead of text left from an
			// earlier render.
			if (Title != null) {
				title.setText(Title);
			} else {
				title.setText("");
			}

			String Snippet = marker.getSnippet();
			final TextView snippet = ((TextView) view
					.findViewById(R.id.snippetinfo));
			if (Snippet != null) {
				snippet.setText(Snippet);
			} else {
				snippet.setText("");
			}
		}
	}

	// Задаем действие, которые будет исполняться спустя 1 сек.
	private Runnable TimeTaskInfo = new Runnable() {
		// Runs on the looper of the thread that created the handler in onCreate, so it can touch
		// the map and views.
		public void run() {
			// убираем из очереди нашу задачу
			flocationHandler.removeCallbacks(TimeTaskInfo);
			addEventBaloon();
		}
	};

	@Override
	protected void onDestroy() {
		// Cancels a task still pending, for example when the screen is closed within the first
		// second, so the marker is not added after destroy.
		flocationHandler.removeCallbacks(TimeTaskInfo);
		super.onDestroy();
	}
}
