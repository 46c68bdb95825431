/*
 * Drives the server list from the home page and checks how that list is built, pinged, checked and
 * shown. openList goes to the home page, clicks the channel chooser and builds ServersActivity
 * from the intent that click started. The DATA template feeds initLocalServerList with a named
 * first server and a second entry. Other tests pin the ping plausibility rules in ServerListBiz
 * and the delay text and colours in ServerAdapter. State is shared through the ServerBiz and
 * ServerListBiz singletons, LocalConstants and prefs.
 */
package org;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vpn.secure.fast.R;

import org.dordabex.Channel;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.norvevia.ServerBiz;
import org.norvevia.ServerListBiz;
import org.rallazo.ServerAdapter;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.ui.ConnectActivity;
import org.ui.MainStoreActivity;
import org.ui.ServersActivity;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ServersTest extends AppTest {
    /**
     * String.format fills %s with the first server's name;
     * serverListComesFromRemoteThenStoredThenAsset expects a list of one, so the second entry,
     * named Skipped, is left out when the list is built.
     */
    private static final String DATA = "{\"status\":1,\"country\":\"fr\",\"port\":{\"port\":[\"1\"],\"password\":[\"p\"],\"method\":\"m\"},"
            + "\"data\":[{\"id\":7,\"country\":\"fr\",\"host\":\"127.0.0.9\",\"is_vip\":0,\"name\":\"%s\"},"
            + "{\"id\":8,\"country\":\"it\",\"host\":\"203.0.113.10\",\"is_vip\":0,\"name\":\"Skipped\"}]}";

    private ServersActivity openList() {
        // The click on channel_chose starts ServersActivity through an intent, and building the
        // activity from that same intent gives it the extras the app sent.
        ConnectActivity home = laterHome().get();
        home.findViewById(R.id.channel_chose).performClick();
        ServersActivity list = Robolectric.buildActivity(ServersActivity.class, nextStarted()).setup().get();
        idle();
        return list;
    }

    /**
     * Rows are read as ListView children, so an index only points at a row while that row is laid
     * out on screen.
     */
    private static View row(ServersActivity list, int i) {
        return ((ListView) list.findViewById(R.id.free_list)).getChildAt(i);
    }

    /** The list shows each server; a free one is chosen, a VIP one opens the store. */
    @Test
    public void serverListChoosesAFreeServer() {
        ServersActivity list = openList();
        ListView listView = list.findViewById(R.id.free_list);
        // Four rows are expected from the list the home page set up.
        assertEquals(4, listView.getChildCount());
        assertEquals("Germany", ((TextView) row(list, 2).findViewById(R.id.chann_contry_text)).getText().toString());
        // Row 2 carries the VIP mark and row 1 does not; clicking the VIP row opens the store and
        // leaves the list open, while clicking the free row finishes the list and records the
        // choice.
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.img_vip).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.img_vip).getVisibility());
        listView.performItemClick(row(list, 2), 2, 2);
        assertEquals(MainStoreActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(list.isFinishing());
        listView.performItemClick(row(list, 1), 1, 1);
        assertTrue(list.isFinishing());
        // The free row's host becomes the current server, and its city name goes into
        // clickChannel.
        assertEquals("127.0.0.3", ConnectActivity.curSelectServer);
        assertEquals("Japan", ServerListBiz.getInstance().clickChannel.getCityRodeInfo());
    }

    /** The Smart Connect row chooses Smart Connect. */
    @Test
    public void smartConnectRowChoosesSmartConnect() {
        ServersActivity list = openList();
        ImageView mark = list.findViewById(R.id.fast_server_img);
        // When the list opens, Smart Connect is marked as chosen by the server_clicked drawable.
        assertEquals(R.drawable.server_clicked, shadowOf(mark.getDrawable()).getCreatedFromResId());
        list.findViewById(R.id.fast_servers).performClick();
        assertTrue(list.isFinishing());
        // Choosing Smart Connect sets a global flag and puts a channel named Smart Connect into
        // clickChannel in place of the previous server.
        assertTrue(LocalConstants.isClickSmartConnect);
        assertEquals("Smart Connect", ServerListBiz.getInstance().clickChannel.getCityRodeInfo());
    }

    /** The refresh button pings every host with the system ping and reloads the list. */
    @Test
    public void refreshPingsEveryServer() throws Exception {
        ServersActivity list = openList();
        // These are the same list objects the activity uses, so delays written by the ping show up
        // here.
        List<Channel> servers = ServerBiz.getInstance().getServerList(list);
        // The home's start-up ping first; then the refresh has to measure again.
        waitUntil(() -> servers.stream().allMatch(c -> "0".equals(c.getDelayTime())), 15000);
        // Clearing the delays makes the next wait prove that the refresh wrote new values, because
        // the start-up ping had already set them to 0.
        servers.forEach(c -> c.setDelayTime(null));
        list.findViewById(R.id.start_ping).performClick();
        // A progress dialog shows while the round runs and has to be gone once the round ends.
        assertTrue(latestDialog().isShowing());
        idleFor(1500);
        waitUntil(() -> servers.stream().allMatch(c -> "0".equals(c.getDelayTime())), 15000);
        idleFor(8000);
        assertFalse(latestDialog().isShowing());
        // A delay of 0 is shown as "0ms".
        assertEquals("0ms", ((TextView) row(list, 0).findViewById(R.id.ping_text)).getText().toString());
        // Loopback answers in under a millisecond: not plausible, so nothing is stored.
        assertEquals("", prefs("local_ping_file").getString("local_ping_key", ""));

        // Leaving during a round ends it with the page.
        ActivityController<ServersActivity> again = Robolectric.buildActivity(ServersActivity.class).setup();
        again.get().findViewById(R.id.start_ping).performClick();
        again.destroy();
        // Destroying the page dismisses the dialog at once instead of leaving it up until the
        // round would have ended.
        assertFalse(latestDialog().isShowing());
        idleFor(10000);
        // Even the abandoned round ends with isRefreshPingData set.
        assertTrue(LocalConstants.isRefreshPingData);
    }

    @Test
    public void serverListComesFromRemoteThenStoredThenAsset() {
        LocalConstants.appContext = app;
        ServerBiz servers = ServerBiz.getInstance();
        // With no remote and no stored data, the list comes from the bundled asset, whose first
        // server is United States.
        servers.initLocalServerList(app, false);
        assertEquals("United States", servers.getServerList(app).get(0).getCityRodeInfo());
        // Stored data in prefs wins over the asset and also sets the top-level country to fr.
        prefs("ss_data_file").edit().putString("ss_data_key", shifted(String.format(DATA, "Stored"))).commit();
        servers.initLocalServerList(app, false);
        assertEquals("Stored", servers.getServerList(app).get(0).getCityRodeInfo());
        assertEquals(1, servers.getServerList(app).size());
        assertEquals("fr", LocalConstants.country);
        // Remote data in LocalConstants.ss_data wins over stored data.
        LocalConstants.ss_data = shifted(String.format(DATA, "Remote"));
        servers.initLocalServerList(app, false);
        assertEquals("Remote", servers.getServerList(app).get(0).getCityRodeInfo());
        // Remote data with status 0 is ignored, so the list built last time stays.
        LocalConstants.ss_data = shifted(String.format(DATA, "Off").replace("\"status\":1", "\"status\":0"));
        servers.initLocalServerList(app, false);
        assertEquals("Remote", servers.getServerList(app).get(0).getCityRodeInfo());
    }

    @Test
    public void pingReadsTheStatisticsOrGivesNoAnswer() throws Exception {
        LocalConstants.appContext = app;
        // Adds a server with an empty host at the front and points the second server at a loopback
        // address, so every host either answers at once or cannot be reached.
        LocalConstants.ss_data = shifted(String.format(DATA, "Near").replace("203.0.113.10", "127.0.0.8")
                .replace("\"data\":[", "\"data\":[{\"id\":9,\"country\":\"es\",\"host\":\"\",\"is_vip\":0,\"name\":\"No host\"},"));
        ServerBiz.getInstance().initLocalServerList(app, true);
        List<Channel> servers = ServerBiz.getInstance().getServerList(app);
        // Waits until every server has been given a delay, at most 15000.
        waitUntil(() -> servers.stream().allMatch(c -> c.getDelayTime() != null), 15000);
        // No answer is recorded as 10000, and a loopback answer, which takes under 1 ms, as 0.
        assertEquals("10000", servers.get(0).getDelayTime());
        assertEquals("0", servers.get(1).getDelayTime());
    }

    /**
     * Builds channels that carry only the given delay strings; null values are passed through.
     */
    private static ArrayList<Channel> delays(String... delays) {
        ArrayList<Channel> list = new ArrayList<>();
        for (String delay : delays) {
            Channel channel = new Channel();
            channel.setDelayTime(delay);
            list.add(channel);
        }
        return list;
    }

    @Test
    public void pingDataIsPlausibleWithFewTinyAndFewMissingDelays() throws Exception {
        ServerListBiz biz = ServerListBiz.getInstance();
        // Swapping one 80 for 1 turns a passing set of ten delays into a failing one, so the
        // number of very small delays is limited.
        assertTrue(biz.checkPingData(delays("5", "6", "80", "80", "80", "80", "80", "80", "80", "80")));
        assertFalse(biz.checkPingData(delays("5", "6", "1", "80", "80", "80", "80", "80", "80", "80")));
        // Null, empty and non-numeric entries and four 10000 values still pass; swapping one more
        // 80 for 10000 makes the set fail.
        assertTrue(biz.checkPingData(delays(null, "", "x", "10000", "10000", "10000", "10000", "3.4", "80", "80")));
        assertFalse(biz.checkPingData(delays(null, "", "x", "10000", "10000", "10000", "10000", "3.4", "10000", "80")));
        // An empty list fails.
        assertFalse(biz.checkPingData(new ArrayList<Channel>()));
        JSONArray saved = new JSONArray();
        for (int i = 0; i < 10; i++) {
            saved.put(i < 9 ? new JSONObject() : new JSONObject().put("delay_time", "80"));
        }
        // The JSONArray overload reads delay_time from each object. Nine objects without it and
        // one 80 fail, but a numeric 90 in a second object makes the set pass, so a JSON number
        // counts as well as text.
        assertFalse(biz.checkPingData(saved));
        saved.getJSONObject(0).put("delay_time", 90);
        assertTrue(biz.checkPingData(saved));
        // An empty list gives null from getChannelListByLang.
        assertNull(biz.getChannelListByLang(new ArrayList<>()));
    }

    @Test
    public void adapterShowsScaledDelayInItsColour() {
        // Each delay is multiplied by the rate 1.5, so 100 shows as 150ms and 200 as 300ms, while
        // 1000 and null both show --.
        ArrayList<Channel> list = delays("100", "200", "1000", null);
        for (Channel channel : list) {
            channel.setRate(1.5f);
            channel.setCountryName("us");
        }
        ServerAdapter adapter = new ServerAdapter(app, list);
        String[] texts = {"150ms", "300ms", "--", "--"};
        for (int i = 0; i < 4; i++) {
            assertEquals(texts[i], ping(adapter, i).getText().toString());
        }
        // The 150 ms row and the 300 ms row must get different colours, so the colour follows the
        // scaled delay.
        assertEquals(0xFF03BF16, ping(adapter, 0).getCurrentTextColor());
        assertEquals(0xFFD90030, ping(adapter, 1).getCurrentTextColor());
    }

    private static TextView ping(ServerAdapter adapter, int i) {
        // getView is given no view to reuse, so each call inflates a fresh row.
        return adapter.getView(i, null, null).findViewById(R.id.ping_text);
    }
}
