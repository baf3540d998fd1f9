/*
 * Converts between Date values, epoch milliseconds and the fixed text patterns the app uses:
 * compact "yyyyMMdd" and "yyyyMMdd_kkmmss" keys, dotted day.month.year titles, and long
 * Russian-style captions with month and weekday names. Parsing methods build a fresh
 * SimpleDateFormat on each call and wrap any ParseException in an IllegalArgumentException, so bad
 * text surfaces as an unchecked exception. Most methods also write their output into the public
 * fields result and dateObj, so one instance's fields only ever show the latest call. No method
 * depends on another having been called first.
 */
package ru.dorrelor.caralarm.base;

import android.annotation.SuppressLint;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Lint's SimpleDateFormat warning is suppressed, so every formatter here runs with the device's
 * default locale, which decides month and weekday names.
 */
@SuppressLint("SimpleDateFormat")
public class ConverterFunc {
	
    /**
     * Overwritten by most methods with the string they return, so reading it later gives only the
     * most recent output.
     */
    public String result;
    /**
     * Scratch holders for parsed or current dates; dateObj1 is written only by GetTimeRoutePark.
     */
    public Date dateObj,dateObj1,dateObj2;
    public static DateFormat df = new DateFormat() ;
     
    /**
     * Formats the current moment in the default time zone as hours, minutes and seconds joined by
     * colons.
     */
    public String NowTimeToStr(){
        Date d = new Date();
        result=(String) DateFormat.format("kk:mm:ss", d);
        return result;
    }
    
    public String NowTimeWithoutSecondToStr(){
    	 Date d = new Date();
    	 result=(String) DateFormat.format("kk:mm", d);
    	 return result;
    }    
    
    public String TimeToStr(Date d){      
        result=(String) DateFormat.format("kk:mm", d);
        return result;
   }
    
    public String DateToStr(Date d){
    	result=(String) DateFormat.format("dd.MM.yyyy", d);
        return result;
    }
    
    public String DateTimeToStr(Date d){
    	result=(String) DateFormat.format("dd.MM.yyyy kk:mm:ss", d);
        return result;
    }
    
    /**
     * Parses a compact key such as "yyyyMMdd_kkmmss" text and returns its epoch milliseconds as a
     * decimal string.
     */
    public String DateTimeToUnixDateTime(String DateTime){
    	
      //formater input date string to 24-h format
        SimpleDateFormat curFormater = new SimpleDateFormat("yyyyMMdd_kkmmss"); 
      long unixtDate = 0; 
      try {
    	  dateObj = curFormater.parse(DateTime);
        } catch (ParseException e) {
          // Text that does not parse is refused, here and in the parsing methods that follow.
          throw new IllegalArgumentException(e);
        }
     unixtDate = dateObj.getTime();
      
     result=String.valueOf(unixtDate);     
     return result;   	
    }       
    
	/**
	 * Reads the dotted day.month.year form followed by hours and minutes, the same layout
	 * TimeToStr and DateToStr produce in pieces.
	 */
	public Date StrToDateTime(String DateTime){ 
        //24-h formated date
        SimpleDateFormat curFormater = new SimpleDateFormat("dd.MM.yyyy kk:mm"); 
        try {
            dateObj = curFormater.parse(DateTime);
         } catch (ParseException e) {
           throw new IllegalArgumentException(e);
         }
        return dateObj;
    }
    
    /**
     * Turns a compact date-time key into a long caption with full month name, year marker, weekday
     * and time; the names follow the default locale.
     */
    public String XMLToDateTime(String DateTime){
 
   //24-h formated date
     SimpleDateFormat curFormater = new SimpleDateFormat("yyyyMMdd_kkmmss"); 
   try {
      dateObj = curFormater.parse(DateTime);
    } catch (ParseException e) {
        throw new IllegalArgumentException(e);
     }
   result=(String) DateFormat.format("dd MMMM yyyy г., EEEE. kk:mm:ss", dateObj);     
   return result;      
    }    
  
    /**
     * Parses a compact key, adds 1000 ms and formats it back in the same pattern, giving the next
     * second, e.g. a time part 120059 becomes 120100, with carries into minutes, hours and days
     * handled by Date arithmetic.
     */
    public String DateTimeToFilter(String DateTime){
    	//24-h formated date
        SimpleDateFormat curFormater = new SimpleDateFormat("yyyyMMdd_kkmmss"); 
        Long t = 0L;
        try {
            dateObj = curFormater.parse(DateTime);
            t=dateObj.getTime()+1000;//add 1 s
            dateObj.setTime(t);//set newer time
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
         }
        result=(String) DateFormat.format("yyyyMMdd_kkmmss", dateObj);     
        return result; 
    }
    
