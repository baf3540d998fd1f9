/*
 * Runs the alarm control screen, which switches between a panel of quick command buttons and a
 * list of SMS commands loaded from DBWork. Each button passes a fixed number to SendDialog. Each
 * list row does one of three things: it opens a sub-section, it sends its SMS text at once, or it
 * opens a dialog that asks for one to four parameters. The list click, onCreateDialog and the
 * dialog's send listener share three fields: items_param, count_param and sms_command. The
 * parameter count is also used as the dialog id. These three fields are saved with the instance
 * state so that a dialog Android rebuilds after a restart gets its labels back. The Back key opens
 * an exit dialog and does not close the screen.
 */
package ru.dorrelor.caralarm.forms;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import ru.dorrelor.caralarm.R;
import ru.dorrelor.caralarm.base.DBWork;
import ru.dorrelor.caralarm.utils.SendDialog;

public class FUpravlenie extends Activity implements View.OnClickListener {
	private ImageButton
	iv_quickButton,
	iv_ListSMS,
	iv_motor_on,
	iv_motor_off,
	iv_vno_on,
	iv_valet_off,
	iv_valet_on,
	iv_block_on,
	iv_turbo_on,
	iv_turbo_off;


	private TextView 
	tv_uprav_title;

	private ScrollView sv_button;
	private ListView listRazdelSMS;
	/**
	 * Holds the five parallel columns from GetAllSMSCommand: icon name, subject, SMS text, id and
	 * parameter names, all indexed by row position.
	 */
	private String[][] s;
	private String[]
			iconEvent,
			subjEvent,
			smsEvent,
			idEvent,
			smsParam,
			items_param;
	/**
	 * Adapter data with one map per row, keyed by the constants below. onListItemClick reads the
	 * SMS text, id and parameter entries of a row back through the same keys.
	 */
	private ArrayList<HashMap<String, Object>> EventIcon;
	private final static String ICONEVENT  = "ievent";
	private final static String SUBJEVENT  = "sevent";
	private final static String SMSEVENT   = "tsmsevent";
	private final static String IDEVENT    = "tidevent";
	private final static String SMSPARAM   = "tsmsparam";

	private Context ctx;
	private Resources res;
	private DBWork DBW;
	private EditText
	customDialog_EditText1,
	customDialog_EditText2,
	customDialog_EditText3,
	customDialog_EditText4;

	private TextView
	customDialog_TextView1,
	customDialog_TextView2,
	customDialog_TextView3,
	customDialog_TextView4;

	private Button customDialog_Update;
	/**
	 * Number of parameter fields for the chosen command, taken from the split parameter list. It
	 * is also the dialog id, so showDialog, removeDialog and dismissDialog all use it.
	 */
	private int count_param;
	/**
	 * Format string whose placeholders are filled, in field order, from the dialog's text fields.
	 */
	private String sms_command;
	
