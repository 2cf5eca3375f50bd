package com.minolio.smart.t2.activity.isc.bean;

import java.io.Serializable;

/**
 * One part (remote, zone sensor, doorbell or lock) of an alarm host, as listed by comm8 and
 * passed between screens in the "_parts" and "_part" extras.
 */
public class Parts implements Serializable {

    private int type;
    private String alias = "";
    private String pId;
    private int mode;
    private int state;

    public Parts() {
    }

    public Parts(int type, String alias, String pId, int mode, int state) {
        this.type = type;
        this.alias = alias;
        this.pId = pId;
        this.mode = mode;
        this.state = state;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getpId() {
        return pId;
    }

    public void setpId(String pId) {
        this.pId = pId;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
