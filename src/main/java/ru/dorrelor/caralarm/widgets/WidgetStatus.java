/*
 * Runs a home-screen widget provider that keeps a repeating broadcast to KaracurtReceiver
 * scheduled while any widget exists. Enabling starts the alarm and disabling cancels it. An
 * ACTION_CHANGE_CAR broadcast updates the active owner in the database and then restarts the
 * alarm. initTimer has to run before startTimer or stopTimer.
 */
package ru.dorrelor.caralarm.widgets;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import ru.dorrelor.caralarm.R;
import ru.dorrelor.caralarm.base.DBWork;
import ru.dorrelor.caralarm.receiver.KaracurtReceiver;

public class WidgetStatus extends AppWidgetProvider {

    public static String ACTION_WIDGET_RECEIVER = "ActionReceiverWidget";
    public static String ACTION_CHANGE_CAR = "ActionChangeCar";

    private Context context;
    private DBWork DBW;

    private AlarmManager am;
    private Intent intent_rec;

    private PendingIntent pi;
    private int waitTime;

    private SharedPreferences prefs;

    @Override
    public void onEnabled(Context context) {
        initTimer(context);

        startTimer();
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            // Calling equals on the constant keeps a null action from throwing.
            if (ACTION_CHANGE_CAR.equals(action)) {
                DBW = new DBWork(context);
                DBW.UpdateActiveOwner();

                initTimer(context);

                // Cancelling first makes the restart replace the schedule with one read from the
                // current preference.
                stopTimer();

                startTimer();
            }
        } catch (Exception e) {
        }

        super.onReceive(context, intent);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        Toast.makeText(context, "Видже" +
                "т Dorrelor удален.", Toast.LENGTH_SHORT).show();
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        initTimer(context);
        stopTimer();
        super.onDisabled(context);
    }

    // Настраиваем таймер; каждый broadcast получает новый экземпляр провайдера,
    // поэтому поля нужно заполнять перед каждым обращением к таймеру
    private void initTimer(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.context = context;

        intent_rec = new Intent(context, KaracurtReceiver.class);
        // Request code 0 and the same explicit intent make every call yield an equal
        // PendingIntent, which lets a later cancel find an earlier alarm.
        pi = PendingIntent.getBroadcast(context, 0, intent_rec, 0);

        am = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
    }

    private void startTimer() {
        // The preference holds seconds as a string, so the default "60" gives 60 * 1000 = 60000
        // ms; non-numeric text throws NumberFormatException.
        waitTime = Integer.valueOf(prefs.getString(context.getString(R.string.pf_updatewidget), "60")) * 1000;
        // RTC does not wake the device; the first broadcast comes about one second from now.
        am.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + 1000, waitTime, pi);
    }

    private void stopTimer() {
        try {
            am.cancel(pi);
        } catch (Exception e) {
        }
    }
}
