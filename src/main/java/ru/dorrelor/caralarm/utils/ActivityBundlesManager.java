/*
 * Holds the app-wide state in one lazily created instance: the active car's identifiers and keys,
 * the current page and mode, map settings, the database helper and the two message handlers, so
 * activities and helpers share them without passing them around. The main activity, the other
 * activity and the context sit in static fields. setActivity or setContext must run before
 * isOnline or getPackageName, since both read the context. Other classes depend on values set
 * here, such as Authorized taking DBW when it loads and ConnectHandler reading the active mode
 * when it handles ADD_CAR.
 */
package ru.dorrelor.caralarm.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ru.dorrelor.caralarm.DorrelorPGSMActivity;
import ru.dorrelor.caralarm.MainConnect;
import ru.dorrelor.caralarm.base.DBWork;

public class ActivityBundlesManager {

	/**
	 * The only instance, made by the first getInstance call and reused for the rest of the
	 * process.
	 */
	private static ActivityBundlesManager manager;
	private static MainConnect activity;
	/**
	 * Application context, set through setContext; it stays null until then.
	 */
	private static Context context;
	private static DorrelorPGSMActivity activityMSPGSM;
	private int activepage;
	private int activeRezgim;
	private ConnectHandler connecthandler;
	private String activeCarID;
	private String activeCarKeyNew;
	private String activeCarKeyOld;
	private String activeCarCCod;
	private String activeCarPhone;
	private String activeCarDefPass;
	private String activeDateFilter;
	/**
	 * Boxed Booleans: the setters accept null, and unboxing a null value at a call site would
	 * throw.
	 */
	private Boolean locationUpdateStatus = true;
	private Boolean processFullUpdate = false;
	private Boolean visibleTraffic = false;
	private DBWork DBW;
	private DorrelorPGSMHandler mspgsmhandler;
	private String sPOA;
	private String activeCarName;
	/**
	 * Default map settings are overlay type 0 and zoom 0 to 23; the setters do not check that min
	 * stays at or below max.
	 */
	private int typeTileOverlay = 0;
	private String sTimeToUpdateButton;
	private int minZoom = 0;
	private int maxZoom = 23;

	/**
	 * The first call creates the object and later calls return it, so every caller sees the same
	 * fields.
	 */
	public static ActivityBundlesManager getInstance(){
		if(manager==null) manager = new ActivityBundlesManager();
		return manager;
	}

	/**
	 * Returns false when there is no active network; a connection that is still coming up counts
	 * as online.
	 */
	public boolean isOnline(){
		ConnectivityManager connectivitymanager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo localNetworkInfo = connectivitymanager.getActiveNetworkInfo();
		if (localNetworkInfo == null) {
			return false;
		}
		return localNetworkInfo.isConnectedOrConnecting();
	}

	public Context getContext(){
		return context;
	}
	/**
	 * Static and reads the context, so a context must already be set; DorrelorHandler builds the
	 * log directory from this name.
	 */
	public static String getPackageName(){
		return context.getPackageName();
	}
	public static MainConnect getActivity() {
		return activity;
	}

	/**
	 * Also stores the activity's application context, so this one call is enough before isOnline
	 * or getPackageName.
	 */
	public static void setActivity(MainConnect activity) {
		ActivityBundlesManager.activity = activity;
		setContext(activity);
	}	

	/** The app's context, for a process that no activity started, such as the widget's alarm. */
	public static void setContext(Context context) {
		// Keeping the application context stops this static field from holding an activity that
		// may be destroyed before the process ends.
		ActivityBundlesManager.context = context.getApplicationContext();
	}
	public DorrelorPGSMActivity getActivityMSPGSM() {
		return activityMSPGSM;
	}

	public void setActivityMSPGSM(DorrelorPGSMActivity activityMSPGSM) {
		ActivityBundlesManager.activityMSPGSM = activityMSPGSM;
	}	
	public ConnectHandler getConnectHandler() {
		return connecthandler;
	}

	public void setConnectHandler(ConnectHandler connecthandler) {
		this.connecthandler = connecthandler;
	}
	public DorrelorPGSMHandler getMspgsmhandler() {
		return mspgsmhandler;
	}

