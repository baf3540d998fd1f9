/*
 * Maps message codes to DorrelorPGSMActivity actions: quitting, refreshing everything, turning the
 * channel on or off, changing the active car and clearing the base. It runs them on the Looper
 * thread it was built on. Codes with no case are ignored.
 */
package ru.dorrelor.caralarm.utils;

import android.os.Handler;
import android.os.Message;

import java.util.logging.Level;

import ru.dorrelor.caralarm.DorrelorPGSMActivity;

public class DorrelorPGSMHandler extends Handler {

	private DorrelorPGSMActivity mspgsmActivity;
	public static final int EXIT_APP = 5800;
	public static final int SETTINGS_ABOUT = 5801;
	public static final int UPDATE_STATUS = 5802;
	public static final int CHANEL_ON = 5803;
	public static final int CHANEL_OFF = 5804;
	public static final int CHANGE_ACTIVECAR = 5805;
	public static final int CLEARBASE_APP = 5806;
	
	public DorrelorPGSMHandler(DorrelorPGSMActivity mspgsmActivity) {
		super();
		this.mspgsmActivity = mspgsmActivity;
				
	}
	@Override
	public void handleMessage(Message msg) {
		try{
		switch(msg.what){
		case EXIT_APP:
			mspgsmActivity.quit();
			break;
		case UPDATE_STATUS:
			mspgsmActivity.updateAll();
		    break;
		case CHANEL_ON:
			mspgsmActivity.chanelOn();
		    break;
		case CHANEL_OFF:
			mspgsmActivity.chanelOff();
		    break;
		case CHANGE_ACTIVECAR:
			mspgsmActivity.changeActiveCar();
		    break;
		case CLEARBASE_APP:
			mspgsmActivity.ClearAllBase();
		    break;
		}
		
		}catch(Exception e){
			ErrLogger.getLog().log(Level.SEVERE, "MSPGSMHandler: ", e);
		}
	
	}

}
