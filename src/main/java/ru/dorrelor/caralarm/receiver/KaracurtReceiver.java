/*
 * Refreshes the WidgetStatus home-screen widget whenever a broadcast arrives. It reads the active
 * owner from DBWork and starts a background DBWork.SetStatusWidget call for that owner's request
 * URL. It then fills a widget_status RemoteViews from the status row DBWork already holds: lock,
 * engine, exhaust and valet icons are picked by drawable name, and the text fields get voltages,
 * temperature, balance, the current time and the address. Two click handlers are attached, and the
 * whole layout is pushed with updateAppWidget. setOnetimeTimer schedules an immediate alarm
 * broadcast back to this receiver to run the same refresh.
 */
package ru.dorrelor.caralarm.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import java.util.regex.Pattern;

import ru.dorrelor.caralarm.MainConnect;
import ru.dorrelor.caralarm.R;
import ru.dorrelor.caralarm.base.ConverterFunc;
import ru.dorrelor.caralarm.base.DBWork;
import ru.dorrelor.caralarm.utils.ActivityBundlesManager;
import ru.dorrelor.caralarm.widgets.WidgetStatus;

public class KaracurtReceiver extends BroadcastReceiver {

    /**
     * Recreated on every onReceive; the background thread started there reads this static field
     * rather than a local copy.
     */
    private static DBWork DBW;

    /**
     * Action put on the broadcast sent to WidgetStatus when the car-change icon is tapped.
     */
    public static String ACTION_CHANGE_CAR = "ActionChangeCar";
    private static ConverterFunc cf = new ConverterFunc();
    static final Pattern balancePattern = Pattern.compile("-?[0-9]+[\\.,][0-9][0-9]");
    /**
     * Status row from DBW.GetStatus; positions 0, 2, 7, 8, 10, 33, 35 and 36 are read below, so a
     * non-null row must hold at least 37 entries.
     */
    private String[] Status;
    private RemoteViews remoteViews;
    int i = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Hands the receiving context to ActivityBundlesManager first, ahead of the DBWork calls
        // below.
        ActivityBundlesManager.setContext(context);
        DBW = new DBWork(context);

        // Получаем экземпляр AppWidgetManager
        AppWidgetManager appWidgetManager = AppWidgetManager
                .getInstance(context);
        // получаем экземпляр ComponentName,
        // с помощью которого получим доступ к экземпляру класса виджета.
        ComponentName thisWidget = new ComponentName(context,
                WidgetStatus.class);
        // Получаем экземпляр widgetview
        // для дальнейшей работы
        remoteViews = new RemoteViews(
                context.getPackageName(),
                R.layout.widget_status);

        // Active owner row: index 1 is shown as the car name and index 2 becomes the skey of the
        // request URL, so GetActiveOwner must return at least three entries.
        final String[] ActiveOwner = DBW.GetActiveOwner();
        final String KeyApi = ActiveOwner[2].toString();
        final String url = String.format(
                "https://dev.car-online.ru/api/v2?content=xml&get=lastinfo&skey=%s",
                KeyApi);

