/*
 * Utility helpers: network availability from ConnectivityManager, screen metrics from
 * WindowManager, and a calendar-day difference between two dates. The first two are static, while
 * differentDays needs the lazily created singleton.
 */
package org.norvevia;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.Calendar;
import java.util.Date;

public class Common {
	
	private static Common instance;
	
	private Common()
	{
		
	}
	
	public static Common getInstance()
	{
		if(instance==null)
		{
			instance = new Common();
		}
		
		return instance;
	}
	
	/**
	 * 检查网络是否可用
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetworkConnected(Context context) {
		boolean networkConnected = false;

		// A null context yields false without any lookup.
		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo info = cm.getActiveNetworkInfo();
			
			if (info != null) {
				// Reports whether the active network is available, not whether it is connected.
				networkConnected = info.isAvailable();
			}
		}

		return networkConnected;
	}
	
	/**
	 * 获取显示设备屏幕相关数值
	 * @param context
	 * @return
	 */
	public static DisplayMetrics getDisplayMetrics(Context context)
	{
		WindowManager wm = (WindowManager)context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		// Fills dm with the default display's metrics.
		wm.getDefaultDisplay().getMetrics(dm);
		
		return dm;
	}
	
	/**
	 * 获得相差天数(含闰年)
	 * @param date1
	 * @param date2
	 * @return
	 */
	public int differentDays(Date date1,Date date2)
	{
		int days = 0;
        
	    Calendar c1 = Calendar.getInstance();
	    c1.setTime(date1);
		
		Calendar c2 = Calendar.getInstance();
		c2.setTime(date2);
	    
	    // Only calendar days are compared; the time of day is ignored, and the default time zone
	    // applies.
	    int n1 = c1.get(Calendar.DAY_OF_YEAR);
	    int n2 = c2.get(Calendar.DAY_OF_YEAR);
	    int year1 = c1.get(Calendar.YEAR);
	    int year2 = c2.get(Calendar.YEAR);
	    if(year1!=year2)
	    {
	        // Adds the length of each year from year1 up to year2-1 using Gregorian leap rules;
	        // for example, 2023-12-31 (day 365) to 2024-01-01 (day 1) gives 365 + (1 - 365) = 1.
	        while(year1<year2)
	        {
	            if(year1%4==0&&year1%100!=0||year1%400==0)
	            {
	                    days +=366;
	            }
	            else
	            {
	            days += 365;
	            }
	            ++year1;
	        }
	        
	        // When year1 is greater than year2, the loop adds nothing, so only the day-of-year
	        // difference is returned.
	        return days + (n2 - n1);
	        
	    }
	    else
	    {
	        // Same year: the result is negative when date2 comes before date1.
	        return n2 - n1;
	    }
	}

}
