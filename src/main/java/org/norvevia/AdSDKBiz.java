/*
 * Decides whether a full-screen ad may be shown for a numbered position, then passes it to
 * AdmobSDKManager. showAd first calls canShowAd, which checks the remote position list from
 * OnlinController and the seconds elapsed since a stored close time. startShowAd then applies a
 * daily click cap from shared preferences and the manager's own CanPlay check. addFullAdClickTimes
 * and isCanShowFullAd share the "full_ad_click_times_file" preferences: the first writes today's
 * date and per-cgId counts, and the second reads them back. The singleton is created lazily,
 * without synchronization.
 */
package org.norvevia;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.FrameLayout;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.Logger;
import org.ad.AdmobSDKManager;

/**
 * 广告SDK业务类
 */
public class AdSDKBiz {
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static AdSDKBiz instance;

	private AdSDKBiz() {
	}

	public static AdSDKBiz getInstance() {
		if(instance==null) {
			instance =   new AdSDKBiz();
		}

		return instance;
	}

	/**
	 * 显示广告
	 * @param act
	 * @param pos
	 */
	public void showAd(Activity act, int pos){
		// Any exception from the checks or from the display is swallowed, so a failure just means
		// no ad is shown.
		try {
			if(canShowAd(act,pos)) {
				startShowAd(act, pos);
			}
		}catch (Exception e){
		}
	}

	public void showNativeAd(Activity act, int pos,FrameLayout ad_layout){
	}

	/**
	 * 是否可以播放广告
	 * @return
	 */
	public boolean canShowAd(Context act,int pos){
		boolean canShow = false;
		try {
			// ad_open holds the open positions as text, and membership is a substring test, so
			// position 1 also matches a list that contains "12".
			String ad_position = OnlinController.getInstance().getMoudle(act).getAd_open();
			if(!"".equals(ad_position)) {
				SharedPreferences sharedPreferences = act.getSharedPreferences("full_ad_close", Context.MODE_PRIVATE);
				long close_time = sharedPreferences.getLong("ad_close_time", 0);
				// Seconds since the last recorded close; with no stored time, the default 0 makes
				// this the whole epoch in seconds, which passes any ordinary threshold.
				int diffTime = (int) ((System.currentTimeMillis() - close_time) / 1000);
				// The position must be listed and the configured last_show_ad_time gap must have
				// passed; for example, a close 90 s ago with a gap of 60 gives true.
				if (ad_position.contains(String.valueOf(pos)) && diffTime >= OnlinController.getInstance().getMoudle(act).getLast_show_ad_time()) {
					canShow = true;
				}
			}
			if(canShow){
				Logger.i("Full位置:<"+pos+">可以展示");
			}else{
				Logger.i("Full位置:<"+pos+">不展示");
			}
		}catch (Exception e){

		}
		return canShow;
	}



	/**
	 * 播放激励视频
	 * @param act
	 */
	public void ShowVideo(Activity act){
		// CanPlay gets type 2 here, while startShowAd uses type 1 for full-screen ads.
		if(AdmobSDKManager.getInstance().CanPlay(2)) {
			AdmobSDKManager.getInstance().ShowVideo(act);
		}
	}

	private void startShowAd(final Activity act, int pos){
		// The click cap is read for the empty cgId, so it uses the count stored under the key
		// "_full_ad_click_times_key".
		if(isCanShowFullAd(act,"") && AdmobSDKManager.getInstance().CanPlay(1)){
			AdmobSDKManager.getInstance().ShowAd(act,pos);
		}
	}

	/**
	 * 检测广告位置能否展示-------------------------------------
	 * @param act
	 * @return
	 */
	private boolean canShowAdByPosition(Context act,int position){
		try {
			Logger.i("位置:<"+position+">");
			String ad_position = OnlinController.getInstance().getMoudle(act).getAd_open();
			boolean canShow = false;
			// An empty position list means no position is shown.
			if ("".equals(ad_position)) {
				canShow = false;
			} else {
				if(ad_position.contains(String.valueOf(position))){
					canShow = true;
				}
			}
			if (canShow) {
				Logger.i("位置:<" + position+ ">可以展示");
			} else {
				Logger.i("位置:<" + position+ ">不展示");
			}
			return canShow;
		}catch (Exception e){
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		// Reached only after an exception or error was caught, in which case the position is
		// treated as showable.
		return true;
	}

	/**
	 * 添加广告点击次数---------------------------------------------
	 */
	public void addFullAdClickTimes(Context act, String cgId){
		//获得当前时间
		String format = "yyyy-MM-dd";
		// The date has day granularity in the default time zone, so the count restarts when the
		// calendar day changes.
		String now_time = new SimpleDateFormat(format).format(new Date());
		SharedPreferences sharedPreferences = act.getSharedPreferences("full_ad_click_times_file", Context.MODE_PRIVATE);
		String last_date = sharedPreferences.getString("full_ad_click_last_date_key","");
		// No date stored yet: record today and start this cgId at one click.
		if("".equals(last_date)){
			//保存当前日期
			sharedPreferences.edit().putString("full_ad_click_last_date_key",now_time).commit();
			//保存当前点击次数
			sharedPreferences.edit().putInt(cgId+"_full_ad_click_times_key",1).commit();
		}else {
			// Same day: increment the count. The date key is shared by every cgId, while the
			// counts are kept per cgId.
			if(last_date.equals(now_time)){
				int times = sharedPreferences.getInt(cgId+"_full_ad_click_times_key",0);
				sharedPreferences.edit().putInt(cgId+"_full_ad_click_times_key",times+1).commit();
			}else{
				//保存当前日期
				sharedPreferences.edit().putString("full_ad_click_last_date_key",now_time).commit();
				//保存当前点击次数
				sharedPreferences.edit().putInt(cgId+"_full_ad_click_times_key",1).commit();
			}
		}
	}

	/**
	 * 是否能够显示全屏广告---------------------------------------
	 */
	public boolean isCanShowFullAd(Context act, String cgId){
		//获得当前时间
		String format = "yyyy-MM-dd";
		String now_time = new SimpleDateFormat(format).format(new Date());
		SharedPreferences sharedPreferences = act.getSharedPreferences("full_ad_click_times_file", Context.MODE_PRIVATE);
		String last_date = sharedPreferences.getString("full_ad_click_last_date_key","");
		// No date recorded means no clicks yet, so showing is allowed.
		if("".equals(last_date)){
			return true;
		}else{
			if(last_date.equals(now_time)){
				int clickTimes = sharedPreferences.getInt(cgId+"_full_ad_click_times_key",0);
				// Counts of 0, 1 and 2 return true; 3 or more return false.
				int maxClickTimes = 3;
				if(clickTimes<maxClickTimes){
					return true;
				}else{
					return false;
				}
			}else{
				// A stored date from another day means today's count has not started, so showing
				// is allowed.
				return true;
			}
		}
	}

}
