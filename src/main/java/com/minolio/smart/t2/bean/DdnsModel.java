/*
 * Holds a camera's dynamic DNS settings as plain fields with accessors. The class does no
 * checking, so an empty hostname or a port of 0 is carried as is; strings read null until set.
 */
package com.minolio.smart.t2.bean;

/**
 * A camera's DDNS settings as read with GetParam 8197 (IpcDdnsActivity).
 */
public class DdnsModel {
    private int ddnsservice;
    private String ddnsUserName;
    private String ddnsPwd;
    private String hostname;
    private String ddnsServer;
    /**
     * Stored as an int, so a value outside 1 to 65535 is accepted without complaint.
     */
    private int ddnsPort;
    /**
     * Changes only through its setter; nothing in this class updates it.
     */
    private int ddnsStatus;

    public int getDdnsservice() {
        return ddnsservice;
    }

    public void setDdnsservice(int ddnsservice) {
        this.ddnsservice = ddnsservice;
    }

    public String getDdnsUserName() {
        return ddnsUserName;
    }

    public void setDdnsUserName(String ddnsUserName) {
        this.ddnsUserName = ddnsUserName;
    }

    public String getDdnsPwd() {
        return ddnsPwd;
    }

    public void setDdnsPwd(String ddnsPwd) {
        this.ddnsPwd = ddnsPwd;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public String getDdnsServer() {
        return ddnsServer;
    }

    public void setDdnsServer(String ddnsServer) {
        this.ddnsServer = ddnsServer;
    }

    public int getDdnsPort() {
        return ddnsPort;
    }

    public void setDdnsPort(int ddnsPort) {
        this.ddnsPort = ddnsPort;
    }

    public int getDdnsStatus() {
        return ddnsStatus;
    }

    public void setDdnsStatus(int ddnsStatus) {
        this.ddnsStatus = ddnsStatus;
    }
}
