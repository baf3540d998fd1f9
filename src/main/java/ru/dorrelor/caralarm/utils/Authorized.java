/*
 * Converts strings to and from Base64 of their UTF-16 bytes. getAPOA and setAPOA read and write
 * that form through DBWork and cache the decoded text in ActivityBundlesManager, while getCOLP and
 * setCOLP only convert.
 */
package ru.dorrelor.caralarm.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.logging.Level;

import ru.dorrelor.caralarm.base.DBWork;

public class Authorized {

	/**
	 * Copied when the class loads, so DBW must already be set in ActivityBundlesManager.
	 */
	private static DBWork DBW = ActivityBundlesManager.getInstance().getDBW();

	// The stored value is UTF-16 text encoded as Base64
	public static Boolean getAPOA() {
		String sPOA = DBW.getPOA();
		Boolean b = false;
		byte []data  = Base64.decode(sPOA, Base64.DEFAULT);
		try {
			sPOA = new String(data, "UTF-16");
			// Returns true only for non-blank text; blank text leaves the cached value unchanged.
			if (sPOA.trim().length()>0){
				ActivityBundlesManager.getInstance().setsPOA(sPOA);
				b=true;
			}
			
		} catch (UnsupportedEncodingException e) {
			ErrLogger.getLog().log(Level.WARNING,"Error in Authorized.getActivityPass() "+e.getMessage());
		}
		return b;
		
	}
	public static void setAPOA(String poa) {
		String sPOA = poa;
		try {
			
			// Java's UTF-16 encoder writes a big-endian byte order mark first, so "A" becomes the
			// four bytes FE FF 00 41 before Base64, and decoding as UTF-16 removes that mark
			// again.
			sPOA = Base64.encodeToString(sPOA.getBytes("UTF-16"),Base64.DEFAULT);
			// A blank result skips the write, so the stored value stays as it was.
			if (sPOA.trim().length()>0){
				DBW.setPOA(sPOA);
			}
		} catch (UnsupportedEncodingException e) {
			ErrLogger.getLog().log(Level.WARNING,"Error in Authorized.setAPOA() "+e.getMessage());
		}
		
		
	}
	public static String getCOLP(String crypto) {
		String sCrypto = "";
		try {
			// On an encoding error the method returns the empty string.
			byte []data  = Base64.decode(crypto, Base64.DEFAULT);
			sCrypto = new String(data, "UTF-16");
		} catch (UnsupportedEncodingException e) {
			ErrLogger.getLog().log(Level.WARNING,"Error in Authorized.getCOLP() "+e.getMessage());
		}
		
		return sCrypto;
	}
	public static String setCOLP(String crypto) {
		String sCrypto = "";
		try {
			
			sCrypto = Base64.encodeToString(crypto.getBytes("UTF-16"),Base64.DEFAULT);

		} catch (UnsupportedEncodingException e) {
			ErrLogger.getLog().log(Level.WARNING,"Error in Authorized.setAPOA() "+e.getMessage());
		}
		
		return sCrypto;
	}
}
