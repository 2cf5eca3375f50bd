/*
 * Handles push broadcasts by their action code. For action 10001 with a payload, it cuts any
 * prefix before the JSON, reads type, title, content and deviceMac, looks up the device by that
 * MAC and passes everything to NotificationUtils with IscMainActivity as the target. Only types 1
 * and 2 lead to a notification. Text that does not parse falls back to a plain alarm notification
 * showing the raw text. Without a payload it opens IpcAlarmNotificationActivity, and action 10002
 * only reads the client id.
 */
package com.minolio.smart.t2.getui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.minolio.smart.t2.R;
import com.minolio.smart.t2.activity.ipc.IpcAlarmNotificationActivity;
import com.minolio.smart.t2.activity.isc.IscMainActivity;
import com.minolio.smart.t2.bean.Device;
import com.minolio.smart.t2.dao.DeviceDao;
import com.minolio.smart.t2.util.NotificationUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {
    private static final String TAG = "PushReceiver";
    private Device mItemDevice = null;
    private String data;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // The action code in the extras picks the branch; a missing "action" key reads as 0 and
        // lands in default, doing nothing.
        switch (bundle.getInt("action")) {

            case 10001:
                // 获取透传（payload）数据
                byte[] payload = bundle.getByteArray("payload");

                if (payload != null) {
                    Log.e("------------->", "点击透传的跳转");
                    // Bytes are decoded with the platform default charset, which is UTF-8 on
                    // Android.
                    String dataStr = new String(payload);

                    Log.e(TAG, "透传的文本:" + dataStr);
                    // 去掉前缀，只保留 JSON 部分
                    if (dataStr.contains("小安警醒-") && dataStr.contains("{")) {
                        if (dataStr.length() <= 0) {
                            break;
                        }
                        // Keeps the text from the first "{" to the end, so a prefixed message like
                        // prefix-{"type":1,...} parses as plain JSON. Without a "{" the whole text
                        // is kept and shown as it is.
                        data = dataStr.substring(dataStr.indexOf("{"), dataStr.length());
                    } else {
                        data = dataStr;
                    }

                    int type;
                    String title;
                    String content;
                    String deviceMac;
                    try {
                        // All four keys are required: a missing key, a non-numeric "type" or text
                        // that is not JSON throws and goes to the fallback below.
                        JSONObject jsonObject = new JSONObject(data);
                        type = jsonObject.getInt("type");
                        title = jsonObject.getString("title");
                        content = jsonObject.getString("content");
                        deviceMac = jsonObject.getString("deviceMac");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The fallback shows the full received text, prefix included, under the
                        // alarming_1 title, then leaves the switch so no device lookup happens.
                        NotificationUtils.showNotification(context, context.getString(R.string.alarming_1), dataStr);
                        break;
                    }

                    // Type 2 goes through showNomalNotification and type 1 through
                    // showNotification; any other type value parses fine but shows nothing.
                    if (type == 2) {
                        Device device = DeviceDao.getDeviceByDid(deviceMac);
                        NotificationUtils.showNomalNotification(context, title, content, device,
                                IscMainActivity.class);
                    } else if (type == 1) {
                        Device device = DeviceDao.getDeviceByDid(deviceMac);
                        NotificationUtils.showNotification(context, title, content, device, IscMainActivity.class);
                    }

                    String taskId = bundle.getString("taskid");
                    String messageId = bundle.getString("messageid");
                } else {
                    Log.e("------------->", "点击通知的跳转");
                    Intent alarmIntent = new Intent(context, IpcAlarmNotificationActivity.class);
                    // The receiver's context is not an Activity, so Android requires
                    // FLAG_ACTIVITY_NEW_TASK to start an activity from it.
                    alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(alarmIntent);
                }

                break;

            case 10002:
                // 获取ClientID(CID)
                String cid = bundle.getString("clientid");

                break;

            default:
                break;
        }
    }
}
