/*
 * Runs two MainConnect actions chosen by message code on the thread whose Looper built the
 * handler. Any exception is logged and dropped so later messages are still handled.
 */
package ru.dorrelor.caralarm.utils;

import android.os.Handler;
import android.os.Message;

import java.util.logging.Level;

import ru.dorrelor.caralarm.MainConnect;

public class ConnectHandler extends Handler {

	private MainConnect mainConnect;
	public static final int EXIT_APP = 4800;
	public static final int ADD_CAR = 4801;
	public ConnectHandler(MainConnect mainConnect) {
		super();
		this.mainConnect = mainConnect;
				
	}
	@Override
	public void handleMessage(Message msg) {
		try{
		// Codes without a case are ignored.
		switch(msg.what){
		case EXIT_APP:
			mainConnect.finishapp();
			break;
		case ADD_CAR:
			// The mode is read when the message is handled.
			mainConnect.OpenCarWindow(ActivityBundlesManager.getInstance().getActiveRezgim());
			break;
		}
		
		}catch(Exception e){
			ErrLogger.getLog().log(Level.SEVERE, "ConnectHandler: ", e);
		}
	
	}

}
