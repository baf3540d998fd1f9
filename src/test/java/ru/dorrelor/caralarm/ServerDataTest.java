/*
 * Loads profile, balance, voltage, temperature, GSM, SMS and point records through DBWork's Set
 * methods and reads them back through its Get methods. The data is DATA plus MORE, or a few chosen
 * lines. start serves the data, opens the first car and keeps its DBWork and active owner id in
 * fields, so every test calls it first. The Get methods return arrays indexed by column and then
 * by record; [0].length is the number of records, 0 when none loaded.
 */
package ru.dorrelor.caralarm;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import ru.dorrelor.caralarm.base.DBWork;
import ru.dorrelor.caralarm.utils.ActivityBundlesManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The server data that no screen uses yet. */
public class ServerDataTest extends AppRun {

    /**
     * The gsm line that points at 9999 has no cell line with that id, so only two of the three gsm
     * records get a position.
     */
    static final String[] MORE = {
            "profile KEY-NEW Ivan ivan@mail.example Car-1 2.1 3.4 1.7",
            "balance KEY-NEW today_070000 3001 150.25 Balans 150,25 r.",
            "balance KEY-NEW today_080000 3002 149.75 Balans 149,75 r.",
            "voltage KEY-NEW today_070000 4001 12.6 4.1",
            "voltage KEY-NEW today_080000 4002 12.4 4.0",
            "temperature KEY-NEW today_081000 2001 1 -3",
            "temperature KEY-NEW today_091000 2002 2 5",
            "gsm KEY-NEW today_091000 5001 7001 300 1 250",
            "gsm KEY-NEW today_092000 5002 9999 300 1 250",
            "gsm KEY-NEW today_093000 5003 7002 300 1 250",
            "cell 7001 300 55.7690 37.6480",
            "cell 7002 300 55.7800 37.6600"};

    /** The start of today, as DBWork asks the server for a day's records. */
    final String today = new ru.dorrelor.caralarm.base.ConverterFunc().NowDateToStrQwery() + "_000000";
    /**
     * Set by start: the app's DBWork after the first car opens.
     */
    DBWork db;
    /**
     * The active owner's id, as the Set methods take it.
     */
    int car;

    void start() throws Exception {
        // DATA comes first and MORE after it in one array.
        String[] data = new String[DATA.length + MORE.length];
        System.arraycopy(DATA, 0, data, 0, DATA.length);
        System.arraycopy(MORE, 0, data, DATA.length, MORE.length);
        start(data);
    }

    /** The API server stand-in on the data, the first car, and its database and id. */
    void start(String... data) throws Exception {
        server = Host.serve(data);
        firstCar();
        db = ActivityBundlesManager.getInstance().getDBW();
        // GetActiveOwner()[0] holds the id as text; Integer.valueOf throws if it is not a number.
        car = Integer.valueOf(db.GetActiveOwner()[0]);
    }

    @Test
    public void profileBalanceVoltageAndTemperatureLoadAndReadBack() throws Exception {
        start();
        assertTrue(db.SetAllProfile("KEY-NEW", car));
        // The profile line becomes a name, mail and car summary plus three numeric fields.
        assertArrayEquals(new String[]{"Ivan ( ivan@mail.example ), Car-1", "2.1", "3.4", "1.7"}, db.GetProfile());

        db.SetAllBalance(today, "Audi", "KEY-NEW", car);
        // The latest balance is at 080000 and the stored maximum date is one second past it,
        // 080001, on today's date from today.substring(0, 8).
        assertEquals(today.substring(0, 8) + "_080001", db.GetMaxDateBalance());
        String[][] balance = db.GetAllBalance();
        // Rows come newest first: index 0 is the 080000 record, 149.75, and index 1 the 070000
        // one, whose message is in column 3.
        assertEquals("Баланс = 149.75", balance[2][0]);
        assertEquals("SMS : Balans 150,25 r.", balance[3][1]);

        db.SetAllVoltage(today, "Audi", "KEY-NEW", car);
        assertEquals(today.substring(0, 8) + "_080001", db.GetMaxDateVoltage());
        String[][] voltage = db.GetAllVoltage();
        // The same order for voltage: index 0 is the 080000 main supply, index 1 holds the 070000
        // backup value.
        assertEquals("Основной источник : 12.4 V", voltage[2][0]);
        assertEquals("Резервный источник : 4.1 V", voltage[3][1]);

        // The start date comes from GetMaxDateTemp instead of today, before any temperature is
        // stored.
        db.SetAllTemperature(db.GetMaxDateTemp(), "Audi", "KEY-NEW", car);
        String[][] temperature = db.GetAllTemperature();
        assertEquals("Датчик - 1, температура - -3 \u00b0\u0421.", temperature[2][0]);
        // Here index 0 is the 081000 reading of sensor 1 and index 1 the 091000 reading of sensor
        // 2.
        assertEquals("Датчик - 2, температура - 5 \u00b0\u0421.", temperature[2][1]);
    }

