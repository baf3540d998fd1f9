/*
 * Runs the main tabbed screen for the active car: it loads the owner record from DBWork, publishes
 * it and itself through the ActivityBundlesManager singleton, fixes the date filter to today, and
 * builds four tabs switched by custom image buttons rather than the stock tab strip. Tab changes,
 * the stored active page and the header text all pass through onClick, which UpdateForm and
 * UpdateMap replay for the stored page. Data refresh runs as a Task through AsyncTaskManager,
 * which keeps it across configuration changes, and onTaskComplete reports the result. A one-second
 * Handler loop keeps the refresh button's countdown text current until onDestroy.
 */
package ru.dorrelor.caralarm;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

import ru.dorrelor.caralarm.base.ConverterFunc;
import ru.dorrelor.caralarm.base.DBWork;
import ru.dorrelor.caralarm.forms.FListCar;
import ru.dorrelor.caralarm.forms.FLocation;
import ru.dorrelor.caralarm.forms.FSettingsMain;
import ru.dorrelor.caralarm.forms.FStatus;
import ru.dorrelor.caralarm.forms.FUpravlenie;
import ru.dorrelor.caralarm.task.AsyncTaskManager;
import ru.dorrelor.caralarm.task.OnTaskCompleteListener;
import ru.dorrelor.caralarm.task.Task;
import ru.dorrelor.caralarm.utils.ActivityBundlesManager;
import ru.dorrelor.caralarm.utils.ConnectHandler;
import ru.dorrelor.caralarm.utils.DorrelorPGSMHandler;

public class DorrelorPGSMActivity extends TabActivity implements View.OnClickListener, OnTaskCompleteListener {
	
	public int pid;
	private Context context;
	private TabHost blTabHost;
	private Resources res;
	private ImageView rbFirst, rbSecond, rbThird, rbFourth;
	private ImageView bMenu;
	private Button b_statusupdate;
	private Message a_message;
	private DBWork DBW;
	private SharedPreferences prefs;
	private ConverterFunc cf;
	private Button bCalendar;
	/**
	 * Passed to showDialog; onCreateDialog ignores the id and always builds the date picker.
	 */
	static final int DATE_DIALOG_ID = 0;
	/**
	 * datefilter holds the stored filter in the form ParseXMLToDMY reads; datefilternow is today's
	 * date after XMLToDate, used only for the startup comparison.
	 */
	private String datefilter,datefilternow;
	/**
	 * Read from preferences with default false; when true, onCreate starts a refresh once the task
	 * manager exists.
	 */
	public boolean updateonstart;
	public boolean fullscreen;
	private TextView tv_stcarname;
	private Handler fHandler;
	private AsyncTaskManager mAsyncTaskManager;
	private LinearLayout ll_stlogo;
	private ImageView iv_stchanel;
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Registers this activity and its handler before anything else so other classes can reach
	    // them through the singleton.
	    ActivityBundlesManager.getInstance().setActivityMSPGSM(this);
	    ActivityBundlesManager.getInstance().setMspgsmhandler(new DorrelorPGSMHandler(this));
	    res = getResources();
	    cf=new ConverterFunc();
	    prefs = PreferenceManager.getDefaultSharedPreferences(this);
	    updateonstart=prefs.getBoolean(getString(R.string.pf_updateonstart),false);
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    // requestWindowFeature has to run before setContentView, which Android enforces with an
	    // exception.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.main);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    context = getApplicationContext();
	    
