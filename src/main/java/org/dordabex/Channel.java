/*
 * Holds one server line entry parsed from a JSON node. The JSON fills the id, country, host, VIP
 * flag, name and rate, while state, delay, image id and selection change only through their
 * setters. Parse reads the node through JsonUtils with fallback defaults, and the getters and
 * setters expose every field to other code.
 */
package org.dordabex;

import android.content.Context;

import org.Logger;
import org.json.JSONObject;
import org.util.JsonUtils;

/**
 * 线路信息
 */
public class Channel {
    private int id;
    private int isVip;
    private int countryImgId;
    private String countryName;
    private String cityRodeInfo;
    private String host;
    private String state;
    private String delayTime;
    /**
     * Starts false. Parse never touches it, so only setSelect changes it.
     */
    private boolean isSelect = false;
    /**
     * Parse always sets this, either to the parsed "rate" value or to a fallback chosen by the VIP
     * flag.
     */
    private float rate;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public int getCountryImgId() {
        return countryImgId;
    }

    public void setCountryImgId(int countryImgId) {
        this.countryImgId = countryImgId;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(String delayTime) {
        this.delayTime = delayTime;
    }

    public int getIsVip() {
        return isVip;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public String getCityRodeInfo() {
        return cityRodeInfo;
    }

    public void setCityRodeInfo(String cityRodeInfo) {
        this.cityRodeInfo = cityRodeInfo;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public float getRate() {
        return rate;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    /**
     * The context c and the isLocalNeedIgnoreServer flag are not used in parsing. Fields parsed
     * before an exception keep their values, and the error is only logged.
     */
    public void Parse(JSONObject nodeObject,Context c,boolean isLocalNeedIgnoreServer){
        try {
            setId(JsonUtils.GetInt(nodeObject,"id",0));
            setCountryName(JsonUtils.GetString(nodeObject,"country",""));
            setHost(JsonUtils.GetString(nodeObject,"host",""));
            setIsVip(JsonUtils.GetInt(nodeObject,"is_vip",0));
            setCityRodeInfo(JsonUtils.GetString(nodeObject,"name",""));
            // The rate arrives as a string. An empty string, or one Float.parseFloat rejects,
            // falls back to 0.3 when is_vip is 1 and to 0.6 for any other value. For example
            // {"is_vip":1,"rate":"x"} gives 0.3, {"is_vip":2} gives 0.6 and {"rate":"1.5"} gives
            // 1.5.
            String rate = JsonUtils.GetString(nodeObject,"rate","");
            if("".equals(rate)){
                if(getIsVip() == 1){
                    setRate(0.3f);
                }else{
                    setRate(0.6f);
                }
            }else{
                // This inner catch keeps a bad rate string from reaching the outer catch. Without
                // it, a malformed rate would leave rate at its previous value instead of a
                // default.
                try {
                    setRate(Float.parseFloat(rate));
                }catch (Exception e){
                    if(getIsVip() == 1){
                        setRate(0.3f);
                    }else{
                        setRate(0.6f);
                    }
                }

            }
        }catch (Exception e){
            Logger.printStackTrace(e);
        }
    }

    @Override
    public String toString() {
        // Leaves out rate and isSelect, so two entries that differ only in those print the same.
        return "Channel{" +
                "id=" + id +
                ", isVip=" + isVip +
                ", countryImgId=" + countryImgId +
                ", countryName='" + countryName + '\'' +
                ", cityRodeInfo='" + cityRodeInfo + '\'' +
                ", host='" + host + '\'' +
                ", state='" + state + '\'' +
                ", delayTime='" + delayTime + '\'' +
                '}';
    }
}
