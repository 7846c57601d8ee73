/*
 * Holds static helpers and static process-wide fields. The helpers read the device identifier from
 * TelephonyManager, URL-encode strings, check whether a timestamp falls on the current calendar
 * day, produce the current time in milliseconds rounded down to the whole second, and read the sdk
 * asset as one string. The public static fields carry no synchronization and can be overwritten
 * from anywhere.
 */
package com.lorrolor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LorrolorUtils {
	
	   /**
	    * These server strings start as null and are assigned only from outside this class, so
	    * readers must handle null until something sets them.
	    */
	   public static String mAgentserver = null;
		public static String mManageserver = null;
		public static String mFileserver = null;
		public static String trailserver = null;
		public static String sid;
	
		public static Boolean mface=true;
	
		public static Bitmap thumbnail;
		
		public static boolean receiving = true;
		
		public static int mTimer = 0;
		
		public static String getDeviceId(Context context)
		{
			TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);       
			String IMEI = telephonyManager.getDeviceId();     
			Log.e("IMEI++++++++++++++++++", IMEI)	;
			return IMEI;
		}
		
		
		/**
		 * Encodes with UTF-8 in form encoding, so a space becomes a plus sign and non-ASCII
		 * characters become percent-escaped bytes.
		 */
		public static String getString(String s) throws UnsupportedEncodingException {
          return URLEncoder.encode(s, "utf-8");
       }
		
		
		/**
		 * Returns true only when the text parses with the pattern below and has the same year,
		 * month and day of month as the current time. Text that fails to parse, or carries a
		 * different day, gives false. The time of day is ignored.
		 */
		public static boolean getMtime(String time)
		{
		
		Date date1 = null;
		boolean sameDay=false;
		
		SimpleDateFormat sf1=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			   date1 =     sf1.parse(time);
			   	
		}catch(ParseException e){
			
				e.printStackTrace();
				return sameDay;
		}
		
		 // The current time is formatted and parsed again with the same pattern, so both dates are
		 // read in the same default time zone before their fields are compared.
		 Date date = new Date();
		 String now = sf1.format(date);
		 Date date2;
		 try {
			date2 = sf1.parse(now);
			
			if(date1.getYear()==date2.getYear() && date1.getMonth()==date2.getMonth() && date1.getDate()==date2.getDate()){
	    		
	    		sameDay=true;
	    	}
			
		} catch (ParseException e) {
		
		}
		 
		 
		return sameDay;
		
		}
		
		/**
		 * Formatting to whole seconds and parsing back drops the milliseconds. A moment 12.345
		 * seconds into a minute therefore comes back as a value ending in 12000, and the result is
		 * always a multiple of 1000 as a decimal string.
		 */
		public static String gettime() throws ParseException{
			Date date = new Date();
			 SimpleDateFormat sf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			 String now = sf.format(date);
			 Date date2 = sf.parse(now);
			return date2.getTime()+"";
		}
		
		/**
		 * Joins every line of the sdk asset with no separator, so the lines ab and cd become abcd.
		 * The reader uses the platform default charset, and opening or reading errors propagate to
		 * the caller as IOException.
		 */
		public static String readSdkAsset(Context context) throws IOException
		{
			
			BufferedReader bufReader;
			String line ;
			String text="";
			
			InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open("sdk")); 
			 bufReader = new BufferedReader(inputReader);
			
			try {
				while((line = bufReader.readLine()) != null){
					
					text += line;
				
					}
			} finally {
				bufReader.close();
			}
		
			
			return text;
			
			
			
		}
		
	
	
}
