/*
 * Persists IpcMsg rows through an ORMLite Dao created from AppDbHelper when the class loads. add
 * inserts each message without any duplicate check. getAll returns every row, an empty list for an
 * empty table, or null when the dao is missing or the query fails.
 */
package com.minolio.smart.t2.dao;

import com.j256.ormlite.dao.Dao;
import com.minolio.smart.t2.T2App;
import com.minolio.smart.t2.bean.IpcMsg;
import com.minolio.smart.t2.db.AppDbHelper;

import java.sql.SQLException;
import java.util.List;

/**
 * Ipc 提示信息
 */

public class IpcMsgDao {

    private static AppDbHelper helper;
    /**
     * Null when getDao threw, which both methods check before use.
     */
    private static Dao<IpcMsg, Integer> dao;

    static {
        try {
            if (helper == null) {
                helper = AppDbHelper.getDBHelper(T2App.getInstance());
                dao = helper.getDao(IpcMsg.class);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void add(IpcMsg newIpc) {
        try {
            if (dao != null) {
                dao.create(newIpc);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    public static List<IpcMsg> getAll() {
        try {
            if (dao != null) {
                return dao.queryForAll();
            }
        } catch (SQLException e) {
        }

        return null;
    }

}