	    DBW = new DBWork(context);
	    ActivityBundlesManager.getInstance().getActivepage();
	    ll_stlogo = (LinearLayout) findViewById(R.id.ll_stlogo);
	    //Загружаем активного пользователя и получаем необходимые параметры для работы со списком владельцев
	    String [] ActiveOwner = DBW.GetActiveOwner();
	    // GetActiveOwner's array is read at indices 0, 1, 4, 5 and 6, so it must hold at least
	    // seven entries; 2 and 3 are not used here.
	    ActivityBundlesManager.getInstance().setActiveCarId(ActiveOwner[0]);
	    ActivityBundlesManager.getInstance().setActiveCarName(ActiveOwner[1]);
	    ActivityBundlesManager.getInstance().setActiveCarCCod(ActiveOwner[4]);
	    ActivityBundlesManager.getInstance().setActiveCarDefPass(ActiveOwner[5]);
	    ActivityBundlesManager.getInstance().setActiveCarPhone(ActiveOwner[6]);
	    
	    tv_stcarname =  (TextView) findViewById(R.id.tv_stcarname);
	    tv_stcarname.setText("управляй "+ActivityBundlesManager.getInstance().getActiveCarName());
	    
	    rbFirst = (ImageView) findViewById(R.id.first);
	    rbSecond = (ImageView) findViewById(R.id.second);
	    rbThird = (ImageView) findViewById(R.id.third);
	    rbFourth = (ImageView) findViewById(R.id.fourth);
	    
	    b_statusupdate = (Button) findViewById(R.id.b_statusupdate);
	    bCalendar = (Button) findViewById(R.id.iconfcalendar);
	    iv_stchanel = (ImageView) findViewById(R.id.iv_stchanel);
	    
	    datefilter=DBW.GetDateFilter();
	    datefilternow=cf.XMLToDate(cf.NowDateToStr());
	    // A stored filter is kept only if it equals today's converted date; an empty or differing
	    // value is replaced by today in both the singleton and the database, so a chosen date does
	    // not carry over into a new start on another day.
	    if(datefilter.length()>0){
	    	if(datefilter.equals(datefilternow)){
	    		ActivityBundlesManager.getInstance().setActiveDateFilter(cf.XMLToDate(DBW.GetDateFilter()));
	    	}else{
	    		ActivityBundlesManager.getInstance().setActiveDateFilter(cf.XMLToDate(cf.NowDateToStr()));
	    		DBW.SetDateFilter(cf.NowDateToStr());
	    	}
	    }else{
	    	ActivityBundlesManager.getInstance().setActiveDateFilter(cf.XMLToDate(cf.NowDateToStr()));
	    	DBW.SetDateFilter(cf.NowDateToStr());
	    }
	    // Reread so datefilter holds the stored form that onCreateDialog parses.
	    datefilter=DBW.GetDateFilter();
	    String dText=" Календарь \n"+cf.NowDateToBtnTitle();
	    bCalendar.setText(dText);
	    // Starts false; it is set true only after a date is picked or the car changes.
	    ActivityBundlesManager.getInstance().setLocationUpdateStatus(false);
	    
	    blTabHost = getTabHost();
	
	    // добавляем разделы списка в качестве вкладок.
	    TabHost.TabSpec tabSpec;
	    
	    // Tab order 0 to 3 must match the setCurrentTab indices in onClick and the page numbers in
	    // UpdateForm; inserting a tab shifts all of them.
	    tabSpec = blTabHost.newTabSpec("FStatus");
	    tabSpec.setIndicator(res.getString(R.string.tab_first),res.getDrawable(R.drawable.status_on));
	    tabSpec.setContent(new Intent(context, FStatus.class));
	    blTabHost.addTab(tabSpec);
	    
	    tabSpec = blTabHost.newTabSpec("FLocation");
	    tabSpec.setIndicator(res.getString(R.string.tab_second),res.getDrawable(R.drawable.map_off));
	    tabSpec.setContent(new Intent(context, FLocation.class));
	    blTabHost.addTab(tabSpec);
	    
	    tabSpec = blTabHost.newTabSpec("FUpravlenie");
	    tabSpec.setIndicator(res.getString(R.string.tab_third),res.getDrawable(R.drawable.tools_off));
	    tabSpec.setContent(new Intent(context, FUpravlenie.class));
	    blTabHost.addTab(tabSpec);
	    
