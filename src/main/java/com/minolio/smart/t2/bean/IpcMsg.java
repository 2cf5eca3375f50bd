/*
 * Holds one camera message as a row of the ipc_msg table. ORMLite maps each annotated field to a
 * column and builds instances from the rows it reads.
 */
package com.minolio.smart.t2.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A camera message: type 1 = snapshot, 2 = video, 3-6 = alarm snapshots; time as "yyyy/MM/dd HH:mm:ss".
 */
@DatabaseTable(tableName = "ipc_msg")
public class IpcMsg {

    /**
     * Boxed so it can stay null until ORMLite inserts the row and fills in the key the database
     * generates.
     */
    @DatabaseField(generatedId = true)
    private Integer id;
    @DatabaseField
    private String did;
    @DatabaseField
    private String alias;
    @DatabaseField
    private String path;
    @DatabaseField
    private String time;
    @DatabaseField
    private int type;

    /**
     * ORMLite needs this no-argument constructor to create objects from rows.
     */
    public IpcMsg() {
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
