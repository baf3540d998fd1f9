/*
 * Makes a new log file for each logger setup under external storage, in data/package name/.logs,
 * and wraps it in the FileHandler that ErrLogger attaches.
 */
package ru.dorrelor.caralarm.utils;

import android.os.Environment;
import android.text.format.DateFormat;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DorrelorHandler {
	private FileHandler handler; 
	private static final Logger LOGGER = Logger.getLogger(DorrelorHandler.class.getName()); 
	public DorrelorHandler() throws IOException{
			
			String dir = Environment.getExternalStorageDirectory()+File.separator+"data"+File.separator
					+ActivityBundlesManager.getPackageName()+File.separator+".logs"; 
		    File fdir = new File(dir); 
		    // The return value is ignored; if the directory cannot be made, the FileHandler below
		    // fails with IOException, which goes to the caller.
		    fdir.mkdirs();
		    // Wipe the log directory once it holds more than 100 files
		    if(fdir.isDirectory() && (fdir.listFiles()!=null))
		    if(fdir.listFiles().length>100) 
		    	sendanddel(fdir);
		    
		    String[] files = fdir.list();
		    LOGGER.log(Level.INFO, "Files.size:"+(files != null ? files.length : 0));
		    
		    // The name is the time to the second, with kk as hour 01 to 24.
		    String path = dir+File.separator+DateFormat.format("yyyyMMdd-kkmmss",new Date())+"_log.txt";
		    File a_file = new File(path);
		    handler = new FileHandler(a_file.getAbsolutePath());
		   
			  
	}
	
	private void sendanddel(File fdir) {
		File a_del[] = fdir.listFiles();
		// Delete results are ignored; a subdirectory that is not empty stays.
		for (File a_del1 : a_del) {
			a_del1.delete();
			
		}
		
	}
	
	public FileHandler getHandler(){
		return this.handler;
	}
}
