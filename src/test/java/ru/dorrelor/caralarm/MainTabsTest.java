/*
 * Checks the tabbed main screen reached through firstCar on the DATA server lines: which tab opens
 * first, the calendar's date filter, the refresh button's full update and its cancel, timers after
 * the tab activity is destroyed, and the messages DorrelorPGSMHandler passes to the tabs. Results
 * are read both from views and straight from the settings database through column, so a test sees
 * what the app stored, not only what it showed.
 */
package ru.dorrelor.caralarm;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Message;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ru.dorrelor.caralarm.base.DBWork;
import ru.dorrelor.caralarm.forms.FListCar;
import ru.dorrelor.caralarm.forms.FStatus;
import ru.dorrelor.caralarm.utils.ActivityBundlesManager;
import ru.dorrelor.caralarm.utils.DorrelorPGSMHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The main tabs. */
public class MainTabsTest extends AppRun {

    /**
     * Casts the view to TextView; an id for another kind of view throws ClassCastException.
     */
    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static List<String> column(String sql) {
        // The database belongs to the app's current DBWork, so each run reads its own store.
        SQLiteDatabase db = ActivityBundlesManager.getInstance().getDBW().getSettingsDB();
        List<String> values = new ArrayList<>();
        // try-with-resources closes the cursor even when reading fails part way.
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                // Only column 0 is read, as text in cursor order; numeric values come back as
                // strings, so count(*) on an empty table gives "0".
                values.add(c.getString(0));
            }
        }
        return values;
    }

    @Test
    public void tabsOpenOnTheStatusTabAndTheTabIconsSwitchPages() throws Exception {
        server = Host.serve(DATA);
        DorrelorPGSMActivity tabs = firstCar();
        TabHost host = tabs.getTabHost();
        // Four tabs in all.
        assertEquals(4, host.getTabWidget().getTabCount());
        assertTrue(tabs.getLocalActivityManager().getCurrentActivity() instanceof FStatus);
        assertEquals("управляй своим автомобилем", text(tabs, R.id.tv_stcarname));

        tabs.findViewById(R.id.second).performClick();
        assertEquals(1, host.getCurrentTab());
        assertEquals("управляй Audi", text(tabs, R.id.tv_stcarname));
        // 0 is View.VISIBLE: the calendar button shows on the second tab.
        assertEquals(0, tabs.findViewById(R.id.iconfcalendar).getVisibility());
        tabs.findViewById(R.id.fourth).performClick();
        assertEquals("FSettingsMain", host.getCurrentTabTag());
    }

    @Test
    public void calendarStoresTheDateFilter() throws Exception {
        server = Host.serve(DATA);
        DorrelorPGSMActivity tabs = firstCar();
        tabs.findViewById(R.id.iconfcalendar).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker opens on today's day of the month.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), dialog.getDatePicker().getDayOfMonth());
        // Months are zero-based here, so 2 is March: the stored filter reads 20260305 and the
        // button shows 05.03.2026.
        dialog.updateDate(2026, 2, 5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the OK click posted to the main looper without moving the clock.
        Host.seconds(0);
        assertEquals("20260305", ActivityBundlesManager.getInstance().getDBW().GetDateFilter());
        assertEquals(" Календарь \n05.03.2026", ((Button) tabs.findViewById(R.id.iconfcalendar)).getText().toString());
        assertTrue(ActivityBundlesManager.getInstance().getDBW().GetUpdateMap());
    }

    @Test
    public void refreshLoadsTheServersDataBehindAProgressDialog() throws Exception {
        server = Host.serve(DATA);
        DorrelorPGSMActivity tabs = firstCar();
        // Clears older toasts so the wait below only sees the toast this refresh shows.
        ShadowToast.reset();
        tabs.findViewById(R.id.b_statusupdate).performClick();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The update runs off the UI thread; waitFor keeps idling the main looper, so its result
        // toast and the dialog dismissal can arrive.
        Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Обновление завершено: true", ShadowToast.getTextOfLatestToast());
        assertFalse(progress.isShowing());
        // Event types in id order, as the served data gives them.
        assertEquals(List.of("37", "39", "38", "5"), column("SELECT type FROM tOwnerEvent ORDER BY id"));
        assertEquals(List.of("Red Square", "55 45.61, 37 37.80", "Pokrovka Street 1", "55 46.20, 37 39.00"),
                column("SELECT nmea FROM tOwnerMarshrut ORDER BY id"));
        assertEquals(List.of("25"), column("SELECT engineTime FROM tOwnerTelemetry"));
        assertEquals(List.of("149.75"), column("SELECT balance FROM tStatus"));
    }

    @Test
    public void aCancelledRefreshEndsTheFullUpdate() throws Exception {
        server = Host.serve(DATA);
        DorrelorPGSMActivity tabs = firstCar();
        tabs.findViewById(R.id.b_statusupdate).performClick();
        // Waits for the full update to begin, so the cancel hits an update that is running.
        Host.waitFor(() -> ActivityBundlesManager.getInstance().getProcessFullUpdate());
        ShadowDialog.getLatestDialog().cancel();
        Host.waitFor(() -> !ActivityBundlesManager.getInstance().getProcessFullUpdate());
        assertTrue(ActivityBundlesManager.getInstance().getLocationUpdateStatus());
    }

    @Test
    public void closedTabsStopTheTimersOfTheStatusAndTheMap() throws Exception {
        server = Host.serve(DATA);
        DorrelorPGSMActivity tabs = firstCar();
        tabs.findViewById(R.id.second).performClick();
        Host.seconds(1);
        // Host.controller holds the activity Host.next started last; it is taken through pause,
        // stop and destroy in that order, as Android closes an activity.
        Host.controller.pause().stop().destroy();
        // These markers are set after the destroy; if a timer still ran during the next 15 seconds
        // it would overwrite them, so unchanged values show the timers stopped.
        ActivityBundlesManager.getInstance().setsTimeToUpdateButton("closed");
        ActivityBundlesManager.getInstance().setLocationUpdateStatus(true);
        Host.seconds(15);
        assertEquals("closed", ActivityBundlesManager.getInstance().getsTimeToUpdateButton());
        assertTrue(ActivityBundlesManager.getInstance().getLocationUpdateStatus());
    }

    @Test
    public void logoOpensTheCarListAndHandlerMessagesReachTheTabs() throws Exception {
        server = Host.serve(DATA);
        DorrelorPGSMActivity tabs = firstCar();
        tabs.findViewById(R.id.ll_stlogo).performClick();
        // The logo click started FListCar.
        assertTrue(Host.next() instanceof FListCar);

        DorrelorPGSMHandler handler = ActivityBundlesManager.getInstance().getMspgsmhandler();
        // handleMessage is called directly, so each message is handled at once, not through the
        // message queue.
        handler.handleMessage(Message.obtain(handler, DorrelorPGSMHandler.CHANEL_ON));
        assertEquals(R.drawable.canal_on, StatusTest.image(tabs.findViewById(R.id.iv_stchanel)));
        handler.handleMessage(Message.obtain(handler, DorrelorPGSMHandler.CHANEL_OFF));
        assertEquals(R.drawable.canal_off, StatusTest.image(tabs.findViewById(R.id.iv_stchanel)));

        DBWork db = ActivityBundlesManager.getInstance().getDBW();
        // The name shown changes to the new car only once CHANGE_ACTIVECAR is handled, with the
        // map tab open.
        db.AddNewCar("BMW", "+7900", "petr", "pw", "", "55", 1);
        tabs.findViewById(R.id.second).performClick();
        handler.handleMessage(Message.obtain(handler, DorrelorPGSMHandler.CHANGE_ACTIVECAR));
        assertEquals("управляй BMW", text(tabs, R.id.tv_stcarname));

        handler.handleMessage(Message.obtain(handler, DorrelorPGSMHandler.CLEARBASE_APP));
        // The base clearing reports its result by toast.
        assertEquals("Очистка базы завершена успешно!", ShadowToast.getTextOfLatestToast());
        handler.handleMessage(Message.obtain(handler, DorrelorPGSMHandler.EXIT_APP));
        // Runs the work EXIT_APP posted, after which the tabs activity is finishing.
        Host.seconds(0);
        assertTrue(ActivityBundlesManager.getActivity().isFinishing());
    }
}