	public void setMspgsmhandler(DorrelorPGSMHandler mspgsmhandler) {
		this.mspgsmhandler = mspgsmhandler;
	}

	public int getActivepage() {
		return activepage;
	}
	public void setActivepage(int activepage) {
		this.activepage = activepage;
	}
	public int getActiveRezgim() {
		return activeRezgim;
	}
	/**
	 * ConnectHandler reads this value when it handles ADD_CAR, not when the message is sent.
	 */
	public void setActiveRezgim(int activeRezgim) {
		this.activeRezgim = activeRezgim;
	}
	public String getActiveCarId() {
		return activeCarID;
	}
	public void setActiveCarId(String activeCar) {
		this.activeCarID = activeCar;
	}
	public String getActiveCarName() {
		return activeCarName;
	}
	public void setActiveCarName(String activeCarName) {
		this.activeCarName = activeCarName;
	}
	public String getActiveCarKeyNew() {
		return activeCarKeyNew;
	}
	public void setActiveCarKeyNew(String activeCarKeyNew) {
		this.activeCarKeyNew = activeCarKeyNew;
	}
	public String getActiveCarKeyOld() {
		return activeCarKeyOld;
	}
	public void setActiveCarKeyOld(String activeCarKeyOld) {
		this.activeCarKeyOld = activeCarKeyOld;
	}
	public String getActiveCarCCod() {
		return activeCarCCod;
	}
	public void setActiveCarCCod(String activeCarCCod) {
		this.activeCarCCod = activeCarCCod;
	}
	public String getActiveCarPhone() {
		return activeCarPhone;
	}
	public void setActiveCarPhone(String activeCarPhone) {
		this.activeCarPhone = activeCarPhone;
	}
	public String getActiveCarDefPass() {
		return activeCarDefPass;
	}
	public void setActiveCarDefPass(String activeCarDefPass) {
		this.activeCarDefPass = activeCarDefPass;
	}
	public String getActiveDateFilter() {
		return activeDateFilter;
	}
	public void setActiveDateFilter(String activeDateFilter) {
		this.activeDateFilter = activeDateFilter;
	}
	public Boolean getLocationUpdateStatus() {
		return locationUpdateStatus;
	}
	public void setLocationUpdateStatus(Boolean locationUpdateStatus) {
		this.locationUpdateStatus = locationUpdateStatus;
	}
	public DBWork getDBW() {
		return DBW;
	}
	/**
	 * Authorized copies this value once, when its class loads, so it must be set before Authorized
	 * is first used; a later change does not reach it.
	 */
	public void setDBW(DBWork dBW) {
		DBW = dBW;
	}
	public String getsPOA() {
		return sPOA;
	}
	/**
	 * Filled by Authorized.getAPOA with the decoded stored value.
	 */
	public void setsPOA(String sPOA) {
		this.sPOA = sPOA;
	}
	public Boolean getProcessFullUpdate() {
		return processFullUpdate;
	}
	public void setProcessFullUpdate(Boolean processFullUpdate) {
		this.processFullUpdate = processFullUpdate;
	}
	public Boolean getVisibleTraffic() {
		return visibleTraffic;
	}
	public void setVisibleTraffic(Boolean visibleTraffic) {
		this.visibleTraffic = visibleTraffic;
	}
	public int getTypeTileOverlay() {
		return typeTileOverlay;
	}
	public void setTypeTileOverlay(int typeTileOverlay) {
		this.typeTileOverlay = typeTileOverlay;
	}
	public String getsTimeToUpdateButton() {
		return sTimeToUpdateButton;
	}
	public void setsTimeToUpdateButton(String sTimeToUpdateButton) {
		this.sTimeToUpdateButton = sTimeToUpdateButton;
	}
	public int getMinZoom() {
		return minZoom;
	}
	public void setMinZoom(int minZoom) {
		this.minZoom = minZoom;
	}
	public int getMaxZoom() {
		return maxZoom;
	}
	public void setMaxZoom(int maxZoom) {
		this.maxZoom = maxZoom;
	}
}
