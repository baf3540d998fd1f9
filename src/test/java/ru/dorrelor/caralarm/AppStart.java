/*
 * Runs the app from its launcher as a single test and reports where it ends up. It follows each
 * started activity to the last one. It then prints the texts found in that screen's views and
 * draws its decor view into a PNG file. The API server reads its data from the file named by the
 * api.data system property and is stopped whether or not the run fails.
 */
package ru.dorrelor.caralarm;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import apiserver.ApiServer;

/**
 * The app's start under Robolectric, its host here (README): the API server stand-in on the sample
 * data, the launcher activity and each activity the app starts; prints the texts of the screen it
 * reaches and writes target/screen.png.
 */
@RunWith(CaRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        ApiServer server = new ApiServer(System.getProperty("api.data"));
        try {
            Host.newProcess();
            Activity screen = Host.launch();
            // next() returns null once no further activity has been started, so screen ends as the
            // last one reached.
            for (Activity next; (next = Host.next()) != null; ) {
                screen = next;
            }
            View root = screen.getWindow().getDecorView();
            System.out.println("Screen: " + screen.getClass().getSimpleName());
            for (String text : Host.texts(root)) {
                System.out.println("  " + text);
            }
            // A view that was never laid out has zero size, and createBitmap rejects zero
            // dimensions, so each side is at least 1 pixel.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // FileOutputStream does not create missing folders, so target must already exist.
            try (FileOutputStream out = new FileOutputStream(new File("target/screen.png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: target/screen.png");
        } finally {
            server.stop();
        }
    }
}
