/*
 * Holds ad and video control settings read from a JSON object: the per-day video count, the
 * initial user time, play orders, ad timing thresholds and an ad switch. Parse applies only the
 * keys the object has, so repeated calls layer partial updates over earlier values. Other code
 * reads the result through the getters.
 */
package org.dordabex;

import org.Logger;
import org.json.JSONObject;
import org.util.JsonUtils;

public class ControlModle {
    /**
     * Parse fills this from the JSON key "video_times". Until that key has been parsed it keeps
     * the int default 0.
     */
    private int videoTime; //每日可看视频次数，负数不限制，0不可看
    private int user_init_time; //用户初始时长
    private String full_play_sort; //全屏播放顺序
    private String video_play_sort; //视频播放顺序
    private int last_show_ad_time; //最后一次展示广告时间
    private int all_video_time; //总共可以播放多少时间的视频
    private int surplus_threshold_time; //剩余时间的阈值
    private int no_loaded_time; //多久没加载到展示过
    /**
     * Kept as the string exactly as received; Parse checks no value.
     */
    private String ad_open; //广告是否打开

    public String getAd_open() {
        return ad_open;
    }

    public void setAd_open(String ad_open) {
        this.ad_open = ad_open;
    }

    public String getFull_play_sort() {
        return full_play_sort;
    }

    public void setFull_play_sort(String full_play_sort) {
        this.full_play_sort = full_play_sort;
    }

    public String getVideo_play_sort() {
        return video_play_sort;
    }

    public void setVideo_play_sort(String video_play_sort) {
        this.video_play_sort = video_play_sort;
    }

    public int getLast_show_ad_time() {
        return last_show_ad_time;
    }

    public void setLast_show_ad_time(int last_show_ad_time) {
        this.last_show_ad_time = last_show_ad_time;
    }

    public int getUser_init_time() {
        return user_init_time;
    }

    public void setUser_init_time(int user_init_time) {
        this.user_init_time = user_init_time;
    }

    public int getAll_video_time() {
        return all_video_time;
    }

    public void setAll_video_time(int all_video_time) {
        this.all_video_time = all_video_time;
    }

    public int getSurplus_threshold_time() {
        return surplus_threshold_time;
    }

    public void setSurplus_threshold_time(int surplus_threshold_time) {
        this.surplus_threshold_time = surplus_threshold_time;
    }

    public int getNo_loaded_time() {
        return no_loaded_time;
    }

    public void setNo_loaded_time(int no_loaded_time) {
        this.no_loaded_time = no_loaded_time;
    }

    public int getVideoTime() {
        return videoTime;
    }

    public void setVideoTime(int videoTime) {
        this.videoTime = videoTime;
    }

    /**
     * Each has() check leaves a field unchanged when its key is missing, so the defaults passed to
     * JsonUtils only come into play once the key exists. For video_times that default is -1,
     * unlike 0 elsewhere. For example, {"all_video_time":600} changes only all_video_time and
     * keeps every other field. An exception stops the remaining keys, leaves the ones already set
     * in place, and is only logged.
     */
    public void Parse(JSONObject obj){
        try {
            if(obj.has("user_init_time")){
                setUser_init_time(JsonUtils.GetInt(obj,"user_init_time",0));
            }
            if(obj.has("all_video_time")){
                setAll_video_time(JsonUtils.GetInt(obj,"all_video_time",0));
            }
            if(obj.has("surplus_threshold_time")){
                setSurplus_threshold_time(JsonUtils.GetInt(obj,"surplus_threshold_time",0));
            }
            if(obj.has("no_loaded_time")){
                setNo_loaded_time(JsonUtils.GetInt(obj,"no_loaded_time",0));
            }
            if(obj.has("last_show_ad_time")){
                setLast_show_ad_time(JsonUtils.GetInt(obj,"last_show_ad_time",0));
            }
            if(obj.has("full_play_sort")){
                setFull_play_sort(JsonUtils.GetString(obj,"full_play_sort",""));
            }
            if(obj.has("video_play_sort")){
                setVideo_play_sort(JsonUtils.GetString(obj,"video_play_sort",""));
            }
            if(obj.has("ad_open")){
                setAd_open(JsonUtils.GetString(obj,"ad_open",""));
            }
            if(obj.has("video_times")){
                setVideoTime(JsonUtils.GetInt(obj,"video_times",-1));
            }
        }catch (Exception e){
            Logger.printStackTrace(e);
        }
    }
}
