/*
 * Robolectric tests of the status tab, FStatus, hosted in the car tab activity. The values synced
 * from the served lines fill its texts and images. A running engine with valet mode changes the
 * images and prefixes the place with "По GSM: ". A failing redraw each second leaves the sync
 * storing new data. Every button sends its SMS or starts a call, but only after its confirmation
 * is answered Yes. The static helpers read drawables, touch views, answer dialogs and read the
 * last SMS, and other tests reuse image the same way.
 */
package ru.dorrelor.caralarm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

import ru.dorrelor.caralarm.base.DBWork;
import ru.dorrelor.caralarm.forms.FStatus;
import ru.dorrelor.caralarm.utils.ActivityBundlesManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The status tab. */
public class StatusTest extends AppRun {

    /**
     * Gives the resource id that Robolectric records for the drawable's source. Tests can then
     * compare R.drawable ids instead of bitmaps.
     */
    static int image(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /**
     * A full touch, down then up at (1,1), for views that react to touch events rather than to a
     * plain click.
     */
    static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Answers "Да" to the latest confirmation and returns its message. */
    static String confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs queued work, so whatever the Yes handler does, such as sending the SMS, has
        // happened before the caller checks.
        Host.seconds(0);
        return message;
    }

    static String sentSms() {
        // Reads only the last SMS sent through the default SmsManager. It holds null when nothing
        // was sent, so call this only after a send.
        ShadowSmsManager.TextSmsParams sms = shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams();
        return sms.getDestinationAddress() + ": " + sms.getText();
    }

    FStatus statusTab() throws Exception {
        DorrelorPGSMActivity tabs = firstCar();
        // The tab's activity is found by its tag "FStatus" in the tab activity's
        // LocalActivityManager.
        FStatus status = (FStatus) tabs.getLocalActivityManager().getActivity("FStatus");
        // One second passes, so the tab's timed work has run before tests read the screen.
        Host.seconds(1);
        return status;
    }

    @Test
    public void theSyncFillsTheScreenFromTheServer() throws Exception {
        server = Host.serve(DATA);
        FStatus status = statusTab();
        // The sync is asynchronous, so the test waits on the battery text alone; the other fields
        // are read once that text has arrived.
        Host.waitFor(() -> MainTabsTest.text(status, R.id.tv_stcaracum).equals("12.4V"));
        assertEquals("4.0V", MainTabsTest.text(status, R.id.tv_stpacum));
        assertEquals("-2°C", MainTabsTest.text(status, R.id.tv_sttemperature));
        assertEquals("149.75", MainTabsTest.text(status, R.id.tv_stbalance));
        assertEquals("Pokrovka Street 1", MainTabsTest.text(status, R.id.tv_stPlace));
        assertEquals(R.drawable.st_1_0_0_1, image(status.findViewById(R.id.iv_stgcar)));
        assertEquals(R.drawable.st_zamok_on, image(status.findViewById(R.id.iv_stzamok)));
        assertEquals(R.drawable.st_motor_off, image(status.findViewById(R.id.iv_stmotor)));
        assertEquals(R.drawable.st_valet_off, image(status.findViewById(R.id.iv_stvalet)));
        assertEquals("16.9 км.", MainTabsTest.text(status, R.id.tv_stdistance_value));
        assertEquals("60.2 км/ч.", MainTabsTest.text(status, R.id.tv_stVmax_value));
        assertEquals("Audi", MainTabsTest.text(status, R.id.carname));
    }

