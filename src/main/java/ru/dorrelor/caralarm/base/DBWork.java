/*
 * Keeps a local SQLite store of cars, their credentials and their downloaded history, and turns
 * that store into string arrays for display. Set methods build a request from a car's security key
 * and a start time, then parse the XML reply with DOM and insert rows inside transactions; some
 * run the request on the AsyncTask thread pool, others directly on the calling thread. Get methods
 * read rows back for the car marked active (is_filter = 1) and for the date saved in
 * tTempSettings. GetActiveOwner is the hub: most readers call it first and put element 0, the
 * owner id, into their WHERE clauses, and it re-marks a car when none or several are marked. All
 * methods share one database handle and the scratch fields sql, sql1, sql2 and url, which every
 * call overwrites, and callers that wait on a task with get() block until its network and database
 * work finish.
 */
package ru.dorrelor.caralarm.base;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.format.DateFormat;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import ru.dorrelor.caralarm.maputils.MsGeocoder;
import ru.dorrelor.caralarm.task.AsyncTask;
import ru.dorrelor.caralarm.utils.ActivityBundlesManager;
import ru.dorrelor.caralarm.utils.Authorized;
import ru.dorrelor.caralarm.utils.ErrLogger;

/**
 * One instance wraps one database handle. Every method below runs on SettingsDB, and the inner
 * task classes write to it from thread-pool threads while the creating thread waits in get().
 */
public class DBWork {
    /**
     * Finds the first amount made of an optional minus sign, digits, a dot or comma, and exactly
     * two decimals. For the text 'left 123,45 units', find() matches '123,45', which the callers
     * turn into '123.45'. A value with one decimal, such as '7,5', does not match, and the text is
     * then kept as it is.
     */
    static final Pattern balancePattern = Pattern.compile("-?[0-9]+[\\.,][0-9][0-9]");
    /**
     * Created anew by SetAllTemperature, the only method that fetches through XMLParser rather
     * than through HttpGet and DocumentBuilder.
     */
    private XMLParser parser;
    private DataBaseHelper dbHelper;
    /**
     * The open database taken from DataBaseHelper.myDataBase in the constructor. It is never
     * reopened or closed in this class, so its lifetime is the helper's.
     */
    private SQLiteDatabase SettingsDB;
    /**
     * Scratch query strings shared by all methods and by the tasks. Nested calls such as
     * GetActiveOwner overwrite them, so each method builds its text right before the call that
     * uses it. An assignment like sql1 = ... + GetActiveOwner()[0] still ends correct, because the
     * right side, including the nested overwrite, is evaluated before sql1 is set.
     */
    private String sql, sql1, sql2;
    /**
     * Replaced with a fresh ArrayList by GetCountCar, GetListCar and GetSelectCar. The two getters
     * hand this very object to the caller, so a later call leaves a list that was already returned
     * unchanged.
     */
    private ArrayList<String> list;
    /**
     * Used only by SetAllSMS, to reach the device content resolver.
     */
    private Context context;
    /**
     * Holds the last document parsed by SetAllTemperature, and getDoc and setDoc expose it. The
     * other Set methods parse into local Document variables and leave this field alone.
     */
    private Document doc;
    /**
     * ConverterFunc instance through which every date and time text conversion in this class
     * passes.
     */
    private ConverterFunc cf;
    /**
     * Request addresses and the raw reply text of the most recent fetch. Each Set method
     * overwrites url, SetAllPoints also sets urlGSM, and only SetAllTemperature fills xml.
     */
    private String url = "",
                   urlGSM = "",
                   xml;

