/*
 * Tracks the user's remaining connect time and the daily count of watched videos in
 * SharedPreferences. Connect time lives in the "connected_left_time" file as three longs:
 * connect_time in seconds, save_time as the wall-clock milliseconds of the last grant, and
 * all_time as the amount granted then. addStartTime and addTime grant time. computeTime first
 * catches up the time spent while no instance was running, then counts down one per call, and
 * getLeftTime formats what remains. initData must run before any of these, since they all read
 * timeSpf.
 */
package org.norvevia;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.LocalConstants;

/**
 * 视频相关页逻辑类
 */
public class VideoBiz {
    private static VideoBiz instance;
    private SharedPreferences timeSpf = null;
    /**
     * -1 marks that this instance has not yet done the catch-up in computeTime.
     */
    private long lastSaveTime = -1;

    private VideoBiz() {

    }

    /**
     * Created lazily on the first call and kept for the life of the process.
     */
    public static VideoBiz getInstance() {
        if (instance == null) {
            instance = new VideoBiz();
        }
        return instance;
    }

    public void initData(Activity activity) {
        timeSpf = activity.getSharedPreferences("connected_left_time", Context.MODE_PRIVATE);
    }

    public void addStartTime(Activity activity) {
        SharedPreferences.Editor editor = timeSpf.edit();
        long initTime = OnlinController.getInstance().getMoudle(activity).getUser_init_time();
        // This overwrites any remaining connect time with the configured initial amount, not adds
        // to it. save_time and all_time are stamped as in addTime, for computeTime.
        editor.putLong("connect_time", initTime);
        editor.putLong("save_time", System.currentTimeMillis());
        editor.putLong("all_time", initTime);
        editor.commit();
    }

    /**
     * Counts a played video for today, starting again at 1 on a new day.
     */
    public void videoSuccess() {
        String nowDateStr = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        SharedPreferences sp = LocalConstants.appContext.getSharedPreferences("video_times_file", Context.MODE_PRIVATE);
        int times = getTodayShowVideoTimes(LocalConstants.appContext) + 1;
        sp.edit().putString("last_date_key", nowDateStr).putInt("video_times_key", times).commit();
    }

    public boolean isFirstShowVideo(Context c) {
        SharedPreferences sp = c.getSharedPreferences("is_first_time_show_video_file", Context.MODE_PRIVATE);
        // The flag is stored on the first call, so this returns true once for the app's stored
        // data and false afterwards.
        if (!sp.getBoolean("is_first_time_show_video_key", false)) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("is_first_time_show_video_key", true).commit();
            return true;
        }
        return false;
    }

    public boolean isCanPlayVideo(Context c) {
        // A negative limit means unlimited and 0 means none. Only a positive limit consults the
        // stored count.
        if (OnlinController.getInstance().moudle.getVideoTime() < 0) { //没有限制次数
            return true;
        } else if (OnlinController.getInstance().moudle.getVideoTime() == 0) {//不让观看了
            return false;
        } else {  //正常判断
            // Dates use the device's default time zone, so the daily limit resets at local
            // midnight.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String nowDateStr = sdf.format(new Date());

            SharedPreferences sp = c.getSharedPreferences("video_times_file", Context.MODE_PRIVATE);
            String lastDate = sp.getString("last_date_key", "");
            if ("".equals(lastDate)) {  //啥都没有
                return true;
            } else {
                // With a limit of 3: a stored date of today with count 3 gives false and count 2
                // gives true. A stored date from an earlier day gives true, because videoSuccess
                // restarts the count at 1.
                if (lastDate.equals(nowDateStr)) { //上次播放日期是今天
                    int times = sp.getInt("video_times_key", 0);
                    if (times < OnlinController.getInstance().moudle.getVideoTime()) {//今天没有播放完
                        return true;
                    } else {  //今天播放完了
                        return false;
                    }
                } else {  //上次播放日期不是今天,可继续
                    return true;
                }
            }
        }
    }


    /**
     * t is in seconds. For example, 100 left plus a t of 1800 gives 1900. save_time and all_time
     * are restamped, so a later catch-up in computeTime starts from 1900 at this moment.
     */
    public void addTime(long t) {
        long newT = timeSpf.getLong("connect_time", 0) + t;
        timeSpf.edit().putLong("connect_time", newT).commit();
        timeSpf.edit().putLong("save_time", System.currentTimeMillis()).commit();
        timeSpf.edit().putLong("all_time", newT).commit();
    }

    public long getLeftTimeLong() {
        return timeSpf.getLong("connect_time", 0);
    }

    public String getLeftTime(Activity activity) {
        // time is whole seconds: 3725 splits into 1 hour, 2 minutes and 5 seconds and prints
        // "01:02:05". Hours of 100 or more print with all their digits. A zero or negative value
        // shows "00:00:00" and resets the stored value to 0.
        long time = timeSpf.getLong("connect_time", 0);
        String leftTime = "";
        if (time <= 0) {
            leftTime += "00:00:00";
            timeSpf.edit().putLong("connect_time", 0).commit();
        } else {
            long leftM = time / 60;
            long leftH = leftM / 60;
            long leftS = time % 60;
            leftM = leftM % 60;
            if (leftH < 10) {
                leftTime += "0" + leftH + ":";
            } else {
                leftTime += leftH + ":";
            }
            if (leftM < 10) {
                leftTime += "0" + leftM + ":";
            } else {
                leftTime += leftM + ":";
            }
            if (leftS < 10) {
                leftTime += "0" + leftS;
            } else {
                leftTime += leftS;
            }
        }
        return leftTime;
    }

    /**
     * The catch-up runs once per instance and subtracts the whole seconds since save_time from
     * all_time. For example, an all_time of 3600 saved 600000 ms ago leaves 3000. A missing
     * save_time reads as 0, which makes the elapsed time huge and clears the time. Later calls
     * subtract one each and never restamp save_time or all_time, so the next instance measures
     * from the last grant again.
     */
    public void computeTime() {
        if (lastSaveTime < 0) {
            lastSaveTime = timeSpf.getLong("save_time", 0);
            long allTime = timeSpf.getLong("all_time", 0);
            long nowTime = System.currentTimeMillis();
            long mcTime = (nowTime - lastSaveTime) / 1000;
            if (allTime <= mcTime) {
                timeSpf.edit().putLong("connect_time", 0).commit();
            } else {
                timeSpf.edit().putLong("connect_time", allTime - mcTime).commit();
            }
        }
        long time = timeSpf.getLong("connect_time", 0);
        if (time > 0) {
            timeSpf.edit().putLong("connect_time", time - 1).commit();
        } else {
            timeSpf.edit().putLong("connect_time", 0).commit();
        }
    }

    /**
     * The stored count belongs to the stored date, so another day's count gives 0.
     */
    public int getTodayShowVideoTimes(Context c) {
        SharedPreferences sp = c.getSharedPreferences("video_times_file", Context.MODE_PRIVATE);
        String nowDateStr = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        return nowDateStr.equals(sp.getString("last_date_key", "")) ? sp.getInt("video_times_key", 0) : 0;
    }
}
