/*
 * Stores and looks up Device rows through an ORMLite Dao obtained from AppDbHelper when the class
 * loads. Every method checks that dao was created; if the helper threw, reads return null and
 * writes do nothing. Lookups match the did column against the upper-cased argument. The alias and
 * password edits read the row by did, change one field and write the whole row back.
 */
package com.minolio.smart.t2.dao;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.minolio.smart.t2.T2App;
import com.minolio.smart.t2.bean.Device;
import com.minolio.smart.t2.db.AppDbHelper;

import java.sql.SQLException;
import java.util.List;

/**
 *
 *设备表的一些操作类
 */

public class DeviceDao {

    private final static String TAG = "DeviceDao";

    private static AppDbHelper helper;
    /**
     * Stays null if getDao throws, and each method's null check relies on that.
     */
    private static Dao<Device, Integer> dao;

    static {
        try {
            if (helper == null) {
                helper = AppDbHelper.getDBHelper(T2App.getInstance());
                dao = helper.getDao(Device.class);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void add(Device newDevice) {
        try {
            // Skips the insert when a row with the same did already exists, so a duplicate is
            // dropped without notice.
            if ((getDeviceByDid(newDevice.getDid()) == null) && dao != null) {
                dao.create(newDevice);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }


    public static void addOrupdate(Device newDevice) {
        try {

            if (dao != null) {

                Log.e(TAG, "addOrupdate");
                // Unlike add, no did check is made; ORMLite chooses between insert and update by
                // the object's id field.
                dao.createOrUpdate(newDevice);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }




    public static Device getDeviceByDid(String did) {
        try {
            if (dao != null) {
                // The argument is upper-cased, so "ab12" finds a row stored as "AB12" but never
                // one stored in lower case; did must not be null.
                return dao.queryBuilder().where().eq("did", did.toUpperCase()).queryForFirst();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取所有配置设备
     *
     * @return
     */
    public static List<Device> getAllDevice() {
        try {
            if (dao != null) {
                // Returns an empty list for an empty table, and null only when dao is missing or
                // the query fails.
                return dao.queryForAll();
            }
        } catch (SQLException e) {
        }

        return null;
    }

    public static void del(Integer id) {
        try {
            if (dao != null) {
                // Deletes by the integer id, not by did, and any SQLException is discarded.
                dao.deleteById(id);
            }
        } catch (SQLException e) {
        }

    }

    /**
     * 修改别名
     * @param did
     * @param newName
     */
    public static void modAlias(String did, String newName) {

        try {
            if (dao != null) {

                // Requires a stored device with this did: the row is read, its alias is changed
                // and the whole object is written back.
                Device device = getDeviceByDid(did);
                device.setAlias(newName);
                dao.update(device);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * 修改密码
     * @param did
     * @param newPass
     */
    public static void modPwd(String did, String newPass) {

        try {
            if (dao != null) {

                // Same read-modify-write as modAlias, applied to the password.
                Device device = getDeviceByDid(did);
                device.setPass(newPass);
                dao.update(device);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

}