        // SetStatusWidget(url) runs on its own thread and is not joined, so GetStatus below reads
        // the status stored at that moment, which may be from before this request completes;
        // exceptions inside the thread are only printed.
        try {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DBW.SetStatusWidget(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        } catch (Exception e){};
        // The car name is set even when no status row exists.
        remoteViews.setTextViewText(R.id.tv_carname, ActiveOwner[1].toString());

        // With a null result only the car name and the click handlers are updated.
        Status = DBW.GetStatus();
        if (Status != null) {
            // Status[0] is a drawable name resolved at run time; getIdentifier returns 0 when no
            // drawable has that name.
            int resID = context.getResources().getIdentifier(
                    Status[0].toString(), "drawable", context.getPackageName());

            remoteViews.setImageViewResource(R.id.iv_Status,
                    resID);
            remoteViews.setTextViewText(R.id.tv_carname,
                    ActiveOwner[1].toString());

            // Lock icon: "0" in Status[10] shows st_zamok_off, and any other value shows
            // st_zamok_on.
            if (Status[10].toString().equals("0"))
                resID = context.getResources().getIdentifier(
                        "st_zamok_off",
                        "drawable",
                        context.getPackageName());
            else
                resID = context.getResources().getIdentifier(
                        "st_zamok_on",
                        "drawable",
                        context.getPackageName());
            remoteViews.setImageViewResource(
                    R.id.iv_stzamok,
                    resID);

            int intStmotor;
            int intStvyhlop;
            // "0" in Status[33] turns both the engine and exhaust icons off. Otherwise exhaust is
            // on and the engine icon follows Status[10]: "0" gives st_motor_on, and any other
            // value gives st_motor_off. So Status[33]="1" with Status[10]="1" shows exhaust on and
            // engine off.
            if (Status[33].toString().equals("0")) {
                intStmotor = context.getResources().getIdentifier(
                        "st_motor_off", "drawable",
                        context.getPackageName());

                intStvyhlop = context.getResources()
                        .getIdentifier("st_vyhlop_off",
                                "drawable",
                                context.getPackageName());
            } else {
                intStmotor = context.getResources().getIdentifier(
                        "st_motor_on", "drawable",
                        context.getPackageName());

                if (Status[10].toString().equals("0"))
                    intStmotor = context.getResources().getIdentifier(
                            "st_motor_on", "drawable",
                            context.getPackageName());
                else
                    intStmotor = context.getResources().getIdentifier(
                            "st_motor_off", "drawable",
                            context.getPackageName());

                intStvyhlop = context.getResources()
                        .getIdentifier("st_vyhlop_on",
                                "drawable",
                                context.getPackageName());
            }
            remoteViews.setImageViewResource(
                    R.id.iv_stmotor,
                    intStmotor);
            remoteViews.setImageViewResource(
                    R.id.iv_stvyhlop,
                    intStvyhlop);

            int intStvalet;
            // The valet icon comes from the DBW flag, not from the status row.
            if (!DBW.getValet())
                intStvalet = context.getResources().getIdentifier(
                        "st_valet_off",
                        "drawable",
                        context.getPackageName());
            else
                intStvalet = context.getResources().getIdentifier(
                        "st_valet_on",
                        "drawable",
                        context.getPackageName());

            remoteViews.setImageViewResource(
                    R.id.iv_stvalet,
                    intStvalet);

            // Status[7] and Status[8] are shown as stored, with only a "V" suffix appended and no
            // parsing.
            remoteViews.setTextViewText(
                    R.id.tv_stcaracum,
                    Status[7].toString() + "V");
            remoteViews.setTextViewText(
                    R.id.tv_stpacum,
                    Status[8].toString() + "V");

            // Status[36] gets a degree Celsius suffix; Status[2] is shown unformatted as the
            // balance.
            remoteViews.setTextViewText(R.id.tv_sttemperature,
                    Status[36].toString() + "\u00B0C");
            remoteViews.setTextViewText(
                    R.id.tv_balance,
                    Status[2].toString());

            // The timestamp is the device's current time when the widget is drawn, not a time
            // taken from the status row.
            remoteViews.setTextViewText(
                    R.id.tv_stdatetime,
                    "Статус на "
                            + cf.NowTimeWithoutSecondToStr() + ".");
            // Shows Status[35] as the address unless it is empty or trims to "-9999"; both of
            // those cases set the field to an empty string.
            if (Status[35].toString().length() > 0)
                if (!Status[35].toString().trim().equals("-9999"))
                    remoteViews.setTextViewText(
                            R.id.tv_adress,
                            Status[35].toString());
                else
                    remoteViews.setTextViewText(
                            R.id.tv_adress, "");
            else
                remoteViews.setTextViewText(
                        R.id.tv_adress, "");

        }

        // Обработчик нажатия.
        Intent changeCarIntent = new Intent(context,
                WidgetStatus.class);
        // With request code 0 and FLAG_UPDATE_CURRENT, repeated refreshes reuse one PendingIntent
        // instead of creating new ones.
        changeCarIntent.setAction(ACTION_CHANGE_CAR);
        PendingIntent changeCarPendingIntent = PendingIntent
                .getBroadcast(context, 0,
                        changeCarIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(
                R.id.iv_carchange,
                changeCarPendingIntent);

        //Обработчик старта приложения при нажатии на лого
        Intent startApp = new Intent(context, MainConnect.class);
        // NEW_TASK is needed to start an activity from a non-activity context such as a widget
        // click.
        startApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingStartIntent = PendingIntent.getActivity(context, 0, startApp, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.iv_logo, pendingStartIntent);

        // Обновляем виджет
        appWidgetManager.updateAppWidget(thisWidget, remoteViews);

    }

    //Однократный запуск обновления
    public void setOnetimeTimer(Context context) {
        // Sets an RTC_WAKEUP alarm for the current time, so the broadcast to this receiver fires
        // at once and runs onReceive. Because request code 0 and flags 0 reuse a matching
        // PendingIntent, a new call replaces an earlier pending alarm for it.
        AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, KaracurtReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), pi);
    }
}
