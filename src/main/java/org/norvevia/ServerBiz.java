/*
 * Loads the channel list from a shifted JSON config, keeps it as one shared list, and measures
 * each host's latency by running the system ping in worker threads. initLocalServerList picks the
 * config source, undoes the byte shift and hands the JSON to parseServerData, which fills
 * LocalConstants and showList. startLocalPing caches per-host results in localPing. startPing
 * reuses that cache or pings again, and gathers one record per channel through savePingList, which
 * saves the round once it is complete and passes ServerListBiz.checkPingData. getSmartConnect
 * draws automatic picks from showList.
 */
package org.norvevia;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import org.LocalConstants;
import org.Logger;
import org.json.JSONArray;
import org.json.JSONObject;
import org.dordabex.Channel;
import org.calrafen.MySSRApi;
import org.ui.ConnectActivity;
import org.util.LtGetAssetUtil;

public class ServerBiz {

    /**
     * Created lazily by getInstance and shared after that; nothing in this class sets it back to
     * null, so showList, localPing and the other state last as long as the process.
     */
    private static ServerBiz instance;
    /**
     * Records of the current startPing round; replaced with a fresh array at the start of each
     * call and appended to only through savePingList.
     */
    private JSONArray array;

    /**
     * Parses the config on first use, without pinging. Returns the same list object held in
     * showList, so callers such as ServerListBiz share its Channel instances and selection flags.
     * It stays null if parsing failed or the status check did not pass.
     */
    public ArrayList<Channel> getServerList(Context context) {
        if (null == showList) {
            initLocalServerList(context, false);
        }
        return showList;
    }

    /**
     * Channels from the last successful parse, in config order minus the skipped host. A new parse
     * that finds a non-empty data array replaces the whole list rather than merging into it.
     */
    private ArrayList<Channel> showList = null;
    /**
     * Candidates for automatic selection; null means the next getSmartConnect call rebuilds it
     * from showList.
     */
    private ArrayList<Channel> smartList = null;
    /**
     * Maps each host to its latest ping record and is created on the first startLocalPing call.
     * Entries survive re-parsing, so parseServerData reapplies earlier delays to the new Channel
     * objects.
     */
    private ConcurrentHashMap<String, JSONObject> localPing = null;

    private ServerBiz() {

    }

    public static ServerBiz getInstance() {
        if (null == instance) {
            instance = new ServerBiz();
        }
        return instance;
    }

