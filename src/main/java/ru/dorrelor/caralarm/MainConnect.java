/*
 * Serves as the entry screen: registers itself, a ConnectHandler and a shared DBWork in
 * ActivityBundlesManager, then either opens the car window at once or shows a password prompt when
 * Authorized.getAPOA() is true. A password matching getsPOA opens the main screen, and a third
 * wrong entry ends the process. OpenCarWindow opens DorrelorPGSMActivity when an active owner
 * exists, and FAddCar otherwise.
 */
package ru.dorrelor.caralarm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import ru.dorrelor.caralarm.base.DBWork;
import ru.dorrelor.caralarm.forms.FAddCar;
import ru.dorrelor.caralarm.utils.ActivityBundlesManager;
import ru.dorrelor.caralarm.utils.Authorized;
import ru.dorrelor.caralarm.utils.ConnectHandler;
import ru.dorrelor.caralarm.utils.SendDialog;

@SuppressLint("NewApi") 
public class MainConnect extends Activity implements View.OnClickListener {
	private Button bt_Open;
	private EditText et_password;
	private Context context;
	private Toast toast;
	private DBWork DBW;
	/**
	 * Counts wrong passwords for this activity instance; the third one ends the app.
	 */
	private int ErrorPass=0;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.mainconnect);
    context = getApplicationContext();
    ActivityBundlesManager.getInstance();
	ActivityBundlesManager.setActivity(this);
	ActivityBundlesManager.getInstance().setConnectHandler(new ConnectHandler(this));
	DBW = new DBWork(context);
	ActivityBundlesManager.getInstance().setDBW(DBW);
	try{
		// Failures here are ignored so startup still reaches the password check.
		DBW.updateAllCarKey();
	}catch(Exception e){
	}
    try{
    	
    	// Without the check the car window opens directly and startUI never runs, so et_password
    	// and bt_Open stay null.
    	if(!Authorized.getAPOA()){
    		OpenCarWindow(1);
    	}else{
    		startUI();
    	}
    }catch(Exception e){
    }
    	
	
  }
  @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
	  // Back is consumed and shows the exit dialog instead of closing the screen.
	  if (keyCode == KeyEvent.KEYCODE_BACK) {
		  SendDialog.createExitDialogMain();
		  return true;
	  } else {
		  return super.onKeyDown(keyCode, event);
	  }
	}
  @Override 
  public boolean onCreateOptionsMenu(Menu menu) { 
      return true; 
  }
public void startUI() {
	et_password = (EditText) findViewById(R.id.et_password);
	et_password.setText("");
	et_password.setFocusable(true);
    bt_Open = (Button) findViewById(R.id.bt_Open);
    bt_Open.setOnClickListener(this);
	
}
@Override
public void onClick(View v) {
	if(v==bt_Open){
		// Input is trimmed before comparison; on a match the keyboard is hidden, the main screen
		// opened and the field cleared.
		if(et_password.getText().toString().trim().equals(ActivityBundlesManager.getInstance().getsPOA())){
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et_password.getApplicationWindowToken(), 0);
            startApp();
            et_password.setText("");
			
		}else{
			ErrorPass++;
			// With 1 or 2 failures the toast shows 2 or 1 attempts left; the third failure calls
			// finishapp.
			if(ErrorPass<3){
				Toast toast = Toast.makeText(
                        this, 
                        "Введен неверный пароль! Попыток ввода пароля - "+(3-ErrorPass)+".", 
                        Toast.LENGTH_SHORT);
                toast.show();
			}else{
				finishapp();
			}
		}
	}
	
}
public void startApp() {
	OpenCarWindow(1);
}
public void startAppDemo() {
	OpenCarWindow(0);
}
/**
 * A rezgim of 0 stores mode 0 and any other value stores 1; a null owner record sends the user to
 * FAddCar without setting a mode.
 */
public void OpenCarWindow(int rezgim){
	String [] ActiveOwner = DBW.GetActiveOwner();
	if(ActiveOwner!=null){
		if(rezgim == 0){
			ActivityBundlesManager.getInstance().setActiveRezgim(0);
		}else{
			ActivityBundlesManager.getInstance().setActiveRezgim(1);
			
		}
		Intent fAddCarActivity = new Intent(getBaseContext(), DorrelorPGSMActivity.class);
    	fAddCarActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(fAddCarActivity);
	}else{
		Intent fAddCarActivity = new Intent(getBaseContext(), FAddCar.class);
		startActivity(fAddCarActivity);
	}
}

/**
 * Вывод на экран toast с текстом
 */
public void showToAst(String str){
	toast = Toast.makeText(
            getApplicationContext(), 
            str, 
            Toast.LENGTH_SHORT);
    toast.setGravity(Gravity.CENTER, 0, 0);
    toast.show();
}
public void finishapp(){
	// Calls onPause directly, finishes the activity, then kills the process.
	onPause();
	finish();
    android.os.Process.killProcess(android.os.Process.myPid());
}
}
