/*
 * Drives the app under Robolectric for the tests. serve writes data lines to a temporary file for
 * an ApiServer. newProcess resets the app's static singletons by reflection and gives it a fresh
 * DBWork. launch and next create and resume activities the way Android would, and next keeps its
 * controller in the shared static field so a test can later pause, stop and destroy that activity.
 * waitFor and seconds drive the main looper so posted work and timers run, and texts flattens a
 * view tree into its visible strings.
 */
package ru.dorrelor.caralarm;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import ru.dorrelor.caralarm.base.DBWork;
import ru.dorrelor.caralarm.utils.ActivityBundlesManager;
import ru.dorrelor.caralarm.utils.Authorized;

import static org.robolectric.Shadows.shadowOf;

/** What a run needs around the app: the API server stand-in, the device's parts, Android's launches. */
public final class Host {

    /** The activity that next() started last, to close or restart it as Android would. */
    static ActivityController<? extends Activity> controller;

    /**
     * Only static helpers are offered, so no instance is ever made.
     */
    private Host() {
    }

    /** Starts the API server stand-in on the given data lines. */
    public static ApiServer serve(String... lines) throws Exception {
        // Each call makes its own temporary file, so servers started in one JVM never share data;
        // deleteOnExit removes it only when the JVM ends, not when the server is dropped.
        File data = File.createTempFile("api-data", ".txt");
        data.deleteOnExit();
        // Lines are joined by single newlines and written as UTF-8, so the file has no trailing
        // newline, and with no lines it is empty.
        Files.write(data.toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
        // The server gets only the file's path and reads its data from there.
        return new ApiServer(data.getPath());
    }

    /**
     * A new process: the app's static state starts empty, and the device plays sounds. Each run has
     * its own database, so Authorized's database is this run's.
     */
    public static void newProcess() throws Exception {
        set(ActivityBundlesManager.class, "manager", null);
        set(ActivityBundlesManager.class, "activity", null);
        set(ActivityBundlesManager.class, "context", null);
        set(ActivityBundlesManager.class, "activityMSPGSM", null);
        set(Authorized.class, "DBW", new DBWork(RuntimeEnvironment.getApplication()));
        // Every media source reports a duration of 100 and no preparation delay, so the app's
        // MediaPlayer calls find media instead of failing on an unknown source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField sees only fields declared on that exact class; a wrong name throws
        // NoSuchFieldException and ends newProcess at that step.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // The target is null because every field set here is static.
        field.set(null, value);
    }

    /** Launches the app from its launcher activity. */
    public static MainConnect launch() {
        // setup runs create, start, resume and visible; unlike next(), this controller is not kept
        // in controller.
        return Robolectric.buildActivity(MainConnect.class).setup().get();
    }

    /** Android's part of startActivity: the next activity the app started, created and resumed. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next() throws ClassNotFoundException {
        // getNextStartedActivity removes the oldest queued intent, so repeated calls walk the
        // started activities in start order; null means nothing was started since the last call.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        // The intent must name an explicit component; its class is loaded by name and cast
        // unchecked to the caller's type.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // Overwrites controller, so only the latest activity from next() can be closed through it.
        controller = Robolectric.buildActivity(type, intent).setup();
        return (T) controller.get();
    }

    /** Runs the UI thread until the condition holds, while background tasks work; fails after 20 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The 20-second limit is wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The sleep gives background threads time to work; idle then runs whatever they posted
            // to the main thread. The condition is checked first, so one that already holds
            // returns without idling.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets the given seconds of UI time pass. */
    public static void seconds(int seconds) {
        // Moves the looper clock forward and runs everything due by then; zero seconds runs only
        // tasks already due.
        ShadowLooper.idleMainLooper(seconds, java.util.concurrent.TimeUnit.SECONDS);
    }

    /** The texts of the visible text views under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // An invisible view hides its whole subtree, even children that are themselves VISIBLE.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped; the walk is depth-first with a view's own text before its
        // children's, which gives layout order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
