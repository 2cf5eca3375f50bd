package com.minolio.smart.t2;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.minolio.smart.t2.bean.Device;
import com.minolio.smart.t2.core.WifiCore;
import com.minolio.smart.t2.dao.DeviceDao;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;

import java.util.List;

import standin.SmartServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's part in the tests: creating the services the app asked for, letting the main thread and the
 * app's background threads run, and pointing the app's server settings at the server stand-in.
 */
public class Phone {

    /** Creates and starts each service the app asked to start (Robolectric only records the request). */
    @SuppressWarnings("unchecked")
    public static void startRequestedServices() throws ClassNotFoundException {
        Intent service;
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Robolectric.buildService((Class<Service>) Class.forName(service.getComponent().getClassName()), service)
                    .create().startCommand(0, 1);
        }
    }

    /** Lets background threads answer for ms milliseconds, running the main looper meanwhile. */
    public static void run(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Points the web and push server settings at the stand-in, as the server settings screen does. */
    public static void useServer(SmartServer server) {
        T2App.sp.edit().putString(T2App.SP_KEY_ISC_SERVER_IP, "127.0.0.1").putInt(T2App.SP_KEY_ISC_SERVER_PORT, server.getPort())
                .putString(T2App.SP_KEY_ISC_PUSH_IP, "127.0.0.1").putInt(T2App.SP_KEY_ISC_PUSH_PORT, server.getPort()).commit();
    }

    /** The database outlives a test in Robolectric's sandbox: each test starts from no stored devices. */
    public static void forgetDevices() {
        List<Device> all = DeviceDao.getAllDevice();
        for (Device d : all) {
            DeviceDao.del(d.getId());
        }
    }

    /**
     * The phone joins a Wi-Fi network (the system's part): the connection the app reads, also through the
     * WifiManager WifiCore took when first used (it may belong to an earlier test's application).
     */
    public static void joinWifi(String ssid, String bssid) throws ReflectiveOperationException {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setMacAddress("02:00:00:00:00:00");
        Context app = RuntimeEnvironment.getApplication();
        Field core = WifiCore.class.getDeclaredField("mManager");
        core.setAccessible(true);
        shadowOf((WifiManager) core.get(null)).setConnectionInfo(info);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }
}
