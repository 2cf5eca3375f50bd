// Stand-in for the push service's client (com.igexin.sdk.PushManager), written from this app's calls
// (MainActivity, IscSetActivity, and the action codes getui.PushReceiver reads). Not the SDK's code:
// there is no push service here, only the client's state, kept in its own preferences.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Keeps a client id (made once, stable across starts), the push on/off switch and the silent
 * time. Messages reach the app as the service hands them on: a broadcast with ACTION_PUSH_MESSAGE
 * to the app's own package, int extra "action" = 10001 (a message: "payload" bytes, "taskid",
 * "messageid") or 10002 (the client id: "clientid"). initialize() hands on the
 * client id that way.
 */
public class PushManager {
    /** The broadcast the manifest's PushReceiver filters on. */
    public static final String ACTION_PUSH_MESSAGE = "com.igexin.sdk.action.PUSH_MESSAGE";
    private static final int ACTION_GET_CLIENTID = 10002;

    private static final String PREFS = "com.igexin.sdk.push";
    private static final String KEY_CLIENT_ID = "client_id";
    private static final String KEY_PUSH_ON = "push_on";
    private static final String KEY_SILENT_BEGIN = "silent_begin";
    private static final String KEY_SILENT_HOURS = "silent_hours";

    private static PushManager instance;

    private PushManager() {
    }

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Registers this client: hands the client id on to the app's receiver. */
    public void initialize(Context context) {
        Intent intent = new Intent(ACTION_PUSH_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra("action", ACTION_GET_CLIENTID);
        intent.putExtra("clientid", getClientid(context));
        context.sendBroadcast(intent);
    }

    public synchronized String getClientid(Context context) {
        SharedPreferences sp = prefs(context);
        String id = sp.getString(KEY_CLIENT_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_CLIENT_ID, id).commit();
        }
        return id;
    }

    public void turnOnPush(Context context) {
        prefs(context).edit().putBoolean(KEY_PUSH_ON, true).commit();
    }

    public void turnOffPush(Context context) {
        prefs(context).edit().putBoolean(KEY_PUSH_ON, false).commit();
    }

    public boolean isPushTurnedOn(Context context) {
        return prefs(context).getBoolean(KEY_PUSH_ON, true);
    }

    /**
     * Keeps a daily silent period of hours hours from beginHour (0 hours: none). Returns false,
     * keeping the old period, when beginHour is not 0..23 or hours not 0..23.
     */
    public boolean setSilentTime(Context context, int beginHour, int hours) {
        if (beginHour < 0 || beginHour > 23 || hours < 0 || hours > 23) {
            return false;
        }
        prefs(context).edit().putInt(KEY_SILENT_BEGIN, beginHour).putInt(KEY_SILENT_HOURS, hours).commit();
        return true;
    }
}
