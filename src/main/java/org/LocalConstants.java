package org;

import android.content.Context;

import org.json.JSONArray;
import org.taldevex.PageCloseListener;

/**
 * Process-wide state shared by the pages and the business classes.
 */
public class LocalConstants {
    /**
     * Every field here outlives a single test, and AppTest.resetApp puts each back to its default.
     * A new field needs a line there too. appContext is set in MyApplication.onCreate.
     */
    public static Context appContext;
    /** Remote server list and ad settings, in their stored (byte-shifted) form. */
    public static String ss_data = "";
    /**
     * Remote control settings, in the same byte-shifted form as ss_data.
     */
    public static String ad_params = "";
    public static int native_delay_time;
    public static boolean isShowOurAd;
    public static boolean openUdp;
    public static boolean isFirstOpenApp;
    public static boolean isCalcPing;
    public static boolean isRefreshPingData = true;
    public static JSONArray port;
    public static JSONArray password;
    public static String method = "";
    public static String country = "";
    public static boolean isVip;
    public static boolean isClickSmartConnect = true;
    public static PageCloseListener pageCloseListener;
    public static boolean isUpdate;
    public static boolean isChinaUser;
    public static boolean isNeedVideo = true;
    public static boolean isConnected;
}
