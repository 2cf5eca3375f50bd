/*
 * Sends a text command to the number of MainActivity.mHost through the default SmsManager. It
 * attaches broadcast PendingIntents so the platform reports when the message leaves the device and
 * when it is delivered. Each public method builds a send intent and a delivery intent from one
 * pair of action strings and hands them to sendSms. The three action pairs hold identical strings,
 * so every method fires the same broadcasts, which SmsReceiver handles.
 */
package com.minolio.smart.t6.core;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import com.minolio.smart.t6.MainActivity;

public class SmsDispatcher {
    public static final String DIALOG_SEND_ACTION = "handle_send_action";
    public static final String DIALOG_DELIVERY_ACTOIN = "handle_delivery_action";

    public static final String ACTIVITY_SEND_ACTION = "handle_send_action";
    public static final String ACTIVITY_DELIVERY_ACTOIN = "handle_delivery_action";

    public static final String HANDLE_SEND_ACTION = "handle_send_action";
    public static final String HANDLE_DELIVERY_ACTOIN = "handle_delivery_action";

    /**
     * Obtained once when the class loads and shared by every send.
     */
    private static SmsManager mSmsManager = SmsManager.getDefault();

    public static void sendSms4Handle(Context context, String text) {
        Intent sendIntent = new Intent(HANDLE_SEND_ACTION);
        // FLAG_ONE_SHOT lets the sent-status PendingIntent fire only once.
        PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, sendIntent,
                PendingIntent.FLAG_ONE_SHOT);
        Intent deliveryIntent = new Intent(HANDLE_DELIVERY_ACTOIN);
        // With the same action and request code 0, a later call gets back the existing matching
        // PendingIntent instead of creating a new one.
        PendingIntent deliveryPI = PendingIntent.getBroadcast(context, 0, deliveryIntent, 0);
        SmsDispatcher.sendSms(context, text, sentPI, deliveryPI);
    }

    public static void sendSms4Dialog(Context context, String text) {
        Intent sendIntent = new Intent(DIALOG_SEND_ACTION);
        PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, sendIntent,
                PendingIntent.FLAG_ONE_SHOT);
        Intent deliveryIntent = new Intent(DIALOG_DELIVERY_ACTOIN);
        PendingIntent deliveryPI = PendingIntent.getBroadcast(context, 0, deliveryIntent, 0);
        SmsDispatcher.sendSms(context, text, sentPI, deliveryPI);
    }

    public static void sendSms4Activity(Context context, String text) {
        Intent sendIntent = new Intent(ACTIVITY_SEND_ACTION);
        PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, sendIntent,
                PendingIntent.FLAG_ONE_SHOT);
        Intent deliveryIntent = new Intent(ACTIVITY_DELIVERY_ACTOIN);
        PendingIntent deliveryPI = PendingIntent.getBroadcast(context, 0, deliveryIntent, 0);
        SmsDispatcher.sendSms(context, text, sentPI, deliveryPI);
    }

    /**
     * 发送短信
     */
    private static void sendSms(Context context, String text, PendingIntent sentPI, PendingIntent deliveryPI) {
        // Requires MainActivity.mHost to be set; the null service-center argument makes the
        // platform use its default.
        mSmsManager.sendTextMessage(MainActivity.mHost.getNumber(), null, text, sentPI, deliveryPI);
    }
}
