/*
 * Base class for the app's tests. Each test runs under CaRunner in a new Host process. A test that
 * serves data keeps the returned ApiServer in server, so it is stopped after the test. fillCar and
 * firstCar drive the add-car screen, and DATA is the account and history that most tests serve.
 */
package ru.dorrelor.caralarm;

import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;

import apiserver.ApiServer;
import ru.dorrelor.caralarm.forms.FAddCar;

/** A run of the app in a new process, with the API server stand-in on the run's own data. */
@RunWith(CaRunner.class)
public abstract class AppRun {

    /** An account whose car has events, a route, telemetry and a status today. */
    static final String[] DATA = {
            "account ivan secret KEY-NEW KEY-OLD",
            "event KEY-NEW today_080000 1001 37",
            "event KEY-NEW today_080500 1002 39",
            "event KEY-NEW today_081000 1003 38",
            "event KEY-NEW today_090000 1004 5",
            "gps KEY-NEW today_080000 1001 55.7522 37.6156 90 0",
            "gps KEY-NEW today_080500 1002 55.7601 37.6300 90 42",
            "gps KEY-NEW today_081000 1003 55.7700 37.6500 0 0",
            "gps KEY-NEW today_090000 1004 55.7700 37.6500 0 0",
            "telemetry KEY-NEW today_235900 1500000 16895 35.5 60.2 1 1",
            "lastinfo KEY-NEW today_090000 balance=149.75 lat=55.77 lon=37.65 course=0 speed=0 main=12.4 reserved=4.0"
                    + " temperature=-2 guard=true door=true hood=false trunk=false engine=false realIgnition=false valet=false",
            "place 55.7522 37.6156 Red Square",
            "place 55.7700 37.6500 Pokrovka Street 1"};

    /**
     * This stays null for tests that start no server.
     */
    ApiServer server;

    @Before
    public void newProcess() throws Exception {
        // This runs before every test, so each test begins in a new process.
        Host.newProcess();
    }

    @After
    public void stopServer() {
        // Tests that never serve leave server null, so there is nothing to stop.
        if (server != null) {
            server.stop();
        }
    }

    /** Types the car's fields into the add-car screen and saves. */
    static void fillCar(FAddCar screen, String name, String phone, String login, String password, String code) {
        ((EditText) screen.findViewById(R.id.letName)).setText(name);
        ((EditText) screen.findViewById(R.id.letPhone)).setText(phone);
        ((EditText) screen.findViewById(R.id.letLogin)).setText(login);
        ((EditText) screen.findViewById(R.id.letPass)).setText(password);
        ((EditText) screen.findViewById(R.id.letCKod)).setText(code);
        // The save happens on this click, so all five fields are set before it.
        screen.findViewById(R.id.fAddCarSave).performClick();
    }

    /** A new install: the launcher, the add-car screen, the car saved; returns the main tabs. */
    DorrelorPGSMActivity firstCar() throws Exception {
        Host.launch();
        fillCar(Host.next(), "Audi", "+79001234567", "ivan", "secret", "1234");
        Host.seconds(0);
        // next() is generic, so the screen after the add-car form comes back as the main tabs
        // activity with no cast.
        return Host.next();
    }
}
