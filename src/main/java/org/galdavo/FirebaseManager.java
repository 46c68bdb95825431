/*
 * Sets up Firebase Analytics and Remote Config and pushes four remote values into app-wide state.
 * init fetches config, applies default settings, then calls fetchAndActivate. Its completion
 * listener reads ss_data and ad_params, caches and persists each one, and has the matching
 * controller rebuild from it. It then reads a native ad delay and a flag for showing the app's own
 * ads. sendLog sends analytics events through the instance that init stored, and getVersionCode is
 * a standalone helper.
 */
package org.galdavo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import org.LocalConstants;
import org.Logger;
import org.norvevia.OnlinController;
import org.norvevia.ServerBiz;

public class FirebaseManager {
    private static final String TAG = "FirebaseManager";
    /**
     * Null until init runs. sendLog dereferences it, so init must come first.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    private FirebaseManager() {

    }

    /**
     * The holder class creates the instance on first call, and JVM class initialization makes that
     * single creation thread-safe.
     */
    public static FirebaseManager getInstance() {
        return FirebaseManager.SingletonInstance.instance;
    }

    /**
     * context must be an Activity, because the completion listener is registered against it
     * through a cast. An Activity-scoped listener is dropped when that Activity stops, so a fetch
     * that finishes later runs none of the updates. LocalConstants.appContext must be set before
     * the listener runs.
     */
    public void init(Context context) {
        // 获取 FirebaseAnalytics 实例
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

        // Get Remote Config instance.
        final FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // The result of this fetch is not awaited. Values only become active through
        // fetchAndActivate in the chain below.
        mFirebaseRemoteConfig.fetch(0);

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .build();
        // The chain runs in order: the settings are applied, then fetchAndActivate runs, then the
        // reads below run once activation completes. task1 is never checked for success, so the
        // reads run on failure too.
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings)
                .addOnCompleteListener(task -> mFirebaseRemoteConfig.fetchAndActivate()
                        .addOnCompleteListener((Activity) context, task1 ->{

                            //节点信息
                            try {
                                // An empty string counts as no data, so a blank remote value keeps
                                // the cached node data. Each key sits in its own try, so one
                                // failure does not stop the rest.
                                String ss_data = mFirebaseRemoteConfig.getString("ss_data");
                                if (ss_data != null && !ss_data.equals("")) {
                                    Logger.i("firebase ss_data success");
                                    LocalConstants.ss_data = ss_data;
                                    SharedPreferences sp = LocalConstants.appContext.getSharedPreferences("ss_data_file", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sp.edit();
                                    editor.putString("ss_data_key", ss_data);
                                    // commit writes synchronously, so the stored copy is on disk
                                    // before the server list is rebuilt.
                                    editor.commit();
                                    ServerBiz.getInstance().initLocalServerList(LocalConstants.appContext,true); //更新节点信息
                                }
                            }catch (Exception r){
                                r.printStackTrace();
                            }



                            //广告控制信息
                            try {
                                String ad_params = mFirebaseRemoteConfig.getString("ad_params");
                                if (ad_params != null && !ad_params.equals("")) {
                                    Logger.i("firebase ad_params success");
                                    LocalConstants.ad_params = ad_params;
                                    SharedPreferences sp = LocalConstants.appContext.getSharedPreferences("ad_params_file", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sp.edit();
                                    editor.putString("ad_params_key", ad_params);
                                    editor.commit();
                                    // Rebuilds the control module from the updated ad_params.
                                    OnlinController.getInstance().getLocalControlData(LocalConstants.appContext); //初始化广告参数
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            //原生广告等待时间
                            try {
                                String native_delay_time = mFirebaseRemoteConfig.getString("native_delay_time");
                                if (native_delay_time != null && !native_delay_time.equals("")) {
                                    Logger.i("firebase native_delay_time success");
                                    // A non-numeric value throws and is swallowed, leaving the
                                    // previous delay in place.
                                    LocalConstants.native_delay_time = Integer.parseInt(native_delay_time);
                                }
                            }catch (Exception e){

                            }

                            //是否展示自己广告
                            try {
                                String show_our_ad = mFirebaseRemoteConfig.getString("show_our_ad");
                                if (show_our_ad != null && !show_our_ad.equals("")) {
                                    Logger.i("firebase show_our_ad success");
                                    // Only "true" changes the flag, and only to true. Any other
                                    // value, including "false", leaves it as it was.
                                    if(show_our_ad.equals("true")){
                                        LocalConstants.isShowOurAd = true;
                                    }
                                }
                            }catch (Exception e){

                            }

                        }));

    }

    /**
     * Returns 0 when the package lookup fails.
     */
    public static int getVersionCode(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = null;
        int versionCode = 0;
        try {
            info = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public void sendLog(String key){
        // Sends the event with an empty parameter bundle.
        mFirebaseAnalytics.logEvent(key, new Bundle());
    }

    private static class SingletonInstance {
        private static final FirebaseManager instance = new FirebaseManager();
    }

}
