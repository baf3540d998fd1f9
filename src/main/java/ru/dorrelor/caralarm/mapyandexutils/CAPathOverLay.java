/*
 * Yandex map overlay that keeps its map controller, takes a context from the
 * ActivityBundlesManager singleton and hands drawing to a CAOverlayIRender given this overlay;
 * compareTo ranks it equal to every object.
 */
package ru.dorrelor.caralarm.mapyandexutils;

import android.content.Context;

import ru.dorrelor.caralarm.utils.ActivityBundlesManager;
import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.overlay.Overlay;

public class CAPathOverLay extends Overlay {
	/** ссылка на активити **/
	Context ctx = ActivityBundlesManager.getInstance().getContext();
	MapController mc;
	/** Конструктор Yandex карт **/
	public CAPathOverLay(MapController mapController){
		super(mapController);
		mc = mapController;
		setIRender(new CAOverlayIRender(this));
	}
	
	@Override
	public int compareTo(Object another){
		return 0;
	}
	
}