    /**
     * Formats a Date into the same compact key that DateTimeToFilter and NowDateTimeToStrQwery
     * produce.
     */
    public String UnixDateTimeToFilter(Date d){
    	result=(String) DateFormat.format("yyyyMMdd_kkmmss", d);    
        return result; 
    }
    
    public String XMLToDate(String Date){
    	//24-h formated date
        SimpleDateFormat curFormater = new SimpleDateFormat("yyyyMMdd"); 
        try {
           dateObj = curFormater.parse(Date);
         } catch (ParseException e) {
        	 throw new IllegalArgumentException(e);
          }
        result=(String) DateFormat.format("dd MMMM yyyy г., EEEE.", dateObj);     
        return result; 
    }
    
    /**
     * Inverse of XMLToDate: the input must match the caption exactly, including the "г.," marker
     * and a weekday name in the default locale, or parsing fails.
     */
    public String DateToXML(String Date){
    	 //24-h formated date
        SimpleDateFormat curFormater = new SimpleDateFormat("dd MMMM yyyy г., EEEE."); 
        try {
        dateObj = curFormater.parse(Date);
         } catch (ParseException e) {
        throw new IllegalArgumentException(e);
         }
      result=(String) DateFormat.format("yyyyMMdd", dateObj);     
      return result; 
    }

    /**
     * Splits a compact date key into a three-element array ordered day, month, year, with day and
     * month zero-padded to two digits.
     */
    public String [] ParseXMLToDMY(String Date){
        String [] value;
        value=new String[3];
        //24-h formated date
        SimpleDateFormat curFormater = new SimpleDateFormat("yyyyMMdd"); 
        try {
        dateObj = curFormater.parse(Date);
         } catch (ParseException e) {
        throw new IllegalArgumentException(e);
         }
        value[0]=(String) DateFormat.format("dd", dateObj);
        value[1]=(String) DateFormat.format("MM", dateObj);
        value[2]=(String) DateFormat.format("yyyy", dateObj);
        return value; 
    }

    /**
     * Builds a compact date key by hand; the month is used exactly as given with no offset, and
     * values from 0 to 9 get one leading zero, so month 3 and day 7 become "03" and "07".
     */
    public String ParseDMYToXML(int cyear, int cmonth, int cday){
        String syear,smonth,sday;
        syear = String.valueOf(cyear);
        if (cmonth<10){
          // A char plus a String concatenates, so '0' is prepended as text rather than added as a
          // number.
          smonth = '0'+String.valueOf(cmonth);
        }else{
          smonth = String.valueOf(cmonth);
         }
        if (cday<10){
          sday = '0'+String.valueOf(cday);
        } else{
            sday = String.valueOf(cday);
         }
         result = "" + syear + smonth + sday;
         return result; 
    }

   /**
    * Same padding as ParseDMYToXML but ordered day, month, year and joined with dots.
    */
   public String ParseDMYButtonTitle(int cyear, int cmonth, int cday){
        String syear,smonth,sday;
        syear = String.valueOf(cyear);
        if (cmonth<10){
          smonth = '0'+String.valueOf(cmonth);
        }else{
          smonth = String.valueOf(cmonth);
         }
        if (cday<10){
          sday = '0'+String.valueOf(cday);
        } else{
            sday = String.valueOf(cday);
         }
        result = "" + sday + '.' + smonth + '.' + syear;
         return result;   
   }

   /**
    * Parses and re-formats in the same pattern; because SimpleDateFormat is lenient by default,
    * out-of-range fields roll over, e.g. a day of 32 moves into the next month.
    */
   public String DateQweryToDate(String Date){
        //24-h formated date
        SimpleDateFormat curFormater = new SimpleDateFormat("yyyyMMdd"); 
        try {
        dateObj = curFormater.parse(Date);
         } catch (ParseException e) {
        throw new IllegalArgumentException(e);
         }
        result=(String) DateFormat.format("yyyyMMdd", dateObj);     
        return result;     
   }     
    