	    tabSpec = blTabHost.newTabSpec("FSettingsMain");
	    tabSpec.setIndicator(res.getString(R.string.tab_fourth),res.getDrawable(R.drawable.settings_off));
	    tabSpec.setContent(new Intent(context, FSettingsMain.class));
	    blTabHost.addTab(tabSpec);

	    setupUI();
	    // UpdateMap flags the map for refresh and replays the click for the stored page, so the
	    // icons, button visibility and header match it on start.
	    UpdateMap();
	    
	    // The manager must exist before updateAll, since updateAll calls setupTask on it;
	    // handleRetainedTask picks up a task handed over by onRetainNonConfigurationInstance.
	    mAsyncTaskManager = new AsyncTaskManager(this, this);
	    mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
		  if(updateonstart){
			  updateAll();
		  }
	    // fHandler is assigned before the first post because TimeTaskInfo dereferences it on each
	    // run.
	    fHandler = new Handler();
        fHandler.removeCallbacks(TimeTaskInfo);
        fHandler.postDelayed(TimeTaskInfo, 1000);
	}
	/**
	 * Reposts itself every second; removing pending callbacks first keeps a single chain alive
	 * even if it is posted again from elsewhere.
	 */
	private Runnable TimeTaskInfo=new Runnable(){
		@Override 
	    public void run() {
			fHandler.removeCallbacks(TimeTaskInfo);
	        b_statusupdate.setText("Обновить\n"+ActivityBundlesManager.getInstance().getsTimeToUpdateButton().trim()+" сек.");
	        fHandler.postDelayed(TimeTaskInfo, 1000);
		}
		 
	 };

	@Override
	protected void onDestroy() {
		// Stops the loop so the runnable no longer touches the button after the activity is gone.
		fHandler.removeCallbacks(TimeTaskInfo);
		super.onDestroy();
	}

	/**
	 * Replays the tab click for the stored page; a value outside 0 to 3 leaves the UI as it is,
	 * and a null Integer would throw on unboxing.
	 */
	public void UpdateForm() {
		Integer activepage=ActivityBundlesManager.getInstance().getActivepage();
		if(activepage==0){
			onClick(rbFirst);
		}else if(activepage==1){
			onClick(rbSecond);
		}else if(activepage==2){
			onClick(rbThird);
		}else if(activepage==3){
			onClick(rbFourth);
		}
	}
	/**
	 * Sets the database flag for a map refresh before replaying the page, so the map tab sees it
	 * when selected.
	 */
	public void UpdateMap() {
		DBW.SetUpdateMap(true);
		UpdateForm();
	}
	@Override
	protected Dialog onCreateDialog(int id) {
	    	  // The day, month and year strings from the filter seed the picker; the month is
	    	  // reduced by one because DatePickerDialog months start at 0, so dmy[1] of "3"
	    	  // becomes index 2. showDialog caches the dialog per id, so this runs only on the
	    	  // first open.
	    	  Calendar.getInstance();
	    	  String [] dmy=cf.ParseXMLToDMY(datefilter);
	    	  int cyear = Integer.valueOf(dmy[2]);
	    	  int cmonth = Integer.valueOf(dmy[1])-1;
	    	  int cday = Integer.valueOf(dmy[0]);
	    	  // инициализируем диалог датой фильтра
	    	  DatePickerDialog dpg = new DatePickerDialog(this,
	                    mDateSetListener, cyear, cmonth, cday);
	    	  dpg.setTitle(R.string.pf_Calendar_title);
	    	  return dpg;
	   }
	   /**
	    * Adds one back to the 0-based month, stores the new filter in the database and singleton,
	    * marks location for update and refreshes the current page.
	    */
	   private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		   @Override
		   public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			    
			   String dText=" Календарь \n"+cf.ParseDMYButtonTitle(year, monthOfYear+1, dayOfMonth);
			    bCalendar.setText(dText);
			    datefilter=cf.ParseDMYToXML(year, monthOfYear+1, dayOfMonth);
			    DBW.SetDateFilter(datefilter);
			    ActivityBundlesManager.getInstance().setActiveDateFilter(cf.XMLToDate(datefilter));
			    ActivityBundlesManager.getInstance().setLocationUpdateStatus(true);
				  UpdateMap();
		   }
	   };
	/**
	 * All seven views share this activity as listener; onClick tells them apart by identity.
	 */
	private void setupUI() {
        ll_stlogo.setOnClickListener(this);
        rbFirst.setOnClickListener(this);
        rbSecond.setOnClickListener(this);
        rbThird.setOnClickListener(this);
        rbFourth.setOnClickListener(this);
        b_statusupdate.setOnClickListener(this);
        bCalendar.setOnClickListener(this);
    }
	/**
	 * Sets every tab icon to its off image so onClick only has to switch the selected one on.
	 */
	private void setBackgroung(){

    	rbFirst.setImageDrawable(getResources().getDrawable(R.drawable.status_off));
        rbSecond.setImageDrawable(getResources().getDrawable(R.drawable.map_off));
        rbThird.setImageDrawable(getResources().getDrawable(R.drawable.tools_off));
        rbFourth.setImageDrawable(getResources().getDrawable(R.drawable.settings_off));
        
    }
	@Override
	public void onClick(View v) {
        // Each branch resets the icons, switches the tab, lights its own icon, sets calendar and
        // refresh visibility, stores the page number and updates the header. The checks are
        // separate ifs, but one view matches at most one of them.
        if(v == rbFirst){
        	setBackgroung();
        	getTabHost().setCurrentTab(0);
        	rbFirst.setImageDrawable(getResources().getDrawable(R.drawable.status_on));
        	// INVISIBLE keeps the layout space. The calendar appears only on the map tab and the
        	// refresh button only on the status tab.
        	bCalendar.setVisibility(View.INVISIBLE);
        	b_statusupdate.setVisibility(View.VISIBLE);
        	
        	ActivityBundlesManager.getInstance().setActivepage(0);
        	// The status page shows a fixed header; the other pages show the active car name.
        	tv_stcarname.setText("управляй своим автомобилем");
        }
        if(v == rbSecond){
        	setBackgroung();
        	getTabHost().setCurrentTab(1);
        	rbSecond.setImageDrawable(getResources().getDrawable(R.drawable.map_on));
           	bCalendar.setVisibility(View.VISIBLE);
           	b_statusupdate.setVisibility(View.INVISIBLE);
           	
           	ActivityBundlesManager.getInstance().setActivepage(1);
           	tv_stcarname.setText("управляй "+ActivityBundlesManager.getInstance().getActiveCarName());
           	
        }
        if(v == rbThird){
        	setBackgroung();
        	getTabHost().setCurrentTab(2);
        	rbThird.setImageDrawable(getResources().getDrawable(R.drawable.tools_on));
           	bCalendar.setVisibility(View.INVISIBLE);
           	b_statusupdate.setVisibility(View.INVISIBLE);
           	
           	ActivityBundlesManager.getInstance().setActivepage(2);
           	tv_stcarname.setText("управляй "+ActivityBundlesManager.getInstance().getActiveCarName());
        }
        if(v == rbFourth){
        	setBackgroung();
        	getTabHost().setCurrentTab(3);
        	rbFourth.setImageDrawable(getResources().getDrawable(R.drawable.settings_on));
           	bCalendar.setVisibility(View.INVISIBLE);
           	b_statusupdate.setVisibility(View.INVISIBLE);
           	
           	ActivityBundlesManager.getInstance().setActivepage(3);
           	tv_stcarname.setText("управляй "+ActivityBundlesManager.getInstance().getActiveCarName());
        }
        // Starts a refresh and replays the stored page so the visible tab redraws.
        if(v == b_statusupdate){
          	updateAll();
          	UpdateForm();
           	
        }
        if(v == bCalendar){
        	showDialog(DATE_DIALOG_ID);
        }
        if(v==ll_stlogo){
			Intent allcarActivity = new Intent(getBaseContext(),FListCar.class);
        	allcarActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	startActivity(allcarActivity);
		}
	}
    /**
     * Returning true without adding items leaves the options menu empty.
     */
    @Override 
    public boolean onCreateOptionsMenu(Menu menu) { 
    	return true; 
    } 
    /**
     * Every menu selection is reported as handled without any action.
     */
    @Override 
    public boolean onOptionsItemSelected(MenuItem item) { 
        return true; 
    } 
    //Функция обновления данных
    public void updateAll() {
    	try	{
    		// Each call creates a new Task; any exception from setupTask is swallowed, so a failed
    		// start shows nothing to the user.
    		mAsyncTaskManager.setupTask(new Task(getResources(),context));
    		} catch (Exception e) { 
    		}
  }
    //Функция очистки таблиц
    public void ClearAllBase() {
  	  Context context = getApplicationContext();
  	  CharSequence text;
  	  int duration = Toast.LENGTH_SHORT;
  	  // The toast text depends only on the boolean returned by ClearBase.
  	  if(DBW.ClearBase()){
  		  text = "Очистка базы завершена успешно!";  
  	  }else{
  		  text = "Очистка базы завершена с ошибками!";  
  	  }
		Toast toast = Toast.makeText(context, text, duration);
			toast.show();
    }
  
    /*manage thread to prevent force close on orientation change*/ 
    @Override
    public Object onRetainNonConfigurationInstance() {
        // The returned task is what handleRetainedTask receives in the next instance's onCreate.
        return mAsyncTaskManager.retainTask();
    }
    /** Called when the AsyncTask is finished. */
    @Override
    public void onTaskComplete(Task task) {
        // A cancelled task gives its own toast; otherwise get() supplies the result, and if it
        // throws, result stays null and the toast shows "null".
        if (task.isCancelled()) {
            Toast.makeText(this, R.string.task_cancelled, Toast.LENGTH_LONG).show();
        } else {
            Boolean result = null;
            try {
                result = task.get();
            } catch (Exception e) {
               e.printStackTrace();
            }
            Toast.makeText(this, getString(R.string.task_completed, (result != null) ?result.toString() : "null"),Toast.LENGTH_LONG).show();
        }
    }
	public void quit() {
		// Relies on the ConnectHandler that MainConnect registered; the message targets that
		// handler with the EXIT_APP code.
		ConnectHandler connectHandler = ActivityBundlesManager.getInstance().getConnectHandler();
		a_message = Message.obtain(connectHandler, ConnectHandler.EXIT_APP, null);
		connectHandler.sendMessage(a_message);
    }
	public void changeActiveCar() {
		//Загружаем активного пользователя и получаем необходимые параметры для работы со списком владельцев
		String [] ActiveOwner = DBW.GetActiveOwner();
		// Only the name is refreshed in the singleton here; the id, code, password and phone set
		// in onCreate keep their values.
		ActivityBundlesManager.getInstance().setLocationUpdateStatus(true);
		
		ActivityBundlesManager.getInstance().setActiveCarName(ActiveOwner[1]);
		// Pages after the first only need the header text; the status page gets the fixed header
		// and a map refresh with a replayed click.
		if(ActivityBundlesManager.getInstance().getActivepage()>0){
			
			tv_stcarname.setText("управляй "+ActivityBundlesManager.getInstance().getActiveCarName());
		}else{
			tv_stcarname.setText("управляй своим автомобилем");
			UpdateMap();
		}
		
	}
	public void chanelOn(){
		// Swaps the channel indicator icon; chanelOff sets the matching off image.
		iv_stchanel.setImageDrawable(getResources().getDrawable(R.drawable.canal_on));
	}
	public void chanelOff(){
		iv_stchanel.setImageDrawable(getResources().getDrawable(R.drawable.canal_off));
	}
}
