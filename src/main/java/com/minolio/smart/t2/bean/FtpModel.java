/*
 * Holds one camera's FTP upload settings as plain fields with accessors. It does no conversion or
 * checks, so strings read null and ints read 0 until they are set.
 */
package com.minolio.smart.t2.bean;

/**
 * A camera's FTP upload settings as read with GetParam 8199 (IpcFtpActivity).
 */
public class FtpModel {
    /**
     * The directory is stored exactly as given; no slash is added or removed.
     */
    private String dir;
    private int mode;
    /**
     * Stored as an int with no range check, so 0 or a value above 65535 is kept as is.
     */
    private int port;
    private String passwd;
    private String server;
    /**
     * This is separate from AlarmModel's upload_interval; setting one leaves the other unchanged.
     */
    private int upload_interval;
    private String user;

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getPasswd() {
        return passwd;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public int getUpload_interval() {
        return upload_interval;
    }

    public void setUpload_interval(int upload_interval) {
        this.upload_interval = upload_interval;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }
}
