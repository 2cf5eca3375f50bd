/*
 * Handles three broadcasts: an incoming SMS, and the sent result and the delivery result of a
 * command sent by SmsDispatcher. It shares progress dialogs through static fields of MainActivity
 * and BaseOtherActivity. The sent and delivery cases change the message of whichever dialog is
 * showing, checking MainActivity's first. An incoming message whose parts all come from the host
 * number closes both dialogs, finishes the current BaseOtherActivity instance and shows the text
 * as a toast.
 */
package com.minolio.smart.t6.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;
import android.widget.Toast;

import com.minolio.smart.t2.R;
import com.minolio.smart.t6.BaseOtherActivity;
import com.minolio.smart.t6.MainActivity;

/**
 * 接收短信广播
 */
public class SmsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {// 判断广播意图是否是接收短信
            Bundle bundle = intent.getExtras();
            if (bundle == null) return;
            Object[] pdus = (Object[]) bundle.get("pdus");// 获取封装短信内容的字节数组
            SmsMessage[] msgs = new SmsMessage[pdus.length];//短信内容对象数组
            //解析前对短信内容封装对象的初始化
            for (int i = 0; i < pdus.length; i++) {
                msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
            }
            // 获取内容及来源号码
            StringBuilder sb = new StringBuilder();
            for (SmsMessage msg : msgs) {
                String content = msg.getMessageBody();
                String sender = msg.getOriginatingAddress();
                // A single part from another number ends the whole broadcast, so nothing is
                // dismissed or shown even if earlier parts came from the host.
                if (!sender.equals(MainActivity.mHost.getNumber())) return;

                Log.i("l8alarm", content + ", " + sender);
                // Parts are joined in PDU order, so a reply split across several PDUs is shown as
                // one text.
                sb.append(msg.getDisplayMessageBody());
            }

            //短信来了，原有提示短信发送成功的进度条退出
            if (null != MainActivity.mProgressDialog && MainActivity.mProgressDialog.isShowing()) {
                MainActivity.mProgressDialog.dismiss();
            }

            if (null != BaseOtherActivity.getInstance()) {
                if (null != BaseOtherActivity.mProgressDialog && BaseOtherActivity.mProgressDialog.isShowing()) {
                    BaseOtherActivity.mProgressDialog.dismiss();
                }
                BaseOtherActivity.getInstance().finish();
            }

            //收到的短信内容返回
            Toast.makeText(context, sb.toString(), Toast.LENGTH_SHORT).show();
        } else if (intent.getAction().equals(SmsDispatcher.HANDLE_SEND_ACTION)) {
            // Because all three send action constants share one string, this branch also catches
            // sends from sendSms4Dialog and sendSms4Activity; only RESULT_OK changes the dialog,
            // and other result codes are ignored.
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    Log.i("l8alarm", "短信指令发送成功.");
                    if (null != MainActivity.mProgressDialog && MainActivity.mProgressDialog.isShowing()) {
                        MainActivity.mProgressDialog.setMessage(context.getString(R.string.send_ok));
                    } else if (null != BaseOtherActivity.mProgressDialog && BaseOtherActivity.mProgressDialog.isShowing()) {
                        BaseOtherActivity.mProgressDialog.setMessage(context.getString(R.string.send_ok));
                    }
                    break;
            }
        } else if (intent.getAction().equals(SmsDispatcher.HANDLE_DELIVERY_ACTOIN)) {
            // The delivery result code is not checked, so any delivery report sets the received
            // message.
            Log.i("l8alarm", "报警主机成功接受到短信.");
            if (null != MainActivity.mProgressDialog && MainActivity.mProgressDialog.isShowing()) {
                MainActivity.mProgressDialog.setMessage(context.getString(R.string.receive_ok));
            } else if (null != BaseOtherActivity.mProgressDialog && BaseOtherActivity.mProgressDialog.isShowing()) {
                BaseOtherActivity.mProgressDialog.setMessage(context.getString(R.string.receive_ok));
            }
        }
    }
}
