// Stand-in for Yandex MapKit (not served here): balloon events.
package ru.yandex.yandexmapkit.overlay.balloon;

import android.view.View;

public interface OnBalloonListener {
    void onBalloonViewClick(BalloonItem balloon, View view);

    void onBalloonShow(BalloonItem balloon);

    void onBalloonHide(BalloonItem balloon);

    void onBalloonAnimationStart(BalloonItem balloon);

    void onBalloonAnimationEnd(BalloonItem balloon);
}
