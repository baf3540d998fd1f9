/*
 * Shows the active car's status screen and keeps it current. A one-second Handler loop
 * (TimeTaskInfo) redraws the date and car name and counts elapsed time toward a 60-second sync.
 * When the sync is due, or the shared location-update flag is set, it starts SetCarStatusTask,
 * which refreshes status, telemetry and events in the local database; GetCarStatus then repaints
 * the icons and values from that database. The loop, SetCarStatus and GetCarStatus share
 * tmpwaitTime and read flags on the ActivityBundlesManager singleton, and they hold back their
 * sync and redraw work while a full update is in progress. Six touch controls send engine
 * start/stop, valet on/off, relay and phone commands through SendDialog, and four of them also
 * play a sound first.
 */
package ru.dorrelor.caralarm.forms;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;
import java.util.logging.Level;

import ru.dorrelor.caralarm.R;
import ru.dorrelor.caralarm.base.DBWork;
import ru.dorrelor.caralarm.task.AsyncTask;
import ru.dorrelor.caralarm.utils.ActivityBundlesManager;
import ru.dorrelor.caralarm.utils.ErrLogger;
import ru.dorrelor.caralarm.utils.DorrelorPGSMHandler;
import ru.dorrelor.caralarm.utils.SendDialog;

public class FStatus extends FragmentActivity {

    /**
     * Created in onCreate and used both on the UI thread (GetCarStatus) and from
     * SetCarStatusTask's background thread.
     */
    private DBWork DBW;
    /**
     * Row from DBW.GetStatus as of the last redraw, read by position; GetCarStatus reads indices
     * up to 37, and a shorter row ends the redraw in its catch block.
     */
    private String[] Status;

    private TextView tv_stcaracum;                  //Напряжение аккумулятора авто
    private TextView tv_stpacum;                    //Напряжение аккумулятора охранной системы
    private TextView tv_stbalance;                  //Показатель баланса
    private TextView tv_sttemperature;              //Показатель температуры
    private TextView tv_stPlace;                    //Показатель местоположения
    private TextView filterdate;                    //Показатель даты
    private TextView carname;                       //Показатель названия активного авто
    private TextView tv_stdistance_value;           //Показатель длины маршрута
    private TextView tv_sttimedistance_value;       //Показатель продолжительности маршрута
    private TextView tv_stVmax_value;               //Показатель максимальной скорости
    private TextView tv_stVsr_value;                //Показатель средней скорости

    private ImageView iv_button_tl_press;            //Подсветка нажатия верхней левой кнопки
    private ImageView iv_button_bl_press;            //Подсветка нажатия нижней левой кнопки
    private ImageView iv_Start;                      //Спрятанный общий элемент управления
    private ImageView iv_Stop;
    private ImageView iv_stgcar;                     //Иконка машины - общий статус
    private ImageView iv_stmotor;                    //Иконка мотора
    private ImageView iv_stvyhlop;                   //Иконка выхлопа
    private ImageView iv_stzamok;                    //Иконка замка
    private ImageView iv_stvalet;                    //Иконка валета
    private ImageView iv_btn_start;                   //Кнопка Старт
    private ImageView iv_btn_stop;                    //Кнопка Стоп
    private ImageView iv_button_tr_press;             //Подсветка нажатия верхней правой кнопки
    private ImageView iv_button_br_press;             //Подсветка нажатия нижней правой кнопки
    private ImageView iv_top_left;                   //Верхняя левая кнопка
    private ImageView iv_bottom_left;                 //Нижняя левая кнопка
    private ImageView iv_top_right;                   //Верхняя правая кнопка
    private ImageView iv_bottom_right;                //Нижняя правая кнопка

    private Context context;

    /**
     * Holds at most one player: each sound action releases the previous one before creating the
     * next, so a quick second press cuts the first sound off.
     */
    public MediaPlayer mpl;

    /**
     * Static, so it is shared by every instance of this activity; each onCreate replaces it, and
     * TimeTaskInfo posts through whichever handler is current.
     */
    private static Handler fstatusHandler;