    @Test
    public void anUnknownKeyLoadsNothing() throws Exception {
        start();
        db.SetAllProfile("KEY-NONE", car);
        // An unknown key leaves all four profile fields empty.
        assertArrayEquals(new String[]{"", "", "", ""}, db.GetProfile());
        db.SetAllBalance(today, "Audi", "KEY-NONE", car);
        // No balance record is stored for it.
        assertEquals(0, db.GetAllBalance()[0].length);
    }

    @Test
    public void gsmPointsGetTheirTowersPositions() throws Exception {
        start();
        assertTrue(db.SetAllPointsGSM(today, "Audi", "KEY-NEW", car));
        assertEquals(List.of("55.769 37.648", "55.78 37.66"),
                MainTabsTest.column("SELECT lat || ' ' || lon FROM tOwnerMarshrut WHERE typedata = 'gsm' ORDER BY id"));
        // The car's last position is the later tower's, 55.78.
        assertEquals(55.78, db.GetLastCarPositionForGoogleMap().latitude, 0.0001);
    }

    @Test
    public void aSingleNewRecordIsStoredToo() throws Exception {
        // Exactly one record of each kind; gps and gsm points both go to tOwnerMarshrut and are
        // told apart by typedata.
        start(DATA[0], "balance KEY-NEW today_070000 3001 150.25 Balans 150,25 r.",
                "voltage KEY-NEW today_070000 4001 12.6 4.1", "temperature KEY-NEW today_081000 2001 1 -3",
                "gps KEY-NEW today_080000 1001 55.7522 37.6156 90 0", "gsm KEY-NEW today_091000 5001 7001 300 1 250",
                "cell 7001 300 55.7690 37.6480");
        db.SetAllBalance(today, "Audi", "KEY-NEW", car);
        db.SetAllVoltage(today, "Audi", "KEY-NEW", car);
        db.SetAllTemperature(today, "Audi", "KEY-NEW", car);
        db.SetAllPoints(today, "Audi", "KEY-NEW", car);
        db.SetAllPointsGSM(today, "Audi", "KEY-NEW", car);
        // A single record is stored the same as several.
        assertEquals(1, db.GetAllBalance()[0].length);
        assertEquals(1, db.GetAllVoltage()[0].length);
        assertEquals(1, db.GetAllTemperature()[0].length);
        assertEquals(List.of("gps", "gsm"), MainTabsTest.column("SELECT typedata FROM tOwnerMarshrut ORDER BY id"));
    }

    @Test
    public void routesAndParkingsOfTheDayWithTheirTimes() throws Exception {
        start(DATA[0], "event KEY-NEW today_080000 1001 37", "event KEY-NEW today_081000 1002 38",
                "event KEY-NEW today_083000 1003 37", "event KEY-NEW today_084000 1004 38",
                "gps KEY-NEW today_080000 1001 55.75 37.61 0 0", "gps KEY-NEW today_081000 1002 55.76 37.62 0 0",
                "gps KEY-NEW today_083000 1003 55.77 37.63 0 0", "gps KEY-NEW today_084000 1004 55.78 37.64 0 0");
        // Before any load the points list is empty.
        assertEquals(0, db.GetAllPoints()[0].length);
        db.SetAllEvent(today, "Audi", "KEY-NEW", car);
        db.SetAllPoints(today, "Audi", "KEY-NEW", car);
        String[][] points = db.GetAllPoints();
        // Four events with four fixes give alternating parking and route rows.
        assertEquals(List.of("Стоянка", "Маршрут", "Стоянка", "Маршрут"), List.of(points[2]));
        // The route from 080000 to 081000 takes 10 minutes; the parking from 081000 to 083000
        // takes 20.
        assertEquals("Время в пути - 00 ч. 10 мин. ", points[3][1]);
        assertEquals("Время стоянки - 00 ч. 20 мин. ", points[3][2]);
    }

    /** The phone's SMS store, the device's part. */
    public static class Inbox extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "address", "body", "date"});
            long now = System.currentTimeMillis();
            cursor.addRow(new Object[]{"1", "+79001234567", "Guard ON", String.valueOf(now - 60000)});
            cursor.addRow(new Object[]{"2", "+79990000000", "Hello", String.valueOf(now - 50000)});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void smsFromTheCarsPhoneAreKept() throws Exception {
        start();
        // Registers the provider under the sms authority, where the app reads messages.
        Robolectric.setupContentProvider(Inbox.class, "sms");
        assertTrue(db.SetAllSMS(today, "Audi", "KEY-NEW", car));
        String[][] sms = db.GetAllSMS();
        // Of the two inbox rows only the first is kept, with its address in column 2 and text in
        // column 3.
        assertEquals(1, sms[0].length);
        assertEquals("+79001234567", sms[2][0]);
        assertEquals("Guard ON", sms[3][0]);
    }
}
