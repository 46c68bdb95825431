/*
 * Robolectric tests of the connect flow on the home page, each run on the fresh app that AppTest
 * prepares. Most tests build a home page, tap connect and idle the main looper past the connect
 * delay. They then check MySSRApi, the current profile's host, the page's state texts and the
 * latest SweetAlert dialog. A failed tunnel is played with MySSRApi.setRealConnected(false). The
 * last tests call ServerBiz, Channel and HomeBiz directly: smart server choice, rate defaults,
 * ping scaling and the tap debounce.
 */
package org;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.proxy.shadowsocksr.Profile;
import com.proxy.shadowsocksr.ShadowsocksApplication;
import com.vpn.secure.fast.R;

import org.calrafen.MySSRApi;
import org.dordabex.Channel;
import org.json.JSONObject;
import org.junit.Test;
import org.norvevia.HomeBiz;
import org.norvevia.ServerBiz;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVpnService;
import org.ui.ConnectActivity;
import org.ui.ServersActivity;
import org.ui.SuccessActivity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConnectTest extends AppTest {

    /**
     * Runs the queued main-looper work after the click so the page's reaction is visible to the
     * asserts.
     */
    private static void tap(ConnectActivity home) {
        home.findViewById(R.id.open_click).performClick();
        idle();
    }

    private static String host() {
        // Gives "" while no profile is set, which the cancel test asserts.
        Profile profile = ShadowsocksApplication.app.currentProfile();
        return profile == null ? "" : profile.host;
    }

    /** Picks row i of the server list opened from the home page, then comes back to it. */
    private void pickServer(ActivityController<ConnectActivity> home, int row) {
        home.get().findViewById(R.id.channel_chose).performClick();
        // The list page is built from the intent the home page just started.
        ServersActivity list = Robolectric.buildActivity(ServersActivity.class, nextStarted()).setup().get();
        ListView listView = list.findViewById(R.id.free_list);
        // A row pick must finish the list page, which the next line checks.
        listView.performItemClick(null, row, row);
        assertTrue(list.isFinishing());
        // Pause and resume play the return from the list page, so the home page takes up the new
        // choice.
        home.pause().resume();
        idle();
    }

    /** Smart connect configures the fastest free server abroad and opens the success page. */
    @Test
    public void smartConnectConnectsAServerAbroad() throws Exception {
        ConnectActivity home = home().get();
        // Discards the page started on a first open, so the nextStarted call below returns the
        // success page.
        nextStarted();
        tap(home);
        assertTrue(text(home, R.id.connect_state).startsWith("Connecting"));
        // Two seconds of looper time let the delayed smart connect run.
        idleFor(2000);
        assertTrue(MySSRApi.isConnected());
        // Either of two hosts is accepted, whichever the smart pick chooses.
        assertTrue(Arrays.asList("127.0.0.3", "127.0.0.5").contains(host()));
        Profile profile = ShadowsocksApplication.app.currentProfile();
        // Port and password must come from the same index of their lists, e.g. port 8389 requires
        // the second password.
        int pair = Arrays.asList(8388, 8389, 8390).indexOf(profile.remotePort);
        assertEquals(Arrays.asList("k7Fq2pLx", "Wm4zR9tb", "Hs8vN3qe").get(pair), profile.password);
        assertEquals("aes-256-cfb", profile.method);
        assertEquals("Connected", text(home, R.id.connect_state));
        Intent success = nextStarted();
        assertEquals(SuccessActivity.class.getName(), success.getComponent().getClassName());
        assertEquals(text(home, R.id.svn_coutry_info), success.getStringExtra("CityRodeInfo"));

        // The page made again around the VPN permission dialog gets the answer before the service is bound.
        MySSRApi.stopSSR();
        idle();
        MySSRApi.initSSR(home, ConnectActivity.mListener);
        MySSRApi.onStart();
        // The result arrives after initSSR and onStart but before any bind, and the tunnel must
        // still come up.
        MySSRApi.onActivityResult(1, Activity.RESULT_OK, null);
        idle();
        assertTrue(MySSRApi.isConnected());
    }

    /** A free server picked in the list is shown on the home page and connected. */
    @Test
    public void chosenServerIsShownAndConnected() {
        ActivityController<ConnectActivity> home = laterHome();
        // Row 3 of the free list must be the United Kingdom server at 127.0.0.5.
        pickServer(home, 3);
        assertEquals("United Kingdom", text(home.get(), R.id.svn_coutry_info));
        tap(home.get());
        // A chosen server is given one second, where smart connect gets two.
        idleFor(1000);
        assertTrue(MySSRApi.isConnected());
        assertEquals("127.0.0.5", host());
    }

    /** Tapping while connected stops the tunnel, shows an ad and goes back to Smart Connect. */
    @Test
    public void tapWhileConnectedDisconnects() throws Exception {
        ConnectActivity home = home().get();
        tap(home);
        idleFor(2000);
        assertTrue(MySSRApi.isConnected());
        // Without waiting out the debounce the second tap would be ignored.
        afterDebounce();
        tap(home);
        assertFalse(MySSRApi.isConnected());
        assertEquals("Tap to connect", text(home, R.id.connect_state));
        assertEquals("Smart Connect", text(home, R.id.svn_coutry_info));
        // A stored close time above zero shows the disconnect ad was shown and closed.
        assertTrue(prefs("full_ad_close").getLong("ad_close_time", 0) > 0);
    }

    /** Disconnect in the "VPN is connecting" dialog stops the attempt. */
    @Test
    public void cancelStopsTheAttempt() throws Exception {
        ConnectActivity home = home().get();
        tap(home);
        afterDebounce();
        // The second tap lands while the first attempt is still pending, which opens the
        // connecting dialog.
        tap(home);
        assertEquals("VPN is connecting", sweetTitle());
        sweetClick(cn.pedant.SweetAlert.R.id.confirm_button);
        // A late failure of the cancelled attempt tries no other smart server.
        MySSRApi.setRealConnected(false);
        // Three seconds leave room for any retry the late failure could schedule.
        idleFor(3000);
        assertFalse(MySSRApi.isConnected());
        assertEquals("", host());
        assertEquals("Tap to connect", text(home, R.id.connect_state));
    }

    /** A failed smart server is followed by another; when none is left, the busy dialog. */
    @Test
    public void failedSmartConnectTriesAnotherServer() {
        // As VIP, VIP servers count as smart candidates too, so there are enough for three tries.
        LocalConstants.isVip = true;
        ConnectActivity home = home().get();
        tap(home);
        idleFor(2000);
        Set<String> tried = new HashSet<>();
        // Each failure must bring up a host not tried before; tried.add returns false on a repeat.
        for (int i = 0; i < 3; i++) {
            assertTrue(MySSRApi.isConnected());
            assertTrue(tried.add(host()));
            MySSRApi.setRealConnected(false);
            idle();
        }
        assertEquals("The server is busy", sweetTitle());
        assertEquals("Tap to connect", text(home, R.id.connect_state));
        // Empties the started-activity queue, so the next intent read is the one opened by the
        // dialog button.
        while (nextStarted() != null) {
            // the recommend wall and the success pages
        }
        sweetClick(cn.pedant.SweetAlert.R.id.confirm_button);
        // Confirming the busy dialog opens the server list.
        assertEquals(ServersActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** A chosen server that fails, and a refused VPN permission, reset the connect state. */
    @Test
    public void failuresResetTheConnectState() throws Exception {
        ActivityController<ConnectActivity> controller = laterHome();
        ConnectActivity home = controller.get();
        pickServer(controller, 1);
        tap(home);
        idleFor(1000);
        MySSRApi.setRealConnected(false);
        idle();
        assertEquals("The server is busy", sweetTitle());
        // Cancelling the busy dialog resets the chosen server to Smart Connect, and a pause and
        // resume must not bring it back.
        sweetClick(cn.pedant.SweetAlert.R.id.cancel_button);
        assertEquals("Smart Connect", text(home, R.id.svn_coutry_info));
        controller.pause().resume();
        assertEquals("Smart Connect", text(home, R.id.svn_coutry_info));

        afterDebounce();
        // A non-null prepare intent makes the page ask for VPN permission again.
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.SETUP_VPN"));
        tap(home);
        idleFor(2000);
        Intent permission = shadowOf(home).getNextStartedActivityForResult().intent;
        // The refused answer goes back to the page as a cancelled result for the permission
        // intent.
        shadowOf(home).receiveResult(permission, Activity.RESULT_CANCELED, null);
        idle();
        assertFalse(MySSRApi.isConnected());
        assertEquals("Tap to connect", text(home, R.id.connect_state));
    }

    /** With no smart candidate the busy dialog shows at once. */
    @Test
    public void noSmartCandidateShowsTheBusyDialog() {
        // The only server is in the user's own country, so smart connect has no candidate.
        LocalConstants.ss_data = shifted("{\"status\":1,\"country\":\"us\",\"port\":{\"port\":[\"1\"],\"password\":[\"p\"],\"method\":\"m\"},"
                + "\"data\":[{\"id\":1,\"country\":\"us\",\"host\":\"127.0.0.2\",\"is_vip\":0,\"name\":\"Home\"}]}");
        ConnectActivity home = laterHome().get();
        tap(home);
        idleFor(2000);
        assertEquals("The server is busy", sweetTitle());
        assertFalse(MySSRApi.isConnected());
    }

    /** No network, no connect. */
    @Test
    public void noNetworkShowsTheNetworkError() {
        ConnectActivity home = laterHome().get();
        // With no active network the tap must stop at the network error.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(home);
        assertEquals("Network not connected", sweetTitle());
        idleFor(2000);
        assertFalse(MySSRApi.isConnected());
    }

    /** With no free time left a video is offered instead of a connect. */
    @Test
    public void noTimeLeftOffersAVideo() {
        // Zero seconds granted just now leaves nothing to count down.
        ConnectActivity home = laterHome(0, 0).get();
        assertEquals("00:00:00", text(home, R.id.user_free_time));
        tap(home);
        assertEquals("Watch a video", sweetTitle());
        idleFor(2000);
        assertFalse(MySSRApi.isConnected());
    }

    /** The VPN state broadcast reaches the home page; traffic totals are logged. */
    @Test
    public void vpnStateBroadcastIsHandled() {
        ConnectActivity home = laterHome().get();
        // The asserts pin the states: 2 leads to Connected, 4 to Tap to connect.
        app.sendBroadcast(new Intent("bai.DataReceiver").putExtra("vpn_state", 2));
        idle();
        assertTrue(MySSRApi.isConnected());
        assertEquals("Connected", text(home, R.id.connect_state));
        app.sendBroadcast(new Intent("bai.DataReceiver").putExtra("vpn_state", 4));
        idle();
        assertFalse(MySSRApi.isConnected());
        assertEquals("Tap to connect", text(home, R.id.connect_state));
        app.sendBroadcast(new Intent("bai.DataReceiver").putExtra("tx_total", 5L).putExtra("rx_total", 7L));
        idle();
        assertTrue(ShadowLog.getLogsForTag("VpnClient").stream().anyMatch(l -> l.msg.contains("txTotal: 5, rxTotal: 7")));
    }

    /**
     * Builds the local server list and sets the delays of its first rows in order; later rows keep
     * their own.
     */
    private List<Channel> servers(String... delays) {
        ServerBiz.getInstance().initLocalServerList(app, false);
        List<Channel> list = ServerBiz.getInstance().getServerList(app);
        for (int i = 0; i < delays.length; i++) {
            list.get(i).setDelayTime(delays[i]);
        }
        return list;
    }

    @Test
    public void smartConnectSkipsHomeCountryAndVipForFreeUsers() {
        LocalConstants.appContext = app;
        // Delays 1, 50, 5, 20 go to rows 0 to 3; later picks skip the servers already returned.
        List<Channel> list = servers("1", "50", "5", "20");
        LocalConstants.country = "us";
        // A free user in us skips row 0 (home country, delay 1) and row 2 (VIP, delay 5), so the
        // order is row 3 at 20, then row 1 at 50, then null.
        assertSame(list.get(3), ServerBiz.getInstance().getSmartConnect());
        assertSame(list.get(1), ServerBiz.getInstance().getSmartConnect());
        assertNull(ServerBiz.getInstance().getSmartConnect());
        // After the reset, the VIP user's pick skips only the home-country row 0, so row 2 at
        // delay 5 wins.
        ServerBiz.getInstance().resetSmartConnect();
        LocalConstants.isVip = true;
        assertSame(list.get(2), ServerBiz.getInstance().getSmartConnect());
    }

    @Test
    public void channelRateDefaultsFollowTheVipFlag() throws Exception {
        Channel channel = new Channel();
        // A VIP entry without a rate gets 0.3; a free one with the non-numeric "fast" gets 0.6;
        // "1.5" is taken as given.
        channel.Parse(new JSONObject("{\"is_vip\":1}"), app, true);
        assertEquals(0.3f, channel.getRate(), 0f);
        channel.Parse(new JSONObject("{\"is_vip\":0,\"rate\":\"fast\"}"), app, true);
        assertEquals(0.6f, channel.getRate(), 0f);
        channel.Parse(new JSONObject("{\"is_vip\":0,\"rate\":\"1.5\"}"), app, true);
        assertEquals(1.5f, channel.getRate(), 0f);
    }

    @Test
    public void pingIsScaledByRateUnlessCalculating() {
        Channel channel = new Channel();
        channel.setRate(1.5f);
        channel.setDelayTime("80ms");
        // 80 times rate 1.5 gives 120, with or without the trailing "ms".
        assertEquals(120, HomeBiz.getInstance().getPing(channel));
        channel.setDelayTime("80");
        assertEquals(120, HomeBiz.getInstance().getPing(channel));
        // While isCalcPing is set the raw delay comes back unscaled.
        LocalConstants.isCalcPing = true;
        assertEquals(80, HomeBiz.getInstance().getPing(channel));
    }

    @Test
    public void connectTapsAreDebouncedForASecond() throws Exception {
        assertTrue(HomeBiz.getInstance().checkConnectClick());
        assertFalse(HomeBiz.getInstance().checkConnectClick());
        // The common-click check still passes right after a connect tap, so the connect tap's
        // one-second window does not block it.
        assertTrue(HomeBiz.getInstance().checkCommonClick());
        afterDebounce();
        assertTrue(HomeBiz.getInstance().checkConnectClick());
    }

    @Test
    public void pickingAnotherServerWhileConnectedStopsTheTunnel() {
        ActivityController<ConnectActivity> home = laterHome();
        pickServer(home, 1);
        tap(home.get());
        idleFor(1000);
        assertTrue(MySSRApi.isConnected());
        // Picking the server already in use keeps the tunnel; picking another one stops it.
        pickServer(home, 1);
        assertTrue(MySSRApi.isConnected());
        pickServer(home, 3);
        assertFalse(MySSRApi.isConnected());
        assertEquals("Tap to connect", text(home.get(), R.id.connect_state));
    }
}
