/*
 * Shows a car's last stored position, its recorded routes and its event, alarm and trip lists on a
 * map screen with a switchable list panel. Data comes from DBWork. Background tasks fill shared
 * array fields (filemap, baloonmap, sEvents, sAlarms, sTelemetrya, sRoutes), and their
 * onPostExecute methods turn those arrays into polylines, markers and SimpleAdapter rows. The map
 * base layer is picked by an index kept in ActivityBundlesManager. getTileOverlay applies that
 * index and also sets the zoom ceiling that getActualZoom clamps to. A one-second Runnable on a
 * static Handler hides the layer menu after a countdown and reloads everything when the shared
 * update flag is set.
 */
package ru.dorrelor.caralarm.forms;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;

import ru.dorrelor.caralarm.R;
import ru.dorrelor.caralarm.base.ConverterFunc;
import ru.dorrelor.caralarm.base.DBWork;
import ru.dorrelor.caralarm.maputils.CaUrlTileProvider;
import ru.dorrelor.caralarm.maputils.Convert;
import ru.dorrelor.caralarm.maputils.MsGeocoder;
import ru.dorrelor.caralarm.task.AsyncTask;
import ru.dorrelor.caralarm.utils.ActivityBundlesManager;
import ru.dorrelor.caralarm.utils.ErrLogger;
import ru.dorrelor.caralarm.utils.DorrelorPGSMHandler;
import ru.dorrelor.caralarm.utils.SendDialog;

/**
 * класс для получения маршрута и событий на гогл карты
 */