    @Test
    public void aRunningEngineValetAndAPlaceWithoutGps() throws Exception {
        // The clone keeps DATA unchanged for later tests. Element 10 is the lastinfo line whose
        // fields the screen shows.
        String[] data = DATA.clone();
        // temperature=3 must show as "+3°C": a positive value gains a plus sign, while -2 in DATA
        // keeps its minus.
        data[10] = "lastinfo KEY-NEW today_090000 balance=149.75 main=12.4 reserved=4.0 temperature=3"
                + " guard=false door=false hood=false trunk=false realIgnition=true valet=true";
        server = Host.serve(data);
        DorrelorPGSMActivity tabs = firstCar();
        tabs.findViewById(R.id.b_statusupdate).performClick();
        // The toast shows that the update request has been answered before the server is swapped.
        Host.waitFor(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);
        server.stop();
        // The new server serves only the first line, an event line, and elements 10, 12 and 11 in
        // that order.
        server = Host.serve(data[0], "event KEY-NEW today_091500 1005 120", data[10], data[12], data[11]);
        FStatus status = (FStatus) tabs.getLocalActivityManager().getActivity("FStatus");
        ru.dorrelor.caralarm.utils.ActivityBundlesManager.getInstance().setLocationUpdateStatus(true);
        Host.seconds(1);
        // The test waits on the valet image, then reads the rest once that image has switched to
        // st_valet_on.
        Host.waitFor(() -> image(status.findViewById(R.id.iv_stvalet)) == R.drawable.st_valet_on);
        assertEquals("По GSM: Pokrovka Street 1", MainTabsTest.text(status, R.id.tv_stPlace));
        assertEquals("+3°C", MainTabsTest.text(status, R.id.tv_sttemperature));
        // With guard, door, hood and trunk all false, the car image is st_0_0_0_0. The data in the
        // first test gives st_1_0_0_1 instead.
        assertEquals(R.drawable.st_0_0_0_0, image(status.findViewById(R.id.iv_stgcar)));
        assertEquals(R.drawable.st_motor_on, image(status.findViewById(R.id.iv_stmotor)));
        assertEquals(R.drawable.st_vyhlop_on, image(status.findViewById(R.id.iv_stvyhlop)));
        // realIgnition=true shows the Stop button and hides Start.
        assertEquals(View.VISIBLE, status.findViewById(R.id.iv_Stop).getVisibility());
        assertEquals(View.INVISIBLE, status.findViewById(R.id.iv_Start).getVisibility());
    }

    @Test
    public void aRedrawThatFailsEachSecondLeavesTheSyncRunning() throws Exception {
        server = Host.serve(DATA);
        statusTab();
        DBWork db = ActivityBundlesManager.getInstance().getDBW();
        // Waits until the first sync has stored a status row.
        Host.waitFor(() -> db.GetStatus() != null);
        // With the handler removed, each per-second redraw fails. The sync must still go on
        // storing.
        ActivityBundlesManager.getInstance().setMspgsmhandler(null);
        server.stop();
        String[] data = DATA.clone();
        // Only main changes, from 12.4 to 11.9. Element 7 of GetStatus() therefore shows whether a
        // later sync ran.
        data[10] = data[10].replace("main=12.4", "main=11.9");
        server = Host.serve(data);
        Host.seconds(8);
        Host.waitFor(() -> db.GetStatus()[7].equals("11.9"));
    }

    @Test
    public void buttonsSendTheirSmsOrCallTheCar() throws Exception {
        server = Host.serve(DATA);
        FStatus status = statusTab();
        tap(status.findViewById(R.id.iv_top_left));
        // VALET and INIT carry the code 1234 in front, while MOTOR ON and MOTOR OFF are sent
        // without it. Every SMS goes to +79001234567.
        assertEquals("Подтвердите отправку смс: \n1234 VALET", confirm());
        assertEquals("+79001234567: 1234 VALET", sentSms());
        tap(status.findViewById(R.id.iv_top_right));
        confirm();
        assertEquals("+79001234567: 1234 INIT", sentSms());
        tap(status.findViewById(R.id.iv_btn_start));
        confirm();
        assertEquals("+79001234567: MOTOR ON", sentSms());
        tap(status.findViewById(R.id.iv_btn_stop));
        confirm();
        assertEquals("+79001234567: MOTOR OFF", sentSms());

        tap(status.findViewById(R.id.iv_bottom_left));
        // The bottom-left button first offers a list, and the third item leads to REL3 IMPULS.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        confirm();
        assertEquals("+79001234567: REL3 IMPULS", sentSms());

        tap(status.findViewById(R.id.iv_bottom_right));
        confirm();
        // The bottom-right button calls instead of texting: after Yes, an ACTION_CALL intent to
        // tel:+79001234567 is started.
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+79001234567", call.getDataString());
    }

    @Test
    public void noConfirmationNoSms() throws Exception {
        server = Host.serve(DATA);
        FStatus status = statusTab();
        // Cleared first, so that a null result proves this test sent nothing.
        shadowOf(android.telephony.SmsManager.getDefault()).clearLastSentTextMessageParams();
        tap(status.findViewById(R.id.iv_btn_start));
        // Answering No must leave the SMS unsent.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.seconds(0);
        assertEquals(null, shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams());
    }
}
