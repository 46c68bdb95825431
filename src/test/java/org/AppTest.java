package org;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.proxy.shadowsocksr.ShadowsocksApplication;

import org.calrafen.MySSRApi;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVpnService;
import org.ui.ConnectActivity;
import org.ui.LauncherActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test on a fresh app: the app keeps its state in singletons and static fields, which
 * Robolectric does not reset between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Each class listed must keep a static field named instance. Clearing it makes the next
     * getInstance build afresh. A singleton left out keeps its state from one test into the next.
     */
    private static final String[] SINGLETONS = {"org.norvevia.SplashBiz", "org.norvevia.HomeBiz",
            "org.norvevia.VideoBiz", "org.norvevia.ServerBiz", "org.norvevia.ServerListBiz",
            "org.norvevia.OnlinController", "org.norvevia.AdSDKBiz", "org.norvevia.PushOfferBiz",
            "org.norvevia.GradeBiz", "org.ui.dialog.CustomDialog", "org.ad.AdSDKApi",
            "org.ad.AdmobSDKManager", "org.pay.PayAPI", "org.util.SDKDrawableUtil",
            "com.google.firebase.remoteconfig.FirebaseRemoteConfig",
            "com.google.firebase.analytics.FirebaseAnalytics"};

    protected Application app;

    @Before
    public void resetApp() throws Exception {
        for (String name : SINGLETONS) {
            // getDeclaredField throws if the field is renamed, failing every test before it runs.
            Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // The LocalConstants values below match its field initializers. Keep them in step when a
        // default changes.
        org.norvevia.HomeBiz.connectState = -1;
        LocalConstants.ss_data = "";
        LocalConstants.ad_params = "";
        LocalConstants.native_delay_time = 0;
        LocalConstants.isShowOurAd = false;
        LocalConstants.openUdp = false;
        LocalConstants.isFirstOpenApp = false;
        LocalConstants.isCalcPing = false;
        LocalConstants.isRefreshPingData = true;
        LocalConstants.port = null;
        LocalConstants.password = null;
        LocalConstants.method = "";
        LocalConstants.country = "";
        LocalConstants.isVip = false;
        LocalConstants.isClickSmartConnect = true;
        LocalConstants.pageCloseListener = null;
        LocalConstants.isUpdate = false;
        LocalConstants.isChinaUser = false;
        LocalConstants.isNeedVideo = true;
        LocalConstants.isConnected = false;
        ConnectActivity.curSelectServer = "";
        ConnectActivity.lastSelectServer = "";
        ConnectActivity.channelName = "";
        ConnectActivity.host = "";
        ConnectActivity.mActivity = null;
        ConnectActivity.mHome = null;
        ConnectActivity.mListener = null;
        // curConnectHost is private, so it is reset through reflection.
        Field connectHost = ConnectActivity.class.getDeclaredField("curConnectHost");
        connectHost.setAccessible(true);
        connectHost.set(null, "");
        MySSRApi.isConnect = false;
        // A fresh object, so no profile from an earlier test is current.
        ShadowsocksApplication.app = new ShadowsocksApplication();
        app = RuntimeEnvironment.getApplication();
        // The user granted the VPN permission before.
        ShadowVpnService.setPrepareResult(null);
    }

    /** Home pages of this test: their countdown runs on a timer thread of its own. */
    protected final List<ConnectActivity> homes = new ArrayList<>();

    @After
    public void stopCountdowns() throws InterruptedException {
        // Timers stop first. The pause lets a tick already running post its message before the
        // handler queue is emptied.
        homes.forEach(ConnectActivity::cancelTimer);
        Thread.sleep(20);
        homes.forEach(home -> home.handler.removeCallbacksAndMessages(null));
    }

    /** The home page as the splash leaves it: remote config and the ads started. */
    protected ActivityController<ConnectActivity> home() {
        // Running the splash and then destroying it leaves remote config and the ads set up as a
        // real launch does.
        Robolectric.buildActivity(LauncherActivity.class).setup().destroy();
        idle();
        ActivityController<ConnectActivity> controller = Robolectric.buildActivity(ConnectActivity.class).setup();
        homes.add(controller.get());
        idle();
        return controller;
    }

    /** The home page on a later open: the recommend wall was shown before. */
    protected ActivityController<ConnectActivity> laterHome() {
        return laterHome(1800, 0);
    }

    /** A later open, allTime seconds of free time granted that long ago. */
    protected ActivityController<ConnectActivity> laterHome(long allTime, long secondsAgo) {
        // Marks the recommend wall as already shown.
        prefs("push_offer_file").edit().putBoolean("is_show_key", true).commit();
        // connect_time is what is left now. laterHome(100, 40) stores 60, which agrees with 100
        // granted 40 seconds ago.
        prefs("connected_left_time").edit().putLong("connect_time", allTime - secondsAgo).putLong("all_time", allTime)
                .putLong("save_time", System.currentTimeMillis() - secondsAgo * 1000).commit();
        return home();
    }

    protected SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for work on other threads (pings, the debounce, the splash timer), idling the main looper. */
    protected static void waitUntil(BooleanSupplier done, long millis) throws InterruptedException {
        // Counted in steps: in the sandbox System.currentTimeMillis is real time (idleFor does not move it).
        for (long waited = 0; !done.getAsBoolean(); waited += 50) {
            // Counted in 50 ms steps, so millis bounds the real time waited.
            assertTrue("timed out", waited < millis);
            Thread.sleep(50);
            idle();
        }
    }

    /** Lets the one-second tap debounce pass. */
    protected static void afterDebounce() throws InterruptedException {
        // 1100 ms clears the 1000 ms debounce with 100 ms to spare. The debounce is measured in
        // real time.
        Thread.sleep(1100);
        idle();
    }

    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Whether the ad network stand-in showed an ad at this position. */
    protected static boolean adShownAt(int pos) {
        // Matches the exact log text written when an ad shows. Changing that message breaks this
        // check.
        return ShadowLog.getLogsForTag("VpnClient").stream().anyMatch(l -> l.msg.equals("ad shown at position " + pos));
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String sweetTitle() {
        Dialog dialog = latestDialog();
        // null when the latest dialog is another kind or no longer showing.
        return dialog instanceof SweetAlertDialog && dialog.isShowing() ? ((SweetAlertDialog) dialog).getTitleText() : null;
    }

    protected static void sweetClick(int buttonId) {
        latestDialog().findViewById(buttonId).performClick();
        idle();
    }

    /** Stores a config value in the byte-shifted form the app reads. */
    protected static String shifted(String json) {
        // Bytes at index 0, 3, 6... go up by one, bytes at 1, 4, 7... go down by one, and the rest
        // stay. For example, "abc" becomes "bac". ASCII JSON keeps one byte per character.
        byte[] bytes = json.getBytes();
        for (int i = 0; i < bytes.length; i++) {
            if (i % 3 == 0) {
                bytes[i]++;
            } else if (i % 3 == 1) {
                bytes[i]--;
            }
        }
        return new String(bytes);
    }
}