public class FLocation extends FragmentActivity implements View.OnClickListener,
														    GooglePlayServicesClient.ConnectionCallbacks, 
														    GooglePlayServicesClient.OnConnectionFailedListener, 
														    LocationListener,
														    GoogleMap.OnMyLocationButtonClickListener,
														    GoogleMap.OnCameraChangeListener{

	private ImageView b_status_left;
	private ImageView b_status_right;
	private ImageButton btn_gmapLayers;
	private ImageButton btn_gmapallroutes;
	private ImageButton btn_gmapcars;
	private ImageButton btn_gmapiam;
	private ImageButton btn_gmapruller;
	private Button b_gmnormal;
	private Button b_gmsattelite;
	private Button b_gmterrain;
	private Button b_gmTraffic;
	private Button b_gmMF;
	private Button b_gmOSM;
	private Button b_gmYandex;
	private Button b_gmYandexPeople;
	private Button b_gmNavitel;
	private Button b_gm2GIS;
	private Button b_gmMAILRU;
	private Button b_gmMicrosoft;
	private Button b_gmBing;
	private Button b_gmBingSattelite;
	private Button b_gmNokiaOviStreet;
	private Button b_gmNokiaOviStreetGrey;
	private Button b_gmNokiaOviSattelite;
	private Button b_gmNokiaOviTerrain;
	private Button b_gmESRI_map;
	private Button b_gmESRI_sattelite;
	private Button b_gmESRI_topo;
	private Button b_gmArcGIS;
	private Button b_gmCloudMadeDay;
	private Button b_gmCloudMadeNight;
	private Button b_gmMapQuestMap;
	private Button b_gmMapQuestSat;
	private TextView ll_pageevent;
	private TextView ll_pagealarm;
	private TextView ll_pageroute;
	private TextView tv_routeevent;
	private TextView tv_routealarm;
	private TextView tv_routeroute;
	private TextView tv_stcarname;
	private LinearLayout ll_status_button;
	private LinearLayout ll_button_GoogleTile;
	private LinearLayout ll_map;
	private LinearLayout ll_event;
	private LinearLayout ll_route;
    /**
     * Null until setUpMapIfNeeded gets a map from the fragment; every drawing method dereferences
     * it without a check.
     */
    private GoogleMap myMapView;
    /**
     * The one custom tile layer added by getTileOverlay, kept so the next layer choice can remove
     * it first.
     */
    private TileOverlay tileOverlay;
    private CaUrlTileProvider tileProvider;    
    private LocationClient mLocationClient;
    /**
     * Toggle for the map/list switch: changeMapEventState increments it and treats 1 as "map
     * shown" and anything else as "list shown", then resets to 0.
     */
    public int mapeventstate = 1;
    /**
     * Selected list page, 1 = events, 2 = alarms, 3 = routes; also passed to FDialogLocation as
     * "typemarker".
     */
    public int eventpage = 1;
	/**
	 * Visibility requested for the layer-button panel; hideMapMenu reads this field, not its
	 * argument.
	 */
	private boolean mapvisible = false;
    /**
     * Ticks left before the timer hides the layer panel; set to 5 whenever a layer is applied or
     * the layer button is pressed.
     */
    private int	maptimer = 0;
    private Context ctx;  
    /**
     * Open-route flag shared by addRoutes and RecreateListRoutes; it is set on code 37 rows,
     * cleared on code 38 rows, and read only by addRoutes for code 39 rows.
     */
    private boolean startroute = false;
    /**
     * Static, so it is shared by every instance of this activity; each onCreate replaces it with a
     * new Handler.
     */
    static private  Handler flocationHandler;
    
	private ListView ListEvent;
	ListView ListTelemetrya;
	ListView ListGeoPoints;    
	/**
	 * Row data for ListEvent; starts empty so RecreateList can bind an adapter even before any
	 * event arrays have loaded.
	 */
	private ArrayList<HashMap<String,Object>> EventIcon = new ArrayList<HashMap<String,Object>>();
	private ArrayList<HashMap<String,Object>> TMIcon = null;
	private ArrayList<HashMap<String,Object>> GPIcon = null;
	
	/**
	 * Keys of the event row maps, matched by position to the view ids passed to the SimpleAdapter
	 * in RecreateList.
	 */
	private static final String  ICONEVENT  = "ievent";
	private static final String  TIMEEVENT  = "tevent";
	private static final String  SUBJEVENT  = "sevent";
	private static final String  LATEVENT  = "tlatevent";
	private static final String  LONEVENT  = "tlonevent";
	private static final String  ICONLINKVENT  = "ilevent";
	
	/**
	 * Keys of the single telemetry row map used by RecreateListTelemetrya.
	 */
	private static final String  ICONTM  = "itm";
	private static final String  TIMEDATE  = "dt";
	private static final String  TIMEENGINE  = "tengine";
	private static final String  MILEAGE  = "mileage";
	private static final String  AVERAGECALCSPEED  = "averageCalcSpeed";
	private static final String  AVERAGEGPSSPEED  = "averageGPSSpeed";
	private static final String  MAXSPEED  = "maxSpeed";
	private static final String  WAYSCOUNT  = "waysCount";
	private static final String  STANDSCOUNT  = "standsCount";

	/**
	 * Keys of the route and parking row maps built in RecreateListRoutes.
	 */
	private static final String  ICONGP  = "igp";
	private static final String  TIMEGP  = "tgp";
	private static final String  SUBJGP  = "sgp";
	private static final String  TIMEPR  = "tpr";
	private static final String  GPSPR   = "gpspr";
	
    private DBWork                     DBW;
	private Resources res;
	/**
	 * Marker rows from DBWork, read as [lat, lon, snippet, event code] by addBaloonRoute.
	 */
	private ArrayList<String[]> baloonmap;
    /**
     * Route rows from DBWork, read as [lat, lon, a value that must be positive for code 39 rows,
     * event code] by addRoutes.
     */
    private String[][]                 filemap;
	private ArrayList<LatLng> arrayPoints;
	private ArrayList<LatLng> arrayPointsBounds;
	
	private String[][] s;//for switch alarms or events
	/**
	 * Column-major event table: index 0 icon names, 1 times, 2 subjects, 3 latitudes, 4
	 * longitudes; sAlarms uses the same layout.
	 */
	private String[][] sEvents;
	private String[][] sAlarms;
	/**
	 * Row-major route table read by RecreateListRoutes: column 3 event code, 4 timestamp, 5
	 * position text.
	 */
	String[][] sRoutes;

	private String[] iconEvent;
	private String[] timeEvent;
	private String[] subjEvent;
	private String[] latEvent;
	private String[] lonEvent;

	/**
	 * Flat telemetry record; RecreateListTelemetrya reads indexes 0 to 8, so it needs at least
	 * nine entries.
	 */
	String[] sTelemetrya;
	String[] stelemetrya;
	String iconTM;
	String timedate;
	String timeEngine;
	String mileAge;
	String averCS;
	String averGPS;
	String maxS;
	String waysC;
	String standsC;
	
    /**
     * Local copy of the layer index from ActivityBundlesManager, refreshed before each use.
     */
    private int typeTileOverlay = 0;
    public long xx = 0;
    public long yy = 0;
    public int x_old = 0;
    public int y_old = 0;
    public int count = 0;
    /**
     * Creates the map first because addCarPosition, called further down, draws on it. The route
     * and list data are then loaded in the background, and the timer is started.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);	
    	setContentView(R.layout.f_location);
    	   	

		ctx = this.getApplicationContext();//Context		
		res = ctx.getResources();
				
    	// One DBWork is created per activity and shared by the synchronous car-position lookups
    	// and every background task.
    	DBW = new DBWork(ctx);
        // Must come before addCarPosition, which calls moveCamera and addMarker on myMapView.
        setUpMapIfNeeded();       
    	ll_status_button = (LinearLayout) findViewById(R.id.ll_status_button);
    	ll_map = (LinearLayout) findViewById(R.id.ll_map);
    	ll_event = (LinearLayout) findViewById(R.id.ll_event);
        ll_route = (LinearLayout) findViewById(R.id.ll_route);
    	
    	ll_pageevent = (TextView) findViewById(R.id.ll_pageevent);
    	ll_pagealarm = (TextView) findViewById(R.id.ll_pagealarm);
    	ll_pageroute = (TextView) findViewById(R.id.ll_pageroute);
    	ll_button_GoogleTile = (LinearLayout) findViewById(R.id.ll_button_GoogleTile);
    	tv_routeevent = (TextView) findViewById(R.id.tv_routeevent);
    	tv_routealarm = (TextView) findViewById(R.id.tv_routealarm);
    	tv_routeroute = (TextView) findViewById(R.id.tv_routeroute);
    	tv_stcarname = (TextView) findViewById(R.id.tv_stcarname);
    	b_gmnormal =  (Button) findViewById(R.id.b_gmnormal);
    	b_gmsattelite = (Button) findViewById(R.id.b_gmsattelite);
    	b_gmterrain = (Button) findViewById(R.id.b_gmterrain);
		b_gmTraffic = (Button) findViewById(R.id.b_gmTraffic);
		b_gmMF  =  (Button) findViewById(R.id.b_gmMF);
		b_gmOSM  =  (Button) findViewById(R.id.b_gmOSM);
		b_gmYandex  =  (Button) findViewById(R.id.b_gmYandex);
		b_gmYandexPeople  =  (Button) findViewById(R.id.b_gmYandexPeople);
		b_gmNavitel  =  (Button) findViewById(R.id.b_gmNavitel);
		b_gm2GIS  =  (Button) findViewById(R.id.b_gm2GIS);
		b_gmMAILRU  =  (Button) findViewById(R.id.b_gmMAILRU);
		b_gmMicrosoft  =  (Button) findViewById(R.id.b_gmMicrosoft);
		b_gmBing  =  (Button) findViewById(R.id.b_gmBing);
		b_gmBingSattelite  =  (Button) findViewById(R.id.b_gmBingSattelite);
		b_gmNokiaOviStreet = (Button) findViewById(R.id.b_gmNokiaOviStreet);
		b_gmNokiaOviStreetGrey = (Button) findViewById(R.id.b_gmNokiaOviStreetGrey);
		b_gmNokiaOviSattelite = (Button) findViewById(R.id.b_gmNokiaOviSattelite);
		b_gmNokiaOviTerrain = (Button) findViewById(R.id.b_gmNokiaOviTerrain);
		b_gmESRI_map = (Button) findViewById(R.id.b_gmESRI_map);
		b_gmESRI_sattelite = (Button) findViewById(R.id.b_gmESRI_sattelite);
		b_gmESRI_topo = (Button) findViewById(R.id.b_gmESRI_topo);
		b_gmArcGIS = (Button) findViewById(R.id.b_gmArcGIS);
		b_gmCloudMadeDay = (Button) findViewById(R.id.b_gmCloudMadeDay);
		b_gmCloudMadeNight = (Button) findViewById(R.id.b_gmCloudMadeNight);
		b_gmMapQuestMap = (Button) findViewById(R.id.b_gmMapQuestMap);
		b_gmMapQuestSat = (Button) findViewById(R.id.b_gmMapQuestSat);
    	btn_gmapLayers = (ImageButton) findViewById(R.id.btn_gmapLayers);
    	btn_gmapallroutes = (ImageButton) findViewById(R.id.btn_gmapallroutes);
    	btn_gmapcars = (ImageButton) findViewById(R.id.btn_gmapcars);
    	btn_gmapiam = (ImageButton) findViewById(R.id.btn_gmapiam);
    	btn_gmapruller = (ImageButton) findViewById(R.id.btn_gmapruller);
    	b_status_left = (ImageView) findViewById(R.id.b_status_left);
    	b_status_right =(ImageView) findViewById(R.id.b_status_right);

    	tv_stcarname.setOnClickListener(this);
    	b_gmnormal.setOnClickListener(this);
    	b_gmsattelite.setOnClickListener(this);
    	b_gmterrain.setOnClickListener(this);
		b_gmMF.setOnClickListener(this);
		b_gmOSM.setOnClickListener(this);
		b_gmYandex.setOnClickListener(this);
		b_gmYandexPeople.setOnClickListener(this);
		b_gmNavitel.setOnClickListener(this);
		b_gm2GIS.setOnClickListener(this);
		b_gmMAILRU .setOnClickListener(this);
		b_gmMicrosoft .setOnClickListener(this);
		b_gmBing .setOnClickListener(this);
		b_gmBingSattelite .setOnClickListener(this);
		b_gmNokiaOviStreet.setOnClickListener(this);
		b_gmNokiaOviStreetGrey.setOnClickListener(this);
		b_gmNokiaOviSattelite.setOnClickListener(this);
		b_gmNokiaOviTerrain.setOnClickListener(this);
		b_gmESRI_map.setOnClickListener(this);
		b_gmESRI_sattelite.setOnClickListener(this);
		b_gmESRI_topo.setOnClickListener(this);
		b_gmArcGIS.setOnClickListener(this);
		b_gmCloudMadeDay.setOnClickListener(this);
		b_gmCloudMadeNight.setOnClickListener(this);
		b_gmMapQuestMap.setOnClickListener(this);
		b_gmMapQuestSat.setOnClickListener(this);
		b_gmTraffic.setOnClickListener(this);		
		btn_gmapLayers.setOnClickListener(this);

    	btn_gmapallroutes.setOnClickListener(this);
    	btn_gmapcars.setOnClickListener(this);
    	btn_gmapiam.setOnClickListener(this);
    	btn_gmapruller.setOnClickListener(this);
    	b_status_left.setOnClickListener(this);
    	b_status_right.setOnClickListener(this);
    	ll_pageevent.setOnClickListener(this);
    	ll_pagealarm.setOnClickListener(this);
        ll_pageroute.setOnClickListener(this);
        tv_routeevent.setOnClickListener(this);
    	tv_routealarm.setOnClickListener(this);
        tv_routeroute.setOnClickListener(this);    
    	
    	// Draws the car marker at once from the database; GetRouteTask later calls
    	// myMapView.clear(), which removes it, and then redraws either routes or the car again.
    	addCarPosition();
    	// The argument is ignored; this only starts GetRouteTask.
    	updateWithNewLocation(null);
    	//List get
    	updateAllList();
    	//List Event

		ListEvent= (ListView) findViewById(R.id.ListEvent); 
 		// All three list listeners route to onListItemClick, which acts only for ListEvent.
 		ListEvent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {  
	            onListItemClick(ListEvent,v,position,id);  
				}
			});
 		
    	//List Telemetrya
		ListTelemetrya= (ListView) findViewById(R.id.ListTelemetrya); 
 		ListTelemetrya.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	            onListItemClick(ListTelemetrya,v,position,id);  
				}
			});
       //List Geopoints
		ListGeoPoints= (ListView) findViewById(R.id.ListGeoPoints); 	
		ListGeoPoints.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	            onListItemClick(ListGeoPoints,v,position,id);  
				}
			});
		
	      
		// The first tick runs after 10 seconds; after that TimeTaskInfo reposts itself every
		// second.
		flocationHandler = new Handler();
		// Drops any pending tick left from an earlier post before scheduling the new one.
		flocationHandler.removeCallbacks(TimeTaskInfo);
		flocationHandler.postDelayed(TimeTaskInfo, 10000);
    }
   
    
	/**
	 * Shows or hides the layer-button panel according to the mapvisible field.
	 */
	private void hideMapMenu(boolean b) {
		if(mapvisible == false){ll_button_GoogleTile.setVisibility(View.INVISIBLE);}
		if(mapvisible == true) {ll_button_GoogleTile.setVisibility(View.VISIBLE);}
	}

    /**
     * Back is consumed: it opens the exit dialog instead of finishing the activity, and every
     * other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean flag = false;if (keyCode == KeyEvent.KEYCODE_BACK) {
    		flag = true;
    		SendDialog.createExitDialog();    		
    	}
    	else flag = super.onKeyDown(keyCode, event);
    	return flag;
    }
    
	/**
	 * Hides all three panels and then shows the one for the current eventpage, rebuilding its list
	 * from the arrays already loaded. Any value other than 1, 2 or 3 leaves all panels hidden.
	 */
	public void changeEventpage(){
		ll_map.setVisibility(View.INVISIBLE);
		ll_event.setVisibility(View.INVISIBLE);
		ll_route.setVisibility(View.INVISIBLE);
    	switch (eventpage){
    	case 1:
    		ll_status_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.map_event));
    		//ListEvent
    		ll_event.setVisibility(View.VISIBLE);
    		RecreateList(1);
    	break;
    	case 2:
    		ll_status_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.map_alarm));
    		//ListAlarms
    		ll_event.setVisibility(View.VISIBLE);
    		RecreateList(2);
    	break;
    	// The routes page rebuilds both the telemetry summary and the route/parking list.
    	case 3:
    		ll_status_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.map_routes));
    		ll_route.setVisibility(View.VISIBLE);
    		//ListRoutes
    		RecreateListTelemetrya();      		
    		RecreateListRoutes();          		
    	break;    	
    	}
	}
	
	/**
	 * The parameter shadows the eventpage field. For a value other than 1 or 2, s keeps whatever
	 * table it held before.
	 */
	public void RecreateList(int eventpage){
		
        if(eventpage == 1)
        	s = sEvents;
        if(eventpage == 2)
        	s = sAlarms;
        // When no table is loaded, EventIcon keeps its previous rows, so the adapter below is
        // rebuilt with old or empty data instead of failing.
        if(s != null){
        	iconEvent = s[0];timeEvent = s[1];subjEvent = s[2];latEvent = s[3];lonEvent = s[4];
			EventIcon= new ArrayList<HashMap<String,Object>>();
     		// The loop runs over the icon column, so the other four columns must be at least as
     		// long as it.
     		for (int i = 0; i< iconEvent.length; i++) {
	 			HashMap<String,Object> ci=new HashMap<String,Object>();
    			// Icon names are resolved to drawable ids by name; an unknown name yields 0. The
    			// raw name is also kept under ICONLINKVENT for the detail dialog.
    			ci.put(ICONEVENT, res.getIdentifier(iconEvent[i],"drawable",getPackageName()));
    			ci.put(TIMEEVENT, timeEvent[i]);
    			ci.put(SUBJEVENT, subjEvent[i]);
    			ci.put(LATEVENT, latEvent[i]);
    			ci.put(LONEVENT, lonEvent[i]);	
    			ci.put(ICONLINKVENT, iconEvent[i]);
        		EventIcon.add(ci);
    		}        		
        }
		
			// Keys and view ids pair up by position, so the two arrays must stay in the same order
			// and length.
			String[] name={ICONEVENT,TIMEEVENT,SUBJEVENT,LATEVENT,LONEVENT,ICONLINKVENT};// имена полей
			SimpleAdapter adapter=new SimpleAdapter(this, 
				EventIcon, R.layout.row_listview_event, name,// адаптер
				new int[]{R.id.iconevents, R.id.timeevents, R.id.subjectevents, R.id.latevents, R.id.lonevents, R.id.iconlinkevents});
			ListEvent.setAdapter(adapter);
			ListEvent.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
			ListEvent.invalidate();
	}

	/**
	 * Builds the one-row telemetry list from sTelemetrya and does nothing while it is still null.
	 */
	public void RecreateListTelemetrya(){
        if (sTelemetrya == null) {
        	return;
        }
        stelemetrya = sTelemetrya;
		iconTM = stelemetrya[0]; 
		timedate = stelemetrya[1];
		// Entries 2 to 6 get short Russian label prefixes; entries 1, 7 and 8 are shown as stored.
		timeEngine = "T - "+stelemetrya[2];
		mileAge = "S - "+stelemetrya[3];
		averCS = "V ср.рас. - "+stelemetrya[4];
		averGPS = "V ср.GPS. - "+stelemetrya[5];
		maxS = "V max - "+stelemetrya[6];
		waysC = stelemetrya[7];
		standsC = stelemetrya[8];
			// A new single-element list is made on each call, so the adapter never holds stale
			// rows.
			TMIcon= new ArrayList<HashMap<String,Object>>();
 			HashMap<String,Object> gp=new HashMap<String,Object>();
			gp.put(ICONTM, res.getIdentifier(iconTM,"drawable",getPackageName()));
			gp.put(TIMEDATE, timedate);
			gp.put(TIMEENGINE, timeEngine);
			gp.put(MILEAGE, mileAge);
			gp.put(AVERAGECALCSPEED, averCS);
			gp.put(AVERAGEGPSSPEED, averGPS);
			gp.put(MAXSPEED, maxS);
			gp.put(WAYSCOUNT, waysC);
			gp.put(STANDSCOUNT, standsC);
			TMIcon.add(gp);
		
			// Keys and view ids are paired by position, as in RecreateList.
			String[] tmnames={ICONTM,TIMEDATE,TIMEENGINE,MILEAGE,AVERAGECALCSPEED,AVERAGEGPSSPEED,MAXSPEED,WAYSCOUNT,STANDSCOUNT};// имена полей
			SimpleAdapter gpadapter=new SimpleAdapter(this, 
					TMIcon, R.layout.row_listview_telemetrya, tmnames,// адаптер
					new int[]{R.id.icontm, R.id.dateTM, R.id.engine_time, R.id.mileage, R.id.average_calculate_speed, R.id.average_gps_speed, R.id.max_speed, R.id.ways_count, R.id.stands_count});
			ListTelemetrya.setAdapter(gpadapter);
			ListTelemetrya.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
			ListTelemetrya.invalidate();
	}
	//for routes
	public void RecreateListRoutes(){
		
	     // Turns route rows into alternating route and parking entries. Each entry is timed from
	     // its own row to the next row, via ConverterFunc.GetTimeRoutePark.
	     ConverterFunc cf = new ConverterFunc();
	     ArrayList<String> iconGP = new ArrayList<String>();
	     ArrayList<String> timeGP = new ArrayList<String>();
	     ArrayList<String> subjGP = new ArrayList<String>();
	     ArrayList<String> timePR = new ArrayList<String>();
	     ArrayList<String> gpsPR = new ArrayList<String>();

		 String StartEvent        = "";
		 String StartDT           = "";
		 String EndDT             = "";
		 String RouteTime         = "";
		 String StartPosition     = "";
		 String ParkingEvent      = "";
		 String EndtDT            = "";
		 String ParkingtDT        = "";
		 String ParkingTime       = "";
		 String ParkingPosition   = "";
		 String iconDT = "";
		 
		 // For rows 37@A, 38@B, 37@C this yields Route A→B and Parking B→C; the last row is only
		 // ever read as the i+1 end of the previous entry.
		 if(sRoutes != null && sRoutes.length>0){
			 // Stops one row early because each entry reads row i+1 for its end time and position.
			 for (int i = 0; i < sRoutes.length-1 ; i++){
				
	          try{
	        	  // Rows with any other code, including 39, add no list entry.
	        	  if(sRoutes[i][3] != null ){
	        		  if(sRoutes[i][3].toString().equals("37")) {//START+
	        			  startroute = true;
		        	      iconDT = "ev_37";
	        			  StartEvent = "Маршрут";
					      StartDT = sRoutes[i][4].toString();
					      // The end is the very next row, whatever its code.
					      EndDT   = sRoutes[i+1][4].toString();
					      // For a route entry, the position text joins this row's position and the
					      // next row's position with " - ".
					      RouteTime = "Время в пути - " + cf.GetTimeRoutePark(StartDT, EndDT);
					      StartPosition = sRoutes[i][5].toString();
					      ParkingPosition = sRoutes[i+1][5].toString();
					      StartPosition
                                    = StartPosition + " - "
                                    + ParkingPosition;        	
							      iconGP.add(iconDT);
							      timeGP.add(cf.XMLToDateTime(StartDT));	
							      subjGP.add(StartEvent);
							      timePR.add(RouteTime);
							      gpsPR.add(StartPosition);
	
	        		  }else{
	        			  // A parking entry shows only its own row's position.
	        			  if(sRoutes[i][3].toString().equals("38")) {//start parking
	        			  startroute = false;
	        			  iconDT = "ev_38";
	        			  ParkingEvent = "Стоянка";
					      EndtDT = sRoutes[i][4].toString();
					      ParkingtDT   = sRoutes[i+1][4].toString();
					      ParkingTime = "Время стоянки - " + cf.GetTimeRoutePark(EndtDT, ParkingtDT);
					      ParkingPosition = sRoutes[i][5].toString();	
							      iconGP.add(iconDT);
							      timeGP.add(cf.XMLToDateTime(EndtDT));	
							      subjGP.add(ParkingEvent);
							      timePR.add(ParkingTime);
							      gpsPR.add(ParkingPosition);
								  }	
	        			 }
	        		  }   	
        	      }catch(Exception e){
        	    	 // A row that fails, for example through a null column or a failed time
        	    	 // conversion, is logged and skipped; the loop goes on with the next row.
        	    	 ErrLogger.getLog().log(Level.WARNING,"Error in FLocation.RecreateListRoutes() "+ e.getMessage());
        	      }
	       	
			}
			
		 }
			// Rows are added from last to first, so the list shows the entries in reverse of the
			// table's row order.
			GPIcon = new ArrayList<HashMap<String, Object>>(); 	
			// The five parallel lists always grow together, so one index is valid for all of them.
			for (int i = (iconGP.size() - 1); i >= 0; i--) {
				HashMap<String,Object> gp=new HashMap<String,Object>();
				gp.put(ICONGP, res.getIdentifier(iconGP.get(i),"drawable",getPackageName()));
				gp.put(TIMEGP, timeGP.get(i));
				gp.put(SUBJGP, subjGP.get(i));
				gp.put(TIMEPR, timePR.get(i));
				gp.put(GPSPR, gpsPR.get(i));	
				
				GPIcon.add(gp);
			}
		
			// Keys and view ids are paired by position.
			String[] gpnames={ICONGP,TIMEGP,SUBJGP,TIMEPR,GPSPR};// имена полей
			SimpleAdapter gpadapter=new SimpleAdapter(this, 
					GPIcon, R.layout.row_listview_geopoints, gpnames,// адаптер
					new int[]{R.id.icongp, R.id.timeegp, R.id.subjectgp, R.id.timepr, R.id.gpspr});
			ListGeoPoints.setAdapter(gpadapter);
			ListGeoPoints.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
			ListGeoPoints.invalidate();
			
	}
	/*************************************************/
	/*** UPDATE for location service
	 */

	@Override 
	public void onLocationChanged(Location location) {}

	/**
	 * The location client callbacks do nothing; location is read on demand through getLastLocation
	 * in addMyPosition and searchMyCar.
	 */
	@Override
	public void onConnected(Bundle dataBundle) {}
   
	@Override
	public void onDisconnected() {}
   
	@Override
	public void onConnectionFailed(ConnectionResult result) {}

	/**
	 * Adds the user's marker; returning false leaves the map to also run its default my-location
	 * button handling.
	 */
	@Override
	public boolean onMyLocationButtonClick() {
		addMyPosition();
		return false;
	}

	/**
	 * Retries map setup in case the fragment had no map during onCreate, then creates the location
	 * client once and connects it on every resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		setUpMapIfNeeded();
		setUpLocationClientIfNeeded();
		// Connecting does not finish at once, so isConnected may still be false for a while after
		// this call.
		mLocationClient.connect();
	}
	
	/**
	 * Disconnects so the client is not held open while the screen is not in the foreground.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (mLocationClient != null) {
		    mLocationClient.disconnect();
		}
	}

	/**
	 * Stops the repeating timer; without this, TimeTaskInfo would keep reposting itself through
	 * the static handler.
	 */
	@Override
	protected void onDestroy() {
		flocationHandler.removeCallbacks(TimeTaskInfo);
		super.onDestroy();
	}
	
	/**
	 * The activity itself acts as both connection callback and failure listener.
	 */
	private void setUpLocationClientIfNeeded() {
		if (mLocationClient == null) {
        	mLocationClient = new LocationClient(
        			getApplicationContext(),
        			this,  // ConnectionCallbacks
        			this); // OnConnectionFailedListener
		}
	}
	
	/**
	 * Configures gestures, hides the built-in zoom and my-location controls, and installs the
	 * custom info window adapter.
	 */
	private void setUpMap() {

        myMapView.setInfoWindowAdapter(new CustomInfoWindowAdapter());
    	myMapView.setMapType(GoogleMap.MAP_TYPE_NORMAL);      
    	myMapView.getUiSettings().setRotateGesturesEnabled(true);    	
    	myMapView.getUiSettings().setScrollGesturesEnabled(true);
    	myMapView.getUiSettings().setTiltGesturesEnabled(true);    	
    	myMapView.getUiSettings().setZoomGesturesEnabled(true);
    	myMapView.getUiSettings().setZoomControlsEnabled(false);
    	myMapView.getUiSettings().setCompassEnabled(true);
    	myMapView.getUiSettings().setMyLocationButtonEnabled(false);
    	myMapView.setMyLocationEnabled(false);
        // This anonymous listener is what receives camera changes, and it clamps every camera move
        // through getActualZoom.
        myMapView.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
  			@Override
  			public void onCameraChange(CameraPosition position) {
  				getActualZoom(position);
  			}
  		});	

    }
	
	/**
	 * Does nothing once a map is held. If the fragment has no map yet, myMapView stays null and
	 * setUpMap is skipped.
	 */
	private void setUpMapIfNeeded() {
		if (myMapView == null) {
			myMapView=((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView))
			.getMap();
			if (myMapView != null) {
				setUpMap();
			}
		}
	}

	//клик на значеке для marker на карте
	class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
		/**
		 * Both views are inflated once and reused for every marker, so render overwrites their
		 * contents on each call.
		 */
		private final View mWindow;
		private final View mContents;

		CustomInfoWindowAdapter() {
			mWindow = getLayoutInflater().inflate(R.layout.custom_info_window, null);
			mContents = getLayoutInflater().inflate(R.layout.custom_info_contents, null);
		}

		/**
		 * Because this returns a non-null view, the map library uses it as the whole window and
		 * does not ask getInfoContents.
		 */
		@Override
		public View getInfoWindow(Marker marker) {
			render(marker, mWindow);
			return mWindow;
		}

		@Override
		public View getInfoContents(Marker marker) {
			render(marker, mContents);
			return mContents;
		}

		/**
		 * Every marker shows the same badge drawable; the title falls back to blank when it is
		 * missing.
		 */
		private void render(Marker marker, View view) {
			((ImageView) view.findViewById(R.id.badgeinfo)).setImageResource(R.drawable.ev_38);	

			String title = marker.getTitle();
			TextView titleUi = ((TextView) view.findViewById(R.id.titleinfo));
			if (title != null) {
				titleUi.setText(title);
			} else {
				titleUi.setText("");
			}

			String snippet = marker.getSnippet();
			TextView snippetUi = ((TextView) view.findViewById(R.id.snippetinfo));
			// A snippet of 12 characters or fewer is shown blank, for example "ok"; only a
			// 13-character or longer text is displayed.
			if (snippet != null && snippet.length() > 12) {
				snippetUi.setText(snippet);
			} else {
				snippetUi.setText("");
			}
		}
	}
	
	/**
	 * The location argument is unused; the call starts a fresh route load on the thread pool
	 * executor.
	 */
	private void updateWithNewLocation(Location location) {
		new GetRouteTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,true);
	}

	/**
	 * Starts three independent loads; each one writes only its own array fields, so they can
	 * finish in any order.
	 */
	private void updateAllList() {
		new GetEventsList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,true);
		new GetAlarmsList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,true);
		new GetRoutesList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,true);
	}
	
	/**
	 * Loads the route rows and marker rows in the background, then redraws the map from them.
	 */
	class GetRouteTask extends AsyncTask<Boolean, String, Boolean> {
		Boolean b = true;
		@Override
		protected Boolean doInBackground(Boolean... params) {
			// Fills the shared fields that addRoutes and addBaloonRoute read later in
			// onPostExecute.
			filemap = DBW.GetRouteForGoogleMap();
			baloonmap = DBW.GetBaloonForMap();
			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
		    typeTileOverlay = ActivityBundlesManager.getInstance().getTypeTileOverlay();
		    // clear() removes markers, lines and tile overlays alike, so the chosen layer has to
		    // be added again before the routes are drawn.
		    myMapView.clear();
    	    getTileOverlay();
		    addRoutes();
		}

	}
	
	class GetEventsList extends AsyncTask<Boolean, String, Boolean> {
		Boolean b = true;
		@Override
		protected Boolean doInBackground(Boolean... params) {
			sEvents = DBW.GetAllEvent();
			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// A null or empty result keeps the list that is already shown.
			// The alarm page keeps its alarms.
			if(sEvents != null && sEvents.length > 0 && eventpage != 2){
				RecreateList(1);
			}
		}


	}
	
	/**
	 * Only loads sAlarms; the alarm list is drawn when the alarm page is opened through
	 * changeEventpage.
	 */
	class GetAlarmsList extends AsyncTask<Boolean, String, Boolean> {
		Boolean b = true;

		@Override
		protected Boolean doInBackground(Boolean... params) {
			sAlarms = DBW.GetAllAlarm();
			return b;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

		}
	}
	
	/**
	 * Loads telemetry and route rows together; each list is rebuilt only when its own data is
	 * non-empty, whatever page is open.
	 */
	class GetRoutesList extends AsyncTask<Boolean, String, Boolean> {
		Boolean b = true;
		@Override
		protected Boolean doInBackground(Boolean... params) {
			sTelemetrya = DBW.GetAllTelemetrya(); 
			sRoutes = DBW.GetRouteForRouteList();
			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			super.onPostExecute(result);
            if(sTelemetrya != null && sTelemetrya.length > 0){
            	RecreateListTelemetrya();
			}
            if(sRoutes != null && sRoutes.length > 0){
            	RecreateListRoutes();
			}
		}
	}
		
	
	/**
	 * Draws one blue polyline through the filtered route points and fits the camera to them.
	 * Markers are added from baloonmap afterwards. When no route rows are loaded, it shows the car
	 * position instead.
	 */
	private void addRoutes(){		
        arrayPoints    = new ArrayList<LatLng>();
		arrayPointsBounds    = new ArrayList<LatLng>();

        PolylineOptions polylineOptions = new PolylineOptions();	
		LatLngBounds.Builder bounds = new LatLngBounds.Builder();
		// A null or empty filemap skips route drawing and falls through to addCarPosition.
		if(filemap != null && filemap.length > 0){
			for (int i = 0; i < filemap.length ; i++){		
				try{
				    if(filemap[i][3] != null ){
						// Code 37 and code 38 rows always add a point and set or clear startroute.
						// startroute is not reset on entry, so it starts from whatever value an
						// earlier pass left.
						if(filemap[i][3].toString().equals("37")) {//START+				
							startroute = true;
							LatLng point = new LatLng(Double.valueOf(filemap[i][0]), Double.valueOf(filemap[i][1]));
							arrayPoints.add(point);
							arrayPointsBounds.add(point);
							bounds.include(point);
						}else{
							if(filemap[i][3].toString().equals("38")) {
								startroute = false;
								LatLng point = new LatLng(Double.valueOf(filemap[i][0]), Double.valueOf(filemap[i][1]));
								arrayPoints.add(point);
								arrayPointsBounds.add(point);
								bounds.include(point);
							}else{
								// Code 39 rows count only between a 37 and the next 38, and only
								// when column 2 parses to a value above zero.
								if(filemap[i][3].toString().equals("39") && startroute) {
									if(Double.valueOf(filemap[i][2]) > 0){
										LatLng point = new LatLng(Double.valueOf(filemap[i][0]), Double.valueOf(filemap[i][1]));
										arrayPoints.add(point);
										arrayPointsBounds.add(point);
										bounds.include(point);
									}
								}
							}
						}
				    }	
				}catch(Exception e){
		    	   ErrLogger.getLog().log(Level.WARNING,"Error in FLocation.addRoutes() "+ e.getMessage());
				}
			}	

			// bounds.build() needs at least one included point; every point in arrayPoints was
			// also included, so this size check covers it.
			if(arrayPoints.size()>0){
				polylineOptions.addAll(arrayPoints);
				myMapView.addPolyline(polylineOptions.color(Color.BLUE).zIndex(5));
				// 115 px padding keeps the end points clear of the screen edges.
				myMapView.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 115));
	
			}

			//marker for info
			addBaloonRoute();


		}else{
			// With no routes, the map at least shows the car, or the user when the car position is
			// unknown.
			addCarPosition();
		}

	}
	

	
	/**
	 * Adds one marker per baloonmap row, with an icon and title that depend on whether its code is
	 * 38.
	 */
	public void addBaloonRoute(){
	    BitmapDescriptor icond = null;
	    String snippet = null;
	    String title = null;
		if(baloonmap != null && baloonmap.size()>0){
			LatLng screenPtsS = null;
			for (int j = 0; j < baloonmap.size() ; j++){		
				    screenPtsS = new LatLng(Double.valueOf(baloonmap.get(j)[0]), Double.valueOf(baloonmap.get(j)[1]));
				    // The code column is parsed as an integer, so a non-numeric value there ends
				    // the loop with an exception.
				    if(Integer.valueOf(baloonmap.get(j)[3].toString()) == 38){
				    	icond = BitmapDescriptorFactory.fromResource(R.drawable.ic_finish);
				        title = "Стоянка";
				    }else{
				    	icond = BitmapDescriptorFactory.fromResource(R.drawable.ic_start);
				        title = "Начало маршрута";
				    }
				    // Column 2 becomes the snippet; CustomInfoWindowAdapter shows it only when it
				    // is longer than 12 characters.
				    snippet = baloonmap.get(j)[2];

					myMapView.addMarker(new MarkerOptions()
		                    .position(screenPtsS)
		                    .title(title)
		                    .snippet(snippet)
		                    .icon(icond));
			}        

		}
	}
	
	
	//place car marker
	public void addCarPosition(){		
		// Read synchronously from the database; null means no stored car position, which makes the
		// method fall back to the user's position.
		LatLng sl = DBW.GetLastCarPositionForGoogleMap();
	    // Also refreshes the local layer index, though nothing in this method reads it.
	    typeTileOverlay = ActivityBundlesManager.getInstance().getTypeTileOverlay();			
		if(sl != null){
			// The string from MsGeocoder becomes the marker snippet shown in the info window.
			String snippet = MsGeocoder.getAddressByLocation(sl.latitude, sl.longitude, 1);
			myMapView.moveCamera(CameraUpdateFactory.newLatLng(sl));
			// Centres first, and then zooms in to level 15 only if the map is farther out; a
			// closer zoom is kept.
			if(myMapView.getCameraPosition().zoom < 15 ){
				myMapView.animateCamera(CameraUpdateFactory.zoomTo(15));
			}

		    BitmapDescriptor icond = BitmapDescriptorFactory.fromResource(R.drawable.ic_carpos);
		    Marker carposition = 
					myMapView.addMarker(new MarkerOptions()
           	                           .position(sl).title("Позиция автомобиля").snippet(snippet).icon(icond));
			// Opens the info window at once so the snippet is visible without a tap.
			carposition.showInfoWindow();
		}else{
		    // Falls back to the user's position, which places nothing when the location client is
		    // not connected.
		    addMyPosition();			
		}

	}
	
	
   //place My on map
	
	public void addMyPosition(){
		// Stays null unless the client is connected and has a last location, and in that case
		// nothing is drawn.
		LatLng sl =null;
		if (mLocationClient != null && mLocationClient.isConnected()) {
			Location last = mLocationClient.getLastLocation();
			// no fix yet: the client returns null
			if (last != null) {
				sl = new LatLng(last.getLatitude(),last.getLongitude());
			}
		}
		// Same centring and zoom rule as addCarPosition, with a different icon and title.
		if(sl != null){
			String snippet = MsGeocoder.getAddressByLocation(sl.latitude, sl.longitude, 1);
			myMapView.moveCamera(CameraUpdateFactory.newLatLng(sl));
			if(myMapView.getCameraPosition().zoom < 15 ){
		    	myMapView.animateCamera(CameraUpdateFactory.zoomTo(15));
			}

			BitmapDescriptor icond = BitmapDescriptorFactory.fromResource(R.drawable.ic_iam);

			Marker myposition = 
					myMapView.addMarker(new MarkerOptions()
           	                           .position(sl).title("Наше положение").snippet(snippet).icon(icond));
			myposition.showInfoWindow();
		}

	}
	
	/**
	 * Draws the user, the car and a red line between them, and adds distance and bearing to the
	 * user's snippet. It does nothing unless both positions are known.
	 */
	private void searchMyCar() {
		arrayPoints    = new ArrayList<LatLng>();
		final PolylineOptions polylineOptions = new PolylineOptions();

	    LatLng mp = null;
		// The car position comes from the database; the user position comes from the location
		// client's last fix.
		LatLng cp = DBW.GetLastCarPositionForGoogleMap();
		if (mLocationClient != null && mLocationClient.isConnected()) {
			Location last = mLocationClient.getLastLocation();
			// no fix yet: the client returns null
			if (last != null) {
				mp = new LatLng(last.getLatitude(),last.getLongitude());
			}
		}	
	    // Both ends are required, since the line, the bounds and the distance all use both points.
	    if(mp != null && cp != null ){
	    	LatLngBounds.Builder bounds = new LatLngBounds.Builder();
	    	
			if(mp != null){
				String snippetMP = MsGeocoder.getAddressByLocation(mp.latitude, mp.longitude, 1);
				// Distance and bearing are cut to whole numbers and shown with a metre suffix and
				// a degree sign.
				int distancia = (int) Convert.con_DistPointM_Ball_WGS84(mp.latitude, mp.longitude, cp.latitude, cp.longitude);
				int course    = (int) Convert.con_AzPoint_Ball(mp.latitude, mp.longitude, cp.latitude, cp.longitude);
			    snippetMP = snippetMP + "\n"+ "Расстояние до автомобиля - " +distancia + "м. \n" + "Направление на автомобиль - " + course +"\u00b0";
			    BitmapDescriptor icondMP = BitmapDescriptorFactory.fromResource(R.drawable.ic_iam);
					Marker myposition = 
							myMapView.addMarker(new MarkerOptions()
           	                                   .position(mp).title("Наше положение").snippet(snippetMP).icon(icondMP));
					myposition.showInfoWindow();		    
			}
			if(cp != null){
				String snippetCP = MsGeocoder.getAddressByLocation(cp.latitude, cp.longitude, 1);
			    BitmapDescriptor icondCP = BitmapDescriptorFactory.fromResource(R.drawable.ic_carpos);
				myMapView.addMarker(new MarkerOptions()
                        .position(cp).title("Позиция автомобиля").snippet(snippetCP).icon(icondCP));  					
			}   

			// The line always has exactly two points, user first and car second.
			arrayPoints.add(mp);
			bounds.include(mp);
			arrayPoints.add(cp);
			bounds.include(cp);
			
			polylineOptions.addAll(arrayPoints);

			myMapView.addPolyline(polylineOptions.color(Color.RED).zIndex(5));
			// The large 310 px padding leaves room around the two markers and the open info
			// window.
			myMapView.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 310));
		    
			// A fit that lands beyond the current layer's zoom ceiling is pulled back to it
			// through getActualZoom.
			if(myMapView.getCameraPosition().zoom > ActivityBundlesManager.getInstance().getMaxZoom()){
              getActualZoom(myMapView.getCameraPosition());					
			}
	    }	
	}	
		
	/**
	 * Removes the last custom layer from the map; the field keeps its reference.
	 */
	private void clearTileOverlay(){
		if(tileOverlay != null){
			tileOverlay.remove();
		}
	}

	/**
	 * Applies the layer index stored in ActivityBundlesManager and sets that layer's zoom ceiling,
	 * then clamps the current zoom to it. Index 0 to 2 select a built-in map type; index 3 to 24
	 * add a tile overlay.
	 */
	private void getTileOverlay(){
		// The base map is switched off first so only the chosen layer shows; the built-in cases
		// switch it back on.
		myMapView.setMapType(GoogleMap.MAP_TYPE_NONE);
		// Resets the layer panel countdown so the panel stays open for a few more timer ticks
		// after a choice.
		maptimer = 5;
	    // The previous custom layer must go, or layers would stack on top of one another.
	    clearTileOverlay();
	    typeTileOverlay = ActivityBundlesManager.getInstance().getTypeTileOverlay();
	    
	    switch (typeTileOverlay){
	    	
	    // Each case stores a zoom ceiling in ActivityBundlesManager, which getActualZoom and
	    // searchMyCar read.
	    case 0:
	    	ActivityBundlesManager.getInstance().setMaxZoom(23);		

  	    	myMapView.setMapType(GoogleMap.MAP_TYPE_NORMAL);
	    	break;
	    case 1:
	    	//sattelite		
	    	ActivityBundlesManager.getInstance().setMaxZoom(23);	
		    myMapView.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
	    	break;
	    case 2:
	    	//terrain				
	    	ActivityBundlesManager.getInstance().setMaxZoom(23);	
		    myMapView.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
	    	break;
	    // Custom layers use 256×256 tiles; the URL template and a coordinate-order constant are
	    // handed to CaUrlTileProvider.
	    case 3:
	    	
	    	ActivityBundlesManager.getInstance().setMaxZoom(19);	
		    tileProvider = new CaUrlTileProvider(256, 256, "http://tile.openstreetmap.org/%d/%d/%d.png", CaUrlTileProvider.TYPE_PROVIDER_ZXY);
			tileOverlay = myMapView.addTileOverlay(new TileOverlayOptions()
			.tileProvider(tileProvider));
	    	break;
	    case 4:
	    	
	    	ActivityBundlesManager.getInstance().setMaxZoom(18);			
		    tileProvider = new CaUrlTileProvider(256, 256, "http://tile.opencyclemap.org/cycle/%d/%d/%d.png", CaUrlTileProvider.TYPE_PROVIDER_ZXY);
			tileOverlay = myMapView.addTileOverlay(new TileOverlayOptions()
			.tileProvider(tileProvider));
	    	break;
	    case 5:
	    	ActivityBundlesManager.getInstance().setMaxZoom(19);		
	    	tileProvider = new CaUrlTileProvider(256, 256, "http://vec04.maps.yandex.net/tiles?l=map&v=2.26&lang=ru-RU&x=%d&y=%d&z=%d", CaUrlTileProvider.TYPE_PROVIDER_XYZ);
		    
			tileOverlay = myMapView.addTileOverlay(new TileOverlayOptions()
	         .tileProvider(tileProvider));
	    	break;
	    case 6:
	    	ActivityBundlesManager.getInstance().setMaxZoom(19);	
	    	tileProvider = new CaUrlTileProvider(256, 256, "http://0.pvec.maps.yandex.net/tiles?l=pmap&lang=ru-RU&x=%d&y=%d&z=%d", CaUrlTileProvider.TYPE_PROVIDER_XYZ);    
	   
			tileOverlay = myMapView.addTileOverlay(new TileOverlayOptions()
	         .tileProvider(tileProvider));
	    	break;
	    case 7:
	    	
	    	ActivityBundlesManager.getInstance().setMaxZoom(19);
		    // This template uses %s placeholders and its own order constant, unlike the %d
		    // templates of the other cases.
		    tileProvider = new CaUrlTileProvider(256, 256, "http://maps.navitel.su/navitms.fcgi?t=%s,%s,%s", CaUrlTileProvider.TYPE_PROVIDER_XdYZ);//"http://maps.navitel.su/navitms.fcgi?t=108403,239663,19"
			tileOverlay = myMapView.addTileOverlay(new TileOverlayOptions()
			.tileProvider(tileProvider));
	    	break;
	    case 8:
	    	
	    	ActivityBundlesManager.getInstance().setMaxZoom(18);		
	    	tileProvider = new CaUrlTileProvider(256, 256, "http://tile1.maps.2gis.com/tiles?v=4&lang=ru-RU&x=%d&y=%d&z=%d", CaUrlTileProvider.TYPE_PROVIDER_XYZ);       
	    
			tileOverlay = myMapView.addTileOverlay(new TileOverlayOptions()
	         .tileProvider(tileProvider));
	    	break;
	    case 9:
	    	
	    	ActivityBundlesManager.getInstance().setMaxZoom(20);			
		    // This template has one more placeholder than the other %d templates and uses a
		    // separate order constant.
		    tileProvider = new CaUrlTileProvider(256, 256, "http://i%s.wikimapia.org/?x=%d&y=%d&zoom=%d", CaUrlTileProvider.TYPE_PROVIDER_MS_XYZ);
			tileOverlay = myMapView.addTileOverlay(new TileOverlayOptions()
			.tileProvider(tileProvider));
	    	break;
	    case 10:
	    	
	    	ActivityBundlesManager.getInstance().setMaxZoom(19);			
		    tileProvider = new CaUrlTileProvider(256, 256, "http://services.arcgisonline.com/ArcGIS/rest/services/World_Topo_Map/MapServer/tile/%d/%d/%d.png", CaUrlTileProvider.TYPE_PROVIDER_ZYX);
			tileOverlay = myMapView.addTileOverlay(new TileOverlayOptions()
			.tileProvider(tileProvider));
	    	break;
	    case 11:
	    	
	    	ActivityBundlesManager.getInstance().setMaxZoom(19);
		    // Both cases of this kind put a single %s placeholder into the path and share one
		    // order constant.
		    tileProvider = new CaUrlTileProvider(256, 256, "http://ecn.t2.tiles.virtualearth.net/tiles/r%s?g=761&mkt=en-us&shading=hill", CaUrlTileProvider.TYPE_PROVIDER_BING_XYZ);
			tileOverlay = myMapView.addTileOverlay(new TileOverlayOptions()
			.tileProvider(tileProvider));
	    	break;
	    case 12:
	    	
	    	ActivityBundlesManager.getInstance().setMaxZoom(19);			
		    tileProvider = new CaUrlTileProvider(256, 256, "http://ecn.t1.tiles.virtualearth.net/tiles/a%s.jpeg?g=1173&n=z", CaUrlTileProvider.TYPE_PROVIDER_BING_XYZ);
			tileOverlay = myMapView.addTileOverlay(new TileOverlayOptions()
			.tileProvider(tileProvider));
	    	break;
	    case 13:

	    	ActivityBundlesManager.getInstance().setMaxZoom(20);	    	
		    tileProvider = new CaUrlTileProvider(256, 256, "http://maptile.maps.svc.ovi.com/maptiler/maptile/newest/normal.day/%d/%d/%d/256/png8", CaUrlTileProvider.TYPE_PROVIDER_ZXY);
			tileOverlay = myMapView.addTileOverlay(new TileOverlayOptions()
			.tileProvider(tileProvider));
	    	break;
	    case 14:
	    	
	    	ActivityBundlesManager.getInstance().setMaxZoom(20);		
		    tileProvider = new CaUrlTileProvider(256, 256, "http://maptile.maps.svc.ovi.com/maptiler/maptile/newest/normal.day.grey/%d/%d/%d/256/png8", CaUrlTileProvider.TYPE_PROVIDER_ZXY);
			tileOverlay = myMapView.addTileOverlay(new TileOverlayOptions()
			.tileProvider(tileProvider));
	    	break;
	    case 15:
	    	
	    	ActivityBundlesManager.getInstance().setMaxZoom(20);		
		    tileProvider = new CaUrlTileProvider(256, 256, "http://maptile.maps.svc.ovi.com/maptiler/maptile/newest/satellite.day/%d/%d/%d/256/png8", CaUrlTileProvider.TYPE_PROVIDER_ZXY);
			tileOverlay = myMapView.addTileOverlay(new TileOverlayOptions()
			.tileProvider(tileProvider));
	    	break;
	    case 16:
	    	
	    	ActivityBundlesManager.getInstance().setMaxZoom(19);			
		    tileProvider = new CaUrlTileProvider(256, 256, "http://t0maps.mail.ru/tiles/scheme/%d/%d/%d.png", CaUrlTileProvider.TYPE_PROVIDER_ZYX);
			tileOverlay = myMapView.addTileOverlay(new TileOverlayOptions()
			.tileProvider(tileProvider));
	    	break;
	    case 17:
	    	
	    	ActivityBundlesManager.getInstance().setMaxZoom(20);		
		    tileProvider = new CaUrlTileProvider(256, 256, "http://maptile.mapplayer1.maps.svc.ovi.com/maptiler/maptile/newest/terrain.day/%d/%d/%d/256/png8", CaUrlTileProvider.TYPE_PROVIDER_ZXY);
			tileOverlay = myMapView.addTileOverlay(new TileOverlayOptions()
			.tileProvider(tileProvider));
	    	break;
	    case 18:
	    	
	    	ActivityBundlesManager.getInstance().setMaxZoom(19);	    	
		    tileProvider = new CaUrlTileProvider(256, 256, "http://services.arcgisonline.com/ArcGIS/rest/services/World_Street_Map/MapServer/tile/%d/%d/%d.png", CaUrlTileProvider.TYPE_PROVIDER_ZYX);
			tileOverlay = myMapView.addTileOverlay(new TileOverlayOptions()
			.tileProvider(tileProvider));
	    	break;
	    case 19:
	    	
	    	ActivityBundlesManager.getInstance().setMaxZoom(17);
		    tileProvider = new CaUrlTileProvider(256, 256, "http://services.arcgisonline.com/ArcGIS/rest/services/World_Imagery/MapServer/tile/%d/%d/%d.png", CaUrlTileProvider.TYPE_PROVIDER_ZYX);
			tileOverlay = myMapView.addTileOverlay(new TileOverlayOptions()
			.tileProvider(tileProvider));
	    	break;
	    case 20:
	    	
	    	ActivityBundlesManager.getInstance().setMaxZoom(19);	    	
		    tileProvider = new CaUrlTileProvider(256, 256, "http://services.arcgisonline.com/ArcGIS/rest/services/World_Topo_Map/MapServer/tile/%d/%d/%d.png", CaUrlTileProvider.TYPE_PROVIDER_ZYX);
			tileOverlay = myMapView.addTileOverlay(new TileOverlayOptions()
			.tileProvider(tileProvider));
	    	break;
	    case 21:
	    	
	    	ActivityBundlesManager.getInstance().setMaxZoom(18);			
		    tileProvider = new CaUrlTileProvider(256, 256, "http://b.tile.cloudmade.com/YOUR_CLOUDMADE_API_KEY/118036/256/%d/%d/%d.png", CaUrlTileProvider.TYPE_PROVIDER_ZXY);
			tileOverlay = myMapView.addTileOverlay(new TileOverlayOptions()
			.tileProvider(tileProvider));
	    	break;
	    case 22:
	    	
	    	ActivityBundlesManager.getInstance().setMaxZoom(18);			
		    tileProvider = new CaUrlTileProvider(256, 256, "http://b.tile.cloudmade.com/YOUR_CLOUDMADE_API_KEY/67367/256/%d/%d/%d.png", CaUrlTileProvider.TYPE_PROVIDER_ZXY);
			tileOverlay = myMapView.addTileOverlay(new TileOverlayOptions()
			.tileProvider(tileProvider));
	    	break;
	    case 23:
	    	
	    	ActivityBundlesManager.getInstance().setMaxZoom(19);			
		    tileProvider = new CaUrlTileProvider(256, 256, "http://otile1.mqcdn.com/tiles/1.0.0/map/%d/%d/%d.png", CaUrlTileProvider.TYPE_PROVIDER_ZXY);
			tileOverlay = myMapView.addTileOverlay(new TileOverlayOptions()
			.tileProvider(tileProvider));
	    	break;
	    case 24:
	    	
	    	ActivityBundlesManager.getInstance().setMaxZoom(11);			
		    tileProvider = new CaUrlTileProvider(256, 256, "http://otile1.mqcdn.com/tiles/1.0.0/sat/%d/%d/%d.png", CaUrlTileProvider.TYPE_PROVIDER_ZXY);
			tileOverlay = myMapView.addTileOverlay(new TileOverlayOptions()
			.tileProvider(tileProvider));
	    	break;
	    // An unknown index falls back to the normal map type and leaves the previous zoom ceiling
	    // in place.
	    default:
	    	myMapView.setMapType(GoogleMap.MAP_TYPE_NORMAL);
	    
	    }
	    
	    // Clamps at once so that a zoom beyond the new ceiling is corrected straight after the
	    // switch.
	    getActualZoom(myMapView.getCameraPosition());
	    
	}

    /**
     * Get the zoom level by clipping it to min or max if it isn't within range
     * 
     * @param position the CameraPosition retrieved from the Map
     * @return the new zoom level calculated and clipped to min/max
     */
    private int getActualZoom(CameraPosition position) {
      // The minimum is read from ActivityBundlesManager; nothing in this class sets it.
      int min = ActivityBundlesManager.getInstance().getMinZoom();
      int max = ActivityBundlesManager.getInstance().getMaxZoom();
      // The zoom is truncated, so 14.8 becomes 14 before it is compared.
      int actualZoom = (int) position.zoom;
     
      // Equality also triggers the move, so with min 2 a zoom of 2.7 is animated down to 2.
      if (actualZoom <= min) {
 		 actualZoom = min;
 		 getMap().animateCamera(CameraUpdateFactory.zoomTo(actualZoom));
      }
 	  // With max 19, a zoom of 19.4 truncates to 19 and is animated to 19.
 	  if (actualZoom >= max) {
 		 actualZoom = max;
 		 getMap().animateCamera(CameraUpdateFactory.zoomTo(actualZoom));
      }
      return actualZoom;
    }

   
    /**
     * Get the associated GoogleMap object
     * 
     * @return the GoogleMap object associated with this object
     */
    public GoogleMap getMap() {
      return myMapView;
    }

	/**
	 * Shows the raw zoom as a toast. For layer indexes 4 to 7 it caps zoom just below 19 and locks
	 * zoom gestures at that limit.
	 */
	@Override
	public void onCameraChange(CameraPosition camPos) {
		Toast.makeText(this, "zoom -"+String.valueOf(myMapView.getCameraPosition().zoom), Toast.LENGTH_SHORT).show();
	    typeTileOverlay = ActivityBundlesManager.getInstance().getTypeTileOverlay();
	    switch (typeTileOverlay){	    	
	    
	    case 4:
	    	if (camPos.zoom < 19){
			   myMapView.getUiSettings().setZoomGesturesEnabled(true);
	        }           				
		    if (camPos.zoom >= 19){
		   	   // 18.99 stays under the 19 threshold, so the next camera change takes the "below
		   	   // 19" branch and turns gestures back on.
		   	   myMapView.animateCamera(CameraUpdateFactory.zoomTo(18.99f));
			   myMapView.getUiSettings().setZoomGesturesEnabled(false);
		    }
 	    break;  
	    case 5:
	    	if (camPos.zoom < 19){
			   myMapView.getUiSettings().setZoomGesturesEnabled(true);
	        }           				
		    if (camPos.zoom >= 19){
		   	   myMapView.animateCamera(CameraUpdateFactory.zoomTo(18.99f));
			   myMapView.getUiSettings().setZoomGesturesEnabled(false);
		    }
            break;  
	    case 6:
	    	if (camPos.zoom < 19){
			   myMapView.getUiSettings().setZoomGesturesEnabled(true);
	        }           				
		    if (camPos.zoom >= 19){
		   	   myMapView.animateCamera(CameraUpdateFactory.zoomTo(18.99f));
			   myMapView.getUiSettings().setZoomGesturesEnabled(false);
		    }
		 break;   
	    case 7:
	    	if (camPos.zoom < 19){
			   myMapView.getUiSettings().setZoomGesturesEnabled(true);
	        }           				
		    if (camPos.zoom >= 19){
		   	   myMapView.animateCamera(CameraUpdateFactory.zoomTo(18.99f));
			   myMapView.getUiSettings().setZoomGesturesEnabled(false);
		    }
    	break;
	    // Every other layer always has zoom gestures enabled.
	    default:
	    	myMapView.getUiSettings().setZoomGesturesEnabled(true);
		}
		
	}
	
	/**
	 * Each button is checked in turn; a layer button stores its index in ActivityBundlesManager
	 * and then reapplies the layer through getTileOverlay.
	 */
	@Override
	public void onClick(View v) {
		// Tapping the car name hides the layer panel at once.
		if(v == tv_stcarname){mapvisible = false; hideMapMenu(mapvisible);}
		if(v == b_gmnormal) {
		    ActivityBundlesManager.getInstance().setTypeTileOverlay(0);
    	    getTileOverlay();
		}
		if(v == b_gmsattelite){
		    ActivityBundlesManager.getInstance().setTypeTileOverlay(1);
    	    getTileOverlay();
		}
		if(v == b_gmterrain) {
		    ActivityBundlesManager.getInstance().setTypeTileOverlay(2);
    	    getTileOverlay();
		}
		if(v == b_gmMF){
		    ActivityBundlesManager.getInstance().setTypeTileOverlay(3);
    	    getTileOverlay();
		}
		if(v == b_gmOSM){
		    ActivityBundlesManager.getInstance().setTypeTileOverlay(4);
    	    getTileOverlay();
		}
		if(v == b_gmYandex) {
		    ActivityBundlesManager.getInstance().setTypeTileOverlay(5);
    	    getTileOverlay();
		}
		if(v == b_gmYandexPeople){
		    ActivityBundlesManager.getInstance().setTypeTileOverlay(6);
    	    getTileOverlay();
		}
		if(v == b_gmNavitel) {
		    ActivityBundlesManager.getInstance().setTypeTileOverlay(7);
    	    getTileOverlay();
		}
		if(v == b_gm2GIS){
		    ActivityBundlesManager.getInstance().setTypeTileOverlay(8);
    	    getTileOverlay();
		}
		// The index order does not follow the button order; for example b_gmMAILRU maps to 16,
		// while this button maps to 9.
		if(v == b_gmMicrosoft) {
		    ActivityBundlesManager.getInstance().setTypeTileOverlay(9);
    	    getTileOverlay();
		}
		if(v == b_gmArcGIS){
		    ActivityBundlesManager.getInstance().setTypeTileOverlay(10);
    	    getTileOverlay();
		}
		if(v == b_gmBing) {
		    ActivityBundlesManager.getInstance().setTypeTileOverlay(11);
    	    getTileOverlay();
		}
		if(v == b_gmBingSattelite){
		    ActivityBundlesManager.getInstance().setTypeTileOverlay(12);
    	    getTileOverlay();
		}
		if(v == b_gmNokiaOviStreet) {
		    ActivityBundlesManager.getInstance().setTypeTileOverlay(13);
    	    getTileOverlay();
		}
		if(v == b_gmNokiaOviStreetGrey){
		    ActivityBundlesManager.getInstance().setTypeTileOverlay(14);
    	    getTileOverlay();
		}
		if(v == b_gmNokiaOviSattelite) {
		    ActivityBundlesManager.getInstance().setTypeTileOverlay(15);
    	    getTileOverlay();
		}
		if(v == b_gmMAILRU){
		    ActivityBundlesManager.getInstance().setTypeTileOverlay(16);
    	    getTileOverlay();
		}
		if(v == b_gmNokiaOviTerrain) {
		    ActivityBundlesManager.getInstance().setTypeTileOverlay(17);
    	    getTileOverlay();
		}
		if(v == b_gmESRI_map){
		    ActivityBundlesManager.getInstance().setTypeTileOverlay(18);
    	    getTileOverlay();
		}
		if(v == b_gmESRI_sattelite){
		    ActivityBundlesManager.getInstance().setTypeTileOverlay(19);
    	    getTileOverlay();
		}
		if(v == b_gmESRI_topo){
		    ActivityBundlesManager.getInstance().setTypeTileOverlay(20);
    	    getTileOverlay();
		}
		if(v == b_gmCloudMadeDay){
		    ActivityBundlesManager.getInstance().setTypeTileOverlay(21);
    	    getTileOverlay();
		}
		if(v == b_gmCloudMadeNight){
		    ActivityBundlesManager.getInstance().setTypeTileOverlay(22);
    	    getTileOverlay();
		}
		if(v == b_gmMapQuestMap){
		     ActivityBundlesManager.getInstance().setTypeTileOverlay(23);
    	     getTileOverlay();
		}
		if(v == b_gmMapQuestSat){
		     ActivityBundlesManager.getInstance().setTypeTileOverlay(24);
    	     getTileOverlay();
		}
		// Traffic is a stored on/off toggle applied on top of whatever layer is shown.
		if(v == b_gmTraffic) {
			ActivityBundlesManager.getInstance().setVisibleTraffic(!ActivityBundlesManager.getInstance().getVisibleTraffic());
    	    myMapView.setTrafficEnabled(ActivityBundlesManager.getInstance().getVisibleTraffic());
		 }
		// Opens the layer panel for about five timer ticks; TimeTaskInfo hides it when the count
		// runs out.
		if(v == btn_gmapLayers){
			maptimer = 5;
		    mapvisible = true; 
		    hideMapMenu(mapvisible);
		}	
		// Each map action below clears the map first, which removes tile overlays as well, so
		// getTileOverlay puts the layer back before new drawing.
		if(v == btn_gmapallroutes) {
    	    myMapView.clear();
    	    getTileOverlay();
		    addRoutes();
		}	
		if(v == btn_gmapcars){
    	    typeTileOverlay = ActivityBundlesManager.getInstance().getTypeTileOverlay();
    	    myMapView.clear();
    	    getTileOverlay();
    	    addCarPosition();
		}	
		if(v == btn_gmapiam) {
    	    myMapView.clear();
    	    getTileOverlay();
    	    // connect() returns before the client is connected, so addMyPosition on the next line
    	    // may still find it not connected and place nothing.
    	    if (!mLocationClient.isConnected()) {
    	    	mLocationClient.connect();
    	    }
		    addMyPosition();
		}	
		if(v == btn_gmapruller){
    	    myMapView.clear();
    	    getTileOverlay();
    	    searchMyCar();    	    
		}		
		// Left toggles between map and list; right sends a status request through the shared
		// message handler.
		if(v == b_status_left){changeMapEventState();}
		if(v == b_status_right){updateAll(1);}
		// The page headers and route tabs both select a page and rebuild its panel.
		if(v == ll_pageevent){eventpage = 1; changeEventpage();}
		if(v == ll_pagealarm){eventpage = 2; changeEventpage();}
		if(v == ll_pageroute){eventpage = 3; changeEventpage();}
		if(v == tv_routeevent){eventpage = 1; changeEventpage();}
		if(v == tv_routealarm){eventpage = 2; changeEventpage();}
		if(v == tv_routeroute){eventpage = 3; changeEventpage();}
			
	}
	
			
	/************
	 * погнали таймер Table
	 ***********************
	 */
	private Runnable TimeTaskInfo = new Runnable() {
		
		// Runs once a second. It reloads all data when another component has raised the update
		// flag, and counts the layer panel down.
		@Override
		public void run() {
			// Clears any duplicate post so only one tick chain is ever pending.
			flocationHandler.removeCallbacks(TimeTaskInfo);
		    // The flag is cleared after the reload so each raised flag triggers exactly one
		    // reload.
		    if(ActivityBundlesManager.getInstance().getLocationUpdateStatus() == true) {
		    	updateAll(0);
		    	ActivityBundlesManager.getInstance().setLocationUpdateStatus(false);
		    }
		    // From 5 the panel is hidden on the sixth tick: five decrements down to 0, then the
		    // hide; at 0 it is re-hidden on every tick.
		    if(maptimer > 0){
		    	maptimer = maptimer - 1;
		    }else if(maptimer == 0){
		    	// The panel hides only when maptimer sits at exactly 0.
		    	mapvisible = false;
		    	hideMapMenu(mapvisible);
		    }
	    	    
			// Reposts itself; onDestroy is what stops the chain.
			flocationHandler.postDelayed(TimeTaskInfo, 1000);				
		}
	};
	
	/**
	 * Starting from 1, the first call moves to 2 and shows the list, which sets the state to 0;
	 * the next call moves to 1 and shows the map.
	 */
	public void changeMapEventState(){
    	mapeventstate++;
    	if(mapeventstate == 1){
    		ll_status_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.event_map));
    		ll_map.setVisibility(View.VISIBLE);
    		ll_event.setVisibility(View.INVISIBLE);
    		ll_route.setVisibility(View.INVISIBLE);

    	}else{
    		ll_status_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.map_event));	
    		ll_map.setVisibility(View.INVISIBLE);
    		ll_event.setVisibility(View.VISIBLE);
    		ll_route.setVisibility(View.INVISIBLE);
    		changeEventpage();
    		// Stored as 0 so that the next increment gives 1, the map view.
    		mapeventstate = 0;
    	}
	}
	
	/**
	 * Code 0 reloads the map and all lists and reapplies the current map/list view; code 1 asks
	 * the handler from ActivityBundlesManager for a status update.
	 */
	public void updateAll(int taskcode){
		if(taskcode == 0){
			updateWithNewLocation(null);
			updateAllList();
		    // Decrementing before changeMapEventState's increment keeps the same view: map state 1
		    // goes to 0 and back to 1, and list state 0 goes to -1, back to 0, and the list is
		    // rebuilt.
		    mapeventstate --;
		    changeMapEventState();
		}
		if(taskcode == 1){
			// The handler comes from ActivityBundlesManager, so it must have been set there before
			// this button is used.
			DorrelorPGSMHandler connectHandler = ActivityBundlesManager.getInstance().getMspgsmhandler();
			Message a_message = Message.obtain(connectHandler, DorrelorPGSMHandler.UPDATE_STATUS, null);
			connectHandler.sendMessage(a_message);
	   	}	
	}	

	/**
	 * Only ListEvent rows open a dialog; telemetry and route rows do nothing. The row map supplies
	 * the time, subject, coordinates and icon name, and the address comes from MsGeocoder.
	 */
	public void onListItemClick (ListView l, View v, int position, long id) {				
		if(l == ListEvent){
	           Object o = ListEvent.getAdapter().getItem(position);
	        	@SuppressWarnings("unchecked")
				HashMap<String, String>temp=(HashMap<String, String>)o;
	            String datetime = "date";
	            String title = "title";
	            Double lat = 0.0;
	            Double lon = 0.0;
	            String icon = "1";
	            String address =" ";
	            // Values are read back through toString, so the stored String values come out
	            // unchanged.
	            datetime = temp.get(TIMEEVENT).toString();
	            title = temp.get(SUBJEVENT).toString();
        		lat = Double.valueOf(temp.get(LATEVENT).toString());
        		lon = Double.valueOf(temp.get(LONEVENT).toString());
        		icon = temp.get(ICONLINKVENT).toString();
        	
                // The address is looked up from the row's own coordinates rather than stored with
                // the row.
                address = MsGeocoder.getAddressByLocation(lat, lon, 1);
                
				Intent intent  = new Intent(FLocation.this.getBaseContext(), FDialogLocation.class);
				Bundle bun = new Bundle();
				bun.putString("title", title.trim());
				bun.putString("icon", icon.trim());
				bun.putString("datetime", datetime.trim());
				bun.putString("address", address.trim());
				bun.putDouble("lat", lat);
				bun.putDouble("lon", lon);
				// The current page tells the dialog whether the row came from the event list (1)
				// or the alarm list (2).
				bun.putInt("typemarker", eventpage);
				intent.putExtras(bun);
				startActivity(intent);	   
	      }
	}
	
}
