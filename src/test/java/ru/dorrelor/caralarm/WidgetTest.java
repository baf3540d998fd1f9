/*
 * Robolectric tests of the WidgetStatus home-screen widget. Enabling it schedules a repeating
 * alarm whose broadcast goes to KaracurtReceiver, and the alarm's ticks load the last info and
 * fill the widget's views. The logo opens MainConnect, and disabling the widget cancels the alarm.
 * The second test takes the alarm period from the pf_updatewidget preference and makes the
 * change-car action cycle the active car. toWidget sends broadcasts straight to the widget class,
 * and tick fires the alarm by hand.
 */
package ru.dorrelor.caralarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import ru.dorrelor.caralarm.base.DBWork;
import ru.dorrelor.caralarm.receiver.KaracurtReceiver;
import ru.dorrelor.caralarm.utils.ActivityBundlesManager;
import ru.dorrelor.caralarm.widgets.WidgetStatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home-screen widget. */
public class WidgetTest extends AppRun {

    final Context context = RuntimeEnvironment.getApplication();
    /**
     * The shadow lets tests read the scheduled alarms and fire them by hand.
     */
    final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

    void toWidget(String action) {
        // The explicit class delivers the action to WidgetStatus alone, as the system does for
        // widget broadcasts.
        context.sendBroadcast(new Intent(action).setClass(context, WidgetStatus.class));
        Host.seconds(0);
    }

    /** The alarm fires: its broadcast reaches the receiver. */
    void tick() throws Exception {
        // Replays the PendingIntent's saved intent as a broadcast. The peek leaves the alarm
        // scheduled, so each tick fires the same alarm again. An alarm must already be scheduled,
        // or the peek gives null.
        context.sendBroadcast(shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent());
        Host.seconds(0);
    }

    @Test
    public void theAlarmLoadsTheLastInfoAndFillsTheWidget() throws Exception {
        server = Host.serve(DATA);
        firstCar();
        // Drops the running app, so the widget has to work from the stored data.
        Host.newProcess();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        int id = widgets.createWidget(WidgetStatus.class, R.layout.widget_status);

        toWidget(AppWidgetManager.ACTION_APPWIDGET_ENABLED);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // With no preference set, the period is 60000 ms.
        assertEquals(60000, alarm.interval);
        assertEquals(KaracurtReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // The first tick starts the load, and the status arrives later. Hence the wait, then a
        // second tick to fill the views from the stored status.
        tick();
        // A new DBWork on the application context reads the same database.
        DBWork db = new DBWork(context);
        Host.waitFor(() -> db.GetStatus() != null);
        tick();
        View widget = widgets.getViewFor(id);
        assertEquals("Audi", ((TextView) widget.findViewById(R.id.tv_carname)).getText().toString());
        assertEquals("12.4V", ((TextView) widget.findViewById(R.id.tv_stcaracum)).getText().toString());
        assertEquals("-2°C", ((TextView) widget.findViewById(R.id.tv_sttemperature)).getText().toString());
        assertEquals("149.75", ((TextView) widget.findViewById(R.id.tv_balance)).getText().toString());
        assertEquals("Pokrovka Street 1", ((TextView) widget.findViewById(R.id.tv_adress)).getText().toString());
        assertEquals(R.drawable.st_1_0_0_1, StatusTest.image(widget.findViewById(R.id.iv_Status)));
        assertEquals(R.drawable.st_zamok_on, StatusTest.image(widget.findViewById(R.id.iv_stzamok)));

        widget.findViewById(R.id.iv_logo).performClick();
        assertEquals(MainConnect.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        toWidget(AppWidgetManager.ACTION_APPWIDGET_DISABLED);
        // Disabling cancels the alarm, so none is left.
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void theIntervalComesFromThePreferenceAndTheButtonChangesTheCar() throws Exception {
        server = Host.serve(DATA);
        firstCar();
        // A second car, BMW, is added while owner "1" stays active. Two change-car actions then go
        // to BMW and back to Audi, so the action cycles and wraps round.
        ActivityBundlesManager.getInstance().getDBW().AddNewCar("BMW", "+7900", "petr", "pw", "", "55", 1);
        ActivityBundlesManager.getInstance().getDBW().UpdateActiveOwnerID("1");
        // The preference holds seconds as a string, so "30" gives 30000 ms. commit() writes it
        // before the widget is enabled.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pf_updatewidget", "30").commit();
        toWidget(AppWidgetManager.ACTION_APPWIDGET_ENABLED);
        assertEquals(30000, alarms.peekNextScheduledAlarm().interval);

        toWidget(WidgetStatus.ACTION_CHANGE_CAR);
        assertEquals("BMW", ActivityBundlesManager.getInstance().getDBW().GetActiveOwner()[1]);
        toWidget(WidgetStatus.ACTION_CHANGE_CAR);
        assertEquals("Audi", ActivityBundlesManager.getInstance().getDBW().GetActiveOwner()[1]);
        // Changing car keeps one alarm instead of adding another.
        assertTrue(alarms.getScheduledAlarms().size() == 1);
    }
}
