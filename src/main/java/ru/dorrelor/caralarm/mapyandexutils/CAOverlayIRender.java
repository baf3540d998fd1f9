/*
 * Renders a CAPathOverLay as one blue polyline, 4 pixels wide, joining its items in list order. On
 * every draw the items' geo points are projected again through overlay.mc's getScreenPoint. This
 * way the line follows the map's current view.
 */
package ru.dorrelor.caralarm.mapyandexutils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import java.util.List;

import ru.yandex.yandexmapkit.overlay.IRender;
import ru.yandex.yandexmapkit.overlay.OverlayItem;

/**
 * Draws a CAPathOverLay: a line through the screen points of its items, in their order.
 */
public class CAOverlayIRender implements IRender {

	private final CAPathOverLay overlay;
	/**
	 * One anti-aliased stroke paint serves every draw. It is configured once in the constructor.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CAOverlayIRender(CAPathOverLay overlay) {
		this.overlay = overlay;
		paint.setColor(Color.BLUE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
	}

	@Override
	public void draw(Canvas canvas) {
		List<OverlayItem> items = overlay.getOverlayItems();
		Path path = new Path();
		for (int i = 0; i < items.size(); i++) {
			PointF point = overlay.mc.getScreenPoint(items.get(i).getGeoPoint());
			// The first point starts the path and every later one extends it. An empty item list
			// leaves an empty path, which paints nothing.
			if (i == 0) {
				path.moveTo(point.x, point.y);
			} else {
				path.lineTo(point.x, point.y);
			}
		}
		canvas.drawPath(path, paint);
	}
}
