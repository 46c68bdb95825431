/*
 * Robolectric tests of the free-time clock, the reward video and the interstitial rules. The
 * page-level tests drive the home and server pages and read the shown time, the dialogs and the
 * logged ad positions. The rest call VideoBiz, AdSDKBiz, OnlinController and ControlModle
 * directly, after writing fixed values to their SharedPreferences files. Writing today's date or a
 * past one to a date key tests the daily counters.
 */
package org;

import android.content.Intent;
import android.view.View;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.vpn.secure.fast.R;

import org.ad.AdSDKApi;
import org.calrafen.MySSRApi;
import org.dordabex.ControlModle;
import org.json.JSONObject;
import org.junit.Test;
import org.norvevia.AdSDKBiz;
import org.norvevia.OnlinController;
import org.norvevia.VideoBiz;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.ui.ConnectActivity;
import org.ui.OurAdActivity;
import org.ui.ServersActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FreeTimeAdsTest extends AppTest {
    /**
     * Today's date in the pattern the daily keys are written with; any other stored date starts a
     * new day's count.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    /**
     * Records that many video plays for today.
     */
    private void playedToday(int times) {
        prefs("video_times_file").edit().putString("last_date_key", TODAY).putInt("video_times_key", times).commit();
    }

    /** The time since the last grant is taken off, then it counts down; at zero the tunnel stops. */
    @Test
    public void freeTimeCountsDownAndStopsTheTunnel() throws Exception {
        // 100 s granted 40 s ago leaves 60 s stored; the first ticks then show 59 or 58, depending
        // on timing.
        ActivityController<ConnectActivity> page = laterHome(100, 40);
        ConnectActivity home = page.get();
        waitUntil(() -> text(home, R.id.user_free_time).matches("00:00:5[89]"), 3000);
        String first = text(home, R.id.user_free_time);
        waitUntil(() -> !text(home, R.id.user_free_time).equals(first), 3000);
        // Two readings a tick apart differ by one second: 59 is followed by 58, 58 by 57.
        assertEquals(first.endsWith("9") ? "00:00:58" : "00:00:57", text(home, R.id.user_free_time));
        app.sendBroadcast(new Intent("bai.DataReceiver").putExtra("vpn_state", 2));
        idle();
        assertTrue(MySSRApi.isConnected());
        // With one second left, the next tick reaches zero, which must stop the tunnel.
        prefs("connected_left_time").edit().putLong("connect_time", 1).commit();
        waitUntil(() -> !MySSRApi.isConnected(), 3000);
        assertEquals("00:00:00", text(home, R.id.user_free_time));
        // After destroy the countdown must stop: a value written afterwards is still unchanged a
        // second later.
        page.destroy();
        idle();
        prefs("connected_left_time").edit().putLong("connect_time", 50).commit();
        Thread.sleep(1100);
        idle();
        assertEquals(50, prefs("connected_left_time").getLong("connect_time", 0));
    }

    /** After the own ad and the explanation, a video plays and its time is added. */
    @Test
    public void videoAddsFreeTime() {
        // With show_our_ad on, the ad at opening goes to the own ad page.
        FirebaseRemoteConfig.getInstance().publish("show_our_ad", "true");
        ConnectActivity home = laterHome(100, 0).get();
        assertEquals(OurAdActivity.class.getName(), nextStarted().getComponent().getClassName());
        home.findViewById(R.id.get_vip_layout).performClick();
        assertEquals("Watch a video", sweetTitle());
        // Confirming the explanation plays the video right away.
        sweetClick(cn.pedant.SweetAlert.R.id.confirm_button);
        // Starting from about 100 s, more than 1850 s left means the video added over 1750 s.
        assertTrue(VideoBiz.getInstance().getLeftTimeLong() > 1850);
        assertEquals(1, VideoBiz.getInstance().getTodayShowVideoTimes(app));
        assertTrue(text(home, R.id.user_free_time).startsWith("00:3"));
    }

    /** No video to play: after the loading dialog, the no-load grant below the threshold, else a notice. */
    @Test
    public void noVideoGrantsTimeOnlyBelowTheThreshold() {
        // Five plays today; the test expects no video for this page.
        playedToday(5);
        ConnectActivity home = laterHome(100, 0).get();
        home.findViewById(R.id.get_vip_layout).performClick();
        sweetClick(cn.pedant.SweetAlert.R.id.confirm_button);
        assertEquals("Loading", sweetTitle());
        // Three seconds let the loading dialog run out.
        idleFor(3000);
        assertEquals("You got 10 minutes of free time", ((SweetAlertDialog) latestDialog()).getContentText());
        // Starting from 100 s, a 10-minute grant leaves more than 650 s.
        assertTrue(VideoBiz.getInstance().getLeftTimeLong() > 650);
        // With 1000 s left the threshold is passed, so the next try only shows a notice and grants
        // nothing.
        prefs("connected_left_time").edit().putLong("connect_time", 1000).commit();
        home.findViewById(R.id.get_vip_layout).performClick();
        idleFor(3000);
        assertEquals("Please wait a moment", ((SweetAlertDialog) latestDialog()).getContentText());
        assertTrue(VideoBiz.getInstance().getLeftTimeLong() <= 1000);
    }

    /** Ads only at listed positions and not within the interval after the last one; page closes show one. */
    @Test
    public void interstitialsFollowTheirRules() {
        laterHome();
        assertTrue(adShownAt(1));
        ActivityController<ServersActivity> list = Robolectric.buildActivity(ServersActivity.class).setup();
        // The server page's ad at position 4 falls within the interval after the opening ad, so it
        // is held back.
        assertFalse(adShownAt(4));
        // Moving the last close 30 s back ends the interval, so the close ad at position 5 shows.
        prefs("full_ad_close").edit().putLong("ad_close_time", System.currentTimeMillis() - 30_000).commit();
        list.destroy();
        assertTrue(adShownAt(5));
    }

    /** With show_our_ad, the first ad of the day that may show is our own page. */
    @Test
    public void ownAdShowsOnceADay() {
        FirebaseRemoteConfig.getInstance().publish("show_our_ad", "true");
        // A fresh close time blocks the opening ad; showAd asks isTodayShowOurAd last, so the
        // day's own ad is not used up.
        prefs("full_ad_close").edit().putLong("ad_close_time", System.currentTimeMillis()).commit();
        ConnectActivity home = laterHome().get();
        prefs("full_ad_close").edit().clear().commit();
        // Position 9 is not listed, so neither the own page nor a network ad shows.
        AdSDKApi.getInstance().showAd(home, 9);
        assertNull(nextStarted());
        // Position 1 passes every check and takes the day's own ad instead of the network ad.
        AdSDKApi.getInstance().showAd(home, 1);
        Intent ourAd = nextStarted();
        assertEquals(OurAdActivity.class.getName(), ourAd.getComponent().getClassName());
        assertFalse(adShownAt(1));
        OurAdActivity page = Robolectric.buildActivity(OurAdActivity.class, ourAd).setup().get();
        assertEquals(View.GONE, page.findViewById(R.id.our_ad_close).getVisibility());
        // The close button shows only after two seconds.
        idleFor(2000);
        assertEquals(View.VISIBLE, page.findViewById(R.id.our_ad_close).getVisibility());
        page.findViewById(R.id.install).performClick();
        Intent store = nextStarted();
        assertEquals("com.android.vending", store.getPackage());
        // With checkActivities on, Robolectric throws when a started activity cannot be resolved,
        // so this tap tests that a missing store app leaves the page working.
        shadowOf(app).checkActivities(true);
        page.findViewById(R.id.install).performClick();
        shadowOf(app).checkActivities(false);
        page.findViewById(R.id.cancel).performClick();
        assertTrue(page.isFinishing());
        // Cancel finishes the page and records a close time, which starts the ad interval.
        assertTrue(prefs("full_ad_close").getLong("ad_close_time", 0) > 0);
        prefs("full_ad_close").edit().clear().commit();
        // A later open the same day gets the network ad at position 1, not the own page.
        laterHome();
        assertNull(nextStarted());
        assertTrue(adShownAt(1));
    }

    /** The free-time store of a page, granted allTime seconds that long ago. */
    private VideoBiz videoGranted(long allTime, long secondsAgo) {
        VideoBiz video = VideoBiz.getInstance();
        // The page is only built, not set up, which is enough for initData.
        video.initData(Robolectric.buildActivity(ServersActivity.class).get());
        prefs("connected_left_time").edit().putLong("all_time", allTime)
                .putLong("save_time", System.currentTimeMillis() - secondsAgo * 1000).commit();
        return video;
    }

    @Test
    public void leftTimeIsShownAsHoursMinutesSeconds() {
        VideoBiz video = videoGranted(0, 0);
        prefs("connected_left_time").edit().putLong("connect_time", 3725).commit();
        // 3725 s is 1 h 2 min 5 s; hours may pass two digits (360000 s is 100 h), and a negative
        // time shows as zero.
        assertEquals("01:02:05", video.getLeftTime(null));
        prefs("connected_left_time").edit().putLong("connect_time", 360000).commit();
        assertEquals("100:00:00", video.getLeftTime(null));
        prefs("connected_left_time").edit().putLong("connect_time", -5).commit();
        assertEquals("00:00:00", video.getLeftTime(null));
        assertEquals(0, video.getLeftTimeLong());
    }

    @Test
    public void computeTimeTakesOffTheTimeAwayOnce() {
        VideoBiz video = videoGranted(600, 120);
        video.computeTime();
        // 600 s granted 120 s ago gives 600 - 120 - 1 = 479; the time away is taken off once, and
        // each later call ticks one second.
        assertEquals(479, video.getLeftTimeLong());
        video.computeTime();
        assertEquals(478, video.getLeftTimeLong());
    }

    @Test
    public void computeTimeNeverGoesBelowZero() {
        VideoBiz video = videoGranted(100, 200);
        video.computeTime();
        // 200 s away from a 100 s grant clamps at zero, and later ticks stay at zero.
        assertEquals(0, video.getLeftTimeLong());
        video.computeTime();
        assertEquals(0, video.getLeftTimeLong());
    }

    @Test
    public void canPlayVideoFollowsTheDailyLimit() {
        ControlModle settings = OnlinController.getInstance().getMoudle(app);
        // The asserts pin the limit: -1 allows any number of plays and 0 allows none; with 2, one
        // play allows another and two stop it.
        settings.setVideoTime(-1);
        playedToday(99);
        assertTrue(VideoBiz.getInstance().isCanPlayVideo(app));
        settings.setVideoTime(0);
        assertFalse(VideoBiz.getInstance().isCanPlayVideo(app));
        settings.setVideoTime(2);
        playedToday(1);
        assertTrue(VideoBiz.getInstance().isCanPlayVideo(app));
        playedToday(2);
        assertFalse(VideoBiz.getInstance().isCanPlayVideo(app));
        // A stored past date resets the count, and videoSuccess then counts one play for today.
        prefs("video_times_file").edit().putString("last_date_key", "2001-01-01").commit();
        assertTrue(VideoBiz.getInstance().isCanPlayVideo(app));
        VideoBiz.getInstance().videoSuccess();
        assertEquals(1, VideoBiz.getInstance().getTodayShowVideoTimes(app));
    }

    @Test
    public void adNeedsAListedPositionAndTheInterval() {
        AdSDKBiz ads = AdSDKBiz.getInstance();
        // Position 4 is listed and 9 is not; the interval after a close is 30 s, so 29 s is still
        // too soon.
        assertTrue(ads.canShowAd(app, 4));
        assertFalse(ads.canShowAd(app, 9));
        prefs("full_ad_close").edit().putLong("ad_close_time", System.currentTimeMillis() - 29_000).commit();
        assertFalse(ads.canShowAd(app, 4));
        prefs("full_ad_close").edit().putLong("ad_close_time", System.currentTimeMillis() - 30_000).commit();
        assertTrue(ads.canShowAd(app, 4));
    }

    @Test
    public void fullAdsStopAfterThreeClicksADay() {
        AdSDKBiz ads = AdSDKBiz.getInstance();
        // Three clicks recorded today block further full ads; a past date clears the count, and
        // one click after that still allows them.
        for (int i = 0; i < 3; i++) {
            assertTrue(ads.isCanShowFullAd(app, ""));
            ads.addFullAdClickTimes(app, "");
        }
        assertFalse(ads.isCanShowFullAd(app, ""));
        prefs("full_ad_click_times_file").edit().putString("full_ad_click_last_date_key", "2001-01-01").commit();
        assertTrue(ads.isCanShowFullAd(app, ""));
        ads.addFullAdClickTimes(app, "");
        assertTrue(ads.isCanShowFullAd(app, ""));
    }

    @Test
    public void controlParseKeepsAbsentKeys() throws Exception {
        ControlModle settings = new ControlModle();
        settings.Parse(new JSONObject("{\"user_init_time\":60,\"video_times\":3,\"ad_open\":\"1\"}"));
        // A later parse keeps the values of keys it lacks, while the non-numeric video_times reads
        // as -1.
        settings.Parse(new JSONObject("{\"video_times\":\"many\"}"));
        assertEquals(60, settings.getUser_init_time());
        assertEquals("1", settings.getAd_open());
        assertEquals(-1, settings.getVideoTime());
    }

    @Test
    public void controlDataComesFromRemoteThenCacheThenAsset() {
        LocalConstants.appContext = app;
        OnlinController controller = OnlinController.getInstance();
        // With no remote or cached params the bundled value is 1800; a cached 20 is used, and
        // remote params (10) win over it.
        assertEquals(1800, controller.getMoudle(app).getUser_init_time());
        prefs("ad_params_file").edit().putString("ad_params_key", shifted("{\"user_init_time\":20}")).commit();
        controller.getLocalControlData(app);
        assertEquals(20, controller.moudle.getUser_init_time());
        LocalConstants.ad_params = shifted("{\"user_init_time\":10}");
        controller.getLocalControlData(app);
        assertEquals(10, controller.moudle.getUser_init_time());
        LocalConstants.ad_params = "not config";
        // Unreadable remote params fall back to the bundled 1800, not to the cached 20.
        controller.getLocalControlData(app);
        assertEquals(1800, controller.moudle.getUser_init_time());
    }
}
