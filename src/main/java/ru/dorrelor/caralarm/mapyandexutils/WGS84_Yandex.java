/*
 * Static converters between WGS84 degrees and Yandex map pixel coordinates at zoom z, in matched
 * pairs: Y and latitude through an ellipsoidal Mercator projection, X and longitude through a
 * linear scale of 256·2^z pixels.
 */
package ru.dorrelor.caralarm.mapyandexutils;

public class WGS84_Yandex {
	/**
	 * Методы преобразования 
	 * между форматом координат Yandex и форматом координат WGS84
	 */
	public static double YtoLat(long y, int z){
		double a=6378137.0;
		double c1=0.00335655146887969;
		double c2=6.57187271079536e-06;
		double c3=1.764564338702e-08;
		double c4=5.328478445e-11;
		double g=Math.PI/2-2*Math.atan(1/Math.exp((20037508.342789-y*Math.pow(2, 23-z)/53.5865938)/a));
		return 180*(g+c1*Math.sin(2*g)+c2*Math.sin(4*g)+c3*Math.sin(6*g)+c4*Math.sin(8*g))/Math.PI;
	}
	public static long LatToY(double lat, int z){
		double radlat=Math.PI*lat/180, a=6378137.0, e=0.0818191908426;
		double y=(20037508.342789-Math.log(Math.tan(Math.PI/4+radlat/2)/Math.pow(Math.tan(Math.PI/4+Math.asin(Math.sin(radlat)*e)/2), e))*a)*53.5865938/Math.pow(2, 23-z);
		return (long) y;
	}
	public static double XtoLon(long x, int z){
			double point_x=x;
			// Example: with z=0 and x=128, this gives 360*128/256-180 = 0 degrees.
			double lon=360.*point_x/(256.*Math.pow(2, z))-180.;
			if (lon>180.) lon-=360.0;
			return lon;
	}
	public static long LonToX(double lon, int z){
		// The cast truncates, so fractional pixels round toward zero.
		return (long)((((lon+180.)/360.))*(256*Math.pow(2, z)));
	}
}
