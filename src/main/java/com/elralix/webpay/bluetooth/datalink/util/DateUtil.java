/*
 * Builds a time-based code from the day of year and the clock.
 */
package com.elralix.webpay.bluetooth.datalink.util;

import java.util.Calendar;

public class DateUtil {
	
	 public static String getSecondOfDay() {  
		 Calendar cal = Calendar.getInstance();  
		 int dayofYear = cal.get(Calendar.DAY_OF_YEAR)%10;  
		 int hour = cal.get(Calendar.HOUR_OF_DAY);  
		 int minute = cal.get(Calendar.MINUTE);  
		 int second = cal.get(Calendar.SECOND);  
		 // Day 123 at 01:02:03 gives 3 plus 3723 seconds padded to "03723", so "303723".
		 int sum = second + minute * 60 + hour * 60 * 60;  
		 StringBuilder sb=new StringBuilder();
		 sb.append(dayofYear);
		 String s=String.format("%05d", sum);
		 sb.append(s);
		 return sb.toString();  
	  }  

}
