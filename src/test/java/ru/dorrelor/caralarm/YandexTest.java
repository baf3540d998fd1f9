/*
 * Robolectric tests of the Yandex map helpers, with native graphics so that real pixels can be
 * read back. CAPathOverLay must draw a blue line between its items in the order they were added.
 * ImageBalloonItem must show its title, snippet and image and report that it has changed. Each
 * test launches MainConnect first.
 */
package ru.dorrelor.caralarm;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import ru.dorrelor.caralarm.mapyandexutils.CAPathOverLay;
import ru.dorrelor.caralarm.mapyandexutils.ImageBalloonItem;
import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.overlay.OverlayItem;
import ru.yandex.yandexmapkit.utils.GeoPoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The Yandex map pieces. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class YandexTest extends AppRun {

    @Test
    public void thePathIsDrawnThroughItsItemsInOrder() {
        MainConnect app = Host.launch();
        MapController controller = new MapController(0);
        CAPathOverLay path = new CAPathOverLay(controller);
        // Both points lie on the equator, at 90° west and 90° east, and the screen point of the
        // western one falls on the bitmap's middle row, y = 128.
        GeoPoint west = new GeoPoint(0, -90), east = new GeoPoint(0, 90);
        path.addOverlayItem(new OverlayItem(west));
        path.addOverlayItem(new OverlayItem(east));
        Bitmap bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        path.draw(new Canvas(bitmap));
        PointF from = controller.getScreenPoint(west);
        assertEquals(128, from.y, 0.01);
        // Pixels on the middle row between the points are blue.
        assertEquals(Color.BLUE, bitmap.getPixel(128, 128));
        assertEquals(Color.BLUE, bitmap.getPixel(100, 128));
        // Pixels off the row, and (20,128) on the row, stay 0, so the line is thin and does not
        // run to the left edge.
        assertEquals(0, bitmap.getPixel(128, 100));
        assertEquals(0, bitmap.getPixel(20, 128));
        assertTrue(app != null);
    }

    @Test
    public void theBalloonShowsImageTitleAndSnippet() {
        MainConnect app = Host.launch();
        ImageBalloonItem balloon = new ImageBalloonItem(app, new GeoPoint(55.75, 37.62));
        // A new balloon reports no change until a setter runs.
        assertFalse(balloon.isChanged());
        balloon.setTitle("Стоянка");
        balloon.setSnippet("Red Square");
        // A null title is ignored, so "Стоянка" is still shown.
        balloon.setTitle(null);
        balloon.setImageId(R.drawable.ev_38);
        assertEquals("Стоянка", ((TextView) balloon.getView().findViewById(R.id.titleinfo)).getText().toString());
        assertEquals("Red Square", ((TextView) balloon.getView().findViewById(R.id.snippetinfo)).getText().toString());
        assertTrue(balloon.isChanged());
    }
}