    /**
     * Source priority is LocalConstants.ss_data when non-empty, then the saved preference value
     * when non-empty, then the bundled asset. An exception before parsing is printed and leaves
     * showList as it was. With isNeedPing set, local pings start only when the parse left at least
     * one channel.
     */
    public void initLocalServerList(Context context, boolean isNeedPing) {
        try {
            JSONObject jsonObject;
            // Read first so the asset content is the fallback when neither the in-memory value nor
            // the preference has data.
            String ss_data = getLocalDataFromOnly(context);
            if (LocalConstants.ss_data == null || "".equals(LocalConstants.ss_data)) {
                SharedPreferences sp = LocalConstants.appContext.getSharedPreferences("ss_data_file", Context.MODE_PRIVATE);
                String sp_data = sp.getString("ss_data_key", "");
                if (sp_data != null && !"".equals(sp_data)) {
                    ss_data = sp_data;
                }
            } else {
                ss_data = LocalConstants.ss_data;
            }


            // Undoes the shift in place on the platform-default encoding. Indexes 0, 3, 6… are
            // decremented, indexes 1, 4, 7… are incremented, and indexes 2, 5, 8… are left alone,
            // so bytes 100, 100, 100 become 99, 101, 100. The shift works on encoded bytes, not
            // characters.
            byte[] byteArray = ss_data.getBytes();
            // 还原配置数据的字节偏移
            for (int i = 0; i < ss_data.getBytes().length; i++) {
                if (i % 3 == 0) {
                    byteArray[i] -= 1;
                } else if (i % 3 == 1) {

                    byteArray[i] += 1;

                }
            }
            String decoded_ss_data = new String(byteArray);
            jsonObject = new JSONObject(decoded_ss_data);
            // Only a payload whose status is 1 is applied; any other status, or a missing key,
            // leaves every field untouched.
            if (jsonObject.has("status") && jsonObject.getInt("status") == 1) {
                parseServerData(jsonObject, context, true);
                if (isNeedPing) {
                    if (null != showList && showList.size() > 0) {
                        startLocalPing();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the connection settings and country into LocalConstants, then rebuilds showList from
     * the data array. The settings are written even when data is missing or empty; in that case
     * showList keeps its previous list. Each Channel is parsed, given a cached delay from
     * localPing when one exists for its host, and then appended.
     */
    private void parseServerData(JSONObject jsonObject, Context context, boolean isLocalNeedIgnoreServer) {
        try {
            if (jsonObject.has("port")) {
                JSONObject jsonObject1 = jsonObject.getJSONObject("port");
                if (jsonObject1.has("port")) {
                    LocalConstants.port = jsonObject1.getJSONArray("port");
                }
                if (jsonObject1.has("password")) {
                    LocalConstants.password = jsonObject1.getJSONArray("password");
                }
                if (jsonObject1.has("method")) {
                    LocalConstants.method = jsonObject1.getString("method");
                }
            }
            if (jsonObject.has("country")) {
                LocalConstants.country = jsonObject.getString("country");
            }
            if (jsonObject.has("data")) {
                JSONArray array = jsonObject.getJSONArray("data");
                if (null != array && array.length() > 0) {
                    showList = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        Channel channel = new Channel();
                        channel.Parse(array.getJSONObject(i), context, isLocalNeedIgnoreServer);
                        // One fixed host is never listed.
                        if (channel.getHost().equals("203.0.113.10")) {
                            continue;
                        } else {
                            // A broken cache entry only loses the cached delay; the channel is
                            // still added below.
                            try {
                                if (null != localPing && localPing.size() > 0) {
                                    String host = channel.getHost();
                                    if (localPing.containsKey(host)) {
                                        JSONObject pingObject = localPing.get(host);
                                        // The average delay is stored under the host name itself,
                                        // as startLocalPing writes it.
                                        String resultStr = pingObject.getString(host);
                                        channel.setDelayTime(resultStr);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            showList.add(channel);
                        }
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts one thread per channel, and each thread runs the system ping with 10 probes and a 5
     * second deadline. Results go into localPing keyed by host, a concurrent map as the threads
     * write at once. Each value holds the integer part of the average under the host key, plus
     * statistics fields.
     */
    public void startLocalPing() {
        if (null == localPing) {
            localPing = new ConcurrentHashMap<>();
        }
        for (int i = 0; i < showList.size(); i++) {
            Channel channel = showList.get(i);
            new Thread() {
                @Override
                public void run() {
                    String host = channel.getHost();
                    Process ip = null;
                    try {
                        ip = Runtime.getRuntime().exec("ping -c 10 -w 5 " + host);
                        BufferedReader in = new BufferedReader(new InputStreamReader(ip.getInputStream()));
                        String packet_loss = "";
                        JSONObject jsonObject = new JSONObject();
                        String line = null;
                        while ((line = in.readLine()) != null) {
                            // A standard Linux summary such as "10 packets transmitted, 10
                            // received, 0% packet loss" yields packet_loss "0" from the comma
                            // piece that holds the marker.
                            if (line.contains("packet loss")) {
                                String[] str_arr = line.split(",");
                                for (String str : str_arr) {
                                    if (str.contains("% packet loss")) {
                                        String[] temp_arr = str.split("% packet loss");
                                        packet_loss = temp_arr[0].trim();
                                        jsonObject.put("packet_loss", packet_loss);
                                    }
                                }
                            }
                            // The rtt line ends the read. For "rtt min/avg/max/mdev =
                            // 10.1/20.5/30.9/4.2 ms", the part after '=' splits into min 10.1, avg
                            // 20.5, max 30.9 and mdev 4.2. After formatDouble both spreads are
                            // 10.4, and the delay becomes "20". The packet-loss line comes before
                            // this line in that output, so its field is already set when the
                            // record is stored.
                            if (line.contains("avg")) {

                                String temp_ping_mix = line.split("=")[1];
                                String[] ping_arr = temp_ping_mix.trim().split("/");
                                String min_delay = ping_arr[0];
                                String delay_time = ping_arr[1];
                                String max_delay = ping_arr[2];
                                String mdev_delay = ping_arr[3].split("ms")[0].trim();

                                double max_to_avg_delay = Double.parseDouble(max_delay) - Double.parseDouble(delay_time);
                                double min_to_avg_delay = Double.parseDouble(delay_time) - Double.parseDouble(min_delay);
                                max_to_avg_delay = formatDouble(max_to_avg_delay);
                                min_to_avg_delay = formatDouble(min_to_avg_delay);
                                String max_to_avg_delay_str = max_to_avg_delay + "";
                                String min_to_avg_delay_str = min_to_avg_delay + "";

                                // Truncates rather than rounds: splitting on the dot drops the
                                // fraction, so "20.9" becomes "20".
                                if (delay_time.contains(".")) {
                                    channel.setDelayTime(delay_time.split("\\.")[0]);
                                    jsonObject.put(host, delay_time.split("\\.")[0]);
                                } else {
                                    channel.setDelayTime(delay_time);
                                    jsonObject.put(host, delay_time);
                                }
                                jsonObject.put("min_delay", min_delay);
                                jsonObject.put("max_delay", max_delay);
                                jsonObject.put("mdev_delay", mdev_delay);
                                jsonObject.put("max_avg_delay", max_to_avg_delay_str);
                                jsonObject.put("min_avg_delay", min_to_avg_delay_str);
                                localPing.put(host, jsonObject);
                                return;
                            }
                            Thread.sleep(10);
                        }
                        // Reached when the output ends without an rtt line, as when no reply
                        // arrives within the deadline. 10000 is the value
                        // ServerListBiz.checkPingData treats as no result, since it counts only
                        // delays below 10000.
                        channel.setDelayTime("10000");
                        JSONObject timeoutObject = new JSONObject();
                        timeoutObject.put(host, "10000");
                        localPing.put(host, timeoutObject);
                    } catch (Exception ex) {
                        // A thrown exception stores nothing for the host, so parseServerData and
                        // startPing find no cache entry for it.
                        ex.printStackTrace();
                    } catch (Error error) {
                        error.printStackTrace();
                    } finally {
                        // Releases the process and its streams on every way out, the early return
                        // included.
                        if (null != ip) {
                            ip.destroy();
                        }
                    }
                }
            }.start();
        }
    }


    /**
     * Collects one record per channel for a new round. When isJoinQueue is false, a channel reuses
     * its cached localPing result. Otherwise, or when the cache has no entry or the cached path
     * throws, a thread pings it again. The loop stops as soon as MySSRApi reports a connection;
     * the remaining channels then get no record, and savePingList never reaches the full count for
     * this round.
     */
    public void startPing(Context context, boolean isJoinQueue) {
        array = new JSONArray();

        for (int i = 0; i < showList.size(); i++) {
            if (MySSRApi.isConnected()) {
                return;
            }
            Channel channel = showList.get(i);
            String host = channel.getHost();
            if (!isJoinQueue && null != localPing && localPing.size() > 0 && localPing.containsKey(host)) {
                try {
                    JSONObject item = new JSONObject();
                    item.put("isVip", channel.getIsVip());
                    item.put("serverId", channel.getId());
                    item.put("host", channel.getHost());
                    item.put("channel_name", channel.getCityRodeInfo());
                    // With isRefreshPingData false, the record carries only the channel identity
                    // and no delay_time, which checkPingData counts as missing.
                    if (LocalConstants.isRefreshPingData) {
                        JSONObject pingObject = localPing.get(host);
                        String minPingTime = pingObject.getString(host);
                        item.put("delay_time", minPingTime);
                        if (pingObject.has("min_delay")) {
                            item.put("min_delay", pingObject.getString("min_delay"));
                        }
                        if (pingObject.has("max_delay")) {
                            item.put("max_delay", pingObject.getString("max_delay"));
                        }
                        if (pingObject.has("mdev_delay")) {
                            item.put("mdev_delay", pingObject.getString("mdev_delay"));
                        }
                        if (pingObject.has("max_avg_delay")) {
                            item.put("max_avg_delay", pingObject.getString("max_avg_delay"));
                        }
                        if (pingObject.has("min_avg_delay")) {
                            item.put("min_avg_delay", pingObject.getString("min_avg_delay"));
                        }
                        if (pingObject.has("packet_loss")) {
                            item.put("packet_loss", pingObject.getString("packet_loss"));
                        }
                        // Same value as minPingTime above; the channel's shown delay drops any
                        // fraction, so "20.5" becomes "20".
                        String resultStr = pingObject.getString(host);

                        if (resultStr.contains(".")) {
                            channel.setDelayTime(resultStr.split("\\.")[0]);
                        } else {
                            channel.setDelayTime(resultStr);
                        }
                    }
                    savePingList(item, context);
                    // Skips the live ping below. This is reached only when building the cached
                    // record did not throw, so an exception falls through to a fresh ping.
                    continue;
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error error) {
                    error.printStackTrace();
                }
            }
             new Thread() {
                @Override
                public void run() {
                    Process ip = null;
                    try {
                        // Same command and output parsing as startLocalPing, but the record uses
                        // field names, with delay_time in place of the host key, and it goes to
                        // savePingList rather than localPing.
                        ip = Runtime.getRuntime().exec("ping -c 10 -w 5 " + host);
                        BufferedReader in = new BufferedReader(new InputStreamReader(ip.getInputStream()));
                        String packet_loss = "";
                        String line = null;
                        JSONObject jsonObject = new JSONObject();
                        while ((line = in.readLine()) != null) {
                            if (line.contains("packet loss")) {
                                String[] str_arr = line.split(",");
                                for (String str : str_arr) {
                                    if (str.contains("% packet loss")) {
                                        String[] temp_arr = str.split("% packet loss");
                                        packet_loss = temp_arr[0].trim();
                                        jsonObject.put("packet_loss", packet_loss);
                                    }
                                }
                            }
                            // Identity fields are filled once the rtt line arrives; the timing
                            // fields are filled only when isRefreshPingData is set.
                            if (line.contains("avg")) {

                                jsonObject.put("isVip", channel.getIsVip());
                                jsonObject.put("serverId", channel.getId());
                                jsonObject.put("host", channel.getHost());
                                jsonObject.put("channel_name", channel.getCityRodeInfo());

                                if (LocalConstants.isRefreshPingData) {
                                    String temp_ping_mix = line.split("=")[1];
                                    String[] ping_arr = temp_ping_mix.trim().split("/");
                                    String min_delay = ping_arr[0];
                                    String delay_time = ping_arr[1];
                                    String max_delay = ping_arr[2];
                                    String mdev_delay = ping_arr[3].split("ms")[0].trim();


                                    double max_to_avg_delay = Double.parseDouble(max_delay) - Double.parseDouble(delay_time);
                                    double min_to_avg_delay = Double.parseDouble(delay_time) - Double.parseDouble(min_delay);
                                    max_to_avg_delay = formatDouble(max_to_avg_delay);
                                    min_to_avg_delay = formatDouble(min_to_avg_delay);

                                    String max_to_avg_delay_str = max_to_avg_delay + "";
                                    String min_to_avg_delay_str = min_to_avg_delay + "";


                                    if (delay_time.contains(".")) {
                                        channel.setDelayTime(delay_time.split("\\.")[0]);
                                        jsonObject.put("delay_time", delay_time.split("\\.")[0]);
                                    } else {
                                        channel.setDelayTime(delay_time);
                                        jsonObject.put("delay_time", delay_time);
                                    }
                                    jsonObject.put("min_delay", min_delay);
                                    jsonObject.put("max_delay", max_delay);
                                    jsonObject.put("mdev_delay", mdev_delay);
                                    jsonObject.put("max_avg_delay", max_to_avg_delay_str);
                                    jsonObject.put("min_avg_delay", min_to_avg_delay_str);

                                }
                                savePingList(jsonObject, context);

                                return;
                            }
                            Thread.sleep(10);
                        }
                        // Without an rtt line the record still counts towards the round, with
                        // delay_time 10000 only when isRefreshPingData is set.
                        JSONObject timeoutObject = new JSONObject();
                        timeoutObject.put("host", channel.getHost());
                        timeoutObject.put("serverId",  channel.getId());
                        timeoutObject.put("isVip",  channel.getIsVip());
                        timeoutObject.put("channel_name", channel.getCityRodeInfo());
                        if (LocalConstants.isRefreshPingData) {
                            channel.setDelayTime("10000");
                            timeoutObject.put("delay_time", 10000);
                        }
                        savePingList(timeoutObject, context);
                    } catch (Exception ex) {
                        // An exception stores no record for this channel, so the round stays one
                        // short of showList.size and is not saved.
                        ex.printStackTrace();
                    } catch (Error error) {
                        error.printStackTrace();
                    } finally {
                        if (null != ip) {
                            ip.destroy();
                        }
                    }
                }
            }.

            start();
        }

    }

    /**
     * Chooses a channel outside the user's own country, using the order produced by compareArray.
     * Non-VIP users skip channels with isVip 1. Returns null if nothing qualifies or an exception
     * occurs, or when the round's candidates are used up. The chosen channel is taken out of the
     * candidates, so a retry after a failed connect gets the next one; resetSmartConnect starts a
     * new round.
     */
    public Channel getSmartConnect() {
        try {
            // The candidate list is built once a round.
            if (null == smartList) {
                smartList = new ArrayList<>();
                if (null != showList && showList.size() > 0) {
                    for (Channel channel : showList) {
                        // Channels in the user's own country, as held in LocalConstants.country,
                        // are left out.
                        if (!LocalConstants.country.equals(channel.getCountryName())) {
                            smartList.add(channel);
                        }
                    }
                }
            }
            if (null != smartList && smartList.size() > 0) {
                // Reordered on every call, not only when the list is built; the result replaces
                // smartList.
                smartList = JSONCompareUtil.getInstance().compareArray(smartList);
                for (Channel smart : smartList) {

                    // A VIP user takes the first candidate whatever its isVip flag.
                    if (LocalConstants.isVip) {
                        // The return right after the removal ends the iteration over the changed
                        // list.
                        smartList.remove(smart);
                        return smart;
                    }
                    if (smart.getIsVip() == 1) {
                        continue;
                    } else {
                        smartList.remove(smart);
                        return smart;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Drops the round's candidates so the next getSmartConnect call rebuilds them from the current
     * showList and country.
     */
    public void resetSmartConnect() {
        smartList = null;
    }

    /**
     * True when the delays currently set on the shared channel list pass
     * ServerListBiz.checkPingData. The config is parsed first if no list exists yet; with no list
     * at all the check returns false.
     */
    public boolean isPingSuccess(Activity context) {
        ArrayList<Channel> channelLst = ServerBiz.getInstance().getServerList(context);
        if (ServerListBiz.getInstance().checkPingData(channelLst)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Appends one result to the round's array, then saves it. Synchronized because the ping
     * threads call this concurrently. A write happens only when the array covers every channel
     * and passes checkPingData.
     */
    private synchronized void savePingList(JSONObject item, Context context) {
        array.put(item);
        try {
            // Saving waits until one record per channel has arrived; with 5 channels, only the
            // fifth call attempts the write.
            if (array.length() == showList.size()) {
                if (ServerListBiz.getInstance().checkPingData(array)) {
                    Logger.i(array.toString());

                    if (null != context) {
                        // commit writes synchronously on the calling ping thread. Without a
                        // context the shared ConnectActivity.mHome is used, and with neither
                        // nothing is saved.
                        context.getSharedPreferences("local_ping_file", Context.MODE_PRIVATE).edit().putString("local_ping_key", array.toString()).commit();
                    } else if (null != ConnectActivity.mHome) {
                        ConnectActivity.mHome.getSharedPreferences("local_ping_file", Context.MODE_PRIVATE).edit().putString("local_ping_key", array.toString()).commit();
                    }
                } else {
                    Logger.i("ping 数据异常，不存本地");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the bundled config text, or an empty string when reading fails; initLocalServerList
     * treats it as the lowest-priority source.
     */
    public String getLocalDataFromOnly(Context context) {
        try {
            return LtGetAssetUtil.getInstance().readFromAssets(context, "config/data/ss_params");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * new BigDecimal(double) keeps the exact binary value, so 30.9 - 20.5, stored as 10.39999…,
     * rounds up to 10.4 at three places. RoundingMode.UP moves away from zero, so -0.0001 becomes
     * -0.001.
     */
    private double formatDouble(double number) {
        BigDecimal bigDecimal = new BigDecimal(number);
        BigDecimal result = bigDecimal.setScale(3, RoundingMode.UP);
        return result.doubleValue();
    }


}
