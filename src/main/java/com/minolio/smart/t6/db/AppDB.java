/*
 * Stores hosts in one SQLite table, found and updated by the mac column, through a single
 * SQLiteDatabase held in a static field shared by every AppDB instance. The first constructor
 * opens the database through DbHelper, which creates the table; later instances reuse it until
 * close clears the field. getHosts lists the summary columns of every row, and getHost loads one
 * full row by mac. The mod methods update selected columns of every row whose mac matches, so a
 * host must have been added with its mac before any update takes effect.
 */
package com.minolio.smart.t6.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.minolio.smart.t6.bean.Host;

import java.util.ArrayList;
import java.util.List;

/**
 * 主机数据
 */
public class AppDB {
    /**
     * Shared across instances; null until the first constructor call and again after close.
     */
    private static SQLiteDatabase db;

    public AppDB(Context context) {
        if (null == db) {
            db = new DbHelper(context).getWritableDatabase();
        }
    }

    public List<Host> getHosts() {
        List<Host> results = new ArrayList<>();

        String[] columns = new String[]{"id", "name", "number"};
        // No selection or order is given, so every row is returned in the order SQLite yields
        // them; an empty table gives an empty list.
        Cursor cursor = db.query(TABLE, columns, null, null,
                null, null, null);
        if (null != cursor) {
            while (cursor.moveToNext()) {
                Host host = new Host(cursor.getInt(0), cursor.getString(1), cursor.getString(2));
                results.add(host);
            }
            cursor.close();
        }

        return results;
    }

    /**
     * Order must match the Host constructor in getHost: index 0 is id, 3 to 9 are the settings, 10
     * to 14 are tel1 to tel5, 15 to 19 are sms1 to sms5, 20 is rfids and 21 is zones; mac is not
     * read back but passed in from the argument.
     */
    private static final String[] COLUMNS = new String[]{"id", "name", "number",
            "hostState", "language", "armPass", "volume", "ringTime", "alarmDelay", "armDelay",
            "tel1", "tel2", "tel3", "tel4", "tel5",
            "sms1", "sms2", "sms3", "sms4", "sms5",
            "rfids", "zones"};

    public Host getHost(String mac) {
        Host host = null;
        Cursor cursor = db.query(TABLE, COLUMNS, "mac=?", new String[]{mac}, null, null, null);
        // Only the first matching row is read; with no match the method returns null.
        if (null != cursor && cursor.moveToNext()) {
            host = new Host(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                    cursor.getInt(3), cursor.getInt(4), cursor.getString(5), cursor.getInt(6), cursor.getInt(7), cursor.getInt(8), cursor.getInt(9),
                    cursor.getString(10), cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14),
                    cursor.getString(15), cursor.getString(16), cursor.getString(17), cursor.getString(18), cursor.getString(19),
                    cursor.getString(20), cursor.getString(21), mac);
        }
        if (null != cursor) {
            cursor.close();
        }
        return host;
    }

    /**
     * Only name, number and mac are written, and the other columns stay NULL until modHost fills
     * them; inserting a mac that already exists adds a second row.
     */
    public void addHost(Host host) {
        ContentValues values = new ContentValues();
        values.put("name", host.getName());
        values.put("number", host.getNumber());
        values.put("mac", host.getMac());
        db.insert(TABLE, null, values);
    }

    public void delHost(String mac) {
        db.delete(TABLE, "mac=?", new String[]{mac});
    }

    /**
     * Writes every column except id and mac, so whatever the getters return replaces the stored
     * values; a mac with no row changes nothing.
     */
    public void modHost(Host newHost) {
        ContentValues values = new ContentValues();

        //基本属性
        values.put("name", newHost.getName());
        values.put("number", newHost.getNumber());
        values.put("hostState", newHost.getHostState());

        //设置属性
        values.put("language", newHost.getLanguage());
        values.put("armPass", newHost.getArmPass());
        values.put("volume", newHost.getVolume());
        values.put("ringTime", newHost.getRingTime());
        values.put("alarmDelay", newHost.getAlarmDelay());
        values.put("armDelay", newHost.getArmDelay());

        values.put("tel1", newHost.getTel1());
        values.put("tel2", newHost.getTel2());
        values.put("tel3", newHost.getTel3());
        values.put("tel4", newHost.getTel4());
        values.put("tel5", newHost.getTel5());

        values.put("sms1", newHost.getSms1());
        values.put("sms2", newHost.getSms2());
        values.put("sms3", newHost.getSms3());
        values.put("sms4", newHost.getSms4());
        values.put("sms5", newHost.getSms5());

        values.put("rfids", newHost.getRfids());
        values.put("zones", newHost.getZones());

        db.update(TABLE, values, "mac=?", new String[]{newHost.getMac()});
    }

    /**
     * Writes only the ten contact columns and leaves the rest of the row as stored.
     */
    public void modHostTelAndSms(Host newHost) {
        ContentValues values = new ContentValues();
        values.put("tel1", newHost.getTel1());
        values.put("tel2", newHost.getTel2());
        values.put("tel3", newHost.getTel3());
        values.put("tel4", newHost.getTel4());
        values.put("tel5", newHost.getTel5());

        values.put("sms1", newHost.getSms1());
        values.put("sms2", newHost.getSms2());
        values.put("sms3", newHost.getSms3());
        values.put("sms4", newHost.getSms4());
        values.put("sms5", newHost.getSms5());

        db.update(TABLE, values, "mac=?", new String[]{newHost.getMac()});
    }

    public void modName(Host host) {
        ContentValues values = new ContentValues();
        values.put("name", host.getName());
        db.update(TABLE, values, "mac=?", new String[]{host.getMac()});
    }

    public void modNumber(Host host) {
        ContentValues values = new ContentValues();
        values.put("number", host.getNumber());
        db.update(TABLE, values, "mac=?", new String[]{host.getMac()});
    }

    public void modHostAlarmSet(Host host) {
        ContentValues values = new ContentValues();
        values.put("volume", host.getVolume());
        values.put("ringTime", host.getRingTime());
        values.put("alarmDelay", host.getAlarmDelay());
        values.put("armDelay", host.getArmDelay());
        db.update(TABLE, values, "mac=?", new String[]{host.getMac()});
    }

    /**
     * SQLiteOpenHelper calls onCreate when the file has no database yet and onUpgrade when the
     * stored version is below DB_VERSION.
     */
    private class DbHelper extends SQLiteOpenHelper {
        public DbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            String sql = "create table " + TABLE + "(id integer primary key AUTOINCREMENT, name text, number text, hostState integer, language integer, armPass text, volume integer, ringTime integer, alarmDelay integer, armDelay integer, tel1 text, tel2 text, tel3 text, tel4 text, tel5 text, sms1 text, sms2 text, sms3 text, sms4 text, sms5 text, rfids text, zones text, mac text)";
            db.execSQL(sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Upgrading drops the table with all stored hosts and recreates it empty; for example,
            // raising DB_VERSION from 5 to 6 removes every saved host on the next open.
            String sql = "drop table " + TABLE;
            db.execSQL(sql);
            onCreate(db);
        }
    }

    private static final int DB_VERSION = 5;
    private static final String DB_NAME = "alarm_l8.db";
    private static final String TABLE = "host";

    /**
     * Clearing the field makes the next AppDB constructor reopen the database.
     */
    public void close() {
        if (null != db) {
            db.close();
            db = null;
        }
    }
}
