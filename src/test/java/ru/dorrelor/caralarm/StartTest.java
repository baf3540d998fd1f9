/*
 * Robolectric tests of the start screen, MainConnect. A fresh install goes to the add-car form;
 * once a car is saved it goes on to the tab activity, and a new process with that car stored goes
 * straight to the tabs. A set app password keeps the app on the password screen until it is typed,
 * and the third wrong try ends the activity and kills the process. Back asks before quitting. Host
 * launches the screen, and Host.next() gives the next activity started, or null.
 */
package ru.dorrelor.caralarm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import ru.dorrelor.caralarm.forms.FAddCar;
import ru.dorrelor.caralarm.utils.Authorized;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The start and the app password. */
public class StartTest extends AppRun {

    @Test
    public void newInstallOpensAddCarAndAStoredCarOpensTheTabs() throws Exception {
        server = Host.serve(DATA);
        Host.launch();
        FAddCar addCar = Host.next();
        fillCar(addCar, "Audi", "+79001234567", "ivan", "secret", "1234");
        // Runs the queued work, so the tab activity has started by the time next() is read.
        Host.seconds(0);
        assertTrue(Host.next() instanceof DorrelorPGSMActivity);

        // The stored data is kept across the new process, so the saved car alone must make the app
        // skip the add-car form.
        Host.newProcess();
        Host.launch();
        assertTrue(Host.next() instanceof DorrelorPGSMActivity);
    }

    @Test
    public void rightPasswordOpensTheApp() throws Exception {
        Authorized.setAPOA("4321");
        MainConnect start = Host.launch();
        // While a password is set, nothing else starts until the password is entered.
        assertNull(Host.next());
        ((EditText) start.findViewById(R.id.et_password)).setText("4321");
        start.findViewById(R.id.bt_Open).performClick();
        assertTrue(Host.next() instanceof FAddCar);
    }

    @Test
    public void wrongPasswordsCountDownAndTheThirdEndsTheApp() throws Exception {
        Authorized.setAPOA("4321");
        MainConnect start = Host.launch();
        ((EditText) start.findViewById(R.id.et_password)).setText("1111");
        start.findViewById(R.id.bt_Open).performClick();
        // Tries count down from three: the first miss reports 2 and the second 1. The third shows
        // no count; it ends the activity and kills the process instead.
        assertEquals("Введен неверный пароль! Попыток ввода пароля - 2.", ShadowToast.getTextOfLatestToast());
        start.findViewById(R.id.bt_Open).performClick();
        assertEquals("Введен неверный пароль! Попыток ввода пароля - 1.", ShadowToast.getTextOfLatestToast());
        start.findViewById(R.id.bt_Open).performClick();
        assertTrue(start.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        // No activity is started after the kill.
        assertNull(Host.next());
    }

    @Test
    public void backAsksAndYesEndsTheApp() throws Exception {
        MainConnect start = Host.launch();
        // Back is sent straight to onKeyDown, which raises a confirmation instead of closing at
        // once.
        start.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Вы действительно хотите выйти из приложения?", org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The Yes handler's work happens only once queued work is run.
        Host.seconds(0);
        assertTrue(start.isFinishing());
    }
}