	/**
	 * Sends only when every field in use is non-blank after trimming. For example, with
	 * count_param 2, sms_command "X%s,%s" and the fields " 12 " and "5", the result is "X12,5".
	 * With any count outside 1 to 4, smscom stays empty and the toast is shown.
	 */
	private View.OnClickListener customDialog_UpdateOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			String smscom = "";
			switch (count_param) {
			case 1:
					if (customDialog_EditText1.getText().toString().trim().length()>0) {
					  smscom = String.format(sms_command, customDialog_EditText1.getText().toString().trim());
					}		
				break;

			case 2:
					if (customDialog_EditText1.getText().toString().trim().length()>0&&
						customDialog_EditText2.getText().toString().trim().length()>0) {
					  smscom = String.format(sms_command, customDialog_EditText1.getText().toString().trim(),
							                              customDialog_EditText2.getText().toString().trim());
				    }	
				break;	
			case 3:
					if (customDialog_EditText1.getText().toString().trim().length()>0&&
						customDialog_EditText2.getText().toString().trim().length()>0&&
						customDialog_EditText3.getText().toString().trim().length()>0) {
					  smscom = String.format(sms_command, customDialog_EditText1.getText().toString().trim(),
							                              customDialog_EditText2.getText().toString().trim(),
							                              customDialog_EditText3.getText().toString().trim());
                    }
				break;	
			case 4:
					if (customDialog_EditText1.getText().toString().trim().length()>0&&
						customDialog_EditText2.getText().toString().trim().length()>0&&
						customDialog_EditText3.getText().toString().trim().length()>0&&
						customDialog_EditText4.getText().toString().trim().length()>0) {
					  smscom = String.format(sms_command, customDialog_EditText1.getText().toString().trim(),
							                              customDialog_EditText2.getText().toString().trim(),
							                              customDialog_EditText3.getText().toString().trim(),
							                              customDialog_EditText4.getText().toString().trim());
                    }
				break;	
			
			default:
				break;
			}
			// The dismissed id equals the id passed to showDialog, because count_param has not
			// changed since the dialog opened.
			if (smscom.trim().length()>0) {
			    SendDialog.createAlertDialogSMS(smscom);	
			    dismissDialog(count_param);
			} else {
				Toast.makeText(ctx, "Заполните все поля.", 2000).show();
			}
		}
	};

	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.f_upravlenie);
		// A parameter dialog that Android shows again after a restart is built for its command.
		if (savedInstanceState != null) {
			items_param = savedInstanceState.getStringArray("items_param");
			count_param = savedInstanceState.getInt("count_param");
			sms_command = savedInstanceState.getString("sms_command");
		}

		// Used for resource lookups, for DBWork and for the toast.
		ctx = getApplicationContext();
		res = ctx.getResources();
		DBW = new DBWork(ctx);

		iv_quickButton = (ImageButton)findViewById(R.id.iv_quickButton);
		iv_ListSMS = (ImageButton)findViewById(R.id.iv_ListSMS);
		tv_uprav_title = (TextView)findViewById(R.id.tv_uprav_title);
		sv_button = (ScrollView)findViewById(R.id.sv_button);
		listRazdelSMS = (ListView)findViewById(R.id.listRazdelSMS);

		iv_motor_on = (ImageButton)findViewById(R.id.iv_motor_on); 
		iv_motor_off = (ImageButton)findViewById(R.id.iv_motor_off); 
		iv_vno_on = (ImageButton)findViewById(R.id.iv_vno_on); 
		iv_valet_off = (ImageButton)findViewById(R.id.iv_valet_off); 
		iv_valet_on = (ImageButton)findViewById(R.id.iv_valet_on); 
		iv_block_on = (ImageButton)findViewById(R.id.iv_block_on); 
		iv_turbo_on = (ImageButton)findViewById(R.id.iv_turbo_on); 
		iv_turbo_off = (ImageButton)findViewById(R.id.iv_turbo_off); 

		// This class extends plain Activity and has no list callback of its own, so row clicks are
		// routed to onListItemClick by hand.
		listRazdelSMS.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onListItemClick(listRazdelSMS, view, position, id);
			}
		});

		iv_quickButton.setOnClickListener(this);
		iv_ListSMS.setOnClickListener(this);

		iv_motor_on.setOnClickListener(this);
		iv_motor_off.setOnClickListener(this);
		iv_vno_on.setOnClickListener(this);
		iv_valet_off.setOnClickListener(this);
		iv_valet_on.setOnClickListener(this);
		iv_block_on.setOnClickListener(this);
		iv_turbo_on.setOnClickListener(this);
		iv_turbo_off.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Views are compared by identity. At most one branch can match a given click.
		if (v == iv_quickButton) {
			tv_uprav_title.setText(R.string.fupr_title_1);
			sv_button.setVisibility(View.VISIBLE);
			listRazdelSMS.setVisibility(View.INVISIBLE);
		}	
		if (v == iv_ListSMS) {
			tv_uprav_title.setText(R.string.fupr_title_2);
			sv_button.setVisibility(View.INVISIBLE);
			listRazdelSMS.setVisibility(View.VISIBLE);
			// Opening the list always reloads the top section, 0, whatever sub-section was shown
			// before.
			RecreateList(0);
		}
		// The number is passed to SendDialog as it is. Its meaning is defined there.
		if (v == iv_motor_on) {
			SendDialog.createAlertDialog(1);	
		}
		if (v == iv_motor_off) {
			SendDialog.createAlertDialog(2);	
		}
		if (v == iv_vno_on) {
			SendDialog.createAlertDialogRele();
		}
		if (v == iv_valet_on) {
			SendDialog.createAlertDialog(3);	
		}
		if (v == iv_valet_off) {
			SendDialog.createAlertDialog(4);	
		}
		if (v == iv_block_on) {
			SendDialog.createAlertDialog(7);	
		}
		if (v == iv_turbo_on) {
			SendDialog.createAlertDialog(8);	
		}
		if (v == iv_turbo_off) {
			SendDialog.createAlertDialog(9);	
		}
	} 

	/**
	 * Returning true consumes Back, so the default handling that would finish the activity never
	 * runs.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			SendDialog.createExitDialog();	
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Loads the commands of section indRazdel and rebinds the list to them. When the query returns
	 * null, the maps are not rebuilt and the adapter is made from whatever EventIcon already
	 * holds.
	 */
	public void RecreateList(int indRazdel) {
		s = DBW.GetAllSMSCommand(indRazdel);	
		if (s!= null) {
			iconEvent =	s[0];
			subjEvent = s[1];
			smsEvent = s[2];
			idEvent = s[3];
			smsParam = s[4];
			EventIcon = new ArrayList<HashMap<String, Object>>();

			// The loop length comes from the icon column, so each of the other four columns must
			// have at least that many entries.
			for(int i=0; i<iconEvent.length; i++){
				HashMap<String, Object> ci = new HashMap<String, Object>(); 
				// Turns the stored icon name into a drawable id. getIdentifier returns 0 when no
				// drawable has that name.
				ci.put(ICONEVENT,res.getIdentifier(iconEvent[i], "drawable", getPackageName()));
				ci.put(SUBJEVENT,subjEvent[i]);
				ci.put(SMSEVENT,smsEvent[i]);
				ci.put(IDEVENT,idEvent[i]);
				ci.put(SMSPARAM,smsParam[i]);
				EventIcon.add(ci);
			}
		}
		// Массив имен атрибутов, из которых будут читаться данные  		
		String[] from = { ICONEVENT, SUBJEVENT, SMSEVENT, IDEVENT, SMSPARAM }; 
		// Массив ID View-компонентов, в которые будут вставлять текст  
		int[] to = {R.id.iconevents, R.id.subjectevents, R.id.smsevents, R.id.idevents, R.id.smsparams}; 
		// создание адаптера  
		SimpleAdapter sAdapter = new SimpleAdapter(this, EventIcon, R.layout.row_listview_smscommand, from, to);  
		listRazdelSMS.setAdapter(sAdapter);	
		listRazdelSMS.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		listRazdelSMS.invalidate();
	}

	/**
	 * A row with empty SMS text acts as a section heading: its id becomes the section index and
	 * the list reloads. Otherwise, a row with no parameter names sends its text at once. A row
	 * with parameter names opens the parameter dialog.
	 */
	public void onListItemClick(ListView l, View v, int position, long id) {
		if (l == listRazdelSMS) {
			Object obj = listRazdelSMS.getAdapter().getItem(position);
			// The maps were filled with Object values. Only the string-valued keys are read back
			// here.
			HashMap<String, String> temp = (HashMap<String, String>) obj;
			temp.get(SUBJEVENT).toString();		
			sms_command = temp.get(SMSEVENT).toString().trim();
			// The id must parse as an int, or Integer.valueOf throws NumberFormatException.
			int idevent = Integer.valueOf(temp.get(IDEVENT).toString());
			String sms_param = temp.get(SMSPARAM).toString().trim();

			if (sms_command.length()==0) {
				RecreateList(idevent);
			} else if (sms_param.length()==0) {
				SendDialog.createAlertDialogSMS(sms_command);	
			} else {	
				// Splits on a literal pipe. For example, "a|b" gives two names, so count_param is
				// 2 and dialog 2 is shown. String.split drops trailing empty items, so "a|b|" also
				// gives 2.
				items_param = sms_param.split("\\|");
				count_param = items_param.length; 
				// drop the cached dialog so labels match the current command
				removeDialog(count_param);
				showDialog(count_param);
			}
		}
	}

	/**
	 * Builds one four-field layout for every id and clears all fields. It shows only the first id
	 * field pairs and labels them from string resources named by items_param. items_param must
	 * therefore already describe the current command, either from onListItemClick or from the
	 * restored state.
	 */
	@Override 
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.params_dialog_4);
		dialog.setTitle("Ввод обязательных параметров СМС команды:");
		customDialog_EditText1 = (EditText)dialog.findViewById(R.id.sms_editText1);
		customDialog_EditText1.setText("");
		customDialog_TextView1 = (TextView)dialog.findViewById(R.id.sms_textView1);
		customDialog_EditText2 = (EditText)dialog.findViewById(R.id.sms_editText2);
		customDialog_EditText2.setText("");
		customDialog_TextView2 = (TextView)dialog.findViewById(R.id.sms_textView2);
		customDialog_EditText3 = (EditText)dialog.findViewById(R.id.sms_editText3);
		customDialog_EditText3.setText("");
		customDialog_TextView3 = (TextView)dialog.findViewById(R.id.sms_textView3);
		customDialog_EditText4 = (EditText)dialog.findViewById(R.id.sms_editText4);
		customDialog_EditText4.setText("");
		customDialog_TextView4 = (TextView)dialog.findViewById(R.id.sms_textView4);
		customDialog_Update = (Button)dialog.findViewById(R.id.sms_Button);
		// The listener reads count_param and sms_command when the button is clicked, not when the
		// dialog is built.
		customDialog_Update.setOnClickListener(customDialog_UpdateOnClickListener);

		// The id equals the number of fields to show. An id with no matching case leaves every
		// field as the layout defines it.
		switch (id) {
		case 1:
			customDialog_EditText1.setVisibility(View.VISIBLE);
			customDialog_TextView1.setVisibility(View.VISIBLE);
			// If no string resource has this name, getIdentifier returns 0 and getString throws
			// Resources.NotFoundException.
			customDialog_TextView1.setText(res.getString(ctx.getResources().getIdentifier(items_param[0].toString(), "string", ctx.getPackageName())));	
			customDialog_EditText2.setVisibility(View.INVISIBLE);
			customDialog_TextView2.setVisibility(View.INVISIBLE);
			customDialog_EditText3.setVisibility(View.INVISIBLE);
			customDialog_TextView3.setVisibility(View.INVISIBLE);
			customDialog_EditText4.setVisibility(View.INVISIBLE);
			customDialog_TextView4.setVisibility(View.INVISIBLE);
			break;
		case 2:
			customDialog_EditText1.setVisibility(View.VISIBLE);
			customDialog_TextView1.setVisibility(View.VISIBLE);
			customDialog_TextView1.setText(res.getString(ctx.getResources().getIdentifier(items_param[0].toString(), "string", ctx.getPackageName())));	
			customDialog_EditText2.setVisibility(View.VISIBLE);
			customDialog_TextView2.setVisibility(View.VISIBLE);
			customDialog_TextView2.setText(res.getString(ctx.getResources().getIdentifier(items_param[1].toString(), "string", ctx.getPackageName())));	
			customDialog_EditText3.setVisibility(View.INVISIBLE);
			customDialog_TextView3.setVisibility(View.INVISIBLE);
			customDialog_EditText4.setVisibility(View.INVISIBLE);
			customDialog_TextView4.setVisibility(View.INVISIBLE);
			break;
		case 3:
			customDialog_EditText1.setVisibility(View.VISIBLE);
			customDialog_TextView1.setVisibility(View.VISIBLE);
			customDialog_TextView1.setText(res.getString(ctx.getResources().getIdentifier(items_param[0].toString(), "string", ctx.getPackageName())));	
			customDialog_EditText2.setVisibility(View.VISIBLE);
			customDialog_TextView2.setVisibility(View.VISIBLE);
			customDialog_TextView2.setText(res.getString(ctx.getResources().getIdentifier(items_param[1].toString(), "string", ctx.getPackageName())));
			customDialog_EditText3.setVisibility(View.VISIBLE);
			customDialog_TextView3.setVisibility(View.VISIBLE);
			customDialog_TextView3.setText(res.getString(ctx.getResources().getIdentifier(items_param[2].toString(), "string", ctx.getPackageName())));
			customDialog_EditText4.setVisibility(View.INVISIBLE);
			customDialog_TextView4.setVisibility(View.INVISIBLE);
			break;
		case 4:
			customDialog_EditText1.setVisibility(View.VISIBLE);
			customDialog_TextView1.setVisibility(View.VISIBLE);
			customDialog_TextView1.setText(res.getString(ctx.getResources().getIdentifier(items_param[0].toString(), "string", ctx.getPackageName())));	
			customDialog_EditText2.setVisibility(View.VISIBLE);
			customDialog_TextView2.setVisibility(View.VISIBLE);
			customDialog_TextView2.setText(res.getString(ctx.getResources().getIdentifier(items_param[1].toString(), "string", ctx.getPackageName())));
			customDialog_EditText3.setVisibility(View.VISIBLE);
			customDialog_TextView3.setVisibility(View.VISIBLE);
			customDialog_TextView3.setText(res.getString(ctx.getResources().getIdentifier(items_param[2].toString(), "string", ctx.getPackageName())));	
			customDialog_EditText4.setVisibility(View.VISIBLE);
			customDialog_TextView4.setVisibility(View.VISIBLE);
			customDialog_TextView4.setText(res.getString(ctx.getResources().getIdentifier(items_param[3].toString(), "string", ctx.getPackageName())));
			break;

		}
		return dialog;
	}

	/**
	 * Saves the state that onCreate restores, so that a dialog Android rebuilds after a restart
	 * can read items_param and count_param again.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putStringArray("items_param", items_param);
		outState.putInt("count_param", count_param);
		outState.putString("sms_command", sms_command);
	}
}
