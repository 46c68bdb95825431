package com.proxy.shadowsocksr;

/**
 * Stand-in for the VPN engine's profile (the engine is not rebuilt here): the settings of one
 * server.
 */
public class Profile {
    public int id;
    public String host = "";
    public int remotePort;
    public String password = "";
    public String method = "";
    public String route = "all";
    public boolean udpdns;
    public boolean proxyApps;
    public boolean bypass;
    public String individual = "";
}
