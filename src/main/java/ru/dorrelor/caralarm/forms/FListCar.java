/*
 * Lists the cars that DBWork returns and lets the user choose the active one. RecreateList turns
 * the three parallel arrays from GetAllActiveCar (icon names, names, ids) into rows for a
 * SimpleAdapter each time the screen starts or resumes. A tap reads the row's id, stores it
 * through UpdateActiveOwnerID, sends CHANGE_ACTIVECAR to the handler held by
 * ActivityBundlesManager and closes the screen.
 */
package ru.dorrelor.caralarm.forms;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import ru.dorrelor.caralarm.R;
import ru.dorrelor.caralarm.base.DBWork;
import ru.dorrelor.caralarm.utils.ActivityBundlesManager;
import ru.dorrelor.caralarm.utils.DorrelorPGSMHandler;

public class FListCar extends Activity {
    Resources res;
    ListView ListAllCar;
    /**
     * Row 0 holds icon names, row 1 names and row 2 ids; one index across all three describes one
     * car.
     */
    String[][] s;
    String[] iconActivecar, nameActivecar, idActivecar;
    private DBWork DBW;
    private ArrayList<HashMap<String, Object>> ActivecarIcon;
    private static final String ICONACTIVECAR = "iactivecar";
    private static final String NAMEACTIVECAR = "nameactivecar";
    private static final String IDACTIVECAR = "idactivecar";
    SharedPreferences prefs;
    SharedPreferences.Editor editprefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f_activecar);
        res = getResources();
        DBW = new DBWork(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        ListAllCar = (ListView) findViewById(R.id.ListAllCar);
        onStart();
        ListAllCar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                onListItemClick(ListAllCar, view, position, id);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The list is rebuilt whenever the screen is shown again, so cars changed elsewhere appear
        // on return.
        RecreateList();
    }

    @Override
    public void onResume() {
        super.onResume();
        RecreateList();
    }

    /**
     * Формирует список имеющихся авто
     */
    public void RecreateList() {
        s = DBW.GetAllActiveCar();
        // A null result leaves the current adapter in place, so the list keeps its last rows, or
        // stays empty on first display.
        if (s != null) {
            iconActivecar = s[0];
            nameActivecar = s[1];
            idActivecar = s[2];
            ActivecarIcon = new ArrayList<HashMap<String, Object>>();
            HashMap<String, Object> ci;
            // The loop length comes from the icon row, so the name and id rows need at least as
            // many entries.
            for (int i = 0; i < iconActivecar.length; i++) {
                ci = new HashMap<String, Object>();
                // The icon name is turned into a drawable id for the row; a name with no drawable
                // gives 0.
                ci.put(ICONACTIVECAR,
                        res.getIdentifier(iconActivecar[i], "drawable",
                                getPackageName()));
                ci.put(NAMEACTIVECAR, nameActivecar[i]);
                ci.put(IDACTIVECAR, idActivecar[i]);
                ActivecarIcon.add(ci);
            }
            // Keys and view ids pair by position; the id is also bound to a view, so each row
            // carries its car id.
            String[] from = { ICONACTIVECAR, NAMEACTIVECAR, IDACTIVECAR };
            int[] to = { R.id.iconactivecar, R.id.nameactivecar,
                    R.id.idactivecar };
            SimpleAdapter adapter = new SimpleAdapter(this, ActivecarIcon,
                    R.layout.row_listview_activecar, from, to);
            ListAllCar.setAdapter(adapter);
            ListAllCar.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            ListAllCar.invalidate();
        }
    }

    public void onListItemClick(ListView l, View v, int position, long id) {
        // The adapter item is the HashMap built in RecreateList, which is why the id is read back
        // under IDACTIVECAR.
        Object obj = ListAllCar.getAdapter().getItem(position);
        String idcar = (String) ((HashMap<String, Object>) obj).get(IDACTIVECAR);
        DBW.UpdateActiveOwnerID(idcar);
        DorrelorPGSMHandler connectHandler = ActivityBundlesManager.getInstance()
                .getMspgsmhandler();
        // The message carries only the CHANGE_ACTIVECAR code and a null object.
        Message a_message = Message.obtain(connectHandler, DorrelorPGSMHandler.CHANGE_ACTIVECAR, null);
        connectHandler.sendMessage(a_message);
        RecreateList();
        finish();
    }
}
