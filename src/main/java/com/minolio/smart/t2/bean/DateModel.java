package com.minolio.smart.t2.bean;

/**
 * A camera's clock settings as read with GetParam 8214 (IpcDateActivity): now in epoch seconds,
 * tz in seconds with the sign of -UTC offset.
 */
public class DateModel {
    private int now;
    private int ntp_enable;
    private String ntp_ser;
    private int tz;

    public int getNow() {
        return now;
    }

    public void setNow(int now) {
        this.now = now;
    }

    public int getNtp_enable() {
        return ntp_enable;
    }

    public void setNtp_enable(int ntp_enable) {
        this.ntp_enable = ntp_enable;
    }

    public String getNtp_ser() {
        return ntp_ser;
    }

    public void setNtp_ser(String ntp_ser) {
        this.ntp_ser = ntp_ser;
    }

    public int getTz() {
        return tz;
    }

    public void setTz(int tz) {
        this.tz = tz;
    }
}