    public String NowDateToStr(){
    	 dateObj = new Date();
    	 result=(String) DateFormat.format("yyyyMMdd", dateObj);
         return result;   	 
    }
    
    public String NowDateToBtnTitle(){
   	    dateObj = new Date();
   	    result=(String) DateFormat.format("dd.MM.yyyy", dateObj);
        return result; 	 
    }
    
    /**
     * Gives the same output as NowDateToStr.
     */
    public String NowDateToStrQwery(){
    	 dateObj = new Date();
    	 result=(String) DateFormat.format("yyyyMMdd", dateObj);
         return result;
    }
    
    public String NowDateTimeToStrQwery(){
   	    dateObj = new Date();
   	    result=(String) DateFormat.format("yyyyMMdd_kkmmss", dateObj);
        return result;   	 
   }
    
    
    /**
     * Wraps a millisecond count since the epoch in a Date.
     */
    public Date StrToSQLDateTime(long sqlDateTime) {
		dateObj = new Date(sqlDateTime);
		return dateObj;
	}   
    
    /**
     * Both arguments must be decimal integer text or Integer.valueOf throws NumberFormatException;
     * a value below 10 gets a '0' prepended, so "5" and "9" give "05:09".
     */
    public String StringTime(String hour, String min){
    	
    	String fhour = null, fmin = null, fString = null;    	
    	if (Integer.valueOf(hour) < 10) {
			fhour = '0' + hour;
		} else
			fhour = hour;
    	
    	if (Integer.valueOf(min) < 10) {
			fmin = '0' + min;
		} else
			fmin = min;
		
		 fString = fhour +":"+fmin;
		 
		 return fString;  // простое String преобразование двух строк (23:45)
	 }
    
    /**
     * Pads hour and minute below 10 to two digits, so 7 and 3 give "07:03".
     */
    public String IntTime(int hour, int min){
    	
    	String fhour,fmin,fString; 
    	fhour= String.valueOf(hour);
    	fmin = String.valueOf(min);
    	
    	if (hour < 10) {
			fhour = '0' + String.valueOf(hour);
		}
    	
    	if (min < 10) {
			fmin = '0' + String.valueOf(min);
		}
		
		 fString = fhour +":"+fmin;
		 
		 return fString;  // простое Int преобразование двух int величин (23:45)
	 }    
    
    /**
     * Only day and month are padded; the year is written as given.
     */
    public String IntDate(int day, int month, int year){
    	
    	String fday,fmonth,fyear,fString; 
    	fday= String.valueOf(day);
    	fmonth = String.valueOf(month);
    	fyear = String.valueOf(year);
    	
    	if (day < 10) {
			fday = '0' + String.valueOf(day);
		}
    	
    	if (month < 10) {
			fmonth = '0' + String.valueOf(month);
		}
		
		 fString = fday +"."+ fmonth +"."+ fyear;
		 
		 return fString;  // простое Int преобразование трёх int величин (дд.мм.гггг)
	 }
    
    /**
     * Parses the exit and entry keys, subtracts exit from entry and renders the gap as days, hours
     * and minutes, with seconds dropped.
     */
    public String GetTimeRoutePark(String tsExite, String tsEnter){
    	SimpleDateFormat curFormater = new SimpleDateFormat("yyyyMMdd_kkmmss"); 
    	result="";
        try {
        	dateObj = curFormater.parse(tsExite);
        	dateObj1 = curFormater.parse(tsEnter);
         } catch (ParseException e) {
             throw new IllegalArgumentException(e);
         }
        long t1=dateObj.getTime();//начало  
        long t2=dateObj1.getTime();//конец
        long t = t2-t1;//время на стоянке. милисекунды
        long min,hour,day;
        // преорбразуем 
        day= (int)(t / 1000 / 3600 / 24);
        hour=(int)(t / 1000 / 3600 % 24);
        min = (int)(t / 1000 / 60 % 60);
         
        // Days appear only when positive, while hours and minutes appear even at zero; if entry is
        // earlier than exit, all three values are negative and the result is empty.
        if (day>0) result = String.valueOf(day) + " д. "; else result="";
        if (hour>=0) if (hour>=10) result=result + String.valueOf(hour) + " ч. "; else result=result+"0"+String.valueOf(hour) + " ч. ";
        
        if (min>=0)if (min>=10) result=result + String.valueOf(min) + " мин. "; else result=result +"0"+ String.valueOf(min) + " мин. ";
        
        return result;  
    }
    
}
