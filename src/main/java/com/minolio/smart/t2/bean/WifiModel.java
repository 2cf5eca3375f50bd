/*
 * Holds the Wi-Fi fields of a camera's answer, set one by one by whoever parses it. The same type
 * serves both the current configuration and each network in a scan. Many fields have only setters,
 * so only ssid, channel, authtype, security and dbm0 can be read back from an object.
 */
package com.minolio.smart.t2.bean;

/**
 * A camera's Wi-Fi settings (GetParam 8211) or one network of its scan (GetParam 8212), as
 * IpcWifiActivity reads them. authtype and security index the screen's list of security types.
 */
public class WifiModel {
    private int encryp;
    private int keyformat;
    private int defkey;
    private int enable;
    private String ssid;
    private int channel;
    private int mode;
    /**
     * Plain ints with no range check here, so an index outside the list it refers to is not caught
     * by this class.
     */
    private int authtype;
    /**
     * Four key strings, each paired with a keyN_bits int below; nothing here ties a key to its bit
     * count, so callers keep each pair in step.
     */
    private String key1;
    private String key2;
    private String key3;
    private String key4;
    private String wpa_psk;
    private int key1_bits;
    private int key2_bits;
    private int key3_bits;
    private int key4_bits;
    private int security;
    /**
     * Signal levels are kept as strings, holding the text as it was set rather than a parsed
     * number; only dbm0 has a getter.
     */
    private String dbm0;
    private String dbm1;

    public void setEncryp(int encryp) {
        this.encryp = encryp;
    }

    public void setKeyformat(int keyformat) {
        this.keyformat = keyformat;
    }

    public void setDefkey(int defkey) {
        this.defkey = defkey;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getAuthtype() {
        return authtype;
    }

    public void setAuthtype(int authtype) {
        this.authtype = authtype;
    }

    public void setKey1(String key1) {
        this.key1 = key1;
    }

    public void setKey2(String key2) {
        this.key2 = key2;
    }

    public void setKey3(String key3) {
        this.key3 = key3;
    }

    public void setKey4(String key4) {
        this.key4 = key4;
    }

    public void setWpa_psk(String wpa_psk) {
        this.wpa_psk = wpa_psk;
    }

    public void setKey1_bits(int key1_bits) {
        this.key1_bits = key1_bits;
    }

    public void setKey2_bits(int key2_bits) {
        this.key2_bits = key2_bits;
    }

    public void setKey3_bits(int key3_bits) {
        this.key3_bits = key3_bits;
    }

    public void setKey4_bits(int key4_bits) {
        this.key4_bits = key4_bits;
    }

    public int getSecurity() {
        return security;
    }

    public void setSecurity(int security) {
        this.security = security;
    }

    public String getDbm0() {
        return dbm0;
    }

    public void setDbm0(String dbm0) {
        this.dbm0 = dbm0;
    }

    public void setDbm1(String dbm1) {
        this.dbm1 = dbm1;
    }
}