    /**
     * Opening the database can throw IOException, which is rethrown unchecked. Construction either
     * yields a usable instance or fails outright, so callers never hold an instance without a
     * handle.
     */
    public DBWork(Context fContext) {
        context = fContext;
        cf = new ConverterFunc();
        try {
            dbHelper = new DataBaseHelper(fContext);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        SettingsDB = dbHelper.myDataBase;
    }

    // -9999 marks a missing value and is written as SQL null
    public String IsNullZnachInt(int ZnachInt) {
        String s = "null";
        if (ZnachInt != -9999)
            s = String.valueOf(ZnachInt);
        return s;
    }

    /**
     * The int literal -9999 is widened to float for the comparison. Float.valueOf("-9999")
     * therefore yields -9999.0f, equals it and comes out as 'null', while 12.5f comes out as
     * '12.5'.
     */
    public String IsNullZnachFloat(float ZnachFloat) {
        String s = "null";
        if (ZnachFloat != -9999)
            s = String.valueOf(ZnachFloat);
        return s;
    }

    /**
     * Maps true to '1' and false to '0'. Unlike the two methods above it never yields 'null', so a
     * flag that was never set is stored as 0.
     */
    public String IsNullZnachBoolean(boolean ZnachBoolean) {
        String s = "0";
        if (ZnachBoolean)
            s = "1";
        return s;
    }

    /**
     * Clears the active mark on every car. The return in the catch still runs the finally block,
     * so endTransaction always pairs with beginTransaction and a failed update rolls back. Callers
     * get no signal either way.
     */
    public void ClearAllOwner() {
        try {
            SettingsDB.beginTransaction();
            sql = "UPDATE tOwnerInfo SET is_filter=0";
            SettingsDB.execSQL(sql);
            SettingsDB.setTransactionSuccessful();
        } catch (SQLException e) {
            return;
        } finally {
            SettingsDB.endTransaction();
        }
    }

    /**
     * Counts the rows whose car_name is the literal '{Start}'. AddNewCar and UpdCar call it after
     * their write and delete that row through DelStartCar when the count is 1. The count arrives
     * as text and is parsed with Integer.valueOf; the result is 0 when no row comes back or an
     * SQLException is caught.
     */
    public int GetCountOwner() {
        int CID = 0;
        Cursor curCountOwner = null;
        try {
            sql = "SELECT count(id) as CID FROM tOwnerInfo WHERE car_name='{Start}'";
            curCountOwner = SettingsDB.rawQuery(sql, null);
            if (curCountOwner != null) {
                if (curCountOwner.moveToFirst()) {
                    CID = Integer.valueOf(curCountOwner.getString(curCountOwner.getColumnIndex("CID")));
                }
            }
        } catch (SQLException e) {

        } finally {
            curCountOwner.close();
        }
        if (curCountOwner != null)
            curCountOwner.close();
        return CID;
    }

    /**
     * Returns the marked car as seven strings: id, car_name, apikey, apikeyold, c_cod, def_pass
     * and phone_number. The three secret fields pass through Authorized.getCOLP, every value is
     * trimmed, and a NULL def_pass becomes ''. Returns null only when tOwnerInfo is empty. Many
     * readers index element 0 of this result directly.
     */
    public String[] GetActiveOwner() {
        String[] s = new String[7];
        Cursor curActiveOwner = null;
        // A first count over the whole table decides the null result, apart from the marked-row
        // query below.
        sql1 = "SELECT count(id) as CID FROM tOwnerInfo";
        Cursor curActiveOwner1 = SettingsDB.rawQuery(sql1, null);
        if (curActiveOwner1 != null) {
            if (curActiveOwner1.moveToFirst()) {
                if (curActiveOwner1.getInt(curActiveOwner1.getColumnIndex("CID")) == 0) {
                    curActiveOwner1.close();
                    return null;
                }
            }
            curActiveOwner1.close();
        }
        try {
            // Putting count(id) next to plain columns makes SQLite return one row holding the
            // count and the column values of one matching row. CID then tells whether exactly one
            // car is both visible and marked.
            sql = "SELECT count(id) as CID, id, car_name, apikey, apikeyold, c_cod, def_pass, phone_number " +
                    "FROM tOwnerInfo " +
                    "where is_view = 1 and is_filter=1";
            curActiveOwner = SettingsDB.rawQuery(sql, null);
            if (curActiveOwner != null) {
                if (curActiveOwner.moveToFirst()) {
                    if (curActiveOwner.getInt(curActiveOwner.getColumnIndex("CID")) == 1) {
                        s[0] = curActiveOwner.getString(curActiveOwner.getColumnIndex("id")).trim();
                        s[1] = curActiveOwner.getString(curActiveOwner.getColumnIndex("car_name")).trim();
                        s[2] = Authorized.getCOLP(curActiveOwner.getString(curActiveOwner.getColumnIndex("apikey")).trim());
                        s[3] = Authorized.getCOLP(curActiveOwner.getString(curActiveOwner.getColumnIndex("apikeyold")).trim());
                        s[4] = Authorized.getCOLP(curActiveOwner.getString(curActiveOwner.getColumnIndex("c_cod")).trim());
                        if (curActiveOwner.getString(curActiveOwner.getColumnIndex("def_pass")) != null)
                            s[5] = curActiveOwner.getString(curActiveOwner.getColumnIndex("def_pass")).trim();
                        else
                            s[5] = "";
                        s[6] = curActiveOwner.getString(curActiveOwner.getColumnIndex("phone_number")).trim();
                    } else {
                        ClearAllOwner();
                        try {
                            SettingsDB.beginTransaction();
                            sql = "UPDATE tOwnerInfo SET is_filter=1 WHERE id = (SELECT min(id) FROM tOwnerInfo WHERE is_view = 1)";
                            SettingsDB.execSQL(sql);
                            SettingsDB.setTransactionSuccessful();
                        } catch (SQLException e) {
                        } finally {
                            SettingsDB.endTransaction();
                        }
                        s = GetActiveOwner();
                    }
                }
            }
        } catch (SQLException e) {

        } finally {
            curActiveOwner.close();
        }
        if (curActiveOwner != null)
            curActiveOwner.close();
        return s;
    }

    /**
     * Refreshes both stored security keys for every car. For each row the stored login and
     * password are decoded with Authorized.getCOLP and put into a request, and the same request
     * with '&old' added yields the second key. Both requests run on the thread pool, but get()
     * makes this method wait for each in turn, one car after another.
     */
    public void updateAllCarKey() {
        Cursor curAllCarKey = null;
        try {
            sql = "SELECT id, car_name, username, user_pass, apikey, apikeyold " +
                    "FROM tOwnerInfo";
            curAllCarKey = SettingsDB.rawQuery(sql, null);
            if (curAllCarKey != null) {
                if (curAllCarKey.moveToFirst()) {
                    do {
                        String idCar = curAllCarKey.getString(curAllCarKey.getColumnIndex("id")).trim();
                        String URL = String.format("https://dev.car-online.ru/api/v2?" +
                                        "content=xml&" +
                                        "get=securityKey&" +
                                        "login=%s&" +
                                        "password=%s",
                                Authorized.getCOLP(curAllCarKey.getString(curAllCarKey.getColumnIndex("username")).trim()),
                                Authorized.getCOLP(curAllCarKey.getString(curAllCarKey.getColumnIndex("user_pass")).trim()));
                        // The second request differs only by the added old flag, so both keys come
                        // from the same credentials.
                        String URL_OLD = URL + "&old";

                        String sn = "";
                        String so = "";
                        try {
                            // Any exception from either wait sets sn to ''. so is also still ''
                            // when the second call never returned, so the test below skips this
                            // car and its stored keys stay unchanged.
                            sn = new GetSecurityKeyTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, URL).get();
                            so = new GetSecurityKeyTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, URL_OLD).get();
                        } catch (Exception e) {
                            sn = "";
                        }
                        // Both keys must be non-empty. They are stored encoded with
                        // Authorized.setCOLP and bound as parameters, while the row id is spliced
                        // into the SQL text.
                        if (sn.trim().length() > 0 && so.trim().length() > 0) {
                            try {
                                SettingsDB.beginTransaction();
                                sql = "UPDATE tOwnerInfo SET apikey = ?, apikeyold = ? WHERE id = " + idCar;
                                SettingsDB.execSQL(sql, new Object[]{Authorized.setCOLP(sn), Authorized.setCOLP(so)});
                                SettingsDB.setTransactionSuccessful();
                            } catch (SQLException e) {
                            } finally {
                                SettingsDB.endTransaction();
                            }
                        }
                    } while (curAllCarKey.moveToNext());

                }
            }
        } catch (SQLException e) {

        } finally {
            curAllCarKey.close();
        }
        if (curAllCarKey != null)
            curAllCarKey.close();
    }

    /**
     * Returns the phone_number of the car with this id, or '' when no such row exists; a NULL
     * column comes back from getString as null. SetAllSMS compares inbox senders against this
     * value.
     */
    public String GetCarPhone(int IdCar) {
        String s = "";
        Cursor curCarPhone = null;
        try {
            curCarPhone = SettingsDB.rawQuery("SELECT phone_number FROM tOwnerInfo where id = " + String.valueOf(IdCar), null);
            if (curCarPhone != null) {
                if (curCarPhone.moveToFirst()) {
                    s = curCarPhone.getString(curCarPhone.getColumnIndex("phone_number"));
                }
            }
        } catch (Exception e) {

        } finally {
            curCarPhone.close();
        }
        if (curCarPhone != null)
            curCarPhone.close();
        return s;
    }

    /**
     * Stored keys are kept in encoded form, so the incoming key is encoded with Authorized.setCOLP
     * before the comparison. The result is true when at least one row matches, and false on no
     * match or on any exception.
     */
    public Boolean GetCarByKey(String apikey) {
        Boolean b = false;
        int count = 0;
        Cursor curCarByKey = null;
        try {
            sql = "SELECT count (id) as CID FROM tOwnerInfo where apikey = ?";
            curCarByKey = SettingsDB.rawQuery(sql, new String[]{String.valueOf(Authorized.setCOLP(apikey))});
            if (curCarByKey != null) {
                if (curCarByKey.moveToFirst()) {
                    count = curCarByKey.getInt(curCarByKey.getColumnIndex("CID"));
                    if (count > 0) {
                        b = true;
                    }
                }
            }
        } catch (Exception e) {
            b = false;
        } finally {
            curCarByKey.close();
        }
        if (curCarByKey != null)
            curCarByKey.close();
        return b;
    }

    /**
     * Returns one row per visible car (is_view = 1) in table order, each as id, name, decoded
     * apikey and decoded apikeyold. The array is sized from getCount before reading, so an empty
     * result is a zero-length array, and s stays null only if the query itself throws.
     */
    public String[][] GetAllCar() {
        String[][] s = null;
        Cursor curGetAllCar = null;
        int i = 0;
        try {
            sql = "SELECT id, car_name, apikey, apikeyold FROM tOwnerInfo where is_view=1";
            curGetAllCar = SettingsDB.rawQuery(sql, null);
            if (curGetAllCar != null) {
                s = new String[curGetAllCar.getCount()][4];
                if (curGetAllCar.moveToFirst()) {
                    do {
                        s[i][0] = curGetAllCar.getString(curGetAllCar.getColumnIndex("id"));
                        s[i][1] = curGetAllCar.getString(curGetAllCar.getColumnIndex("car_name")).trim();
                        s[i][2] = Authorized.getCOLP(curGetAllCar.getString(curGetAllCar.getColumnIndex("apikey")).trim());
                        s[i][3] = Authorized.getCOLP(curGetAllCar.getString(curGetAllCar.getColumnIndex("apikeyold")).trim());
                        i++;
                    } while (curGetAllCar.moveToNext());
                }
            }
        } catch (Exception e) {

        } finally {
            curGetAllCar.close();
        }
        if (curGetAllCar != null)
            curGetAllCar.close();
        return s;
    }

    /**
     * Returns every car, visible or not, in descending id order. The result is transposed so each
     * inner array holds one field: [0] 'active_car_' plus is_filter (for example 'active_car_1'
     * for the marked car), [1] name, [2] id, [3] is_view. Index i across the four arrays describes
     * the same car.
     */
    public String[][] GetAllActiveCar() {
        String[][] s = null;
        Cursor curGetAllActiveCar = null;
        int i = 0;
        try {
            sql = "SELECT id, car_name, is_filter, is_view FROM tOwnerInfo ORDER BY id desc";
            curGetAllActiveCar = SettingsDB.rawQuery(sql, null);
            if (curGetAllActiveCar != null) {
                s = new String[4][curGetAllActiveCar.getCount()];
                if (curGetAllActiveCar.moveToFirst()) {
                    do {
                        s[0][i] = "active_car_" + curGetAllActiveCar.getString(curGetAllActiveCar.getColumnIndex("is_filter"));
                        s[1][i] = curGetAllActiveCar.getString(curGetAllActiveCar.getColumnIndex("car_name")).trim();
                        s[2][i] = curGetAllActiveCar.getString(curGetAllActiveCar.getColumnIndex("id")).trim();
                        s[3][i] = curGetAllActiveCar.getString(curGetAllActiveCar.getColumnIndex("is_view")).trim();
                        i++;
                    } while (curGetAllActiveCar.moveToNext());
                }
            }
        } catch (Exception e) {

        } finally {
            curGetAllActiveCar.close();
        }
        if (curGetAllActiveCar != null)
            curGetAllActiveCar.close();
        return s;
    }

    /**
     * Moves the active mark to the next visible car by id, wrapping around. Example: with visible
     * ids 2, 4 and 7 and id 4 marked, id 7 is picked. With 7 marked, the inner query finds nothing
     * and the mark goes to the smallest id in the whole table. Nothing changes when no car is
     * visible or no row is currently marked.
     */
    public void UpdateActiveOwner() {
        int c = 0;
        Cursor curUpdateActiveOwner1 = null;
        sql = "SELECT count(id) as CID FROM tOwnerInfo where is_view=1";
        Cursor curUpdateActiveOwner = SettingsDB.rawQuery(sql, null);
        if (curUpdateActiveOwner != null)
            if (curUpdateActiveOwner.moveToFirst()) {
                c = curUpdateActiveOwner.getInt(curUpdateActiveOwner.getColumnIndex("CID"));
            }
        // The transaction opens only when at least one visible car exists. All mark changes below
        // happen inside it and are committed together.
        if (c > 0) {
            try {
                SettingsDB.beginTransaction();
                // The count cursor is closed, and the variable is reused for the marked-row query.
                curUpdateActiveOwner.close();
                curUpdateActiveOwner = null;
                // If several rows are marked, moveToFirst takes whichever comes first, and the
                // search starts from that row's id.
                sql = "SELECT id FROM tOwnerInfo where is_filter = 1";
                curUpdateActiveOwner = SettingsDB.rawQuery(sql, null);
                if (curUpdateActiveOwner != null) {
                    if (curUpdateActiveOwner.moveToFirst()) {
                        curUpdateActiveOwner1 = null;
                        // When no visible id is larger, min() yields NULL and 'id in (NULL)'
                        // matches nothing. The empty cursor then sends control to the wrap-around
                        // branch.
                        sql1 = "select id from tOwnerInfo where id in (select min(id) as cid " +
                                "from  tOwnerInfo where is_view = 1 and id>" +
                                curUpdateActiveOwner.getInt(curUpdateActiveOwner.getColumnIndex("id"))
                                + " )";
                        curUpdateActiveOwner1 = SettingsDB.rawQuery(sql1, null);
                        if (curUpdateActiveOwner1 != null) {
                            if (curUpdateActiveOwner1.moveToFirst()) {
                                sql = "UPDATE tOwnerInfo set is_filter = 0";
                                SettingsDB.execSQL(sql);
                                sql = "UPDATE tOwnerInfo set is_filter = 1 where id = " +
                                        curUpdateActiveOwner1.getInt(curUpdateActiveOwner1.getColumnIndex("id"));
                                SettingsDB.execSQL(sql);
                            } else {
                                // Wrap-around: the smallest id in the table gets the mark, and
                                // this query does not filter on is_view.
                                sql = "UPDATE tOwnerInfo set is_filter = 0";
                                SettingsDB.execSQL(sql);
                                sql = "UPDATE tOwnerInfo set is_filter = 1 where id = (select min(id) from tOwnerInfo)";
                                SettingsDB.execSQL(sql);

                            }
                        }
                    }
                }
                // Committed even when no update ran, in which case it commits nothing. An
                // SQLException skips this call, so endTransaction also rolls back the cleared
                // marks.
                SettingsDB.setTransactionSuccessful();
            } catch (SQLException e) {
            } finally {
                SettingsDB.endTransaction();
            }
        }
        if (curUpdateActiveOwner != null)
            curUpdateActiveOwner.close();
        if (curUpdateActiveOwner1 != null)
            curUpdateActiveOwner1.close();
    }

    /**
     * Marks the car whose apikey column equals the argument exactly. The argument is bound as
     * given, without Authorized.setCOLP, so it has to match the stored text. If nothing matches,
     * every car ends up unmarked, and the next GetActiveOwner marks the lowest visible id.
     */
    public void UpdateActiveOwner(String apikey) {
        try {
            SettingsDB.beginTransaction();
            sql = "UPDATE tOwnerInfo set is_filter = 0";
            SettingsDB.execSQL(sql);
            sql = "UPDATE tOwnerInfo set is_filter = 1 where apikey = ?";
            SettingsDB.execSQL(sql, new Object[]{apikey});
            SettingsDB.setTransactionSuccessful();
        } catch (SQLException e) {
        } finally {
            SettingsDB.endTransaction();
        }
    }

    /**
     * Same two-step re-marking, by id, with the id spliced into the SQL text. Both updates share
     * one transaction, so if the second fails the first is rolled back and the previous mark
     * survives.
     */
    public void UpdateActiveOwnerID(String id) {
        try {
            SettingsDB.beginTransaction();
            sql = "UPDATE tOwnerInfo set is_filter = 0";
            SettingsDB.execSQL(sql);
            sql = "UPDATE tOwnerInfo set is_filter = 1 where id = " + id;
            SettingsDB.execSQL(sql);
            SettingsDB.setTransactionSuccessful();
        } catch (SQLException e) {
        } finally {
            SettingsDB.endTransaction();
        }

    }

    /**
     * Gives a start point for the next event download of one car: the newest stored datetime,
     * sorted as text and converted by cf.DateTimeToFilter. With no rows, it falls back to today's
     * date followed by '_000000', the same shape SetAllTelemetrya builds for its own start.
     */
    public String GetMaxDateEvent(int keyId) {
        String startdate = "";
        sql = "SELECT datetime FROM tOwnerEvent where id_owner = " + keyId + " ORDER BY datetime desc LIMIT 1";
        Cursor curGetMaxDateEvent = SettingsDB.rawQuery(sql, null);
        try {
            if (curGetMaxDateEvent != null)
                if (curGetMaxDateEvent.moveToFirst()) {
                    startdate = curGetMaxDateEvent.getString(curGetMaxDateEvent.getColumnIndex("datetime"));
                    startdate = cf.DateTimeToFilter(startdate);
                }
            // An empty converted value takes the fallback too, not only a missing row.
            if (startdate.length() == 0) {
                startdate = cf.NowDateToStrQwery() + "_000000";
            }
        } catch (Exception e) {

        } finally {
            curGetMaxDateEvent.close();
        }
        if (curGetMaxDateEvent != null)
            curGetMaxDateEvent.close();
        return startdate;
    }

    /**
     * Same as GetMaxDateEvent, but over one car's stored route points in tOwnerMarshrut.
     */
    public String GetMaxDateRoute(int keyId) {
        String startdate = "";
        sql = "SELECT datetime FROM tOwnerMarshrut where id_owner = " + keyId + " ORDER BY datetime desc LIMIT 1";
        Cursor curGetMaxDateRoute = SettingsDB.rawQuery(sql, null);
        try {
            if (curGetMaxDateRoute != null)
                if (curGetMaxDateRoute.moveToFirst()) {
                    startdate = curGetMaxDateRoute.getString(curGetMaxDateRoute.getColumnIndex("datetime"));
                    startdate = cf.DateTimeToFilter(startdate);
                }
            if (startdate.length() == 0) {
                startdate = cf.NowDateToStrQwery() + "_000000";
            }
        } catch (Exception e) {

        } finally {
            curGetMaxDateRoute.close();
        }
        if (curGetMaxDateRoute != null)
            curGetMaxDateRoute.close();
        return startdate;
    }

    /**
     * Picks the row with the highest id rather than the latest datetime. The query has no id_owner
     * filter, so the row can belong to any car. The fallback is the same midnight-today value.
     */
    public String GetMaxDateTemp() {
        String startdate = "";
        sql = "SELECT datetime FROM tOwnerTemperature where id = (select max(id) as mid FROM tOwnerTemperature)";
        Cursor curGetMaxDateTemp = SettingsDB.rawQuery(sql, null);
        try {
            if (curGetMaxDateTemp != null)
                if (curGetMaxDateTemp.moveToFirst()) {
                    startdate = curGetMaxDateTemp.getString(curGetMaxDateTemp.getColumnIndex("datetime"));
                    startdate = cf.DateTimeToFilter(startdate);
                }
            if (startdate.length() == 0) {
                startdate = cf.NowDateToStrQwery() + "_000000";
            }
        } catch (Exception e) {

        } finally {
            curGetMaxDateTemp.close();
        }
        if (curGetMaxDateTemp != null)
            curGetMaxDateTemp.close();
        return startdate;
    }

    /**
     * Same highest-id rule as GetMaxDateTemp, applied to tBalance and again not filtered by car.
     */
    public String GetMaxDateBalance() {
        String startdate = "";
        sql = "SELECT datetime FROM tBalance where id = (select max(id) as mid FROM tBalance)";
        Cursor curGetMaxDateBalance = SettingsDB.rawQuery(sql, null);
        try {
            if (curGetMaxDateBalance != null)
                if (curGetMaxDateBalance.moveToFirst()) {
                    startdate = curGetMaxDateBalance.getString(curGetMaxDateBalance.getColumnIndex("datetime"));
                    startdate = cf.DateTimeToFilter(startdate);
                }
            if (startdate.length() == 0) {
                startdate = cf.NowDateToStrQwery() + "_000000";
            }
        } catch (Exception e) {

        } finally {
            curGetMaxDateBalance.close();
        }
        if (curGetMaxDateBalance != null)
            curGetMaxDateBalance.close();
        return startdate;
    }

    /**
     * The latest date and the latest time are computed separately, so a row is found only when one
     * row holds both maxima. If the latest time of day belongs to an earlier date, the cursor is
     * empty and the midnight-today fallback is returned.
     */
    public String GetMaxDateSMS() {
        String startdate = "";
        sql = "SELECT datetime FROM tSMS " +
                "where date_event = (select max(date_event) as mid FROM tSMS) " +
                "and time_event = (select max(time_event) as tid FROM tSMS)";
        Cursor curGetMaxDateSMS = SettingsDB.rawQuery(sql, null);
        try {
            if (curGetMaxDateSMS != null)
                if (curGetMaxDateSMS.moveToFirst()) {
                    startdate = curGetMaxDateSMS.getString(curGetMaxDateSMS.getColumnIndex("datetime"));
                    startdate = cf.DateTimeToFilter(startdate);
                }
            if (startdate.length() == 0) {
                startdate = cf.NowDateToStrQwery() + "_000000";
            }
        } catch (Exception e) {

        } finally {
            curGetMaxDateSMS.close();
        }
        if (curGetMaxDateSMS != null)
            curGetMaxDateSMS.close();
        return startdate;
    }

    /**
     * Highest-id row of tVoltage, not filtered by car, with the usual fallback.
     */
    public String GetMaxDateVoltage() {
        String startdate = "";
        sql = "SELECT datetime FROM tVoltage where id = (select max(id) as mid FROM tVoltage)";
        Cursor curGetMaxDateVoltage = SettingsDB.rawQuery(sql, null);
        try {
            if (curGetMaxDateVoltage != null)
                if (curGetMaxDateVoltage.moveToFirst()) {
                    startdate = curGetMaxDateVoltage.getString(curGetMaxDateVoltage.getColumnIndex("datetime"));
                    startdate = cf.DateTimeToFilter(startdate);
                }
            if (startdate.length() == 0) {
                startdate = cf.NowDateToStrQwery() + "_000000";
            }
        } catch (Exception e) {

        } finally {
            curGetMaxDateVoltage.close();
        }
        if (curGetMaxDateVoltage != null)
            curGetMaxDateVoltage.close();
        return startdate;
    }

    /**
     * Reads the saved filter date, or '' when tTempSettings has no row. The display getters splice
     * this text unquoted after 'date_event=', so it is compared as a number against the stored
     * date columns.
     */
    public String GetDateFilter() {
        String startdate = "";
        sql = "SELECT filterdate FROM tTempSettings";
        Cursor curGetDateFilter = SettingsDB.rawQuery(sql, null);
        if (curGetDateFilter != null) {
            try {
                if (curGetDateFilter.moveToFirst())
                    startdate = curGetDateFilter.getString(curGetDateFilter.getColumnIndex("filterdate"));
            } catch (Exception e) {

            } finally {
                curGetDateFilter.close();
            }
        }
        if (curGetDateFilter != null)
            curGetDateFilter.close();
        return startdate;
    }

    /**
     * Upserts the filter date into tTempSettings. When any row exists, UPDATE rewrites every row;
     * otherwise one row is inserted. The count runs before the transaction opens, and the value is
     * quoted into the SQL text.
     */
    public void SetDateFilter(String S) {
        int c = 0;
        Cursor curSetDateFilter = null;
        try {
            sql = "SELECT count(id) as CID FROM tTempSettings";
            curSetDateFilter = SettingsDB.rawQuery(sql, null);
            if (curSetDateFilter != null)
                if (curSetDateFilter.moveToFirst()) {
                    c = curSetDateFilter.getInt(curSetDateFilter.getColumnIndex("CID"));
                }
            SettingsDB.beginTransaction();
            // c is a row count, so once a row exists later calls update it and never add a second
            // one.
            if (c > 0)
                sql = "UPDATE tTempSettings SET filterdate='" + S + "'";
            else
                sql = "INSERT INTO tTempSettings (filterdate) VALUES ('" + S + "')";

            SettingsDB.execSQL(sql);
            SettingsDB.setTransactionSuccessful();
        } catch (SQLException e) {

        } finally {
            SettingsDB.endTransaction();
            curSetDateFilter.close();
        }
        if (curSetDateFilter != null)
            curSetDateFilter.close();

    }

    /**
     * Boolean.valueOf returns true only for the text 'true' in any letter case. 'false', '', null
     * and a missing row all give false.
     */
    public Boolean GetUpdateMap() {
        Boolean updatemap = false;
        sql = "SELECT updatemap FROM tTempSettings";
        Cursor curGetUpdateMap = SettingsDB.rawQuery(sql, null);
        if (curGetUpdateMap != null) {
            try {
                if (curGetUpdateMap.moveToFirst())
                    updatemap = Boolean.valueOf(curGetUpdateMap.getString(curGetUpdateMap.getColumnIndex("updatemap")));
            } catch (Exception e) {

            } finally {
                curGetUpdateMap.close();
            }
        }
        if (curGetUpdateMap != null)
            curGetUpdateMap.close();
        return updatemap;
    }

    /**
     * Concatenating the Boolean writes 'true', 'false' or, for a null argument, 'null', which
     * GetUpdateMap reads back as false. SetAllPoints and SetAllPointsGSM call this with true after
     * their downloads.
     */
    public void SetUpdateMap(Boolean b) {
        int c = 0;
        Cursor curSetUpdateMap = null;
        try {
            sql = "SELECT count(id) as CID FROM tTempSettings";
            curSetUpdateMap = SettingsDB.rawQuery(sql, null);
            if (curSetUpdateMap != null)
                if (curSetUpdateMap.moveToFirst()) {
                    c = curSetUpdateMap.getInt(curSetUpdateMap.getColumnIndex("CID"));
                }
            SettingsDB.beginTransaction();
            if (c > 0)
                sql = "UPDATE tTempSettings SET updatemap='" + b + "'";
            else
                sql = "INSERT INTO tTempSettings (updatemap) VALUES ('" + b + "')";

            SettingsDB.execSQL(sql);
            SettingsDB.setTransactionSuccessful();
        } catch (SQLException e) {

        } finally {
            SettingsDB.endTransaction();
            curSetUpdateMap.close();
        }
        if (curSetUpdateMap != null)
            curSetUpdateMap.close();

    }

    /**
     * Lists the marked car's events for the filter date, newest id first. Types 33 and 39 and
     * group 2 are left out; GetAllAlarm covers group 2. The result is transposed: [0] icon key
     * 'ev_' plus the type, [1] datetime through cf.XMLToDateTime, [2] gsm_subject, [3] lat, [4]
     * lon, with index i the same event in each array.
     */
    public String[][] GetAllEvent() {
        String[][] s = null;
        int count = 0;
        String[] ActiveOwner = GetActiveOwner();
        String stdate = GetDateFilter();
        Cursor curGetAllEvent = null;
        int i = 0;
        try {
            // count is still 0 here, so s starts as a 5×0 array and is non-null even if building
            // or running the query throws.
            s = new String[5][count];
            sql = "SELECT distinct datetime,type,gsm_subject,lat,lon " +
                    "FROM vFullRoute " +
                    "where is_filter = 1 and date_event=" + stdate + " and type not in (33,39) and id_group <> 2 and id_owner = " + ActiveOwner[0] + " order by id desc";
            curGetAllEvent = SettingsDB.rawQuery(sql, null);
            if (curGetAllEvent != null) {
                s = new String[5][curGetAllEvent.getCount()];
                if (curGetAllEvent.moveToFirst()) {
                    do {
                        s[0][i] = "ev_" + curGetAllEvent.getString(curGetAllEvent.getColumnIndex("type"));
                        s[1][i] = cf.XMLToDateTime(curGetAllEvent.getString(curGetAllEvent.getColumnIndex("datetime")));
                        s[2][i] = curGetAllEvent.getString(curGetAllEvent.getColumnIndex("gsm_subject"));
                        s[3][i] = curGetAllEvent.getString(curGetAllEvent.getColumnIndex("lat"));
                        s[4][i] = curGetAllEvent.getString(curGetAllEvent.getColumnIndex("lon"));
                        i++;
                    } while (curGetAllEvent.moveToNext());
                }
            }
        } catch (Exception e) {

        } finally {
            curGetAllEvent.close();
        }
        if (curGetAllEvent != null)
            curGetAllEvent.close();
        return s;
    }

    /**
     * Same layout as GetAllEvent, restricted to id_group 2 and without the type exclusions. s
     * stays null if the query throws before the array is allocated.
     */
    public String[][] GetAllAlarm() {
        String[][] s = null;
        String[] ActiveOwner = GetActiveOwner();
        String stdate = GetDateFilter();
        Cursor curGetAllAlarm = null;
        int i = 0;
        try {
            sql = "SELECT distinct datetime,type,gsm_subject,lat,lon " +
                    "FROM vFullRoute where id_group = 2 and date_event=" + stdate + " and id_owner = " + ActiveOwner[0] + " order by id desc";
            curGetAllAlarm = SettingsDB.rawQuery(sql, null);
            if (curGetAllAlarm != null) {
                s = new String[5][curGetAllAlarm.getCount()];
                if (curGetAllAlarm.moveToFirst()) {
                    do {
                        s[0][i] = "ev_" + curGetAllAlarm.getString(curGetAllAlarm.getColumnIndex("type"));
                        s[1][i] = cf.XMLToDateTime(curGetAllAlarm.getString(curGetAllAlarm.getColumnIndex("datetime")));
                        s[2][i] = curGetAllAlarm.getString(curGetAllAlarm.getColumnIndex("gsm_subject"));
                        s[3][i] = curGetAllAlarm.getString(curGetAllAlarm.getColumnIndex("lat"));
                        s[4][i] = curGetAllAlarm.getString(curGetAllAlarm.getColumnIndex("lon"));
                        i++;
                    } while (curGetAllAlarm.moveToNext());
                }
            }
        } catch (Exception e) {

        } finally {
            curGetAllAlarm.close();
        }
        if (curGetAllAlarm != null)
            curGetAllAlarm.close();
        return s;
    }

    /**
     * Fills in addresses for route points whose nmea is still empty. For every row of
     * vGeocoderAllPoints the coordinates are parsed and looked up with MsGeocoder, and the text is
     * written back to tOwnerMarshrut by id. The result reports only the last row's write, and
     * false when there were no rows.
     */
    public boolean UpdateMarshrutNMEA() {
        boolean b = false;
        sql = "select * from vGeocoderAllPoints where nmea=''";
        Cursor curUpdateMarshrutNMEA = SettingsDB.rawQuery(sql, null);
        if (curUpdateMarshrutNMEA != null) {
            try {
                if (curUpdateMarshrutNMEA.moveToFirst()) {
                    do {
                        String tmId = curUpdateMarshrutNMEA.getString(curUpdateMarshrutNMEA.getColumnIndex("tmId"));
                        int type = curUpdateMarshrutNMEA.getInt(curUpdateMarshrutNMEA.getColumnIndex("type"));
                        String lat = curUpdateMarshrutNMEA.getString(curUpdateMarshrutNMEA.getColumnIndex("lat"));
                        String lon = curUpdateMarshrutNMEA.getString(curUpdateMarshrutNMEA.getColumnIndex("lon"));
                        Double dlat, dlon;
                        // A NULL or non-numeric lat or lon throws here. The outer catch ends the
                        // loop, and addresses already written for earlier rows are kept.
                        dlat = Double.valueOf(lat);
                        dlon = Double.valueOf(lon);
                        String nmea;
                        // Types 37 and 38 use lookup mode 1 while online and mode 2 otherwise;
                        // every other type always uses mode 2.
                        if (type == 37 || type == 38)
                            if (ActivityBundlesManager.getInstance().isOnline())
                                nmea = MsGeocoder.getAddressByLocation(dlat, dlon, 1);
                            else
                                nmea = MsGeocoder.getAddressByLocation(dlat, dlon, 2);
                        else {
                            nmea = MsGeocoder.getAddressByLocation(dlat, dlon, 2);
                        }
                        // apostrophes are stored as "-MIN-" so the address fits in a quoted SQL literal
                        nmea = nmea.replace("'", "-MIN-");
                        try {
                            SettingsDB.beginTransaction();
                            // tmId, the route row id from the view, is spliced unquoted. Each row
                            // commits on its own, so an earlier row's address stays even if a
                            // later one fails.
                            sql1 = "UPDATE tOwnerMarshrut SET nmea = '" + nmea + "' WHERE id = " + tmId;
                            SettingsDB.execSQL(sql1);
                            SettingsDB.setTransactionSuccessful();
                            b = true;
                        } catch (SQLException e) {
                            b = false;
                        } finally {
                            SettingsDB.endTransaction();
                        }
                    } while (curUpdateMarshrutNMEA.moveToNext());
                }
            } catch (Exception e) {

            } finally {
                curUpdateMarshrutNMEA.close();
            }
        }
        if (curUpdateMarshrutNMEA != null)
            curUpdateMarshrutNMEA.close();
        return b;
    }

    /**
     * Downloads events after startdate for one car. startdate is converted with
     * cf.DateTimeToUnixDateTime and put into the request with the key. SetAllEventsTask runs on
     * the thread pool, and get() blocks until it has stored the rows. An interrupt gives false,
     * and an ExecutionException from the task propagates.
     */
    public boolean SetAllEvent(String startdate, String CarName, String KeyApi, int IdCar) throws ExecutionException {
        int id_owner = IdCar;
        startdate = cf.DateTimeToUnixDateTime(startdate);
        url = String.format("https://dev.car-online.ru/api/v2?" +
                        "get=events&" +
                        "content=xml&" +
                        "begin=%s&" +
                        "skey=%s",
                startdate, KeyApi);
        boolean b = false;
        try {
            b = new SetAllEventsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, String.valueOf(id_owner)).get();
        } catch (InterruptedException e) {

        }
        return b;
    }

    /**
     * Builds the drive and stop list for the filter date. Rows of type 37 and 38 for the marked
     * car are read newest first. For each one, the next row of the opposite type with a larger id
     * supplies the end time, and cf.GetTimeRoutePark gives the duration. Example: with ids 10
     * (37), 12 (38) and 15 (37), 10 pairs with 12 and 12 pairs with 15, while 15 has no later 38
     * and gets no duration. The transposed slots hold icon, datetime, label, duration and address.
     */
    public String[][] GetAllPoints() {
        String[][] s = null;
        String startDT, endDT = null, nmea, prtime = null, mm;
        String stdate = GetDateFilter();
        Cursor curGetAllPoints2 = null;
        int i = 0;
        // GetActiveOwner also writes sql1, but it runs while the right side is evaluated, before
        // sql1 receives this query.
        sql1 = "SELECT id,datetime,type,nmea,lat,lon FROM vFullRoute " +
                "where date_event=" + stdate + " and type in (37,38) and id_owner = " + GetActiveOwner()[0] + " order by id desc";
        Cursor curGetAllPoints1 = SettingsDB.rawQuery(sql1, null);
        try {
            if (curGetAllPoints1 != null) {
                s = new String[5][curGetAllPoints1.getCount()];
                if (curGetAllPoints1.moveToFirst()) {
                    do {
                        startDT = curGetAllPoints1.getString(curGetAllPoints1.getColumnIndex("datetime"));
                        s[1][i] = cf.XMLToDateTime(startDT);
                        // Type 37 rows look ahead for a type 38 row and get no address; the else
                        // branch handles type 38 the other way round.
                        if (curGetAllPoints1.getInt(curGetAllPoints1.getColumnIndex("type")) == 37) {
                            s[0][i] = "ev_37";
                            mm = "Маршрут";
                            curGetAllPoints2 = null;
                            // The lookahead is limited by type, owner and id only, not by date. A
                            // drive that ends after midnight therefore still pairs with the first
                            // stop of the next day.
                            sql2 = "SELECT id as MID,datetime,date_event,time_event FROM vFullRoute WHERE type=38 and id_owner = " + GetActiveOwner()[0] + " and id in (SELECT min(id) FROM vFullRoute WHERE type=38 and id_owner = " + GetActiveOwner()[0] + " and id > " + curGetAllPoints1.getString(curGetAllPoints1.getColumnIndex("id")) + ")";
                            curGetAllPoints2 = SettingsDB.rawQuery(sql2, null);
                            if (curGetAllPoints2 != null)
                                if (curGetAllPoints2.moveToFirst()) {
                                    endDT = curGetAllPoints2.getString(curGetAllPoints2.getColumnIndex("datetime"));
                                }
                            // With no later type 38 row, endDT stays null, so prtime stays null
                            // for this entry.
                            if (endDT != null) {
                                // The duration text is a fixed prefix followed by
                                // cf.GetTimeRoutePark of the start and end datetimes.
                                prtime = "Время в пути - " + cf.GetTimeRoutePark(startDT, endDT);
                            }
                            nmea = "";
                        } else {
                            s[0][i] = "ev_38";
                            mm = "Стоянка";
                            curGetAllPoints2 = null;
                            sql2 = "SELECT id as MID,datetime,date_event,time_event FROM vFullRoute WHERE type=37 and id_owner = " + GetActiveOwner()[0] + " and id in (SELECT min(id) FROM vFullRoute WHERE type=37 and id_owner = " + GetActiveOwner()[0] + " and id > " + curGetAllPoints1.getString(curGetAllPoints1.getColumnIndex("id")) + ")";
                            curGetAllPoints2 = SettingsDB.rawQuery(sql2, null);
                            if (curGetAllPoints2 != null)
                                if (curGetAllPoints2.moveToFirst()) {
                                    endDT = curGetAllPoints2.getString(curGetAllPoints2.getColumnIndex("datetime"));
                                    curGetAllPoints2.getString(curGetAllPoints2.getColumnIndex("date_event"));
                                    curGetAllPoints2.getString(curGetAllPoints2.getColumnIndex("time_event"));
                                }
                            if (endDT != null) {
                                prtime = "Время стоянки - " + cf.GetTimeRoutePark(startDT, endDT);
                            } else {
                                endDT = cf.NowDateTimeToStrQwery();
                                prtime = "Время стоянки - " + cf.GetTimeRoutePark(startDT, endDT);
                            }
                            // Only stop rows carry an address. Apostrophes are turned into '-MIN-'
                            // as in the stored form, and this method does not restore them.
                            nmea = curGetAllPoints1.getString(curGetAllPoints1.getColumnIndex("nmea")).replace("'", "-MIN-");
                        }
                        s[2][i] = mm;
                        s[3][i] = prtime;
                        s[4][i] = nmea;
                        // Both values are cleared for every row, because the null checks above
                        // rely on them. Without this, an end time from the previous entry would
                        // pair with the next one.
                        endDT = null;
                        prtime = null;
                        i++;
                    } while (curGetAllPoints1.moveToNext());
                }
            }
        } catch (Exception e) {

        } finally {
            curGetAllPoints1.close();
            if (curGetAllPoints2 != null) curGetAllPoints2.close();
        }
        if (curGetAllPoints1 != null)
            curGetAllPoints1.close();
        if (curGetAllPoints2 != null)
            curGetAllPoints2.close();
        return s;
    }

    /**
     * Downloads GPS points first. If that gives false (offline, failed request, no points or a
     * database error), the GSM cell list for the same start is tried instead. Example: a reply
     * with no gps elements makes SetAllPointsTask return false, so the GSM task runs and its
     * result is returned. SetUpdateMap(true) runs in every case unless a task failure propagates
     * as ExecutionException.
     */
    public boolean SetAllPoints(String startdate, String CarName, String KeyApi, int IdCar) throws IllegalStateException, IOException, ParserConfigurationException, SAXException, ExecutionException {
        int id_owner = IdCar;
        startdate = cf.DateTimeToUnixDateTime(startdate);
        url = String.format("https://dev.car-online.ru/api/v2?get=gpslist&content=xml&begin=%s&skey=%s&filter=valid", startdate, KeyApi);
        urlGSM = String.format("https://dev.car-online.ru/api/v2?get=gsmlist&content=xml&begin=%s&skey=%s", startdate, KeyApi);
        boolean b = false;
        try {
            b = new SetAllPointsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, String.valueOf(id_owner)).get();
        } catch (InterruptedException e) {

        }
        if (!b) {
            b = false;
            try {
                b = new SetAllPointsGSMTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urlGSM, String.valueOf(id_owner)).get();
            } catch (InterruptedException e) {

            }
        }
        SetUpdateMap(true);
        return b;
    }

    /**
     * GSM-only download, using its own base address. Afterwards it sets the update-map flag, as
     * SetAllPoints does.
     */
    public boolean SetAllPointsGSM(String startdate, String CarName, String KeyApi, int IdCar) throws IOException, ParserConfigurationException, IllegalStateException, SAXException, ExecutionException {
        int id_owner = IdCar;
        startdate = cf.DateTimeToUnixDateTime(startdate);
        url = String.format("https://api.car-online.ru/v2?get=gsmlist&content=xml&begin=%s&skey=%s", startdate, KeyApi);
        boolean b = false;
        try {
            b = new SetAllPointsGSMTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, String.valueOf(id_owner)).get();
        } catch (InterruptedException e) {

        }
        SetUpdateMap(true);
        return b;
    }

    /**
     * Returns today's telemetry for the marked car. Today is taken from the device clock as
     * yyyyMMdd, not from the filter date. The result is null when there is no row; otherwise it
     * holds nine strings with unit suffixes, from the newest row by id.
     */
    public String[] GetAllTelemetrya() {
        String[] s = null;
        String stdate = (String) DateFormat.format("yyyyMMdd", new Date());
        Cursor curGetAllTelemetrya = null;
        try {
            cf.NowDateToStr();
            sql = "SELECT id, id_owner, date_tel, engineTime, mileage, averageCalculateSpeed, averageGpsSpeed, maxSpeed, waysCount, standsCount " +
                    "FROM tOwnerTelemetry WHERE date_tel=" + stdate + " and id_owner = " + GetActiveOwner()[0] + " order by id desc";
            curGetAllTelemetrya = SettingsDB.rawQuery(sql, null);
            if (curGetAllTelemetrya != null) {
                // s is allocated only when rows exist, and moveToFirst succeeds only then, so the
                // assignments below always write into an allocated array.
                if (curGetAllTelemetrya.getCount() > 0)
                    s = new String[9];
                if (curGetAllTelemetrya.moveToFirst()) {
                    s[0] = "ev_16";
                    s[1] = cf.XMLToDate(curGetAllTelemetrya.getString(curGetAllTelemetrya.getColumnIndex("date_tel")));
                    s[2] = curGetAllTelemetrya.getString(curGetAllTelemetrya.getColumnIndex("engineTime")) + " мин.";
                    s[3] = curGetAllTelemetrya.getString(curGetAllTelemetrya.getColumnIndex("mileage")) + " км.";
                    s[4] = curGetAllTelemetrya.getString(curGetAllTelemetrya.getColumnIndex("averageCalculateSpeed")) + " км/ч.";
                    s[5] = curGetAllTelemetrya.getString(curGetAllTelemetrya.getColumnIndex("averageGpsSpeed")) + " км/ч.";
                    s[6] = curGetAllTelemetrya.getString(curGetAllTelemetrya.getColumnIndex("maxSpeed")) + " км/ч.";
                    s[7] = "Маршрутов - " + curGetAllTelemetrya.getString(curGetAllTelemetrya.getColumnIndex("waysCount"));
                    s[8] = "Стоянок - " + curGetAllTelemetrya.getString(curGetAllTelemetrya.getColumnIndex("standsCount"));
                }
            }
        } catch (Exception e) {

        } finally {
            curGetAllTelemetrya.close();
        }
        if (curGetAllTelemetrya != null)
            curGetAllTelemetrya.close();
        return s;
    }

    /**
     * Always fetches today's telemetry from midnight, whatever startdate holds. The request start
     * is today plus '_000000', converted with cf.DateTimeToUnixDateTime. date_tel, today's date
     * from cf.NowDateToStr, goes to the task as the key under which the row is replaced. An
     * interrupt gives false.
     */
    public boolean SetAllTelemetrya(String startdate, String CarName, String KeyApi, int IdCar) throws ExecutionException {
        boolean b = true;
        int id_owner = IdCar;
        String date_tel_qw = cf.NowDateToStrQwery() + "_000000";
        String date_tel = cf.NowDateToStr();
        date_tel_qw = cf.DateTimeToUnixDateTime(date_tel_qw);
        url = String.format("https://api.car-online.ru/v2?get=telemetry&content=xml&begin=%s&skey=%s", date_tel_qw, KeyApi);
        try {
            b = new SetAllTelemetryaTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, String.valueOf(id_owner), date_tel).get();
        } catch (InterruptedException e) {
            b = false;
        }

        return b;
    }

    /**
     * Lists non-empty temperature readings of the marked car for the filter date in ascending id
     * order. Each has an icon key, a formatted datetime, and one text that combines sensor number
     * and value and ends in a unit suffix.
     */
    public String[][] GetAllTemperature() {
        String[][] s = null;
        String[] ActiveOwner = GetActiveOwner();
        String stdate = GetDateFilter();
        Cursor curGetAllTemperature = null;
        int i = 0;
        try {
            sql = "SELECT datetime,sensornumber,temperature FROM tOwnerTemperature where date_tem=" + stdate + " and id_owner = " + ActiveOwner[0] + " and temperature<>'' order by id";
            curGetAllTemperature = SettingsDB.rawQuery(sql, null);
            if (curGetAllTemperature != null) {
                s = new String[3][curGetAllTemperature.getCount()];
                if (curGetAllTemperature.moveToFirst()) {
                    do {
                        s[0][i] = "ic_term";
                        s[1][i] = cf.XMLToDateTime(curGetAllTemperature.getString(curGetAllTemperature.getColumnIndex("datetime")));
                        s[2][i] = "Датчик - " + curGetAllTemperature.getString(curGetAllTemperature.getColumnIndex("sensornumber")) + ", температура - " + curGetAllTemperature.getString(curGetAllTemperature.getColumnIndex("temperature")) + " \u00b0\u0421.";
                        i++;
                    } while (curGetAllTemperature.moveToNext());
                }
            }
        } catch (Exception e) {

        } finally {
            curGetAllTemperature.close();
        }
        if (curGetAllTemperature != null)
            curGetAllTemperature.close();
        return s;
    }

    /**
     * Fetches temperature readings on the calling thread through XMLParser and stores them in one
     * transaction. Unlike the other Set methods, startdate goes into the request as passed,
     * without cf.DateTimeToUnixDateTime.
     */
    public boolean SetAllTemperature(String startdate, String CarName, String KeyApi, int IdCar) {
        int id_owner = IdCar;
        String id_event, datetime, edate, etime, sensornumber, temperature;
        boolean b = true;
        url = "https://api.car-online.ru/do?data=temperature&content=xml&pattern=224&begin=" + startdate + "&skey=" + KeyApi;
        parser = new XMLParser();
        xml = parser.getXmlFromUrl(url);
        doc = parser.getDomElement(xml);
        NodeList nl = doc.getElementsByTagName("temperature");
        // j walks the node list from last to first while i only counts passes, so readings are
        // inserted in reverse document order. With 3 nodes, the items used are 2, 1 and 0.
        int j = nl.getLength() - 1;
        if (j >= 0) {
            try {
                SettingsDB.beginTransaction();
                for (int i = 0; i < nl.getLength(); i++) {
                    Element e = (Element) nl.item(j);
                    id_event = parser.getValue(e, "eventid");
                    datetime = parser.getValue(e, "datetime");
                    // The datetime text is read as eight date characters, one separator, then six
                    // time digits. The time part becomes an int, so '093015' is stored as 93015.
                    edate = cf.DateQweryToDate(datetime.substring(0, 8));
                    etime = datetime.substring(9, 15);
                    sensornumber = parser.getValue(e, "sensornumber");
                    // Sensor number and value are parsed with Integer.valueOf. A fractional value
                    // throws NumberFormatException, which the SQLException catch does not take.
                    // The transaction then rolls back in finally, and the exception reaches the
                    // caller.
                    temperature = parser.getValue(e, "value");
                    sql = "INSERT INTO tOwnerTemperature (id_owner,datetime,date_tem,time_tem,eventid,sensornumber,temperature) " +
                            "VALUES (" + IsNullZnachInt(id_owner) + ",?," +
                            IsNullZnachInt(Integer.valueOf(edate)) + "," +
                            IsNullZnachInt(Integer.valueOf(etime)) + ",?," +
                            IsNullZnachInt(Integer.valueOf(sensornumber)) + "," +
                            IsNullZnachInt(Integer.valueOf(temperature)) + ")";
                    SettingsDB.execSQL(sql, new Object[]{datetime, id_event});
                    j--;
                }
                SettingsDB.setTransactionSuccessful();
            } catch (SQLException e) {
                b = false;
            } finally {
                SettingsDB.endTransaction();
            }
        }
        return b;
    }

    /**
     * Returns the route and stop points of the marked car for the filter date in time order. Each
     * point is one row of six fields: lat, lon, speed, type, datetime, and the address with
     * '-MIN-' turned back into apostrophes. DISTINCT drops rows that appear more than once in the
     * view.
     */
    public String[][] GetRouteForRouteList() {
        String[][] filemap = null;
        String[] ActiveOwner = GetActiveOwner();
        String stdate = GetDateFilter();
        int i = 0;
        Cursor routecur = null;
        try {
            sql = "SELECT distinct id_owner, datetime, date_event, time_event, type, id_group, gsm_subject, lat, lon, course, speed, nmea " +
                    "FROM vFullRoute " +
                    "WHERE id_owner = " + ActiveOwner[0] +
                    " AND date_event = " + stdate +
                    " AND type in (37,38) " +
                    "ORDER BY date_event, time_event";
            routecur = SettingsDB.rawQuery(sql, null);
            if (routecur != null) {
                // Unlike the list getters above, this array is row-major: one inner array per
                // point.
                filemap = new String[routecur.getCount()][6];
                if (routecur.moveToFirst()) {
                    do {
                        filemap[i][0] = routecur.getString(routecur.getColumnIndex("lat"));
                        filemap[i][1] = routecur.getString(routecur.getColumnIndex("lon"));
                        filemap[i][2] = routecur.getString(routecur.getColumnIndex("speed"));
                        filemap[i][3] = routecur.getString(routecur.getColumnIndex("type"));
                        filemap[i][4] = routecur.getString(routecur.getColumnIndex("datetime"));
                        filemap[i][5] = routecur.getString(routecur.getColumnIndex("nmea")).replace("-MIN-", "'");
                        i++;
                    } while (routecur.moveToNext());
                }
            }
        } catch (Exception e) {

        } finally {
            routecur.close();
        }
        if (routecur != null)
            routecur.close();
        return filemap;
    }

    /**
     * Same rows as GetRouteForRouteList plus type 39, without DISTINCT, and with the address left
     * in its stored '-MIN-' form.
     */
    public String[][] GetRouteForGoogleMap() {
        String[][] filemap = null;
        String[] ActiveOwner = GetActiveOwner();
        String stdate = GetDateFilter();
        int i = 0;
        Cursor routecur = null;
        try {
            sql = "SELECT id_owner, datetime, date_event, time_event, type, id_group, gsm_subject, lat, lon, course, speed, nmea " +
                    "FROM vFullRoute " +
                    "WHERE id_owner = " + ActiveOwner[0] +
                    " AND date_event = " + stdate +
                    " AND type in (37,38,39) " +
                    "ORDER BY date_event, time_event";
            routecur = SettingsDB.rawQuery(sql, null);
            if (routecur != null) {
                filemap = new String[routecur.getCount()][6];
                if (routecur.moveToFirst()) {
                    do {
                        filemap[i][0] = routecur.getString(routecur.getColumnIndex("lat"));
                        filemap[i][1] = routecur.getString(routecur.getColumnIndex("lon"));
                        filemap[i][2] = routecur.getString(routecur.getColumnIndex("speed"));
                        filemap[i][3] = routecur.getString(routecur.getColumnIndex("type"));
                        filemap[i][4] = routecur.getString(routecur.getColumnIndex("datetime"));
                        filemap[i][5] = routecur.getString(routecur.getColumnIndex("nmea"));
                        i++;
                    } while (routecur.moveToNext());
                }
            }
        } catch (Exception e) {

        } finally {
            routecur.close();
        }
        if (routecur != null)
            routecur.close();
        return filemap;
    }

    /**
     * Produces one marker per type 37 or 38 point for the filter date. Each entry holds lat, lon,
     * a two-line snippet (formatted time, a newline, then the address with apostrophes restored)
     * and the type. The list is never null and is empty when nothing matches.
     */
    public ArrayList<String[]> GetBaloonForMap() {
        ArrayList<String[]> filemap = new ArrayList<>();
        String[] ActiveOwner = GetActiveOwner();
        String stdate = GetDateFilter();
        Cursor balooncur = null;
        try {
            sql = "SELECT distinct id_owner, datetime, date_event, time_event, type, id_group, gsm_subject, lat, lon, course, speed, nmea " +
                    "FROM vFullRoute " +
                    "WHERE id_owner = " + ActiveOwner[0] +
                    " AND date_event = " + stdate +
                    " AND type in (37,38) " +
                    "ORDER BY date_event, time_event";
            balooncur = SettingsDB.rawQuery(sql, null);
            if (balooncur != null)
                if (balooncur.moveToFirst()) {
                    do {
                        String lat = balooncur.getString(balooncur.getColumnIndex("lat"));
                        String lon = balooncur.getString(balooncur.getColumnIndex("lon"));
                        String dt = balooncur.getString(balooncur.getColumnIndex("datetime"));
                        String type = balooncur.getString(balooncur.getColumnIndex("type"));
                        String[] sFilemap = new String[4];
                        sFilemap[0] = lat;
                        sFilemap[1] = lon;
                        String nmea = balooncur.getString(balooncur.getColumnIndex("nmea"));
                        String snippet = cf.XMLToDateTime(dt) + "\n" + nmea;
                        // replaceAll treats its first argument as a regex. '-MIN-' holds no
                        // special characters, so here it acts as a literal replace.
                        snippet = snippet.replaceAll("-MIN-", "'");
                        sFilemap[2] = snippet;
                        sFilemap[3] = type;
                        filemap.add(sFilemap);
                    } while (balooncur.moveToNext());
                }
        } catch (Exception e) {

        } finally {
            balooncur.close();
        }
        if (balooncur != null)
            balooncur.close();
        return filemap;
    }

    /**
     * Returns lat and lon of the marked car's type 39 row for the filter date, or null when there
     * is none. 'desc' applies only to time_event. All rows share one date_event, so the first row
     * is the latest of the day.
     */
    public String[] GetCenterForGoogleMap() {
        String[] centermap = new String[2];
        String[] ActiveOwner = GetActiveOwner();
        String stdate = GetDateFilter();
        Cursor curGetCenterForGoogleMap = null;
        try {
            sql = "SELECT distinct id_owner, datetime, date_event, time_event, type, id_group, gsm_subject, lat, lon, course, speed, nmea " +
                    "FROM vFullRoute " +
                    "WHERE id_owner = " + ActiveOwner[0] +
                    " AND date_event = " + stdate +
                    " AND type = 39 " +
                    "ORDER BY date_event, time_event desc";
            curGetCenterForGoogleMap = SettingsDB.rawQuery(sql, null);
            // A zero count returns null straight from the try, and finally still closes the
            // cursor.
            if (curGetCenterForGoogleMap != null && curGetCenterForGoogleMap.getCount() > 0) {
                if (curGetCenterForGoogleMap.moveToFirst())
                    if (curGetCenterForGoogleMap.getInt(curGetCenterForGoogleMap.getColumnIndex("type")) == 39) {
                        centermap[0] = curGetCenterForGoogleMap.getString(curGetCenterForGoogleMap.getColumnIndex("lat"));
                        centermap[1] = curGetCenterForGoogleMap.getString(curGetCenterForGoogleMap.getColumnIndex("lon"));
                    }
            } else
                return null;
        } catch (Exception e) {

        } finally {
            curGetCenterForGoogleMap.close();
        }
        if (curGetCenterForGoogleMap != null)
            curGetCenterForGoogleMap.close();
        return centermap;
    }

    /**
     * Newest stored route point of the marked car over all dates, as a LatLng. The result is null
     * when there is no point or the coordinates do not parse.
     */
    public LatLng GetLastCarPositionForGoogleMap() {
        LatLng lastposition = null;
        String[] ActiveOwner = GetActiveOwner();
        Cursor curGetLastCarPosition = null;
        try {
            sql = "SELECT id_owner, datetime, lat, lon, course, speed " +
                    "FROM tOwnerMarshrut " +
                    "WHERE id_owner = " + ActiveOwner[0] +
                    " ORDER BY datetime desc LIMIT 1";
            curGetLastCarPosition = SettingsDB.rawQuery(sql, null);
            if (curGetLastCarPosition != null && curGetLastCarPosition.getCount() > 0) {
                if (curGetLastCarPosition.moveToFirst()) {
                    String lat = curGetLastCarPosition.getString(curGetLastCarPosition.getColumnIndex("lat"));
                    String lon = curGetLastCarPosition.getString(curGetLastCarPosition.getColumnIndex("lon"));
                    lastposition = new LatLng(Double.valueOf(lat), Double.valueOf(lon));
                }
            }
        } catch (Exception e) {

        } finally {
            curGetLastCarPosition.close();
        }
        if (curGetLastCarPosition != null)
            curGetLastCarPosition.close();
        return lastposition;
    }

    /**
     * Same newest point, turned into an address with MsGeocoder mode 1. Returns null when the car
     * has no points, and '' when the lookup or the parsing throws.
     */
    public String GetLastCarPositionForStatus() {
        String lastposition = "";
        String[] ActiveOwner = GetActiveOwner();
        Cursor curGetLastCarPosition = null;

        try {
            sql = "SELECT id_owner, datetime, lat, lon, course, speed " +
                    "FROM tOwnerMarshrut " +
                    "WHERE id_owner = " + ActiveOwner[0] +
                    " ORDER BY datetime desc LIMIT 1";
            curGetLastCarPosition = SettingsDB.rawQuery(sql, null);
            if (curGetLastCarPosition != null && curGetLastCarPosition.getCount() > 0) {
                if (curGetLastCarPosition.moveToFirst()) {
                    String lat = curGetLastCarPosition.getString(curGetLastCarPosition.getColumnIndex("lat"));
                    String lon = curGetLastCarPosition.getString(curGetLastCarPosition.getColumnIndex("lon"));
                    lastposition = MsGeocoder.getAddressByLocation(Double.valueOf(lat), Double.valueOf(lon), 1);
                }
            } else
                return null;
        } catch (Exception e) {

        } finally {
            curGetLastCarPosition.close();
        }

        if (curGetLastCarPosition != null)
            curGetLastCarPosition.close();
        return lastposition;
    }

    /**
     * Fetches the account profile on the calling thread and upserts one tProfile row per car. The
     * display name combines the user and device names. Network and parse errors propagate to the
     * caller; only database errors become false.
     */
    public boolean SetAllProfile(String KeyApi, int IdCar) throws ClientProtocolException, IOException, ParserConfigurationException, IllegalStateException, SAXException {
        boolean b = false;
        Cursor curSetAllProfile = null;
        String nameuser, name, versionModem, versionSoftModem, versionSoftPGSM;
        String id_owner = String.valueOf(IdCar);
        url = "https://dev.car-online.ru/api/v2?get=profile&skey=" + KeyApi;
        HttpGet uri = new HttpGet(url);
        DefaultHttpClient client = new DefaultHttpClient();
        HttpResponse resp = client.execute(uri);
        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        Document doc = builder.parse(resp.getEntity().getContent());
        if (doc != null) {
            NodeList nlu = doc.getElementsByTagName("user");
            if (nlu.getLength() > 0) {
                Element elu = (Element) nlu.item(0);
                // Examples: name 'A' with email 'e' gives 'A ( e )'. Only the email gives '( e )',
                // only the name gives 'A', and neither gives ''.
                if (elu.getAttribute("name").trim().length() > 0)
                    if (elu.getAttribute("email").trim().length() > 0)
                        nameuser = elu.getAttribute("name") + " ( " + elu.getAttribute("email") + " )";
                    else
                        nameuser = elu.getAttribute("name");
                else if (elu.getAttribute("email").trim().length() > 0)
                    nameuser = "( " + elu.getAttribute("email") + " )";
                else
                    nameuser = "";

            } else {
                nameuser = "";

            }

            NodeList nl = doc.getElementsByTagName("device");
            if (nl.getLength() > 0) {
                Element el = (Element) nl.item(0);
                // The device name is appended after ', ', so with no user part the result starts
                // with ', '. Without a device element, all four fields become ''.
                if (el.getAttribute("name").trim().length() > 0)
                    name = nameuser + ", " + el.getAttribute("name");
                else
                    name = nameuser;
                versionModem = el.getAttribute("versionModem");
                versionSoftModem = el.getAttribute("versionSoftModem");
                versionSoftPGSM = el.getAttribute("versionSoftPGSM");
            } else {
                name = "";
                versionModem = "";
                versionSoftModem = "";
                versionSoftPGSM = "";
            }
            curSetAllProfile = null;
            try {
                sql = "SELECT count(id) as cid FROM tProfile WHERE id_owner = " + id_owner;
                curSetAllProfile = SettingsDB.rawQuery(sql, null);
                if (curSetAllProfile != null)
                    if (curSetAllProfile.moveToFirst()) {
                        // A count of 0 inserts a new row; otherwise every row for this car is
                        // updated with the same values.
                        if (curSetAllProfile.getInt(curSetAllProfile.getColumnIndex("cid")) == 0) {
                            try {
                                SettingsDB.beginTransaction();
                                sql = "INSERT into tProfile (id_owner,name,versionModem,versionSoftModem,versionSoftPGSM) VALUES (" + id_owner + ",?,?,?,?)";
                                SettingsDB.execSQL(sql, new Object[]{name, versionModem, versionSoftModem, versionSoftPGSM});
                                SettingsDB.setTransactionSuccessful();
                                b = true;
                            } catch (SQLException e) {
                                b = false;
                            } finally {
                                SettingsDB.endTransaction();
                            }
                        } else {
                            try {
                                SettingsDB.beginTransaction();
                                sql = "UPDATE tProfile SET name = ?" +
                                        ", versionModem = ?" +
                                        ", versionSoftModem = ?" +
                                        ", versionSoftPGSM = ?" +
                                        " WHERE id_owner = " + id_owner;
                                SettingsDB.execSQL(sql, new Object[]{name, versionModem, versionSoftModem, versionSoftPGSM});
                                SettingsDB.setTransactionSuccessful();
                                b = true;
                            } catch (SQLException e) {
                                b = false;
                            } finally {
                                SettingsDB.endTransaction();
                            }
                        }
                    }
            } catch (Exception e) {

            } finally {
                curSetAllProfile.close();
            }
        } else {
            b = false;
        }


        if (curSetAllProfile != null)
            curSetAllProfile.close();
        return b;
    }

    /**
     * Returns the name and the three version fields of the marked car's profile, or null when it
     * has no profile row.
     */
    public String[] GetProfile() {
        String[] s = null;
        String[] ActiveOwner = GetActiveOwner();
        Cursor curGetProfile = null;
        try {
            sql = "SELECT name,versionModem,versionSoftModem,versionSoftPGSM FROM tProfile where id_owner = " + ActiveOwner[0];
            curGetProfile = SettingsDB.rawQuery(sql, null);
            if (curGetProfile != null)
                if (curGetProfile.getCount() > 0) {
                    s = new String[4];
                    if (curGetProfile.moveToFirst()) {
                        s[0] = curGetProfile.getString(curGetProfile.getColumnIndex("name"));
                        s[1] = curGetProfile.getString(curGetProfile.getColumnIndex("versionModem"));
                        s[2] = curGetProfile.getString(curGetProfile.getColumnIndex("versionSoftModem"));
                        s[3] = curGetProfile.getString(curGetProfile.getColumnIndex("versionSoftPGSM"));
                    }
                }
        } catch (Exception e) {

        } finally {
            curGetProfile.close();
        }
        if (curGetProfile != null)
            curGetProfile.close();
        return s;
    }

    /**
     * Downloads balance records after startdate on the calling thread and inserts them in reverse
     * document order in one transaction. Each eventTime is a millisecond count, converted to the
     * stored datetime text and split into date and time ints. Network and parse errors propagate;
     * a database error gives false and rolls back every row.
     */
    public boolean SetAllBalance(String startdate, String CarName, String KeyApi, int IdCar) throws ClientProtocolException, IOException, IllegalStateException, ParserConfigurationException, SAXException {
        int id_owner = IdCar;
        String id_event, sd, datetime, date_event, time_event, balance, balance_message;
        boolean b = true;
        startdate = cf.DateTimeToUnixDateTime(startdate);
        url = "https://dev.car-online.ru/api/v2?get=balancelist" +
                "&begin=" + startdate +
                "&skey=" + KeyApi;
        HttpGet uri = new HttpGet(url);
        DefaultHttpClient client = new DefaultHttpClient();
        HttpResponse resp = client.execute(uri);
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document doc = builder.parse(resp.getEntity().getContent());
        NodeList nl = doc.getElementsByTagName("balance");
        int j = nl.getLength() - 1;
        if (j >= 0) {
            try {
                SettingsDB.beginTransaction();
                for (int i = 0; i < nl.getLength(); i++) {
                    Element e = (Element) nl.item(j);
                    id_event = e.getAttribute("eventId");
                    sd = e.getAttribute("eventTime");
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(Long.valueOf(sd));
                    Date dd = c.getTime();
                    datetime = cf.UnixDateTimeToFilter(dd);
                    date_event = cf.DateQweryToDate(datetime.substring(0, 8));
                    time_event = datetime.substring(9, 15);
                    balance = "Баланс = " + e.getAttribute("value");
                    if (e.getAttribute("value").length() > 0)
                        balance_message = "SMS : " + e.getChildNodes().item(0).getNodeValue();
                    else
                        balance_message = e.getChildNodes().item(0).getNodeValue();
                    // The stored amount and message depend on the element text. If it contains an
                    // amount such as '45,10', balance becomes the label plus '45.10' and the
                    // message gets the 'SMS : ' prefix. Otherwise balance keeps the value
                    // attribute and the message is the plain text.
                    Matcher m = balancePattern.matcher(balance_message);
                    if (m.find()) {
                        balance = "Баланс = " + m.group(0).replaceAll(",", ".");
                        balance_message = "SMS : " + e.getChildNodes().item(0).getNodeValue();
                    } else {
                        balance_message = e.getChildNodes().item(0).getNodeValue();
                    }
                    sql = "INSERT INTO tBalance (id_owner, id_event, datetime, date_event, time_event, balance, balance_message) " +
                            "VALUES (" + IsNullZnachInt(id_owner) + ",?,?," +
                            IsNullZnachInt(Integer.valueOf(date_event)) + "," +
                            IsNullZnachInt(Integer.valueOf(time_event)) + ",?,?)";
                    // id_event, datetime, balance and message are bound in that order. Owner, date
                    // and time are spliced through IsNullZnachInt.
                    SettingsDB.execSQL(sql, new Object[]{id_event, datetime, balance, balance_message});
                    j--;
                }
                SettingsDB.setTransactionSuccessful();
            } catch (SQLException e) {
                b = false;
            } finally {
                SettingsDB.endTransaction();
            }
        }
        return b;
    }

    /**
     * Lists the marked car's balance records for the filter date, newest id first. The result is
     * transposed as icon key, formatted datetime, balance text and message.
     */
    public String[][] GetAllBalance() {
        String[][] s = null;
        String[] ActiveOwner = GetActiveOwner();
        String stdate = GetDateFilter();
        Cursor curGetAllBalance = null;
        int i = 0;
        try {
            sql = "SELECT datetime,balance,balance_message FROM tBalance where date_event=" + stdate + " and id_owner = " + ActiveOwner[0] + " order by id desc";
            curGetAllBalance = SettingsDB.rawQuery(sql, null);
            if (curGetAllBalance != null) {
                s = new String[4][curGetAllBalance.getCount()];
                if (curGetAllBalance.moveToFirst()) {
                    do {
                        s[0][i] = "ic_balance";
                        s[1][i] = cf.XMLToDateTime(curGetAllBalance.getString(curGetAllBalance.getColumnIndex("datetime")));
                        s[2][i] = curGetAllBalance.getString(curGetAllBalance.getColumnIndex("balance"));
                        s[3][i] = curGetAllBalance.getString(curGetAllBalance.getColumnIndex("balance_message"));
                        i++;
                    } while (curGetAllBalance.moveToNext());
                }
            }
        } catch (Exception e) {

        } finally {
            curGetAllBalance.close();
        }
        if (curGetAllBalance != null)
            curGetAllBalance.close();
        return s;
    }

    /**
     * Same flow as SetAllBalance, for supply voltages: reverse document order and one transaction.
     * The main and reserve readings are stored as ready-made labelled text with a volt suffix.
     */
    public boolean SetAllVoltage(String startdate, String CarName, String KeyApi, int IdCar) throws ClientProtocolException, IOException, IllegalStateException, ParserConfigurationException, SAXException {
        int id_owner = IdCar;
        String id_event, sd, datetime, date_event, time_event, main, reserved;
        boolean b = true;
        startdate = cf.DateTimeToUnixDateTime(startdate);
        url = "https://dev.car-online.ru/api/v2?get=voltagelist" +
                "&begin=" + startdate +
                "&skey=" + KeyApi;
        HttpGet uri = new HttpGet(url);
        DefaultHttpClient client = new DefaultHttpClient();
        HttpResponse resp = client.execute(uri);
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document doc = builder.parse(resp.getEntity().getContent());
        NodeList nl = doc.getElementsByTagName("voltage");
        int j = nl.getLength() - 1;
        if (j >= 0) {
            try {
                SettingsDB.beginTransaction();
                for (int i = 0; i < nl.getLength(); i++) {
                    Element e = (Element) nl.item(j);
                    id_event = e.getAttribute("eventId");
                    sd = e.getAttribute("eventTime");
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(Long.valueOf(sd));
                    Date dd = c.getTime();
                    datetime = cf.UnixDateTimeToFilter(dd);
                    date_event = cf.DateQweryToDate(datetime.substring(0, 8));
                    time_event = datetime.substring(9, 15);
                    main = "Основной источник : " + e.getAttribute("main") + " V";
                    reserved = "Резервный источник : " + e.getAttribute("reserved") + " V";
                    sql = "INSERT INTO tVoltage (id_owner, id_event, datetime, date_event, time_event, main, reserved) " +
                            "VALUES (" + IsNullZnachInt(id_owner) + ",?,?," +
                            IsNullZnachInt(Integer.valueOf(date_event)) + "," +
                            IsNullZnachInt(Integer.valueOf(time_event)) + ",?,?)";
                    SettingsDB.execSQL(sql, new Object[]{id_event, datetime, main, reserved});
                    j--;
                }
                SettingsDB.setTransactionSuccessful();
            } catch (SQLException e) {
                b = false;
            } finally {
                SettingsDB.endTransaction();
            }
        }
        return b;
    }

    /**
     * Voltage records of the marked car for the filter date, newest id first: icon key, datetime,
     * main text and reserve text.
     */
    public String[][] GetAllVoltage() {
        String[][] s = null;
        String[] ActiveOwner = GetActiveOwner();
        String stdate = GetDateFilter();
        Cursor curGetAllVoltage = null;
        int i = 0;
        try {
            sql = "SELECT datetime, main, reserved FROM tVoltage where date_event=" + stdate + " and id_owner = " + ActiveOwner[0] + " order by id desc";
            curGetAllVoltage = SettingsDB.rawQuery(sql, null);
            if (curGetAllVoltage != null) {
                s = new String[4][curGetAllVoltage.getCount()];
                if (curGetAllVoltage.moveToFirst()) {
                    do {
                        s[0][i] = "ic_voltage";
                        s[1][i] = cf.XMLToDateTime(curGetAllVoltage.getString(curGetAllVoltage.getColumnIndex("datetime")));
                        s[2][i] = curGetAllVoltage.getString(curGetAllVoltage.getColumnIndex("main"));
                        s[3][i] = curGetAllVoltage.getString(curGetAllVoltage.getColumnIndex("reserved"));
                        i++;
                    } while (curGetAllVoltage.moveToNext());
                }
            }
        } catch (Exception e) {

        } finally {
            curGetAllVoltage.close();
        }
        if (curGetAllVoltage != null)
            curGetAllVoltage.close();
        return s;
    }

    /**
     * Copies messages from the car's phone number out of the device SMS inbox into tSMS. A message
     * is stored only if its sender equals GetCarPhone exactly, with no number normalising, and its
     * date is more than 1000 after the converted startdate, both read as millisecond counts. Each
     * insert has its own transaction. The result reflects the last insert attempted, and false
     * when none was.
     */
    public boolean SetAllSMS(String startdate, String CarName, String KeyApi, int IdCar) throws ClientProtocolException, IOException, IllegalStateException, ParserConfigurationException, SAXException {
        boolean b = false;
        int id_owner = IdCar;
        String phone, smsbody, id_event, datetime, date_event, time_event, sd;
        int type;
        String CarPhone = GetCarPhone(IdCar);
        startdate = cf.DateTimeToUnixDateTime(startdate);
        Uri urisms = Uri.parse("content://sms/inbox");
        Cursor c = context.getContentResolver().query(urisms, null, null, null, null);
        try {
            // The loop runs getCount times and calls moveToNext at the end of each pass, so every
            // inbox row is visited once.
            if (c.moveToFirst()) {
                for (int i = 0; i < c.getCount(); i++) {
                    phone = c.getString(c.getColumnIndexOrThrow("address")).toString();
                    if (phone.equals(CarPhone)) {
                        id_event = c.getString(c.getColumnIndexOrThrow("_id")).toString();
                        smsbody = c.getString(c.getColumnIndexOrThrow("body")).toString();
                        sd = c.getString(c.getColumnIndexOrThrow("date")).toString();
                        Calendar cl = Calendar.getInstance();
                        cl.setTimeInMillis(Long.valueOf(sd));
                        Date dd = cl.getTime();
                        datetime = cf.UnixDateTimeToFilter(dd);
                        date_event = cf.DateQweryToDate(datetime.substring(0, 8));
                        time_event = datetime.substring(9, 15);
                        // Every stored message gets type 2, which GetAllSMS turns into the icon
                        // key 'sms_2'.
                        type = 2;
                        // Example: with a converted start of 5000, a message dated 6000 is skipped
                        // and one dated 6001 is stored.
                        if ((Long.valueOf(startdate) + 1000) < Long.valueOf(sd))
                            try {
                                SettingsDB.beginTransaction();
                                sql = "INSERT INTO tSMS (id_owner, id_event, datetime, date_event, time_event, type, phone, message) " +
                                        "VALUES (" + IsNullZnachInt(id_owner) + ",'" +
                                        id_event + "','" +
                                        datetime + "'," +
                                        IsNullZnachInt(Integer.valueOf(date_event)) + "," +
                                        IsNullZnachInt(Integer.valueOf(time_event)) + "," +
                                        type + ",?,?)";
                                SettingsDB.execSQL(sql, new Object[]{phone, smsbody});
                                SettingsDB.setTransactionSuccessful();
                                b = true;
                            } catch (SQLException e) {
                                b = false;
                            } finally {
                                SettingsDB.endTransaction();
                            }
                    }
                    c.moveToNext();
                }
            }
            c.close();
        } catch (Exception e) {

        } finally {
            c.close();
        }
        return b;
    }

    /**
     * Lists the marked car's stored messages for the filter date, newest first by date then time.
     * The result is transposed as icon key, formatted datetime, phone and body.
     */
    public String[][] GetAllSMS() {
        String[][] s = null;
        String[] ActiveOwner = GetActiveOwner();
        String stdate = GetDateFilter();
        Cursor curGetAllSMS = null;
        int i = 0;
        try {
            sql = "SELECT datetime, type, phone, message FROM tSMS where date_event=" + stdate + " and id_owner = " + ActiveOwner[0] + " order by date_event desc, time_event desc";
            curGetAllSMS = SettingsDB.rawQuery(sql, null);
            if (curGetAllSMS != null) {
                s = new String[4][curGetAllSMS.getCount()];
                if (curGetAllSMS.moveToFirst()) {
                    do {
                        s[0][i] = "sms_" + curGetAllSMS.getString(curGetAllSMS.getColumnIndex("type"));
                        s[1][i] = cf.XMLToDateTime(curGetAllSMS.getString(curGetAllSMS.getColumnIndex("datetime")));
                        s[2][i] = curGetAllSMS.getString(curGetAllSMS.getColumnIndex("phone"));
                        s[3][i] = curGetAllSMS.getString(curGetAllSMS.getColumnIndex("message"));
                        i++;
                    } while (curGetAllSMS.moveToNext());
                }
            }
        } catch (Exception e) {

        } finally {
            curGetAllSMS.close();
        }
        if (curGetAllSMS != null)
            curGetAllSMS.close();
        return s;
    }

    /**
     * Returns the SMS command entries whose parentid is indRazdel, transposed as icon key, name,
     * command text, id and parameter text, with a NULL command or parameter shown as ''. Example:
     * indRazdel 5 with three children gives arrays of length 4, the back row at index 0 and the
     * children at 1 to 3. indRazdel 0 with three entries gives length 3 and no back row.
     */
    public String[][] GetAllSMSCommand(int indRazdel) {
        String[][] s = null;
        Cursor curGetAllSMSCommand = null;
        int i = 0;
        try {
            sql = "SELECT id, parentid, command_name, command_sms, sms_param, is_ccode , is_param FROM tSMSCommand where parentid = " + indRazdel;
            curGetAllSMSCommand = SettingsDB.rawQuery(sql, null);
            if (curGetAllSMSCommand != null) {
                if (indRazdel > 0) {
                    // first row leads back to the parent section
                    i = 1;
                    s = new String[5][curGetAllSMSCommand.getCount() + 1];
                    s[0][0] = "sms";
                    s[1][0] = "..\\";
                    s[2][0] = "";
                    s[3][0] = "0";
                    s[4][0] = "";
                } else {
                    s = new String[5][curGetAllSMSCommand.getCount()];
                }
                if (curGetAllSMSCommand.moveToFirst()) {
                    do {
                        s[0][i] = "sms";
                        s[1][i] = curGetAllSMSCommand.getString(curGetAllSMSCommand.getColumnIndex("command_name"));
                        if (curGetAllSMSCommand.getString(curGetAllSMSCommand.getColumnIndex("command_sms")) != null) {
                            s[2][i] = curGetAllSMSCommand.getString(curGetAllSMSCommand.getColumnIndex("command_sms"));
                        } else {
                            s[2][i] = "";
                        }
                        s[3][i] = curGetAllSMSCommand.getString(curGetAllSMSCommand.getColumnIndex("id"));
                        if (curGetAllSMSCommand.getString(curGetAllSMSCommand.getColumnIndex("sms_param")) != null) {
                            s[4][i] = curGetAllSMSCommand.getString(curGetAllSMSCommand.getColumnIndex("sms_param"));
                        } else {
                            s[4][i] = "";
                        }
                        i++;
                    } while (curGetAllSMSCommand.moveToNext());
                }
            }
        } catch (Exception e) {

        } finally {
            curGetAllSMSCommand.close();
        }
        if (curGetAllSMSCommand != null)
            curGetAllSMSCommand.close();
        return s;
    }

    /**
     * Same status download as SetStatusTask, but run directly on the calling thread, with a
     * complete request address from the caller and the marked car as owner. When offline it does
     * nothing and returns false. Any parse or conversion exception also yields false and leaves
     * tStatus untouched.
     */
    public boolean SetStatusWidget(String URL) {
        int DocElement = 0;
        // GetActiveOwner runs before the online check, so the marked car is resolved, and
        // re-marked if needed, even when no request is sent.
        int id_owner = Integer.valueOf(GetActiveOwner()[0]);
        String sd, balance = "", datetime, date_status, time_status,
                main_voltage = "0", reserved_voltage = "0",
                gpsDetected = "false",
                guardMode = "false",
                powerNormal = "false",
                rel1 = "false",
                rel2 = "false",
                stEngine = "false",
                stGPRSRegister = "false",
                stGPRSRegisterRoam = "false",
                stGPS = "false",
                stGPSValid = "false",
                stGSMRegister = "false",
                stGSMRegisterRoam = "false",
                stGuard = "false",
                stInput1 = "false",
                stInput2 = "false",
                stInput3 = "false",
                stInput4 = "false",
                stMainPower = "false",
                stMainPowerLevNormal = "false",
                stReservPower = "false",
                stReservPowerLevNormal = "false",
                stZoneAccessoryOn = "false",
                stZoneDoor = "false",
                stZoneHood = "false",
                stZoneIgnitionOn = "false",
                stZoneTrunk = "false",
                stTemperature = "0",
                stChanel = "false",
                stValet = "false";
        boolean b = false;

        if (ActivityBundlesManager.getInstance().isOnline()) {
            HttpGet httpGet = new HttpGet(URL);
            DefaultHttpClient client = new DefaultHttpClient();
            HttpResponse response;
            try {
                response = client.execute(httpGet);
            } catch (Exception e) {
                ErrLogger.getLog().log(Level.WARNING, e.getMessage());
                response = null;
            }

            if (response != null) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder;
                try {
                    builder = factory.newDocumentBuilder();
                    try {
                        Document doc = builder.parse(response.getEntity().getContent());
                        if (doc != null) {
                            // The status time defaults to now and is replaced by the event time
                            // when an event element is present.
                            datetime = cf.UnixDateTimeToFilter(new Date());
                            date_status = cf.DateQweryToDate(datetime.substring(0, 8));
                            time_status = datetime.substring(9, 15);
                            NodeList nl_event = doc.getElementsByTagName("event");
                            if (nl_event != null) {
                                if (nl_event.getLength() > 0) {
                                    Element ee = (Element) nl_event.item(0);
                                    sd = ee.getAttribute("eventTime");
                                    Calendar c = Calendar.getInstance();
                                    c.setTimeInMillis(Long.valueOf(sd));
                                    Date dd = c.getTime();
                                    Calendar cc = Calendar.getInstance();
                                    cc.setTime(new Date());
                                    // Example: an event 4 minutes old gives min 4 and 'true', and
                                    // 11 minutes gives 'false'. An event time ahead of the device
                                    // clock gives a negative count and also 'true'.
                                    long t1 = cc.getTime().getTime();
                                    long t2 = dd.getTime();
                                    // the channel counts as alive if the last event is at most 10 minutes old
                                    int min = (int) TimeUnit.MILLISECONDS.toMinutes(t1 - t2);
                                    if (min <= 10)
                                        stChanel = "true";
                                    else
                                        stChanel = "false";
                                    datetime = cf.UnixDateTimeToFilter(dd);
                                    date_status = cf.DateQweryToDate(datetime.substring(0, 8));
                                    time_status = datetime.substring(9, 15);
                                    // DocElement counts how many of the six sections were present.
                                    // If none were, tStatus is left untouched and false is
                                    // returned.
                                    DocElement++;
                                }
                            }
                            NodeList nl_balance = doc.getElementsByTagName("balance");
                            if (nl_balance != null) {
                                if (nl_balance.getLength() > 0) {
                                    Element eb = (Element) nl_balance.item(0);
                                    balance = eb.getAttribute("value");
                                    Matcher m = balancePattern.matcher(balance);
                                    if (m.find()) {
                                        // Example: the value 'balance 78,90' becomes '78.90'; a
                                        // text without a two-decimal amount is kept unchanged.
                                        balance = m.group(0).replaceAll(",", ".");
                                    }
                                    DocElement++;
                                }
                            }
                            NodeList nl_gps = doc.getElementsByTagName("gps");
                            String lat, lon, course, speed, nmea;
                            if (nl_gps != null) {
                                if (nl_gps.getLength() > 0) {
                                    Element eg = (Element) nl_gps.item(0);
                                    lat = eg.getAttribute("latitude");
                                    lon = eg.getAttribute("longitude");
                                    Double dlat, dlon;
                                    dlat = Double.valueOf(lat);
                                    dlon = Double.valueOf(lon);
                                    // The address is looked up only when a gps element exists, and
                                    // its apostrophes are then replaced as in the other stored
                                    // addresses.
                                    nmea = MsGeocoder.getAddressByLocation(dlat, dlon, 1);
                                    nmea = nmea.replace("'", "-MIN-");
                                    course = eg.getAttribute("course");
                                    speed = eg.getAttribute("speed");
                                    DocElement++;
                                } else {
                                    // Without a gps element, the position fields are '-9999',
                                    // which IsNullZnachFloat writes as NULL. nmea is a bound
                                    // parameter, so it is stored as the text '-9999'.
                                    lat = "-9999";
                                    lon = "-9999";
                                    course = "-9999";
                                    speed = "-9999";
                                    nmea = "-9999";
                                }
                            } else {
                                lat = "-9999";
                                lon = "-9999";
                                course = "-9999";
                                speed = "-9999";
                                nmea = "-9999";
                            }
                            NodeList nl_voltage = doc.getElementsByTagName("voltage");
                            if (nl_voltage != null) {
                                if (nl_voltage.getLength() > 0) {
                                    Element ev = (Element) nl_voltage.item(0);
                                    main_voltage = ev.getAttribute("main");
                                    reserved_voltage = ev.getAttribute("reserved");
                                    DocElement++;
                                }
                            }
                            NodeList nl_contact = doc.getElementsByTagName("status");
                            if (nl_contact != null) {
                                if (nl_contact.getLength() > 0) {
                                    Element ec = (Element) nl_contact.item(0);
                                    gpsDetected = ec.getAttribute("gpsValid");
                                    guardMode = ec.getAttribute("guard");
                                    powerNormal = ec.getAttribute("mainPowerNormal");
                                    rel1 = ec.getAttribute("relay1");
                                    rel2 = ec.getAttribute("relay2");

                                    stEngine = ec.getAttribute("engine");
                                    stGPRSRegister = ec.getAttribute("gprs");
                                    stGPRSRegisterRoam = ec.getAttribute("gprsRoaming");
                                    stGPS = ec.getAttribute("gpsValid");
                                    stGPSValid = ec.getAttribute("gpsValid");
                                    stGSMRegister = ec.getAttribute("gsm");
                                    stGSMRegisterRoam = ec.getAttribute("gsmRoaming");
                                    stGuard = ec.getAttribute("guard");
                                    stInput1 = ec.getAttribute("input1");
                                    stInput2 = ec.getAttribute("input2");
                                    stInput3 = ec.getAttribute("input3");
                                    stInput4 = ec.getAttribute("input4");
                                    stMainPower = ec.getAttribute("mainPower");
                                    // powerNormal is first read from mainPowerNormal and then
                                    // overwritten here by additionalPower. The insert stores its
                                    // negation: 'true' is written as 0, and 'false' or a missing
                                    // attribute as 1.
                                    powerNormal = ec.getAttribute("additionalPower");
                                    stMainPowerLevNormal = ec.getAttribute("mainPowerNormal");
                                    stReservPower = ec.getAttribute("reservePower");
                                    stReservPowerLevNormal = ec.getAttribute("reservePowerNormal");
                                    stZoneAccessoryOn = ec.getAttribute("accessory");
                                    stZoneDoor = ec.getAttribute("door");
                                    stZoneHood = ec.getAttribute("hood");
                                    stZoneIgnitionOn = ec.getAttribute("realIgnition");
                                    stZoneTrunk = ec.getAttribute("trunk");
                                    stValet = ec.getAttribute("valet");
                                    DocElement++;
                                }
                            }
                            NodeList nl_temperature = doc.getElementsByTagName("temperature");
                            if (nl_temperature != null) {
                                if (nl_temperature.getLength() > 0) {
                                    Element ev = (Element) nl_temperature.item(0);
                                    // getAttribute returns '' for a missing attribute.
                                    // Boolean.valueOf('') gives false, but Float.valueOf('') in
                                    // the insert throws, and the outer catch turns that into a
                                    // false result.
                                    stTemperature = ev.getAttribute("value");
                                    DocElement++;
                                }
                            }
                            if (DocElement != 0) {
                                try {
                                    SettingsDB.beginTransaction();
                                    // The delete and the insert run in separate transactions. When
                                    // the insert fails, the car is left with no status row, and
                                    // GetStatus then returns null for it.
                                    sql = "DELETE from tStatus where id_owner = " + id_owner;
                                    SettingsDB.execSQL(sql);
                                    SettingsDB.setTransactionSuccessful();
                                } catch (SQLException e) {
                                } finally {
                                    SettingsDB.endTransaction();
                                }
                                try {
                                    SettingsDB.beginTransaction();
                                    // Dates, times, numbers and flags are spliced into the text
                                    // through the IsNullZnach helpers. datetime, balance, both
                                    // voltages and the address are bound, in that order, to the
                                    // five placeholders.
                                    sql = "INSERT INTO tStatus (id_owner, datetime, date_status, time_status, balance" +
                                            ", lat, lon, course, speed, main_voltage, reserved_voltage" +
                                            ", gpsDetected, guardMode, powerNormal, rel1, rel2" +
                                            ", stEngine, stGPRSRegister, stGPRSRegisterRoam, stGPS, stGPSValid" +
                                            ", stGSMRegister, stGSMRegisterRoam, stGuard, stInput1, stInput2" +
                                            ", stInput3, stInput4, stMainPower, stMainPowerLevNormal, stReservPower" +
                                            ", stReservPowerLevNormal, stZoneAccessoryOn, stZoneDoor, stZoneHood, stZoneIgnitionOn" +
                                            ", stZoneTrunk, Adress, stTemperature, stChanel, stValet) " +
                                            "VALUES (" + IsNullZnachInt(id_owner) + ",?," +
                                            IsNullZnachInt(Integer.valueOf(date_status)) + "," +
                                            IsNullZnachInt(Integer.valueOf(time_status)) + ",?," +
                                            IsNullZnachFloat(Float.valueOf(lat)) + "," +
                                            IsNullZnachFloat(Float.valueOf(lon)) + "," +
                                            IsNullZnachFloat(Float.valueOf(course)) + "," +
                                            IsNullZnachFloat(Float.valueOf(speed)) + ",?,?," +
                                            IsNullZnachBoolean(Boolean.valueOf(gpsDetected)) + "," +
                                            IsNullZnachBoolean(Boolean.valueOf(guardMode)) + "," +
                                            IsNullZnachBoolean(!Boolean.valueOf(powerNormal)) + "," +
                                            IsNullZnachBoolean(Boolean.valueOf(rel1)) + "," +
                                            IsNullZnachBoolean(Boolean.valueOf(rel2)) + "," +
                                            IsNullZnachBoolean(Boolean.valueOf(stEngine)) + "," +
                                            IsNullZnachBoolean(Boolean.valueOf(stGPRSRegister)) + "," +
                                            IsNullZnachBoolean(Boolean.valueOf(stGPRSRegisterRoam)) + "," +
                                            IsNullZnachBoolean(Boolean.valueOf(stGPS)) + "," +
                                            IsNullZnachBoolean(Boolean.valueOf(stGPSValid)) + "," +
                                            IsNullZnachBoolean(Boolean.valueOf(stGSMRegister)) + "," +
                                            IsNullZnachBoolean(Boolean.valueOf(stGSMRegisterRoam)) + "," +
                                            IsNullZnachBoolean(Boolean.valueOf(stGuard)) + "," +
                                            IsNullZnachBoolean(Boolean.valueOf(stInput1)) + "," +
                                            IsNullZnachBoolean(Boolean.valueOf(stInput2)) + "," +
                                            IsNullZnachBoolean(Boolean.valueOf(stInput3)) + "," +
                                            IsNullZnachBoolean(Boolean.valueOf(stInput4)) + "," +
                                            IsNullZnachBoolean(Boolean.valueOf(stMainPower)) + "," +
                                            IsNullZnachBoolean(Boolean.valueOf(stMainPowerLevNormal)) + "," +
                                            IsNullZnachBoolean(Boolean.valueOf(stReservPower)) + "," +
                                            IsNullZnachBoolean(Boolean.valueOf(stReservPowerLevNormal)) + "," +
                                            IsNullZnachBoolean(Boolean.valueOf(stZoneAccessoryOn)) + "," +
                                            IsNullZnachBoolean(Boolean.valueOf(stZoneDoor)) + "," +
                                            IsNullZnachBoolean(Boolean.valueOf(stZoneHood)) + "," +
                                            IsNullZnachBoolean(Boolean.valueOf(stZoneIgnitionOn)) + "," +
                                            IsNullZnachBoolean(Boolean.valueOf(stZoneTrunk)) + ",?," +
                                            IsNullZnachFloat(Float.valueOf(stTemperature)) + "," +
                                            IsNullZnachBoolean(Boolean.valueOf(stChanel)) + "," +
                                            IsNullZnachBoolean(Boolean.valueOf(stValet)) + ")";
                                    SettingsDB.execSQL(sql, new Object[]{datetime, balance, main_voltage, reserved_voltage, nmea});
                                    SettingsDB.setTransactionSuccessful();
                                    b = true;
                                } catch (SQLException e) {
                                    b = false;
                                } finally {
                                    SettingsDB.endTransaction();
                                }
                            } else {
                                b = false;
                            }
                        } else {
                            b = false;
                        }
                    } catch (Exception e) {
                        b = false;
                    }
                } catch (ParserConfigurationException e) {
                    b = false;
                }
            } else {
                b = false;
            }
        }
        return b;
    }

    /**
     * Async form of the status download for one car: SetStatusTask fetches and stores, and get()
     * blocks until it finishes. An ExecutionException gives false, and an interrupt propagates to
     * the caller.
     */
    public boolean SetStatus(String KeyApi, int IdCar) throws ClientProtocolException, IOException, IllegalStateException, ParserConfigurationException, SAXException, InterruptedException {
        int id_owner = IdCar;
        boolean b = true;

        url = String.format("https://dev.car-online.ru/api/v2?" +
                "content=xml&" +
                "get=lastinfo&" +
                "skey=%s", KeyApi);

        try {
            b = new SetStatusTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, String.valueOf(id_owner)).get();
        } catch (ExecutionException e) {
            b = false;
        }

        return b;
    }

    /**
     * Reads the stored status of the marked car into 39 strings, or null when there is none. Each
     * row overwrites s, so with several rows the last one in descending datetime order stays. The
     * setters delete before inserting, which normally leaves a single row.
     */
    public String[] GetStatus() {
        String[] s = null;
        String[] ActiveOwner = GetActiveOwner();
        Cursor curGetStatus = null;
        try {
            sql = "SELECT id_owner, datetime, balance, lat, lon, course, speed, main_voltage, reserved_voltage, gpsDetected, guardMode, powerNormal, rel1, rel2, stEngine, stGPRSRegister, stGPRSRegisterRoam, stGPS, stGPSValid, stGSMRegister, stGSMRegisterRoam, stGuard, stInput1, stInput2, stInput3, stInput4, stMainPower, stMainPowerLevNormal, stReservPower, stReservPowerLevNormal, stZoneAccessoryOn, stZoneDoor, stZoneHood, stZoneIgnitionOn, stZoneTrunk, Adress, stTemperature, stChanel, stValet " +
                    "FROM tStatus where id_owner = " + ActiveOwner[0] + " order by datetime desc";
            curGetStatus = SettingsDB.rawQuery(sql, null);
            if (curGetStatus != null)
                if (curGetStatus.getCount() > 0) {
                    s = new String[39];
                    if (curGetStatus.moveToFirst()) {
                        do {
                            // The icon key joins the door, hood, trunk and guard flags; for
                            // example, 1, 0, 0 and 1 give 'st_1_0_0_1'.
                            s[0] = "st_" + curGetStatus.getString(curGetStatus.getColumnIndex("stZoneDoor")).trim()
                                    + "_" + curGetStatus.getString(curGetStatus.getColumnIndex("stZoneHood")).trim()
                                    + "_" + curGetStatus.getString(curGetStatus.getColumnIndex("stZoneTrunk")).trim()
                                    + "_" + curGetStatus.getString(curGetStatus.getColumnIndex("stGuard")).trim();
                            s[1] = cf.XMLToDateTime(curGetStatus.getString(curGetStatus.getColumnIndex("datetime")));
                            s[2] = curGetStatus.getString(curGetStatus.getColumnIndex("balance"));
                            s[3] = curGetStatus.getString(curGetStatus.getColumnIndex("lat"));
                            s[4] = curGetStatus.getString(curGetStatus.getColumnIndex("lon"));
                            s[5] = curGetStatus.getString(curGetStatus.getColumnIndex("course"));
                            s[6] = curGetStatus.getString(curGetStatus.getColumnIndex("speed"));
                            s[7] = curGetStatus.getString(curGetStatus.getColumnIndex("main_voltage"));
                            s[8] = curGetStatus.getString(curGetStatus.getColumnIndex("reserved_voltage"));
                            s[9] = curGetStatus.getString(curGetStatus.getColumnIndex("gpsDetected"));
                            s[10] = curGetStatus.getString(curGetStatus.getColumnIndex("guardMode"));
                            s[11] = curGetStatus.getString(curGetStatus.getColumnIndex("powerNormal"));
                            s[12] = curGetStatus.getString(curGetStatus.getColumnIndex("rel1"));
                            s[13] = curGetStatus.getString(curGetStatus.getColumnIndex("rel2"));
                            s[14] = curGetStatus.getString(curGetStatus.getColumnIndex("stEngine"));
                            s[15] = curGetStatus.getString(curGetStatus.getColumnIndex("stGPRSRegister"));
                            s[16] = curGetStatus.getString(curGetStatus.getColumnIndex("stGPRSRegisterRoam"));
                            s[17] = curGetStatus.getString(curGetStatus.getColumnIndex("stGPS"));
                            s[18] = curGetStatus.getString(curGetStatus.getColumnIndex("stGPSValid"));
                            s[19] = curGetStatus.getString(curGetStatus.getColumnIndex("stGSMRegister"));
                            s[20] = curGetStatus.getString(curGetStatus.getColumnIndex("stGSMRegisterRoam"));
                            s[21] = curGetStatus.getString(curGetStatus.getColumnIndex("stGuard"));
                            s[22] = curGetStatus.getString(curGetStatus.getColumnIndex("stInput1"));
                            s[23] = curGetStatus.getString(curGetStatus.getColumnIndex("stInput2"));
                            s[24] = curGetStatus.getString(curGetStatus.getColumnIndex("stInput3"));
                            s[25] = curGetStatus.getString(curGetStatus.getColumnIndex("stInput4"));
                            s[26] = curGetStatus.getString(curGetStatus.getColumnIndex("stMainPower"));
                            s[27] = curGetStatus.getString(curGetStatus.getColumnIndex("stMainPowerLevNormal"));
                            s[28] = curGetStatus.getString(curGetStatus.getColumnIndex("stReservPower"));
                            s[29] = curGetStatus.getString(curGetStatus.getColumnIndex("stReservPowerLevNormal"));
                            s[30] = curGetStatus.getString(curGetStatus.getColumnIndex("stZoneAccessoryOn"));
                            s[31] = curGetStatus.getString(curGetStatus.getColumnIndex("stZoneDoor"));
                            s[32] = curGetStatus.getString(curGetStatus.getColumnIndex("stZoneHood"));
                            s[33] = curGetStatus.getString(curGetStatus.getColumnIndex("stZoneIgnitionOn"));
                            s[34] = curGetStatus.getString(curGetStatus.getColumnIndex("stZoneTrunk"));
                            // Adress holds the stored address, and '-MIN-' is turned back into
                            // apostrophes for display.
                            String nmea = curGetStatus.getString(curGetStatus.getColumnIndex("Adress")).replace("-MIN-", "'");
                            s[35] = nmea;
                            String stTemperature = curGetStatus.getString(curGetStatus.getColumnIndex("stTemperature"));
                            // Stored temperatures are float text. A positive value gets a '+'
                            // sign, so '5.0' shows as '+5.0'; '-3.0' and '0.0' show as they are,
                            // and NULL shows as '...'.
                            if (stTemperature != null) {
                                Double dStT = Double.valueOf(stTemperature);
                                String znak = "";
                                if (dStT > 0) {
                                    znak = "+";
                                }
                                stTemperature = znak + stTemperature;
                            } else {
                                stTemperature = "...";
                            }
                            s[36] = stTemperature;
                            s[37] = curGetStatus.getString(curGetStatus.getColumnIndex("stChanel"));
                            s[38] = curGetStatus.getString(curGetStatus.getColumnIndex("stValet"));
                        } while (curGetStatus.moveToNext());
                    }
                }
        } catch (Exception e) {

        } finally {
            curGetStatus.close();
        }
        if (curGetStatus != null)
            curGetStatus.close();
        return s;
    }

    /**
     * Adds a car if its name is not taken. The new row is inserted with is_filter 1, so it becomes
     * the active car. apikey and apikeyold start as '-' until updateAllCarKey fetches real keys,
     * and the credentials are stored through Authorized.setCOLP. objFilter goes to is_view, with
     * -9999 giving NULL.
     */
    public Boolean AddNewCar(String objName, String objPhone, String objLogin, String objPass, String objDefPass, String objCKod, Integer objFilter) {
        boolean b = false;
        // The marks are cleared even when the name already exists and nothing is inserted;
        // GetActiveOwner later marks the lowest visible car in that case.
        ClearAllOwner();
        if (GetCountCar(objName, false)) {
            try {
                SettingsDB.beginTransaction();
                sql = "INSERT into tOwnerInfo " +
                        "(car_name,apikey,apikeyold,phone_number,username,user_pass, def_pass,c_cod,is_filter,is_view) VALUES (" +
                        "?,'-','-',?,?,?,?,?, 1 ," + IsNullZnachInt(objFilter) + ")";
                SettingsDB.execSQL(sql, new Object[]{String.valueOf(objName), String.valueOf(objPhone),
                        String.valueOf(Authorized.setCOLP(objLogin)), String.valueOf(Authorized.setCOLP(objPass)),
                        String.valueOf(objDefPass), String.valueOf(Authorized.setCOLP(objCKod))});
                SettingsDB.setTransactionSuccessful();
                b = true;
            } catch (SQLException e) {
                b = false;
            } finally {
                SettingsDB.endTransaction();
                // Runs after the transaction has ended. When exactly one '{Start}' row remains, it
                // is deleted, whether or not the insert succeeded.
                if (GetCountOwner() == 1) {
                    DelStartCar();
                }
            }
        }
        // Keys are refreshed for every car on every call, blocking on the network, even when
        // nothing was inserted.
        updateAllCarKey();
        return b;
    }

    /**
     * Deletes every row named '{Start}' in one transaction, and returns true when the statement
     * ran.
     */
    public Boolean DelStartCar() {
        boolean b;
        try {
            SettingsDB.beginTransaction();
            sql = "DELETE from tOwnerInfo WHERE car_name = '{Start}'";
            SettingsDB.execSQL(sql);
            SettingsDB.setTransactionSuccessful();
            b = true;
        } catch (SQLException e) {
            b = false;
        } finally {
            SettingsDB.endTransaction();
        }
        return b;


    }

    /**
     * Rewrites the name, phone, credentials and visibility of one car by id; the stored keys and
     * the active mark stay as they are. Like AddNewCar, it then drops a lone '{Start}' row and
     * refreshes the keys of all cars.
     */
    public Boolean UpdCar(String IdCar, String objName, String objPhone, String objLogin, String objPass, String objDefPass, String objCKod, Integer objFilter) {
        boolean b;
        try {
            SettingsDB.beginTransaction();
            sql = "UPDATE tOwnerInfo SET car_name = ?" +
                    ", phone_number = ?" +
                    ", username = ?" +
                    ", user_pass = ?" +
                    ", def_pass = ?" +
                    ", c_cod = ?" +
                    ", is_view = " + IsNullZnachInt(objFilter) +
                    "  WHERE id = " + IdCar;
            SettingsDB.execSQL(sql, new Object[]{String.valueOf(objName), String.valueOf(objPhone),
                    String.valueOf(Authorized.setCOLP(objLogin)), String.valueOf(Authorized.setCOLP(objPass)),
                    String.valueOf(objDefPass), String.valueOf(Authorized.setCOLP(objCKod))});
            SettingsDB.setTransactionSuccessful();
            b = true;
        } catch (SQLException e) {
            b = false;
        } finally {
            SettingsDB.endTransaction();
            if (GetCountOwner() == 1) {
                DelStartCar();
            }
        }
        updateAllCarKey();
        return b;
    }

    /**
     * Removes only the tOwnerInfo row; rows in other tables with this id_owner remain. If the
     * removed car was marked, the next GetActiveOwner marks the lowest visible one.
     */
    public Boolean DelCar(String IdCar) {
        boolean b;
        try {
            SettingsDB.beginTransaction();
            sql = "DELETE from tOwnerInfo WHERE id = " + IdCar;
            SettingsDB.execSQL(sql);
            SettingsDB.setTransactionSuccessful();
            b = true;
        } catch (SQLException e) {
            b = false;
        } finally {
            SettingsDB.endTransaction();
        }
        return b;
    }

    /**
     * With isUpdate true, the result is true only when exactly one car has this name; with false,
     * only when none has. Example: a name present once gives true in update mode and false in add
     * mode. The call also resets the list field to an empty list.
     */
    public Boolean GetCountCar(String carName, Boolean isUpdate) {
        list = new ArrayList<>();
        int i = 0;
        boolean b = false;
        Cursor curGetCountCar = null;
        try {
            sql = "SELECT count(car_name) as cid FROM tOwnerInfo WHERE car_name = ?";
            curGetCountCar = SettingsDB.rawQuery(sql, new String[]{String.valueOf(carName)});
            if (curGetCountCar != null)
                if (curGetCountCar.moveToFirst()) {
                    i = curGetCountCar.getInt(curGetCountCar.getColumnIndex("cid"));
                }
            if (isUpdate) {
                if (i == 1)
                    b = true;
                else
                    b = false;
            } else {
                if (i == 0) {
                    b = true;
                } else {
                    b = false;
                }
            }
        } catch (Exception e) {
        } finally {
            curGetCountCar.close();
        }
        if (curGetCountCar != null)
            curGetCountCar.close();
        return b;
    }

    /**
     * Returns all car names in alphabetical order, including hidden cars and the '{Start}' row if
     * it exists.
     */
    public ArrayList<String> GetListCar() {
        list = new ArrayList<>();
        Cursor curGetListCar = null;
        try {
            sql = "SELECT car_name FROM tOwnerInfo ORDER BY car_name";
            curGetListCar = SettingsDB.rawQuery(sql, null);
            if (curGetListCar != null)
                if (curGetListCar.moveToFirst()) {
                    do {
                        list.add(curGetListCar.getString(curGetListCar.getColumnIndex("car_name")));
                    } while (curGetListCar.moveToNext());
                }
        } catch (Exception e) {
        } finally {
            curGetListCar.close();
        }
        if (curGetListCar != null)
            curGetListCar.close();
        return list;
    }

    /**
     * Returns the car's fields as a nine-element list: name, apikey, apikeyold, phone, username,
     * user_pass, c_cod, is_view, def_pass. The five secret fields are decoded through
     * Authorized.getCOLP. The list is empty when the id does not exist.
     */
    public ArrayList<String> GetSelectCar(String IdCar) {
        list = new ArrayList<String>();
        sql = "SELECT car_name,apikey,apikeyold,phone_number,username,user_pass,c_cod,is_view,def_pass FROM tOwnerInfo WHERE id = " + IdCar;
        Cursor curGetSelectCar = SettingsDB.rawQuery(sql, null);
        if (curGetSelectCar != null)
            try {
                if (curGetSelectCar.moveToFirst()) {
                    list.add(curGetSelectCar.getString(curGetSelectCar.getColumnIndex("car_name")));
                    list.add(Authorized.getCOLP(curGetSelectCar.getString(curGetSelectCar.getColumnIndex("apikey"))));
                    list.add(Authorized.getCOLP(curGetSelectCar.getString(curGetSelectCar.getColumnIndex("apikeyold"))));
                    list.add(curGetSelectCar.getString(curGetSelectCar.getColumnIndex("phone_number")));
                    list.add(Authorized.getCOLP(curGetSelectCar.getString(curGetSelectCar.getColumnIndex("username"))));
                    list.add(Authorized.getCOLP(curGetSelectCar.getString(curGetSelectCar.getColumnIndex("user_pass"))));
                    list.add(Authorized.getCOLP(curGetSelectCar.getString(curGetSelectCar.getColumnIndex("c_cod"))));
                    list.add(curGetSelectCar.getString(curGetSelectCar.getColumnIndex("is_view")));
                    list.add(curGetSelectCar.getString(curGetSelectCar.getColumnIndex("def_pass")));
                }
            } catch (Exception e) {
            } finally {
                curGetSelectCar.close();
            }
        if (curGetSelectCar != null)
            curGetSelectCar.close();
        return list;
    }

    /**
     * Empties all downloaded data tables, each in its own transaction, so one failure does not
     * stop the others. tOwnerInfo, tTempSettings and tSettings are kept. Returns false if any
     * deletion failed.
     */
    public Boolean ClearBase() {

        int i = 0;
        boolean b = true;
        try {
            SettingsDB.beginTransaction();
            sql = "DELETE from tBalance";
            SettingsDB.execSQL(sql);
            SettingsDB.setTransactionSuccessful();
        } catch (SQLException e) {
            i++;
        } finally {
            SettingsDB.endTransaction();
        }
        try {
            SettingsDB.beginTransaction();
            sql = "DELETE from tOwnerEvent";
            SettingsDB.execSQL(sql);
            SettingsDB.setTransactionSuccessful();
        } catch (SQLException e) {
            i++;
        } finally {
            SettingsDB.endTransaction();
        }
        try {
            SettingsDB.beginTransaction();
            sql = "DELETE from tOwnerMarshrut";
            SettingsDB.execSQL(sql);
            SettingsDB.setTransactionSuccessful();
        } catch (SQLException e) {
            i++;
        } finally {
            SettingsDB.endTransaction();
        }
        try {
            SettingsDB.beginTransaction();
            sql = "DELETE from tOwnerTelemetry";
            SettingsDB.execSQL(sql);
            SettingsDB.setTransactionSuccessful();
        } catch (SQLException e) {
            i++;
        } finally {
            SettingsDB.endTransaction();
        }
        try {
            SettingsDB.beginTransaction();
            sql = "DELETE from tOwnerTemperature";
            SettingsDB.execSQL(sql);
            SettingsDB.setTransactionSuccessful();
        } catch (SQLException e) {
            i++;
        } finally {
            SettingsDB.endTransaction();
        }
        try {
            SettingsDB.beginTransaction();
            sql = "DELETE from tProfile";
            SettingsDB.execSQL(sql);
            SettingsDB.setTransactionSuccessful();
        } catch (SQLException e) {
            i++;
        } finally {
            SettingsDB.endTransaction();
        }
        try {
            SettingsDB.beginTransaction();
            sql = "DELETE from tVoltage";
            SettingsDB.execSQL(sql);
            SettingsDB.setTransactionSuccessful();
        } catch (SQLException e) {
            i++;
        } finally {
            SettingsDB.endTransaction();
        }
        try {
            SettingsDB.beginTransaction();
            sql = "DELETE from tSMS";
            SettingsDB.execSQL(sql);
            SettingsDB.setTransactionSuccessful();
        } catch (SQLException e) {
            i++;
        } finally {
            SettingsDB.endTransaction();
        }
        try {
            SettingsDB.beginTransaction();
            sql = "DELETE from tStatus";
            SettingsDB.execSQL(sql);
            SettingsDB.setTransactionSuccessful();
        } catch (SQLException e) {
            i++;
        } finally {
            SettingsDB.endTransaction();
        }
        if (i > 0)
            b = false;
        return b;
    }

    public Document getDoc() {
        return doc;
    }

    public void setDoc(Document doc) {
        this.doc = doc;
    }

    /**
     * Returns true when the newest event of type 110 or 120 for the marked car is 120. SQLite
     * fills a bare column next to max() from the row holding that maximum, so type comes from the
     * highest id. With no such events, the aggregate still returns one row whose type is NULL,
     * which matches neither case, and the result is false.
     */
    public boolean getValet() {
        Boolean b = false;
        int valet = 110;
        String[] ActiveOwner = GetActiveOwner();
        Cursor curValet = null;
        try {
            sql = "select max(id) as mid, type from tOwnerEvent where id_owner=" + ActiveOwner[0] + " and (type=110 or type=120)";
            curValet = SettingsDB.rawQuery(sql, null);
            if (curValet != null) {
                if (curValet.moveToFirst()) {
                    valet = curValet.getInt(curValet.getColumnIndex("type"));
                }
            } else {
                valet = 110;
            }
            switch (valet) {
                case 110:
                    b = false;
                    break;
                case 120:
                    b = true;
                    break;
            }

        } catch (Exception e) {
        } finally {
            curValet.close();
        }
        if (curValet != null)
            curValet.close();
        return b;
    }

    /**
     * Returns the poa value of the first tSettings row, or '' when the table is empty.
     */
    public String getPOA() {
        String s = "";
        Cursor curPOA = null;
        try {
            curPOA = SettingsDB.rawQuery("SELECT poa FROM tSettings", null);
            if (curPOA != null) {
                if (curPOA.moveToFirst()) {
                    s = curPOA.getString(curPOA.getColumnIndex("poa"));
                }
            }
        } catch (Exception e) {

        } finally {
            curPOA.close();
        }
        if (curPOA != null)
            curPOA.close();
        return s;
    }

    /**
     * Keeps a single row: delPOA empties tSettings in its own transaction, then one row is
     * inserted. If the insert fails, the table stays empty.
     */
    public void setPOA(String poa) {
        delPOA();
        try {
            SettingsDB.beginTransaction();
            sql = "INSERT INTO tSettings (poa) VALUES ('" + poa + "')";
            SettingsDB.execSQL(sql);
            SettingsDB.setTransactionSuccessful();
        } catch (SQLException e) {
            return;
        } finally {
            SettingsDB.endTransaction();
        }
    }

    public void delPOA() {
        try {
            SettingsDB.beginTransaction();
            sql = "DELETE from tSettings";
            SettingsDB.execSQL(sql);
            SettingsDB.setTransactionSuccessful();
        } catch (SQLException e) {
            return;
        } finally {
            SettingsDB.endTransaction();
        }
    }

    /**
     * Exposes the shared handle, so outside code runs against the same database and the same
     * transactions.
     */
    public SQLiteDatabase getSettingsDB() {
        return SettingsDB;
    }


    /**
     * Fetches a security key and returns the text of the first skey element in the XML reply. It
     * returns '' when offline, on a failed request, on a parse error, or for a reply without skey.
     */
    class GetSecurityKeyTask extends AsyncTask<String, Void, String> {
        String s = "";

        @Override
        protected String doInBackground(String... params) {
            s = "";
            if (ActivityBundlesManager.getInstance().isOnline()) {
                HttpGet httpGet = new HttpGet(params[0]);
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpResponse response;
                try {
                    response = httpClient.execute(httpGet);
                } catch (Exception e) {
                    ErrLogger.getLog().log(Level.WARNING, e.getMessage());
                    response = null;
                }

                if (response != null) {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder;
                    try {
                        builder = factory.newDocumentBuilder();
                        try {
                            Document doc = builder.parse(response.getEntity().getContent());
                            if (doc != null) {
                                NodeList nl = doc.getElementsByTagName("skey");
                                // A reply without skey gives an empty list, so item(0) is null and
                                // getTextContent throws; the catch below then sets ''.
                                if (nl != null) {
                                    Element e = (Element) nl.item(0);
                                    s = e.getTextContent();
                                } else {
                                    s = "";
                                }
                            } else {
                                s = "";
                            }
                        } catch (Exception e) {
                            s = "";
                        }
                    } catch (ParserConfigurationException e) {
                        s = "";
                    }
                } else
                    s = "";
            }
            return s;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    /**
     * Key fetch for a plain-text reply: the body is read line by line and joined without line
     * breaks. Example: the body '"abc"' gives abc. The method returns '' when offline, on a failed
     * request or for a status other than 200, and null if reading the body throws.
     */
    class GetSecurityKey_JSON_Task extends AsyncTask<String, Void, String> {
        String s = "";

        @Override
        protected String doInBackground(String... params) {
            s = "";
            String sckey = "";
            String json = "";
            if (ActivityBundlesManager.getInstance().isOnline()) {
                HttpGet httpGet = new HttpGet(params[0]);
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpResponse response;
                try {
                    response = httpClient.execute(httpGet);
                } catch (Exception e) {
                    ErrLogger.getLog().log(Level.WARNING, e.getMessage());
                    response = null;
                }

                if (response != null) {
                    StatusLine statusLine = response.getStatusLine();
                    // Only a 200 response is read; any other status leaves sckey as ''.
                    if (statusLine.getStatusCode() == 200) {
                        InputStream inputStream = null;
                        try {
                            inputStream = response.getEntity().getContent();
                        } catch (Exception e) {
                            ErrLogger.getLog().log(Level.SEVERE, "Error getEntity in GetSecurityKeyTask", e.getMessage());
                        }

                        if (inputStream != null) {
                            try {
                                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

                                StringBuffer sb = new StringBuffer();
                                String line = "";
                                while ((line = reader.readLine()) != null) {
                                    reader.toString();
                                    sb.append(line);
                                }
                                json = sb.toString();
                            } catch (OutOfMemoryError e) {
                                ErrLogger.getLog().log(Level.SEVERE, "Error converting result - OutOfMemoryError in GetSecurityKeyTask", e.getMessage());
                                return null;
                            } catch (Exception e) {

                                ErrLogger.getLog().log(Level.SEVERE, "Error converting result in GetSecurityKeyTask", e.getMessage());
                                return null;
                            } finally {
                                try {
                                    inputStream.close();
                                } catch (Exception a_e) {
                                    ErrLogger.getLog().log(Level.SEVERE, "Error close stream in GetSecurityKeyTask", a_e.getMessage());
                                }
                            }
                        }
                        // the key comes wrapped in one character on each side
                        sckey = json.substring(1, json.length() - 1);

                    }
                } else
                    sckey = "";
            }
            s = sckey;
            return s;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Downloads and stores the events of one car. params[0] is the request address and params[1]
     * the owner id. A new task is created per call, so its fields hold only this run's values. The
     * result is true only when at least one event was parsed and the batch committed, and false
     * when offline, on network or parse errors, with no events, or on a database error.
     */
    class SetAllEventsTask extends AsyncTask<String, Void, Boolean> {
        int id_owner = 0;
        boolean b = false;
        String id_event, datetime, edate, etime, type, gsm, gps, balance, sms, temperature, brk, cameras;

        @Override
        protected Boolean doInBackground(String... params) {
            // The id is parsed before the online check. A non-numeric id throws out of
            // doInBackground, and the waiting get() in the caller reports it as
            // ExecutionException.
            id_owner = Integer.valueOf(params[1]);
            if (ActivityBundlesManager.getInstance().isOnline()) {
                HttpGet httpGet = new HttpGet(params[0]);
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpResponse response;
                try {
                    response = httpClient.execute(httpGet);
                } catch (Exception e) {
                    ErrLogger.getLog().log(Level.WARNING, e.getMessage());
                    response = null;
                }

                if (response != null) {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder;
                    try {
                        builder = factory.newDocumentBuilder();
                        try {
                            Document doc = builder.parse(response.getEntity().getContent());
                            if (doc != null) {
                                NodeList nl = doc.getElementsByTagName("event");
                                int j = nl.getLength() - 1;
                                if (j >= 0) {
                                    try {
                                        SettingsDB.beginTransaction();
                                        // events are stored from the last node to the first
                                        for (int i = 0; i < nl.getLength(); i++) {
                                            Element e = (Element) nl.item(j);
                                            id_event = e.getAttribute("eventId");
                                            datetime = e.getAttribute("eventTime");
                                            Calendar c = Calendar.getInstance();
                                            // eventTime is a millisecond count. It becomes the
                                            // stored datetime text, whose first eight characters
                                            // give the date and characters 9 to 14 the time.
                                            c.setTimeInMillis(Long.valueOf(datetime));
                                            Date dd = c.getTime();
                                            datetime = cf.UnixDateTimeToFilter(dd);
                                            edate = cf.DateQweryToDate(datetime.substring(0, 8));
                                            etime = datetime.substring(9, 15);
                                            // A type that is not an integer makes Integer.valueOf
                                            // throw in the insert below. The outer catch turns
                                            // that into false after finally has rolled back the
                                            // batch.
                                            type = e.getAttribute("type");
                                            sql = "INSERT INTO tOwnerEvent (id_owner, id_event, datetime, date_event, time_event, type) " +
                                                    "VALUES (" + IsNullZnachInt(id_owner) + ",?,?," +
                                                    IsNullZnachInt(Integer.valueOf(edate)) + "," +
                                                    IsNullZnachInt(Integer.valueOf(etime)) + "," +
                                                    IsNullZnachInt(Integer.valueOf(type)) + ")";
                                            SettingsDB.execSQL(sql, new Object[]{id_event, datetime});
                                            j--;
                                        }
                                        SettingsDB.setTransactionSuccessful();
                                        b = true;
                                    } catch (SQLException e) {
                                        b = false;
                                    } finally {
                                        SettingsDB.endTransaction();
                                    }
                                } else {
                                    b = false;
                                }
                            } else {
                                b = false;
                            }
                        } catch (Exception e) {
                            b = false;
                        }
                    } catch (ParserConfigurationException e) {
                        b = false;
                    }
                } else
                    b = false;
            }
            return b;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
        }
    }

    /**
     * Downloads the GPS points of one car and stores those whose valid attribute is 'true', with
     * typedata 'gps' and an empty nmea. UpdateMarshrutNMEA fills that nmea in later for the rows
     * its view returns. The result is true when the list had at least one point and the batch
     * committed, even if every point was invalid.
     */
    class SetAllPointsTask extends AsyncTask<String, Void, Boolean> {
        int id_owner = 0;
        boolean b = false;
        Boolean valid = false;
        String id_event, datetime, mdate, mtime, lat, lon, course, speed, nmea;

        @Override
        protected Boolean doInBackground(String... params) {
            // Same id parsing as in SetAllEventsTask; a bad id surfaces in SetAllPoints as
            // ExecutionException.
            id_owner = Integer.valueOf(params[1]);
            if (ActivityBundlesManager.getInstance().isOnline()) {
                HttpGet httpGet = new HttpGet(params[0]);
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpResponse response;
                try {
                    response = httpClient.execute(httpGet);
                } catch (Exception e) {
                    ErrLogger.getLog().log(Level.WARNING, e.getMessage());
                    response = null;
                }

                if (response != null) {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder;
                    try {
                        builder = factory.newDocumentBuilder();
                        try {
                            Document doc = builder.parse(response.getEntity().getContent());
                            if (doc != null) {
                                NodeList nl = doc.getElementsByTagName("gps");
                                int j = nl.getLength() - 1;
                                if (j >= 0) {
                                    try {
                                        SettingsDB.beginTransaction();
                                        for (int i = 0; i < nl.getLength(); i++) {
                                            Element e = (Element) nl.item(j);
                                            datetime = e.getAttribute("eventTime");
                                            Calendar c = Calendar.getInstance();
                                            c.setTimeInMillis(Long.valueOf(datetime));
                                            Date dd = c.getTime();
                                            datetime = cf.UnixDateTimeToFilter(dd);
                                            mdate = cf.DateQweryToDate(datetime.substring(0, 8));
                                            mtime = datetime.substring(9, 15);
                                            lat = e.getAttribute("latitude");
                                            lon = e.getAttribute("longitude");
                                            course = e.getAttribute("course");
                                            speed = e.getAttribute("speed");
                                            id_event = e.getAttribute("eventId").trim();
                                            valid = Boolean.valueOf(e.getAttribute("valid"));
                                            nmea = "";
                                            // Invalid points are skipped, but j still steps down,
                                            // so the reverse walk stays aligned with the loop
                                            // count.
                                            if (valid) {
                                                sql = "INSERT INTO tOwnerMarshrut (" +
                                                        "id_owner," +
                                                        "id_event,datetime,date_mrsh,time_mrsh," +
                                                        "lat,lon,course,speed,nmea,typedata" +
                                                        ") VALUES (" +
                                                        IsNullZnachInt(id_owner) + ",?,?," +
                                                        IsNullZnachInt(Integer.valueOf(mdate)) + "," +
                                                        IsNullZnachInt(Integer.valueOf(mtime)) + "," +
                                                        IsNullZnachFloat(Float.valueOf(lat)) + "," +
                                                        IsNullZnachFloat(Float.valueOf(lon)) + "," +
                                                        IsNullZnachFloat(Float.valueOf(course)) + "," +
                                                        IsNullZnachFloat(Float.valueOf(speed)) + "," +
                                                        "'','gps')";
                                                SettingsDB.execSQL(sql, new Object[]{id_event, datetime});
                                            }
                                            j--;
                                        }
                                        SettingsDB.setTransactionSuccessful();
                                        b = true;
                                    } catch (SQLException e) {
                                        b = false;
                                    } finally {
                                        SettingsDB.endTransaction();
                                    }
                                } else {
                                    b = false;
                                }
                            } else {
                                b = false;
                            }
                        } catch (Exception e) {
                            b = false;
                        }
                    } catch (ParserConfigurationException e) {
                        b = false;
                    }
                } else
                    b = false;
            }
            return b;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
        }
    }

    /**
     * Downloads the GSM cell records of one car. For each cell that MsGeocoder.RqsLocation can
     * place, it stores a position with course and speed '0' and typedata 'gsm'. Cells without a
     * position are skipped, and the result is true once a non-empty list has been processed and
     * committed.
     */
    class SetAllPointsGSMTask extends AsyncTask<String, Void, Boolean> {
        int id_owner = 0;
        boolean b = false;
        Boolean valid = false;
        String id_event, datetime, date_event, time_event, lat, lon, course, speed, nmea, cid, nc, cc, lac;

        @Override
        protected Boolean doInBackground(String... params) {
            id_owner = Integer.valueOf(params[1]);
            if (ActivityBundlesManager.getInstance().isOnline()) {
                HttpGet httpGet = new HttpGet(params[0]);
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpResponse response;
                try {
                    response = httpClient.execute(httpGet);
                } catch (Exception e) {
                    ErrLogger.getLog().log(Level.WARNING, e.getMessage());
                    response = null;
                }

                if (response != null) {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder;
                    try {
                        builder = factory.newDocumentBuilder();
                        try {
                            Document doc = builder.parse(response.getEntity().getContent());
                            if (doc != null) {
                                NodeList nl_gsm = doc.getElementsByTagName("gsm");
                                int j = nl_gsm.getLength() - 1;
                                if (j >= 0) {
                                    try {
                                        SettingsDB.beginTransaction();
                                        for (int i = 0; i < nl_gsm.getLength(); i++) {
                                            Element eb = (Element) nl_gsm.item(j);
                                            String sd = eb.getAttribute("eventTime");
                                            Calendar c = Calendar.getInstance();
                                            c.setTimeInMillis(Long.valueOf(sd));
                                            Date dd = c.getTime();
                                            datetime = cf.UnixDateTimeToFilter(dd);
                                            date_event = cf.DateQweryToDate(datetime.substring(0, 8));
                                            time_event = datetime.substring(9, 15);
                                            id_event = eb.getAttribute("eventId");
                                            cid = eb.getAttribute("cid");
                                            nc = eb.getAttribute("nc");
                                            cc = eb.getAttribute("cc");
                                            lac = eb.getAttribute("lac");
                                            course = "0";
                                            speed = "0";
                                            // position is looked up from the GSM cell id and area code
                                            LatLng ll = MsGeocoder.RqsLocation(Integer.valueOf(cid), Integer.valueOf(lac));
                                            if (ll != null) {
                                            lat = String.valueOf(ll.latitude);
                                            lon = String.valueOf(ll.longitude);
                                            nmea = "";
                                                sql = "INSERT INTO tOwnerMarshrut (" +
                                                        "id_owner, id_event,datetime,date_mrsh,time_mrsh," +
                                                        "lat,lon,course,speed,nmea,typedata" +
                                                        ") VALUES (" +
                                                        IsNullZnachInt(id_owner) + ",?,?," +
                                                        IsNullZnachInt(Integer.valueOf(date_event)) + "," +
                                                        IsNullZnachInt(Integer.valueOf(time_event)) + "," +
                                                        IsNullZnachFloat(Float.valueOf(lat)) + "," +
                                                        IsNullZnachFloat(Float.valueOf(lon)) + "," +
                                                        IsNullZnachFloat(Float.valueOf(course)) + "," +
                                                        IsNullZnachFloat(Float.valueOf(speed)) + "," +
                                                        "'','gsm')";
                                                SettingsDB.execSQL(sql, new Object[]{id_event, datetime});
                                            }
                                            j--;
                                        }
                                        SettingsDB.setTransactionSuccessful();
                                        b = true;
                                    } catch (SQLException e) {
                                        b = false;
                                    } finally {
                                        SettingsDB.endTransaction();
                                    }
                                } else {
                                    b = false;
                                }
                            } else {
                                b = false;
                            }
                        } catch (Exception e) {
                            b = false;
                        }
                    } catch (ParserConfigurationException e) {
                        b = false;
                    }
                } else
                    b = false;
            }
            return b;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
        }
    }

    /**
     * Replaces one car's telemetry row for one day. params are the request address, the owner id
     * and the date key. The old row is deleted and the new one inserted in the same transaction,
     * so any failure also rolls back the delete and the old row stays.
     */
    class SetAllTelemetryaTask extends AsyncTask<String, Void, Boolean> {
        int id_owner = 0;
        boolean b = false;
        String engineTime, mileage, averageCalculateSpeed, averageGpsSpeed, maxSpeed, waysCount, standsCount, date_tel, date_tel_qw;

        @Override
        protected Boolean doInBackground(String... params) {
            id_owner = Integer.valueOf(params[1]);
            if (ActivityBundlesManager.getInstance().isOnline()) {
                HttpGet httpGet = new HttpGet(params[0]);
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpResponse response;
                try {
                    response = httpClient.execute(httpGet);
                } catch (Exception e) {
                    ErrLogger.getLog().log(Level.WARNING, e.getMessage());
                    response = null;
                }

                if (response != null) {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder;
                    try {
                        builder = factory.newDocumentBuilder();
                        try {
                            Document doc = builder.parse(response.getEntity().getContent());
                            if (doc != null) {
                                NodeList nl = doc.getElementsByTagName("telemetry");
                                try {
                                    SettingsDB.beginTransaction();
                                    date_tel = params[2];
                                    // The date key is parsed as an int and spliced in, and the
                                    // same value becomes date_tel of the new row, so each day
                                    // holds at most one row per car.
                                    sql = "DELETE FROM tOwnerTelemetry WHERE id_owner = " + String.valueOf(id_owner) + " and date_tel = " + IsNullZnachInt(Integer.valueOf(date_tel));
                                    SettingsDB.execSQL(sql);
                                    // With no telemetry element, item(0) is null. The exception is
                                    // not an SQLException, so finally rolls back the delete and
                                    // the outer catch returns false.
                                    Element e = (Element) nl.item(0);
                                    // engineTime arrives in milliseconds and is stored in whole
                                    // minutes: 5,400,000 gives 90.
                                    engineTime = String.valueOf(TimeUnit.MILLISECONDS.toMinutes(Long.valueOf(e.getAttribute("engineTime"))));
                                    // mileage is divided by 1000 and rounded to one decimal, with
                                    // a locale comma turned into a dot: 12345 gives 12.345 and
                                    // then '12.3'.
                                    mileage = String.valueOf((Double.valueOf(e.getAttribute("mileage")) / 1000));
                                    mileage = String.format("%.1f", Float.valueOf(mileage)).replace(",", ".");
                                    // A 'NaN' speed is stored as 0. Otherwise averageSpeed fills
                                    // both average columns with the same formatted value.
                                    if (e.getAttribute("averageSpeed").equals("NaN")) {
                                        averageCalculateSpeed = "0";
                                        averageGpsSpeed = "0";
                                    } else {
                                        averageCalculateSpeed = String.format("%.1f", Float.valueOf(e.getAttribute("averageSpeed"))).replace(",", ".");
                                        averageGpsSpeed = String.format("%.1f", Float.valueOf(e.getAttribute("averageSpeed"))).replace(",", ".");
                                    }
                                    if (e.getAttribute("maxSpeed").equals("NaN"))
                                        maxSpeed = "0";
                                    else
                                        maxSpeed = String.format("%.1f", Float.valueOf(e.getAttribute("maxSpeed"))).replace(",", ".");
                                    waysCount = e.getAttribute("waysCount");
                                    standsCount = e.getAttribute("standsCount");
                                    sql = "INSERT INTO tOwnerTelemetry (" +
                                            "id_owner, date_tel, engineTime, mileage, averageCalculateSpeed, averageGpsSpeed, maxSpeed, waysCount, standsCount" +
                                            ") VALUES (" +
                                            IsNullZnachInt(id_owner) + "," +
                                            IsNullZnachInt(Integer.valueOf(date_tel)) + "," +
                                            IsNullZnachInt(Integer.valueOf(engineTime)) + "," +
                                            IsNullZnachFloat(Float.valueOf(mileage)) + "," +
                                            IsNullZnachFloat(Float.valueOf(averageCalculateSpeed)) + "," +
                                            IsNullZnachFloat(Float.valueOf(averageGpsSpeed)) + "," +
                                            IsNullZnachFloat(Float.valueOf(maxSpeed)) + "," +
                                            IsNullZnachInt(Integer.valueOf(waysCount)) + "," +
                                            IsNullZnachInt(Integer.valueOf(standsCount)) + ")";
                                    SettingsDB.execSQL(sql);
                                    SettingsDB.setTransactionSuccessful();
                                    b = true;
                                } catch (SQLException e) {
                                    b = false;
                                } finally {
                                    SettingsDB.endTransaction();
                                }
                            } else {
                                b = false;
                            }
                        } catch (Exception e) {
                            b = false;
                        }
                    } catch (ParserConfigurationException e) {
                        b = false;
                    }
                } else
                    b = false;
            }
            return b;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
        }
    }

    /**
     * Downloads the latest status of one car on the thread pool and replaces its tStatus row.
     * params[0] is the request address and params[1] the owner id. The fields start from defaults,
     * and those defaults are what gets written for any section missing from the reply.
     */
    class SetStatusTask extends AsyncTask<String, Void, Boolean> {
        String datetime = "",
                datetimechanel = "",
                date_status = "",
                time_status = "",
                balance = "",
                lat = "0",
                lon = "0",
                course = "0",
                speed = "0",
                main_voltage = "0",
                reserved_voltage = "0",
                gpsDetected = "false",
                guardMode = "false",
                powerNormal = "false",
                rel1 = "false",
                rel2 = "false",
                stEngine = "false",
                stGPRSRegister = "false",
                stGPRSRegisterRoam = "false",
                stGPS = "false",
                stGPSValid = "false",
                stGSMRegister = "false",
                stGSMRegisterRoam = "false",
                stGuard = "false",
                stInput1 = "false",
                stInput2 = "false",
                stInput3 = "false",
                stInput4 = "false",
                stMainPower = "false",
                stMainPowerLevNormal = "false",
                stReservPower = "false",
                stReservPowerLevNormal = "false",
                stZoneAccessoryOn = "false",
                stZoneDoor = "false",
                stZoneHood = "false",
                stZoneIgnitionOn = "false",
                stZoneTrunk = "false",
                nmea = "",
                stTemperature = "0",
                stChanel = "false",
                stValet = "false";
        int id_owner = 0;
        /**
         * Counts the sections found in the reply; at 0, nothing is written and the result is
         * false.
         */
        int DocElement = 0;
        boolean b = false;

        @Override
        protected Boolean doInBackground(String... params) {
            id_owner = Integer.valueOf(params[1]);
            if (ActivityBundlesManager.getInstance().isOnline()) {
                HttpGet httpGet = new HttpGet(params[0]);
                DefaultHttpClient client = new DefaultHttpClient();
                HttpResponse response;
                try {
                    response = client.execute(httpGet);
                } catch (Exception e) {
                    ErrLogger.getLog().log(Level.WARNING, e.getMessage());
                    response = null;
                }

                if (response != null) {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder;
                    try {
                        builder = factory.newDocumentBuilder();
                        try {
                            Document doc = builder.parse(response.getEntity().getContent());
                            if (doc != null) {
                                // The status time defaults to now and is replaced by the event
                                // time when an event element exists.
                                datetime = cf.UnixDateTimeToFilter(new Date());
                                date_status = cf.DateQweryToDate(datetime.substring(0, 8));
                                time_status = datetime.substring(9, 15);
                                NodeList nl_event = doc.getElementsByTagName("event");
                                if (nl_event != null) {
                                    if (nl_event.getLength() > 0) {
                                        Element ee = (Element) nl_event.item(0);
                                        String sd = ee.getAttribute("eventTime");
                                        Calendar c = Calendar.getInstance();
                                        c.setTimeInMillis(Long.valueOf(sd));
                                        Date dd = c.getTime();
                                        Calendar cc = Calendar.getInstance();
                                        cc.setTime(new Date());
                                        long t1 = cc.getTime().getTime();
                                        long t2 = dd.getTime();
                                        // toMinutes truncates: a gap of 650,000 ms gives 10 and
                                        // keeps the channel 'true', while 660,000 ms gives 11 and
                                        // 'false'.
                                        int min = (int) TimeUnit.MILLISECONDS.toMinutes(t1 - t2);
                                        if (min <= 10)
                                            stChanel = "true";
                                        else
                                            stChanel = "false";
                                        datetime = cf.UnixDateTimeToFilter(dd);
                                        date_status = cf.DateQweryToDate(datetime.substring(0, 8));
                                        time_status = datetime.substring(9, 15);
                                        DocElement++;
                                    }
                                }
                                NodeList nl_balance = doc.getElementsByTagName("balance");
                                if (nl_balance != null) {
                                    if (nl_balance.getLength() > 0) {
                                        Element eb = (Element) nl_balance.item(0);
                                        balance = eb.getAttribute("value");
                                        Matcher m = balancePattern.matcher(balance);
                                        if (m.find()) {
                                            balance = m.group(0).replaceAll(",", ".");
                                        }
                                        DocElement++;
                                    }
                                }
                                NodeList nl_gps = doc.getElementsByTagName("gps");
                                if (nl_gps != null) {
                                    if (nl_gps.getLength() > 0) {
                                        Element eg = (Element) nl_gps.item(0);
                                        lat = eg.getAttribute("latitude");
                                        lon = eg.getAttribute("longitude");
                                        Double dlat, dlon;
                                        dlat = Double.valueOf(lat);
                                        dlon = Double.valueOf(lon);
                                        nmea = MsGeocoder.getAddressByLocation(dlat, dlon, 1);
                                        nmea = nmea.replace("'", "-MIN-");
                                        course = eg.getAttribute("course");
                                        speed = eg.getAttribute("speed");
                                        DocElement++;
                                    } else {
                                        // A missing gps element overrides the '0' defaults with
                                        // '-9999', so the insert writes NULL coordinates and the
                                        // text '-9999' as the address.
                                        lat = "-9999";
                                        lon = "-9999";
                                        course = "-9999";
                                        speed = "-9999";
                                        nmea = "-9999";
                                    }
                                } else {
                                    lat = "-9999";
                                    lon = "-9999";
                                    course = "-9999";
                                    speed = "-9999";
                                    nmea = "-9999";
                                }
                                NodeList nl_voltage = doc.getElementsByTagName("voltage");
                                if (nl_voltage != null) {
                                    if (nl_voltage.getLength() > 0) {
                                        Element ev = (Element) nl_voltage.item(0);
                                        main_voltage = ev.getAttribute("main");
                                        reserved_voltage = ev.getAttribute("reserved");
                                        DocElement++;
                                    }
                                }
                                NodeList nl_contact = doc.getElementsByTagName("status");
                                if (nl_contact != null) {
                                    if (nl_contact.getLength() > 0) {
                                        Element ec = (Element) nl_contact.item(0);
                                        gpsDetected = ec.getAttribute("gpsValid");
                                        guardMode = ec.getAttribute("guard");
                                        powerNormal = ec.getAttribute("mainPowerNormal");
                                        rel1 = ec.getAttribute("relay1");
                                        rel2 = ec.getAttribute("relay2");

                                        stEngine = ec.getAttribute("engine");
                                        stGPRSRegister = ec.getAttribute("gprs");
                                        stGPRSRegisterRoam = ec.getAttribute("gprsRoaming");
                                        stGPS = ec.getAttribute("gpsValid");
                                        stGPSValid = ec.getAttribute("gpsValid");
                                        stGSMRegister = ec.getAttribute("gsm");
                                        stGSMRegisterRoam = ec.getAttribute("gsmRoaming");
                                        stGuard = ec.getAttribute("guard");
                                        stInput1 = ec.getAttribute("input1");
                                        stInput2 = ec.getAttribute("input2");
                                        stInput3 = ec.getAttribute("input3");
                                        stInput4 = ec.getAttribute("input4");
                                        stMainPower = ec.getAttribute("mainPower");
                                        // As in SetStatusWidget, additionalPower overwrites the
                                        // value just read from mainPowerNormal, and the insert
                                        // stores its negation.
                                        powerNormal = ec.getAttribute("additionalPower");
                                        stMainPowerLevNormal = ec.getAttribute("mainPowerNormal");
                                        stReservPower = ec.getAttribute("reservePower");
                                        stReservPowerLevNormal = ec.getAttribute("reservePowerNormal");
                                        stZoneAccessoryOn = ec.getAttribute("accessory");
                                        stZoneDoor = ec.getAttribute("door");
                                        stZoneHood = ec.getAttribute("hood");
                                        stZoneIgnitionOn = ec.getAttribute("realIgnition");
                                        stZoneTrunk = ec.getAttribute("trunk");
                                        stValet = ec.getAttribute("valet");
                                        DocElement++;
                                    }
                                }
                                NodeList nl_temperature = doc.getElementsByTagName("temperature");
                                if (nl_temperature != null) {
                                    if (nl_temperature.getLength() > 0) {
                                        Element ev = (Element) nl_temperature.item(0);
                                        stTemperature = ev.getAttribute("value");
                                        DocElement++;
                                    }
                                }
                                if (DocElement != 0) {
                                    try {
                                        SettingsDB.beginTransaction();
                                        // The delete commits on its own before the insert begins,
                                        // so a failed insert leaves the car with no status row.
                                        sql = "DELETE from tStatus where id_owner = " + id_owner;
                                        SettingsDB.execSQL(sql);
                                        SettingsDB.setTransactionSuccessful();
                                    } catch (SQLException e) {
                                    } finally {
                                        SettingsDB.endTransaction();
                                    }
                                    try {
                                        SettingsDB.beginTransaction();
                                        sql = "INSERT INTO tStatus (id_owner, datetime, date_status, time_status, balance" +
                                                ", lat, lon, course, speed, main_voltage, reserved_voltage" +
                                                ", gpsDetected, guardMode, powerNormal, rel1, rel2" +
                                                ", stEngine, stGPRSRegister, stGPRSRegisterRoam, stGPS, stGPSValid" +
                                                ", stGSMRegister, stGSMRegisterRoam, stGuard, stInput1, stInput2" +
                                                ", stInput3, stInput4, stMainPower, stMainPowerLevNormal, stReservPower" +
                                                ", stReservPowerLevNormal, stZoneAccessoryOn, stZoneDoor, stZoneHood, stZoneIgnitionOn" +
                                                ", stZoneTrunk, Adress, stTemperature, stChanel, stValet) " +
                                                "VALUES (" + IsNullZnachInt(id_owner) + ",?," +
                                                IsNullZnachInt(Integer.valueOf(date_status)) + "," +
                                                IsNullZnachInt(Integer.valueOf(time_status)) + ",?," +
                                                IsNullZnachFloat(Float.valueOf(lat)) + "," +
                                                IsNullZnachFloat(Float.valueOf(lon)) + "," +
                                                IsNullZnachFloat(Float.valueOf(course)) + "," +
                                                IsNullZnachFloat(Float.valueOf(speed)) + ",?,?," +
                                                IsNullZnachBoolean(Boolean.valueOf(gpsDetected)) + "," +
                                                IsNullZnachBoolean(Boolean.valueOf(guardMode)) + "," +
                                                IsNullZnachBoolean(!Boolean.valueOf(powerNormal)) + "," +
                                                IsNullZnachBoolean(Boolean.valueOf(rel1)) + "," +
                                                IsNullZnachBoolean(Boolean.valueOf(rel2)) + "," +
                                                IsNullZnachBoolean(Boolean.valueOf(stEngine)) + "," +
                                                IsNullZnachBoolean(Boolean.valueOf(stGPRSRegister)) + "," +
                                                IsNullZnachBoolean(Boolean.valueOf(stGPRSRegisterRoam)) + "," +
                                                IsNullZnachBoolean(Boolean.valueOf(stGPS)) + "," +
                                                IsNullZnachBoolean(Boolean.valueOf(stGPSValid)) + "," +
                                                IsNullZnachBoolean(Boolean.valueOf(stGSMRegister)) + "," +
                                                IsNullZnachBoolean(Boolean.valueOf(stGSMRegisterRoam)) + "," +
                                                IsNullZnachBoolean(Boolean.valueOf(stGuard)) + "," +
                                                IsNullZnachBoolean(Boolean.valueOf(stInput1)) + "," +
                                                IsNullZnachBoolean(Boolean.valueOf(stInput2)) + "," +
                                                IsNullZnachBoolean(Boolean.valueOf(stInput3)) + "," +
                                                IsNullZnachBoolean(Boolean.valueOf(stInput4)) + "," +
                                                IsNullZnachBoolean(Boolean.valueOf(stMainPower)) + "," +
                                                IsNullZnachBoolean(Boolean.valueOf(stMainPowerLevNormal)) + "," +
                                                IsNullZnachBoolean(Boolean.valueOf(stReservPower)) + "," +
                                                IsNullZnachBoolean(Boolean.valueOf(stReservPowerLevNormal)) + "," +
                                                IsNullZnachBoolean(Boolean.valueOf(stZoneAccessoryOn)) + "," +
                                                IsNullZnachBoolean(Boolean.valueOf(stZoneDoor)) + "," +
                                                IsNullZnachBoolean(Boolean.valueOf(stZoneHood)) + "," +
                                                IsNullZnachBoolean(Boolean.valueOf(stZoneIgnitionOn)) + "," +
                                                IsNullZnachBoolean(Boolean.valueOf(stZoneTrunk)) + ",?," +
                                                IsNullZnachFloat(Float.valueOf(stTemperature)) + "," +
                                                IsNullZnachBoolean(Boolean.valueOf(stChanel)) + "," +
                                                IsNullZnachBoolean(Boolean.valueOf(stValet)) + ")";
                                        // The five bound values fill the placeholders in order:
                                        // datetime, balance, main voltage, reserve voltage,
                                        // address.
                                        SettingsDB.execSQL(sql, new Object[]{datetime, balance, main_voltage, reserved_voltage, nmea});
                                        SettingsDB.setTransactionSuccessful();
                                        b = true;
                                    } catch (SQLException e) {
                                        b = false;
                                    } finally {
                                        SettingsDB.endTransaction();
                                    }
                                } else {
                                    b = false;
                                }
                            } else {
                                b = false;
                            }
                        } catch (Exception e) {
                            b = false;
                        }
                    } catch (ParserConfigurationException e) {
                        b = false;
                    }
                } else
                    b = false;
            }
            return b;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
        }
    }

}
