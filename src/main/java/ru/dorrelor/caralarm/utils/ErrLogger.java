/*
 * Builds one shared Logger on first use and attaches the DorrelorHandler log file to it.
 */
package ru.dorrelor.caralarm.utils;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ErrLogger {
	private static Logger LOGGER;
	public static Logger getLog(){
		if(LOGGER == null){
			LOGGER = Logger.getLogger("MagicSystems");
		try {
			// LOGGER is assigned first, so if this fails the file is never retried.
			LOGGER.addHandler(new DorrelorHandler().getHandler());
		} catch (IOException e) {
			LOGGER.log(Level.INFO, "constructor logger", e);
		}
		}
		return LOGGER;
	}
}
