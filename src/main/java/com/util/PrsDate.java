/*
 * Converts today's Gregorian date to Shamsi by counting the day of the year and splitting it into
 * 31-day and 30-day months.
 */
package com.util;

import java.util.Calendar;

public class  PrsDate {

	public static class PDate {
		int year;
		int month;
		int day;
	}
	
	static Calendar cal = null;
	
	/**
	 * The year is printed minus 1300 and month and day are padded to two digits, so 1399/5/7 gives
	 * "99/05/07"; the Calendar is taken anew on each call, so the date follows the clock.
	 */
	public static String toShamsi() {
		
		cal =  Calendar.getInstance ();
		PDate dt = toShamsi(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH));
	
		String retVal = "";
		retVal = retVal + (dt.year-1300) + "/";
		if (dt.month <10) retVal = retVal + "0";
		retVal = retVal + dt.month + "/";
		if (dt.day <10) retVal = retVal + "0";
		retVal = retVal + dt.day;
		
		return retVal;
		
	}

	/**
	 * dayCount is the day of the Gregorian year; for 2020-07-28, a leap year, it is 182 + 28 =
	 * 210.
	 */
	public static PDate toShamsi (int  aYear, int  aMonth, int  aDay)
	{

		int[] sumDayMiladiMonth = { 0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334 };
		int[] sumDayMiladiMonthLeap = { 0, 31, 60, 91, 121, 152, 182, 213, 244, 274, 305, 335 };

		PDate shamsidate = new PDate();
		// The first 79 days of the Gregorian year come before the Shamsi year changes.
		int farvardinDayDiff = 79;
		int shamsiYear;
		int shamsiMonth;
		int shamsiDay;
		int dayCount;


		if (miladiIsLeap(aYear))
			dayCount = sumDayMiladiMonthLeap[aMonth - 1] + aDay;
		else
			dayCount = sumDayMiladiMonth[aMonth - 1] + aDay;

		int deyDayDiff;
		if (miladiIsLeap(aYear - 1))
			deyDayDiff = 11;
		else
			deyDayDiff = 10;

		if (dayCount > farvardinDayDiff)
		{
			// 210 - 79 = 131 falls in the first 186 days, six 31-day months: 131 % 31 = 7 and 131
			// / 31 + 1 = 5, giving 1399/5/7.
			dayCount = dayCount - farvardinDayDiff;
			if (dayCount <= 186)
			{
				switch (dayCount % 31)
				{
					case 0:
						shamsiMonth = dayCount / 31;
						shamsiDay = 31;
						break;

					default:
						shamsiMonth = dayCount / 31 + 1;
						shamsiDay = dayCount % 31;
						break;
				}
				shamsiYear = aYear - 621;
			}

			else
			{
				// Past day 186, months are 30 days from month 7: 2021-10-01 gives 274 - 79 - 186 =
				// 9, so 7/9.
				dayCount = dayCount - 186;
				switch (dayCount % 30)
				{
					case 0:
						shamsiMonth = dayCount / 30 + 6;
						shamsiDay = 30;
						break;

					default:
						shamsiMonth = dayCount / 30 + 7;
						shamsiDay = dayCount % 30;
						break;
				}
				shamsiYear = aYear - 621;
			}
		}

		else
		{
			// Earlier dates belong to the previous Shamsi year's months from 10 on: 2021-01-01
			// gives 1 + 10 = 11, so month 10, day 11, year 1399.
			dayCount = dayCount + deyDayDiff;
			switch (dayCount % 30)
			{
				case 0:
					shamsiMonth = dayCount / 30 + 9;
					shamsiDay = 30;
					break;

				default:
					shamsiMonth = dayCount / 30 + 10;
					shamsiDay = dayCount % 30;
					break;
			}
			shamsiYear = aYear - 622;
		}
	    
		shamsidate.year	= shamsiYear;
		shamsidate.month = shamsiMonth;
		shamsidate.day = shamsiDay;
	    

		return shamsidate;
	}


	static boolean miladiIsLeap (int aYear)
	{
		// Gregorian rule: 1900 is not a leap year, 2000 is.
		return(((aYear % 100 != 0) && (aYear % 4 == 0)) || ((aYear % 100 == 0) && (aYear % 400 == 0)));
	}
}
