/*
 * Maps one row of the "device" table through ORMLite annotations and also travels between screens
 * as a Serializable intent extra. Equality and hashCode depend on the did alone. Changing the
 * alias, password or address never makes two objects unequal, and a HashSet keeps one entry per
 * did.
 */
package com.minolio.smart.t2.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A stored device: type 1 = "t2" host, 2 = IP camera, 3 = "t0" host.
 * The did is kept upper-cased, as DeviceDao looks it up upper-cased.
 * userId is the camera SDK's handle of this session and is not stored.
 */
@DatabaseTable(tableName = "device")
public class Device implements Serializable {

    /**
     * The database assigns the key on insert. It is an Integer so that an object never saved has a
     * null id.
     */
    @DatabaseField(generatedId = true)
    private Integer id;
    /**
     * The column name equals the field name, so the column is "did" either way.
     */
    @DatabaseField(columnName = "did")
    private String did;
    @DatabaseField
    private String alias;
    @DatabaseField
    private String pass;
    @DatabaseField
    private String user;
    @DatabaseField
    private String ip;
    @DatabaseField
    private String mac;
    @DatabaseField
    private int port;
    @DatabaseField
    private int type;
    @DatabaseField
    private int nType;
    @DatabaseField
    private int state;

    /**
     * Defaults to -1 for no session. The field is not transient, so it is still serialized when a
     * Device is put in an intent.
     */
    private long userId = -1;

    public Device() {
    }

    /**
     * A camera.
     */
    public Device(String alias, String did, String ip, String user, String pass, String mac, int port, int nType) {
        this.alias = alias;
        // Goes through setDid, so a did of "abc123" is stored as "ABC123".
        setDid(did);
        this.ip = ip;
        this.user = user;
        this.pass = pass;
        this.mac = mac;
        this.port = port;
        this.nType = nType;
        // The type is fixed at 2, state stays 0 and id stays null until the object is saved.
        this.type = 2;
    }

    public Integer getId() {
        return id;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        // A null did stays null instead of throwing.
        this.did = did == null ? null : did.toUpperCase();
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public String getUser() {
        return user;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getnType() {
        return nType;
    }

    public void setnType(int nType) {
        this.nType = nType;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Device)) return false;
        Device other = (Device) o;
        // Two devices that both have a null did are equal; id, alias and every other field are
        // ignored.
        return did == null ? other.did == null : did.equals(other.did);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: the same did gives the same hash, and a null did gives 0.
        return did == null ? 0 : did.hashCode();
    }
}
