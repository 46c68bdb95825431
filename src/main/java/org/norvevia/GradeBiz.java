/*
 * Supplies the app name and icon bitmap, and decides when to show the review dialog. The
 * disconnect count and the last review timestamp share the "user_disconnect_times_file"
 * preferences. addDisconnectTimes increments the count, showDisconnectReview fires when the count
 * equals two, and showConnectReview shows at most once per 24 hours by comparing stored
 * milliseconds. addDisconnectTimes2 keeps a separate counter in its own file.
 */
package org.norvevia;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.util.PhoneUtil;

public class GradeBiz {
	private static GradeBiz instance;
	
	private GradeBiz()
	{
		
	}
	
	public static GradeBiz getInstance()
	{
		if(instance==null)
		{
			instance = new GradeBiz();
		}
		
		return instance;
	}
	
	/**
	 * 获取应用名称
	 * @param context
	 * @return
	 */
	public String getAppName(Context context)
	{
		try 
		{
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			// labelRes is 0 when the label is a literal string rather than a resource; getString
			// then throws and the method returns null.
			int label = pi.applicationInfo.labelRes;
			return context.getResources().getString(label);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 获取应用图标位图
	 * @param context
	 * @return
	 */
	public Bitmap getIconBitmap(Context context)
	{
		 PackageManager pm = null;
		 ApplicationInfo ai = null;
		 
		 try 
		 {
			 pm = context.getApplicationContext().getPackageManager();
			 ai = pm.getApplicationInfo(context.getPackageName(), 0);
		 } 
		 catch (PackageManager.NameNotFoundException e)
		{
		}
		 
		// pm and ai come from the try above; if the package lookup failed, ai stays null.
		Drawable icon = pm.getApplicationIcon(ai);
		// An adaptive or vector icon is no BitmapDrawable: it is drawn into a bitmap of its size.
		if (!(icon instanceof BitmapDrawable))
		{
			// The bitmap takes the drawable's intrinsic size; an icon with no intrinsic size
			// reports -1, which createBitmap rejects.
			Bitmap bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// Bounds must be set before drawing, or the drawable paints into an empty rectangle.
			icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			icon.draw(canvas);
			return bitmap;
		}
		return ((BitmapDrawable) icon).getBitmap();
	}
	
	/**
	 * 断开后的评分---------------------------------------------------
	 */
	public void showDisconnectReview(Activity act){
		SharedPreferences sharedPreferences = act.getSharedPreferences("user_disconnect_times_file", Context.MODE_PRIVATE);
		int times = sharedPreferences.getInt("user_disconnect_times_key",0);
		// Only the count of exactly two triggers the dialog; later counts do not, because
		// addDisconnectTimes keeps raising it.
		if(times == 2){
			// Recording the time here means the 24-hour gap in showConnectReview is also measured
			// from this showing.
			sharedPreferences.edit().putString("last_show_review_time_key",String.valueOf(System.currentTimeMillis())).commit();
			PhoneUtil.showReviewDialog(act);
		}

	}

	/**
	 * 连接时的评分----------------------------------------------------
	 */
	public boolean showConnectReview(Activity act){
		SharedPreferences sharedPreferences = act.getSharedPreferences("user_disconnect_times_file", Context.MODE_PRIVATE);
		String last_time = sharedPreferences.getString("last_show_review_time_key","");
		// No stored time means the dialog was never shown: show it now and record the time.
		if("".equals(last_time)){
			sharedPreferences.edit().putString("last_show_review_time_key",String.valueOf(System.currentTimeMillis())).commit();
			PhoneUtil.showReviewDialog(act);
			return true;
		}else{
			long now_time = System.currentTimeMillis();
			// The stored value is written by this class as decimal milliseconds; any other text
			// would throw NumberFormatException.
			long last_time_long = Long.parseLong(last_time);
			// 24*60*60*1000 is 86,400,000 ms, one day, which fits in an int; a dialog shown 23
			// hours ago makes this false.
			if(now_time - last_time_long >= 24*60*60*1000){
				sharedPreferences.edit().putString("last_show_review_time_key",String.valueOf(System.currentTimeMillis())).commit();
				PhoneUtil.showReviewDialog(act);
				return true;
			}
		}
		// true is returned only when the dialog was shown.
		return false;
	}

	/**
	 * 添加断开次数的方法
	 */
	public void addDisconnectTimes(Activity act){
		SharedPreferences sharedPreferences = act.getSharedPreferences("user_disconnect_times_file",Context.MODE_PRIVATE);
		int user_disconnect_times = sharedPreferences.getInt("user_disconnect_times_key",0);
		// commit writes synchronously, so the new count is stored before the method returns.
		sharedPreferences.edit().putInt("user_disconnect_times_key", user_disconnect_times+1).commit();
	}

	/**
	 * 添加断开次数的方法(第二计数)
	 */
	public void addDisconnectTimes2(Activity act){
		SharedPreferences sharedPreferences = act.getSharedPreferences("user_disconnect_times_2_file",Context.MODE_PRIVATE);
		int user_disconnect_times = sharedPreferences.getInt("user_disconnect_times_2_key",0);
		sharedPreferences.edit().putInt("user_disconnect_times_2_key", user_disconnect_times+1).commit();
	}
}
