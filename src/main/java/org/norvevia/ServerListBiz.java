/*
 * Holds the server list's selection state for the UI and checks whether a set of ping results
 * looks plausible enough to keep. initData shares ServerBiz's channel list, whose Channel objects
 * clickServer and clickSmart mark as selected or not, so it must run before clickSmart. The two
 * checkPingData overloads apply the same rule, one to delays set on Channel objects and one to
 * JSON records as gathered by ServerBiz.savePingList. getColorByPing maps a delay to a display
 * colour.
 */
package org.norvevia;

import android.app.Activity;

import java.util.ArrayList;

import org.LocalConstants;
import org.json.JSONArray;
import org.json.JSONObject;
import org.dordabex.Channel;

public class ServerListBiz {

    private static final int NORMAL_COLOR = 0xFF03BF16;
    private static final int ERROR_COLOR = 0xFFD90030;

    private static ServerListBiz instance;
    /**
     * The same list object that ServerBiz.getServerList returns, so selection flags are shared
     * with it; null until initData runs.
     */
    private ArrayList<Channel> serverList = null;
    /**
     * The channel picked last: either a list item or a placeholder built by clickSmart.
     */
    public Channel clickChannel = null;
    public boolean isClickItem = false;
    public boolean isClickSmart = false;

    private ServerListBiz() {

    }

    public static ServerListBiz getInstance() {
        if (null == instance) {
            instance = new ServerListBiz();
        }
        return instance;
    }

    public ArrayList<Channel> getServerList() {
        return serverList;
    }

    public void initData(Activity activity) {
        this.serverList = ServerBiz.getInstance().getServerList(activity);

    }

    /**
     * Returns a new list with the same channels in the same order, or null for a null or empty
     * input; no channel is filtered out.
     */
    public ArrayList<Channel> getChannelListByLang(ArrayList<Channel> channelList) {
        ArrayList<Channel> list = null;
        if (null != channelList && channelList.size() > 0) {
            ArrayList<Channel> arrayList = new ArrayList<>();
            for (Channel item : channelList) {
                arrayList.add(item);
            }
            list = new ArrayList<>();
            list.addAll(arrayList);
        }
        return list;
    }

    /**
     * Marks only the item at position as selected and records it. position must be a valid index
     * of channelList, otherwise get throws.
     */
    public void clickServer(ArrayList<Channel> channelList, int position) {
        LocalConstants.isClickSmartConnect = false;
        isClickItem = true;
        for (int i = 0; i < channelList.size(); i++) {
            if (position == i) {
                channelList.get(i).setSelect(true);
            } else {
                channelList.get(i).setSelect(false);
            }
        }
        clickChannel = channelList.get(position);
    }

    public void clearClickServer(ArrayList<Channel> channelList) {
        for (int i = 0; i < channelList.size(); i++) {
            channelList.get(i).setSelect(false);
        }
    }

    /**
     * Uses a placeholder Channel that carries only a label and a country name, and clears every
     * real selection. serverList must have been set by initData.
     */
    public void clickSmart() {
        LocalConstants.isClickSmartConnect = true;
        isClickSmart = true;
        clickChannel = new Channel();
        clickChannel.setCityRodeInfo("Smart Connect");
        clickChannel.setCountryName("default_country");
        for (int i = 0; i < serverList.size(); i++) {
            serverList.get(i).setSelect(false);
        }
    }

    /**
     * Rejects a result set that is either too fast or mostly missing. A delay of 6 or less counts
     * as suspiciously fast; a null, empty or unparsable delay, or one of 10000 and above, counts
     * as missing. With integer division the first test fails at 30% or more fast entries and the
     * second at 90% or more missing. For 10 channels, 3 fast fails, 8 missing passes and 9 missing
     * fails. Null or empty input returns false.
     */
    public boolean checkPingData(ArrayList<Channel> arrayList) {

        try {
            if (null != arrayList && arrayList.size() > 0) {
                int show_dot_count = 0;
                int hide_dot_count = 0;
                for (Channel channel : arrayList) {
                    try {
                        String delayTime = channel.getDelayTime();
                        if (null != delayTime && !"".equals(delayTime) && Integer.parseInt(delayTime) < 10000) {
                            if (Integer.parseInt(delayTime) <= 6) {
                                show_dot_count++;
                            }
                        } else {
                            hide_dot_count++;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        hide_dot_count++;
                    }
                }
                int temp_dot_result = show_dot_count * 10 / arrayList.size();
                if (temp_dot_result > 2) {
                    return false;
                }
                temp_dot_result = hide_dot_count * 10 / arrayList.size();
                if (temp_dot_result > 8) {
                    return false;
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
        return false;
    }
    /**
     * Same rule for JSON records. A record without delay_time also counts as missing, so a round
     * gathered without timing fields never passes.
     */
    public boolean checkPingData(JSONArray jsonArray) {

        try {
            if (null != jsonArray && jsonArray.length() > 0) {
                int show_dot_count = 0;
                int hide_dot_count = 0;
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        if (jsonObject.has("delay_time")) {
                            String delayTime = jsonObject.getString("delay_time");
                            if (null != delayTime && !"".equals(delayTime) && Integer.parseInt(delayTime) < 10000) {
                                if (Integer.parseInt(delayTime) <= 6) {
                                    show_dot_count++;
                                }
                            } else {
                                hide_dot_count++;
                            }
                        } else {
                            hide_dot_count++;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        hide_dot_count++;
                    }
                }
                int temp_dot_result = show_dot_count * 10 / jsonArray.length();
                if (temp_dot_result > 2) {
                    return false;
                }
                temp_dot_result = hide_dot_count * 10 / jsonArray.length();
                if (temp_dot_result > 8) {
                    return false;
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
        return false;
    }

    /**
     * Delays up to 200 get NORMAL_COLOR: 200 is normal, and 201 gets the error colour.
     */
    public int getColorByPing(int pingValue) {
        if (pingValue <= 200) {
            return NORMAL_COLOR;
        }
        return ERROR_COLOR;
    }
}
