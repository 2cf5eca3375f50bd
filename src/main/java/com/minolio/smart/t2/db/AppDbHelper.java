/*
 * Opens the app's SQLite database through ORMLite and creates the Device and IpcMsg tables in it.
 * getDBHelper hands out one shared helper, built on the application context so that it does not
 * keep the first caller's activity alive.
 */
package com.minolio.smart.t2.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.minolio.smart.t2.bean.Device;
import com.minolio.smart.t2.bean.IpcMsg;

import java.sql.SQLException;

/**
 * The app's database: the device and camera message tables.
 */
public class AppDbHelper extends OrmLiteSqliteOpenHelper {

    private static final String DB_NAME = "smart_t2.db";
    private static final int DB_VERSION = 1;

    private static AppDbHelper instance;

    private AppDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Synchronized so that two threads calling at once cannot each build a helper.
     */
    public static synchronized AppDbHelper getDBHelper(Context context) {
        if (instance == null) {
            instance = new AppDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, Device.class);
            TableUtils.createTableIfNotExists(connectionSource, IpcMsg.class);
        } catch (SQLException e) {
            // A failure is only printed, and onCreate returns normally.
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // An upgrade reruns onCreate, which only adds tables that do not exist yet. Tables already
        // there keep their columns and rows.
        onCreate(database, connectionSource);
    }
}
