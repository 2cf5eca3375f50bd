/*
 * Carries a camera's access point settings as two ints and six strings with accessors. Values pass
 * through unchanged, the strings read null and the ints read 0 until they are set.
 */
package com.minolio.smart.t2.bean;

/**
 * A camera's access point settings as read with GetParam 9987 (IpcApActivity).
 */
public class ApModel {
    private int apencrypt;
    private int apchannel;
    private String apssid;
    private String apSharekey;
    /**
     * The addresses and mask are plain strings, stored as given with no format check; a startIp
     * above endIp is not rejected here.
     */
    private String ipAddr;
    private String apmask;
    private String startIp;
    private String endIp;

    public int getApencrypt() {
        return apencrypt;
    }

    public void setApencrypt(int apencrypt) {
        this.apencrypt = apencrypt;
    }

    public void setApchannel(int apchannel) {
        this.apchannel = apchannel;
    }

    public String getApssid() {
        return apssid;
    }

    public void setApssid(String apssid) {
        this.apssid = apssid;
    }

    public String getApSharekey() {
        return apSharekey;
    }

    public void setApSharekey(String apSharekey) {
        this.apSharekey = apSharekey;
    }

    public String getIpAddr() {
        return ipAddr;
    }

    public void setIpAddr(String ipAddr) {
        this.ipAddr = ipAddr;
    }

    public String getApmask() {
        return apmask;
    }

    public void setApmask(String apmask) {
        this.apmask = apmask;
    }

    public String getStartIp() {
        return startIp;
    }

    public void setStartIp(String startIp) {
        this.startIp = startIp;
    }

    public String getEndIp() {
        return endIp;
    }

    public void setEndIp(String endIp) {
        this.endIp = endIp;
    }
}
