/*
 * Application subclass that stores itself and the device language at startup and opens one private
 * preferences store. The static getters read connection addresses from that store, and other
 * screens read and write it directly through sp. The getters depend on onCreate having run,
 * because sp and language are only set there.
 */
package com.minolio.smart.t2;

import com.minolio.smart.t6.L8App;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

public class T2App extends L8App {

    public static final String SP_KEY_ISC_SERVER_IP = "_isc_server_ip";
    public static final String SP_KEY_ISC_SERVER_PORT = "_isc_server_port";

    public static final String SP_KEY_ISC_PUSH_IP = "_isc_push_ip";
    public static final String SP_KEY_ISC_PUSH_PORT = "_isc_push_port";

    private static T2App instance;
    private static String language;
    public static SharedPreferences sp;

    public static T2App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Locale locale = getResources().getConfiguration().locale;
        // Only the language code is kept, and getServerIp compares it with "zh" to pick its
        // default.
        language = locale.getLanguage();
        instance = this;
        sp = getSharedPreferences("_t2_ipc", Context.MODE_PRIVATE);
        CrashHandler.getInstance().init(this);
    }

    public static String getIp() {
        return sp.getString("_ip", "");
    }

    public static String getPort() {
        return sp.getString("_port", "");
    }

    public static String getServerIp() {
        return "zh".equals(language) ? sp.getString(SP_KEY_ISC_SERVER_IP, "203.0.113.1")
                : sp.getString(SP_KEY_ISC_SERVER_IP, "203.0.113.2");
    }

    public static int getServerPort() {
        return "zh".equals(language) ? sp.getInt(SP_KEY_ISC_SERVER_PORT, 8080)
                : sp.getInt(SP_KEY_ISC_SERVER_PORT, 8080);
    }

    /**
     * Builds the push service URL from the stored host and port, falling back to defaults; for
     * example, port 8015 gives a URL ending in ":8015/WebPush.asmx?wsdl".
     */
    public static String getPushUrl() {
        String ip = sp.getString(SP_KEY_ISC_PUSH_IP, "203.0.113.1");
        int port = sp.getInt(SP_KEY_ISC_PUSH_PORT, 8015);

        return "http://" + ip + ":" + port + "/WebPush.asmx?wsdl";
    }
}