    protected int waitTime = 60000; //Показатель времени для автоматического обновления информации по активной машие
    /**
     * Milliseconds counted since the last sync, in steps of 1000. Starting 1000 below waitTime
     * makes the first tick, about one second after onCreate, reach 60000 and sync at once.
     */
    protected int tmpwaitTime = 59000; //Показатель времени для автоматического обновления информации по активной машие

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f_status);

        // Gives DBWork the application context rather than this activity.
        context = getApplicationContext();

        DBW = new DBWork(context);

        // Инициализируем все элементы
        iv_button_tl_press = (ImageView) findViewById(R.id.iv_button_tl_press); // 1-я кнопка
        iv_button_bl_press = (ImageView) findViewById(R.id.iv_button_bl_press); // 1-я кнопка
        iv_Start = (ImageView) findViewById(R.id.iv_Start); // Старт
        iv_Stop = (ImageView) findViewById(R.id.iv_Stop); // Стоп
        iv_button_tr_press = (ImageView) findViewById(R.id.iv_button_tr_press); // 2-я кнопка
        iv_button_br_press = (ImageView) findViewById(R.id.iv_button_br_press); // 2-я кнопка
        iv_top_left = (ImageView) findViewById(R.id.iv_top_left); // Кнопка включения валета
        iv_bottom_left = (ImageView) findViewById(R.id.iv_bottom_left); // Кнопка Webasto
        iv_btn_start = (ImageView) findViewById(R.id.iv_btn_start); // Кнопка Старт
        iv_btn_stop = (ImageView) findViewById(R.id.iv_btn_stop); // Кнопка Стоп
        iv_top_right = (ImageView) findViewById(R.id.iv_top_right); // Кнопка выключения валета
        iv_bottom_right = (ImageView) findViewById(R.id.iv_bottom_right); // Кнопка голосовой команды
        iv_stgcar = (ImageView) findViewById(R.id.iv_stgcar);
        iv_stmotor = (ImageView) findViewById(R.id.iv_stmotor);
        iv_stvyhlop = (ImageView) findViewById(R.id.iv_stvyhlop);
        iv_stzamok = (ImageView) findViewById(R.id.iv_stzamok);
        iv_stvalet = (ImageView) findViewById(R.id.iv_stvalet);
        tv_stcaracum = (TextView) findViewById(R.id.tv_stcaracum);
        tv_stpacum = (TextView) findViewById(R.id.tv_stpacum);
        tv_stbalance = (TextView) findViewById(R.id.tv_stbalance);
        tv_sttemperature = (TextView) findViewById(R.id.tv_sttemperature);
        tv_stPlace = (TextView) findViewById(R.id.tv_stPlace);
        filterdate = (TextView) findViewById(R.id.filterdate);
        carname = (TextView) findViewById(R.id.carname);

        tv_stdistance_value = (TextView) findViewById(R.id.tv_stdistance_value);
        tv_sttimedistance_value = (TextView) findViewById(R.id.tv_sttimedistance_value);
        tv_stVmax_value = (TextView) findViewById(R.id.tv_stVmax_value);
        tv_stVsr_value = (TextView) findViewById(R.id.tv_stVsr_value);

        // Index 1 of the active owner row is shown as the car name until the first tick overwrites
        // it from ActivityBundlesManager.
        String[] ActiveOwner = DBW.GetActiveOwner();
        carname.setText(ActiveOwner[1]);

        //Обработчик верхней левой кнопки - включение валета
        iv_top_left.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {

                    // Изображение 1-й кнопки
                    case MotionEvent.ACTION_DOWN:
                        iv_button_tl_press.setVisibility(View.VISIBLE);
                        break;
                    // The command runs on release, so the highlight is visible only while the
                    // finger is down.
                    case MotionEvent.ACTION_UP:
                        iv_button_tl_press.setVisibility(View.INVISIBLE);
                        valetOn();
                        break;

                }
                // Returning true consumes ACTION_DOWN, which is what makes the view receive the
                // later ACTION_UP; with false the command would never run.
                return true;
            }
        });

        //Обработчик нижней левой кнопки - Webasto
        iv_bottom_left.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {

                    // Изображение 1-й кнопки
                    case MotionEvent.ACTION_DOWN:
                        iv_button_bl_press.setVisibility(View.VISIBLE);
                        break;
                    case MotionEvent.ACTION_UP:
                        iv_button_bl_press.setVisibility(View.INVISIBLE);
                        webastoOn();
                        break;

                }
                return true;
            }
        });

        //Обработчик кнопки Старт основного окна
        iv_btn_start.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        // iv_Start is the visible face of this control and swaps to the pressed
                        // image while the touch lasts.
                        iv_Start.setImageDrawable(getResources().getDrawable(R.drawable.ic_start_press));
                        break;
                    case MotionEvent.ACTION_UP:
                        iv_Start.setImageDrawable(getResources().getDrawable(R.drawable.ic_start_rect));

                        // The start command is sent on release, after the normal image is
                        // restored.
                        changeStateStart();

                        break;
                }
                return true;
            }
        });

        //Обработчик кнопки Стоп основного окна
        iv_btn_stop.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        iv_Stop.setImageDrawable(getResources().getDrawable(R.drawable.ic_stop_press));
                        break;
                    case MotionEvent.ACTION_UP:
                        iv_Stop.setImageDrawable(getResources().getDrawable(R.drawable.ic_stop_rect));

                        changeStateStop();

                        break;
                }
                return true;
            }
        });

        //Обработчик верхней правой кнопки - выключение валета
        iv_top_right.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {

                    // Изображение 2-й кнопки
                    case MotionEvent.ACTION_DOWN:
                        iv_button_tr_press.setVisibility(View.VISIBLE);
                        ;
                        break;
                    case MotionEvent.ACTION_UP:
                        iv_button_tr_press.setVisibility(View.INVISIBLE);
                        valetOff();
                        break;

                }
                return true;
            }
        });

        //Обработчик нижней правой кнопки - голосовая команда
        iv_bottom_right.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {

                    // Изображение 2-й кнопки
                    case MotionEvent.ACTION_DOWN:
                        iv_button_br_press.setVisibility(View.VISIBLE);
                        ;
                        break;
                    case MotionEvent.ACTION_UP:
                        iv_button_br_press.setVisibility(View.INVISIBLE);
                        voiceCommand();
                        break;
                }
                return true;
            }
        });

        fstatusHandler = new Handler();
        fstatusHandler.removeCallbacks(TimeTaskInfo);
        // The first tick runs one second after creation; each tick then schedules the next.
        fstatusHandler.postDelayed(TimeTaskInfo, 1000);
    }

    @Override
    protected void onDestroy() {
        // TimeTaskInfo reposts itself on every run, so this removal is the only thing that ends
        // the loop; without it ticks would keep touching this activity's views after destruction.
        fstatusHandler.removeCallbacks(TimeTaskInfo);
        super.onDestroy();
    }

    //Данный метод обрабатывает нажатие клавиши Назад
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            SendDialog.createExitDialog();
            // Consuming the key keeps the default back handling from finishing the activity;
            // leaving is decided by the exit dialog.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    //Выключение режима валета
    private void valetOff() {
        if (mpl != null) mpl.release();
        mpl = MediaPlayer.create(this, R.raw.valet_off);
        mpl.start();
        // The icon changes before the command is confirmed; the next GetCarStatus redraw replaces
        // it with the value from DBW.getValet().
        iv_stvalet.setImageDrawable(getResources().getDrawable(R.drawable.st_valet_off));
        // Command codes used in this screen: 1 engine start, 2 engine stop, 3 valet on, 4 valet
        // off.
        SendDialog.createAlertDialog(4);
    }

    //Включение режима валета
    private void valetOn() {
        if (mpl != null) mpl.release();
        mpl = MediaPlayer.create(this, R.raw.valet_on);
        mpl.start();
        iv_stvalet.setImageDrawable(getResources().getDrawable(R.drawable.st_valet_on));
        SendDialog.createAlertDialog(3);

    }

    //Нижняя левая кнока - Webasto
    private void webastoOn() {
        // Opens the relay dialog only, with no sound or icon change.
        SendDialog.createAlertDialogRele();
    }

    //Нижняя правая кнопка - Голос
    private void voiceCommand() {
        SendDialog.createAlertDialogPhone();
    }


    /**
     * Plays the engine-on sound and sends command 1; the start/stop overlays are switched only
     * later, by GetCarStatus, from the stored status.
     */
    private void changeStateStart() {
        if (mpl != null) mpl.release();
        mpl = MediaPlayer.create(this, R.raw.motor_on);
        mpl.start();
        SendDialog.createAlertDialog(1);
    }

    private void changeStateStop() {
        if (mpl != null) mpl.release();
        mpl = MediaPlayer.create(this, R.raw.motor_off);
        mpl.start();
        SendDialog.createAlertDialog(2);
    }

    /**
     * One tick per second: refreshes the date and car name, advances the sync countdown, publishes
     * the seconds left, and redraws from the database.
     */
    private Runnable TimeTaskInfo = new Runnable() {

        public void run() {

            // Drops any other pending copy of this runnable, so that only the single repost at the
            // end stays scheduled.
            fstatusHandler.removeCallbacks(TimeTaskInfo);
            CharSequence date = DateFormat.format("dd MMMM yyyy г., EEEE.", new Date()); // Текущая дата
            filterdate.setText(date);

            carname.setText(ActivityBundlesManager.getInstance().getActiveCarName()); //Выводим название авто

            // While a full update runs, the countdown freezes and no sync or redraw happens; only
            // the date and name still refresh.
            if (!ActivityBundlesManager.getInstance().getProcessFullUpdate()) {
                tmpwaitTime = tmpwaitTime + 1000;

                // Worked example: after a sync tmpwaitTime is 0; ten ticks later it is 10000, and
                // at 60000 the sync fires. The location flag forces a sync regardless, and it
                // stays set until SetCarStatusTask clears it in the background, so ticks before
                // that also pass this test.
                if (tmpwaitTime >= waitTime || ActivityBundlesManager.getInstance().getLocationUpdateStatus()) {

                    try {
                        SetCarStatus();
                    } catch (Exception e) {
                        ErrLogger.getLog().log(Level.SEVERE, "Error fstatusHandler callback", e);
                    }
                    // The counter is reset even when SetCarStatus threw, so a failing sync is
                    // retried after a full interval rather than on every tick.
                    tmpwaitTime = 0;
                }

                // Here tmpwaitTime is a multiple of 1000 below waitTime, so the shown value is a
                // whole number from 1 to 60; just after a sync it is (60000 - 0) / 1000 = 60.
                ActivityBundlesManager.getInstance().setsTimeToUpdateButton(String.valueOf((waitTime - tmpwaitTime) / 1000));
                // Redraws from the database on every tick, whether or not a sync ran; the task's
                // onPostExecute redraws again once fresh data is stored.
                GetCarStatus();
            }

            // Reposted unconditionally, so only onDestroy stops the loop.
            fstatusHandler.postDelayed(this, 1000);
        }
    };

    public void SetCarStatus() {
        if (!ActivityBundlesManager.getInstance().getProcessFullUpdate()) { //Если не выполняется полная синхронизация
            // doInBackground does not read the Boolean argument.
            new SetCarStatusTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[]{true});
        }
    }

    public void GetCarStatus() {

        // Reached from the tick, from onPostExecute and from any outside caller; during a full
        // update only the countdown adjustment in the else branch happens.
        if (!ActivityBundlesManager.getInstance().getProcessFullUpdate()) { //Если не выполняется полная синхронизация

        try {

            int resID;
            Status = DBW.GetStatus();

            if (Status != null && Status.length > 0) {

                // Общий статус
                resID = getResources().getIdentifier(Status[0].toString(), "drawable", getPackageName());
                iv_stgcar.setImageResource(resID);


                // И вот тут, формируем ключ для основного окна управления (5804 - снято с охраны, 5803 - под охраной)
                if (Status[37].toString().equals("0")) {
                    // A "0" at index 37 sends CHANEL_OFF and any other value sends CHANEL_ON;
                    // since this runs on every redraw, the handler gets one of these messages
                    // about once a second.
                    DorrelorPGSMHandler connectHandler = ActivityBundlesManager.getInstance().getMspgsmhandler();
                    Message a_message = Message.obtain(connectHandler, DorrelorPGSMHandler.CHANEL_OFF, null);
                    connectHandler.sendMessage(a_message);
                } else {
                    DorrelorPGSMHandler connectHandler = ActivityBundlesManager.getInstance().getMspgsmhandler();
                    Message a_message = Message.obtain(connectHandler, DorrelorPGSMHandler.CHANEL_ON, null);
                    connectHandler.sendMessage(a_message);
                }

                // Index 10 chooses the lock icon: "0" shows it off, anything else on.
                if (Status[10].toString().equals("0")) {
                    iv_stzamok.setImageResource(R.drawable.st_zamok_off);
                } else {
                    iv_stzamok.setImageResource(R.drawable.st_zamok_on);
                }

                tv_stcaracum.setText(Status[7].toString() + "V");
                tv_stpacum.setText(Status[8].toString() + "V");
                tv_sttemperature.setText(Status[36].toString() + "°C");
                tv_stbalance.setText(Status[2].toString());

                // Index 33 chooses the engine state: "0" shows the engine and exhaust off and the
                // Start overlay; otherwise the Stop overlay is shown instead, so only one of the
                // two is visible.
                if (Status[33].toString().equals("0")) {
                    iv_stmotor.setImageResource(R.drawable.st_motor_off);
                    iv_stvyhlop.setImageResource(R.drawable.st_vyhlop_off);

                    iv_Stop.setVisibility(View.INVISIBLE);
                    iv_Start.setVisibility(View.VISIBLE);

                } else {
                    iv_stmotor.setImageResource(R.drawable.st_motor_on);

                    // When index 33 is not "0", the final engine icon is on only if index 10 is
                    // "0", and off otherwise.
                    if (Status[10].toString().equals("0")) {
                        iv_stmotor.setImageResource(R.drawable.st_motor_on);
                    } else {
                        iv_stmotor.setImageResource(R.drawable.st_motor_off);
                    }
                    iv_stvyhlop.setImageResource(R.drawable.st_vyhlop_on);
                    iv_Stop.setVisibility(View.VISIBLE);
                    iv_Start.setVisibility(View.INVISIBLE);
                }

                //Валет
                if (!DBW.getValet()) {
                    iv_stvalet.setImageResource(R.drawable.st_valet_off);
                } else {
                    iv_stvalet.setImageResource(R.drawable.st_valet_on);
                }

                //Расшифровка местоположения
                if (Status[35].toString().length() > 0) {
                    if (!Status[35].toString().trim().equals("-9999")) {
                        tv_stPlace.setText(Status[35].toString());
                    } else {
                        String tmpcurrpos = DBW.GetLastCarPositionForStatus();
                        tv_stPlace.setText("По GSM: " + tmpcurrpos.trim());
                    }
                } else {
                    tv_stPlace.setText("");
                }

            }

            // Telemetry is read even when the status row is missing; indices 3, 2, 6 and 4 fill
            // distance, duration, top speed and average speed, and an empty result blanks all
            // four.
            String[] Telemetrya = DBW.GetAllTelemetrya();
            if (Telemetrya != null && Telemetrya.length > 0) {
                tv_stdistance_value.setText(Telemetrya[3]);
                tv_sttimedistance_value.setText(Telemetrya[2]);
                tv_stVmax_value.setText(Telemetrya[6]);
                tv_stVsr_value.setText(Telemetrya[4]);
            } else {
                tv_stdistance_value.setText("");
                tv_sttimedistance_value.setText("");
                tv_stVmax_value.setText("");
                tv_stVsr_value.setText("");
            }


        } catch (Exception e) {
            ErrLogger.getLog().log(Level.WARNING, "Error in FStatus.GetCarStatus() " + e.getMessage());
            // 55000 means five more ticks reach waitTime, so a failed redraw leads to a new sync
            // about 5 seconds later instead of 60, while a countdown already past it runs on.
            tmpwaitTime = Math.max(tmpwaitTime, 55000);
        }


        } else {
            // Set unconditionally rather than through max: a countdown at 40 (tmpwaitTime 20000)
            // and one at 2 (tmpwaitTime 58000) both become 5, so a sync follows about five ticks
            // after counting resumes.
            tmpwaitTime = 55000;
        }
    }

    /**
     * Background sync for the active owner: three separate database refreshes, then clearing the
     * location flag; the result is always true and onPostExecute repaints.
     */
    class SetCarStatusTask extends AsyncTask<Boolean, String, Boolean> {

        /**
         * Never changed, so every run returns true.
         */
        Boolean b = true;

        @Override
        protected Boolean doInBackground(Boolean... params) {

            String[] ActiveOwner = DBW.GetActiveOwner();
            // Index 0 of the owner row is parsed as an integer id. The start date is read before
            // any writes, so SetAllEvent fetches from the newest event date stored before this
            // sync.
            String startdate = DBW.GetMaxDateEvent(Integer.valueOf(ActiveOwner[0].toString()));

            // Each refresh has its own try, so a failure in one is logged and the others still
            // run.
            try {
                DBW.SetStatus(ActiveOwner[2].toString(), Integer.valueOf(ActiveOwner[0].toString()));
            } catch (Exception e) {
                ErrLogger.getLog().log(Level.WARNING, "Error in FStatus in SetCarStatus().SetStatus " + e.getMessage());
            }
            try {
                DBW.SetAllTelemetrya("", "", ActiveOwner[2].toString(), Integer.valueOf(ActiveOwner[0].toString()));
            } catch (Exception e) {
                ErrLogger.getLog().log(Level.WARNING, "Error in FStatus in SetCarStatus().SetAllTelemetrya " + e.getMessage());
            }
            try {
                DBW.SetAllEvent(startdate, "", ActiveOwner[2].toString(), Integer.valueOf(ActiveOwner[0].toString()));
            } catch (Exception e) {
                ErrLogger.getLog().log(Level.WARNING, "Error in FStatus in SetCarStatus().SetAllEvent " + e.getMessage());
            }

            // Cleared after all three refreshes, whether they succeeded or threw, which stops the
            // tick from forcing further syncs.
            ActivityBundlesManager.getInstance().setLocationUpdateStatus(false);

            return b;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // Repaints with the data just written; GetCarStatus itself skips the redraw if a full
            // update started in the meantime.
            GetCarStatus();
        }
    }

}
