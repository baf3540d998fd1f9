/*
 * Runs a full-screen, portrait-only screen that keeps the display on while the user enters a new
 * car's name, phone, login, password and code and ticks a filter checkbox. Pressing save hides the
 * keyboard and checks the fields in that order; the first empty one gets its own toast and stops
 * the save. When all are filled, the car is stored through DBWork, the car keys are refreshed, and
 * the shared ConnectHandler gets an ADD_CAR message before the screen closes. The back key opens a
 * confirmation dialog instead of closing the screen directly.
 */
package ru.dorrelor.caralarm.forms;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import ru.dorrelor.caralarm.R;
import ru.dorrelor.caralarm.base.DBWork;
import ru.dorrelor.caralarm.utils.ActivityBundlesManager;
import ru.dorrelor.caralarm.utils.ConnectHandler;
import ru.dorrelor.caralarm.utils.SendDialog;

public class FAddCar extends Activity {
	
	Button bSave;//кнопка сохранения автомобиля
	EditText letName, letPhone, letLogin, letPass, letCKod;//поля ввода
	CheckBox carFilter;
	Resources res;
	Context ctx;
	private DBWork DBW;
	SharedPreferences prefs;
	SharedPreferences.Editor editprefs;
	Boolean isfilter;
	/**
	 * Flag stored with the car, 1 when the checkbox is ticked and 0 otherwise; saveAddCar
	 * recomputes it before use, so this initial value never reaches the database.
	 */
	Integer intfilter = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN);//скрываем заголовок
		setContentView(R.layout.f_addcar);
		//добавляем что-то для запрета блокировки экрана.
		// Screen never sleeps
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// устанавливаем портретную ориентацию
		
		ctx = getApplicationContext();
        res = getResources();
        DBW = new DBWork(FAddCar.this);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        
		bSave = (Button) findViewById(R.id.fAddCarSave);
		letName = (EditText) findViewById(R.id.letName);
		letPhone = (EditText) findViewById(R.id.letPhone);
		letLogin = (EditText) findViewById(R.id.letLogin);
		letPass = (EditText) findViewById(R.id.letPass);
		letCKod = (EditText) findViewById(R.id.letCKod);
		carFilter = (CheckBox)findViewById(R.id.carFilter);
		
		
		// The keyboard is hidden before saving so it does not cover the toasts or linger once the
		// screen finishes.
		bSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//сворачиваем клавиатуру
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		          imm.hideSoftInputFromWindow(letCKod.getApplicationWindowToken(), 0);
				saveAddCar();
				
			}
		});
		
		
		// Mirrors the checkbox into isfilter and intfilter on each tap.
		carFilter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (carFilter.isChecked()){
                    carFilter.setChecked(true);
                    isfilter=true;
                    intfilter=1;                  
                } else{
                    carFilter.setChecked(false);
                    isfilter=false;
                    intfilter=0;

                }
				
			}
		});
	}
	
	
	/**
	 * Consumes the back key and shows SendDialog's exit dialog, so the activity is not finished by
	 * the default back handling; all other keys go to the superclass.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result=false;
        if (keyCode==KeyEvent.KEYCODE_BACK){
        	SendDialog.createExitDialogAddCar(ctx);
            result=true;
        }else      
            result=super.onKeyDown(keyCode, event);
        return result;
          
        }
	
	/**
	 * Each empty field produces its own message, and because saved then stays false, the general
	 * input-error toast is shown after it as well.
	 */
	private void saveAddCar(){//метод сохранения данных для добавления автмобиля
		boolean saved=false;
		
		isfilter = carFilter.isChecked();
        
        if (isfilter) {
          intfilter = 1;
        }else{
        	intfilter = 0;
        }
    
        //проверка на заполненность полей
        if (letName.getText().toString().length()>0){
        	
        	if (letPhone.getText().toString().length()>0){
        		
        		if (letLogin.getText().toString().length()>0){
        		
        			if (letPass.getText().toString().length()>0){
        				
        				if (letCKod.getText().toString().length()>0){
        					
        					// The fifth argument is always passed as an empty string; saved takes
        					// AddNewCar's result, so a false return from the database layer also
        					// ends in the error toast.
        					saved = DBW.AddNewCar(letName.getText().toString(), letPhone.getText().toString(),
        							letLogin.getText().toString(), letPass.getText().toString(), 
        							"", letCKod.getText().toString(),  intfilter);
        	            
        				}else{
        					Toast.makeText(FAddCar.this,
        							"Незаполнен СКод.",
    					    Toast.LENGTH_SHORT).show();
        				}
        			}else{
        				Toast.makeText(FAddCar.this,
        						"Незаполнен пароль.",
    				    Toast.LENGTH_SHORT).show();
        			}
        			
        		}else{
        			Toast.makeText(FAddCar.this,
        					"Незаполнен логин.",
    					    Toast.LENGTH_SHORT).show();
        		}
        	}else{
        		Toast.makeText(FAddCar.this,
        				"Незаполнен телефон.",
				    Toast.LENGTH_SHORT).show();
        	}
        }else{
        	Toast.makeText(FAddCar.this,
        			"Незаполнено название автомобиля.",
				    Toast.LENGTH_SHORT).show();
        }
        if (saved) {
		  // Runs only after a successful insert, then notifies the connection handler through its
		  // message queue and closes this screen; nothing is sent if saving failed.
		  DBW.updateAllCarKey();
		  //сообщаем обработчику соединения о новом автомобиле
		  ConnectHandler connectHandler = ActivityBundlesManager.getInstance().getConnectHandler();
		  // The message carries only the ADD_CAR code with no payload.
		  Message mesSendCarStatus = Message.obtain(connectHandler,
					ConnectHandler.ADD_CAR, null);
	      connectHandler.sendMessage(mesSendCarStatus);
		  this.finish();
        }else{
        	Toast.makeText(FAddCar.this,
        			"Ошибка вводимых данных.",
				    Toast.LENGTH_SHORT).show();
        }
	}
}
