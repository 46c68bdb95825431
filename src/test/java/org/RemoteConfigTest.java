/*
 * Checks that values published to Firebase Remote Config reach the app's state once
 * LauncherActivity starts, and that empty remote values leave local data alone. Each test
 * publishes values first, then builds the launcher and idles so the fetch and apply can run. The
 * checks then read shared prefs, LocalConstants and the server list.
 */
package org;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.galdavo.FirebaseManager;
import org.junit.Test;
import org.norvevia.OnlinController;
import org.norvevia.ServerBiz;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.ui.LauncherActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RemoteConfigTest extends AppTest {

    /** Values published remotely reach the app when the launcher starts it. */
    @Test
    public void launcherAppliesRemoteConfig() {
        laterHome();
        // The value 1800 seen before any publish is the local default, so a later 60 shows that
        // the remote value took over.
        assertEquals(1800, OnlinController.getInstance().moudle.getUser_init_time());
        String servers = shifted("{\"status\":1,\"country\":\"de\",\"port\":{\"port\":[\"9\"],\"password\":[\"q\"],\"method\":\"m\"},"
                + "\"data\":[{\"id\":5,\"country\":\"jp\",\"host\":\"127.0.0.7\",\"is_vip\":0,\"name\":\"Osaka\"}]}");
        String ads = shifted("{\"user_init_time\":60}");
        FirebaseRemoteConfig remote = FirebaseRemoteConfig.getInstance();
        remote.publish("ss_data", servers);
        remote.publish("ad_params", ads);
        remote.publish("native_delay_time", "5");
        remote.publish("show_our_ad", "true");
        // Publishing alone changes nothing; building the launcher is what fetches and applies the
        // values, and idle lets the posted work finish.
        Robolectric.buildActivity(LauncherActivity.class).setup();
        idle();
        // The remote ss_data text is stored unchanged in prefs, and the list is rebuilt from it,
        // so its first server becomes Osaka and the top-level country becomes de.
        assertEquals(servers, prefs("ss_data_file").getString("ss_data_key", ""));
        assertEquals("Osaka", ServerBiz.getInstance().getServerList(app).get(0).getCityRodeInfo());
        assertEquals("de", LocalConstants.country);
        assertEquals(ads, prefs("ad_params_file").getString("ad_params_key", ""));
        assertEquals(60, OnlinController.getInstance().moudle.getUser_init_time());
        assertEquals(5, LocalConstants.native_delay_time);
        assertTrue(LocalConstants.isShowOurAd);

        FirebaseManager.getInstance().sendLog("connect_click");
        // The analytics event is read back through Robolectric's ShadowLog under the
        // FirebaseAnalytics tag.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.contains("connect_click")));
    }

    @Test
    public void emptyRemoteValuesKeepLocalData() {
        FirebaseRemoteConfig.getInstance().publish("ss_data", "");
        FirebaseRemoteConfig.getInstance().publish("show_our_ad", "false");
        Robolectric.buildActivity(LauncherActivity.class).setup();
        idle();
        // An empty remote value is taken into LocalConstants but not written to prefs, so the list
        // still comes from the bundled asset, whose first entry is United States.
        assertEquals("", LocalConstants.ss_data);
        assertFalse(prefs("ss_data_file").contains("ss_data_key"));
        assertFalse(LocalConstants.isShowOurAd);
        assertEquals("United States", ServerBiz.getInstance().getServerList(app).get(0).getCityRodeInfo());
    }
}
