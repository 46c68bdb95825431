/*
 * Sorts server entries by ascending delay. One overload copies a JSONArray's objects into a list,
 * sorts them by the integer in "delay_time" and builds a new array. The other sorts a Channel list
 * in place by its delay string. Both comparators parse the values as ints and return 0 when
 * parsing fails, so an unparsable entry compares equal to any other.
 */
package org.norvevia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.dordabex.Channel;

public class JSONCompareUtil {
    private static JSONCompareUtil instance;

    private JSONCompareUtil() {

    }

    public static JSONCompareUtil getInstance() {
        if (instance == null) {
            instance = new JSONCompareUtil();
        }
        return instance;
    }

    /**
     * The input array is left as it is. For example, delays "120", "45" and "300" come back in the
     * order 45, 120, 300.
     */
    public JSONArray compareArray(JSONArray data) {
        List<JSONObject> result = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            result.add(data.optJSONObject(i));
        }
        Collections.sort(result, new JsonComparator("delay_time"));
        JSONArray array = new JSONArray();
        for (int i = 0; i < result.size(); i++) {
            array.put(result.get(i));
        }
        return array;
    }

    /**
     * Sorts the given list itself and returns that same list, not a copy.
     */
    public ArrayList<Channel> compareArray(ArrayList<Channel> data) {
        Collections.sort(data, new ChannelComparator());
        return data;
    }

    class JsonComparator implements Comparator<JSONObject> {
        String keyName = "";

        JsonComparator(String keyName) {
            this.keyName = keyName;
        }

        @Override
        public int compare(JSONObject lhs, JSONObject rhs) {
            try {
                String a = lhs.optString(keyName);
                String b = rhs.optString(keyName);
                // A value such as "80ms" or an empty string fails parseInt; the catch then makes
                // the pair compare equal.
                if (Integer.parseInt(a) > Integer.parseInt(b)) {
                    return 1;
                } else if (Integer.parseInt(a) < Integer.parseInt(b)) {
                    return -1;
                } else {
                    return 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
    }

    class ChannelComparator implements Comparator<Channel> {
        @Override
        public int compare(Channel lhs, Channel rhs) {
            try {
                String a = lhs.getDelayTime();
                String b = rhs.getDelayTime();
                // Unlike getPing, this passes the delay straight to parseInt, so a delay ending in
                // "ms" compares equal to any other.
                if (Integer.parseInt(a) > Integer.parseInt(b)) {
                    return 1;
                } else if (Integer.parseInt(a) < Integer.parseInt(b)) {
                    return -1;
                } else {
                    return 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
    }
}
