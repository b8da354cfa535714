/*
 * Formats the current time and Shamsi date; hour and minute come from a Calendar that update()
 * caches, while the date is read fresh through PrsDate on each call.
 */
package com.util;

import java.util.Calendar;
import java.util.Date;

public class MyDate {
	static long lastMilli = 0;
	static Date dt = null;
	static Calendar cal = null;
	
	static void update() {
		long curMilli = System.currentTimeMillis();
		// lastMilli starts at 0, so the first call always fills cal; later calls reuse it for up
		// to 30 seconds, so the time can lag.
		if (curMilli - lastMilli > 30000) {
			lastMilli = curMilli;
			dt = new Date(curMilli);
			cal = Calendar.getInstance();
		}
	}

	public static String getTime() {
		
		update();
		return cal.get(Calendar.HOUR_OF_DAY)+":"+cal.get(Calendar.MINUTE);
	}
	
	public static String getDate() {
		update();
		return PrsDate.toShamsi();
	}
	
	public static String getDateZero()
	{
		update();
		return PrsDate.toShamsi()+"-00:00";
	}
	
	public static String getDateTime() {
		update();
		return PrsDate.toShamsi() +"-"+cal.get(Calendar.HOUR_OF_DAY)+":"+cal.get(Calendar.MINUTE);	
	}
	
	public static String getHour() {
		update();
		return cal.get(Calendar.HOUR_OF_DAY)+"";
	}
	
	public static String getMinute() {
		update();
		return cal.get(Calendar.MINUTE)+"";
	}
}
