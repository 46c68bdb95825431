package com.proxy.shadowsocksr.utils;

import java.util.List;

/**
 * Stand-in for the VPN engine's string helper (the engine is not rebuilt here).
 */
public class Utils {
    public static String makeString(List<String> items, String separator) {
        return String.join(separator, items);
    }
}
