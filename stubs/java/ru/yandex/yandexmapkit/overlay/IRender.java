// Stand-in for Yandex MapKit (not served here): what draws an overlay.
package ru.yandex.yandexmapkit.overlay;

import android.graphics.Canvas;

public interface IRender {
    void draw(Canvas canvas);
}
