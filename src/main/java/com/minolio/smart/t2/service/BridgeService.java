/*
 * Acts as the callback target of the native DeviceSDK. onCreate initializes the SDK, registers
 * this service for its events, starts network detection and begins tracking screen on and off.
 * Native events arrive on the CallBack_* methods, which hand results to listener objects kept in
 * static fields; screens register them through the setters, and each route is skipped while its
 * listener is null. Parameter get and set results go first to settingsListener and then, by
 * command code, to one feature listener. Alarm events post a notification and, when the screen is
 * off and auto-open is enabled, also open the alarm screen.
 */
package com.minolio.smart.t2.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothClass;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.minolio.smart.t2.R;
import com.minolio.smart.t2.T2App;
import com.minolio.smart.t2.activity.DeviceListFragment;
import com.minolio.smart.t2.activity.ipc.IpcAlarmNotificationActivity;
import com.minolio.smart.t2.activity.ipc.IpcPlayActivity;
import com.minolio.smart.t2.activity.ipc.listener.AlarmListener;
import com.minolio.smart.t2.activity.ipc.listener.AliasListener;
import com.minolio.smart.t2.activity.ipc.listener.ApListener;
import com.minolio.smart.t2.activity.ipc.listener.DateListener;
import com.minolio.smart.t2.activity.ipc.listener.DdnsListener;
import com.minolio.smart.t2.activity.ipc.listener.DeviceStatusListener;
import com.minolio.smart.t2.activity.ipc.listener.EmailListener;
import com.minolio.smart.t2.activity.ipc.listener.FtpListener;
import com.minolio.smart.t2.activity.ipc.listener.PlayListener;
import com.minolio.smart.t2.activity.ipc.listener.RecorderListener;
import com.minolio.smart.t2.activity.ipc.listener.SdCardListener;
import com.minolio.smart.t2.activity.ipc.listener.SettingsListener;
import com.minolio.smart.t2.activity.ipc.listener.SnapShotListener;
import com.minolio.smart.t2.activity.ipc.listener.UserListener;
import com.minolio.smart.t2.activity.ipc.listener.WifiListener;
import com.minolio.smart.t2.bean.Device;
import com.minolio.smart.t2.core.IpcParams;

import hsl.p2pipcam.nativecaller.DeviceSDK;

import java.util.List;

public class BridgeService extends Service {
    /**
     * The listener slots are static, so they are shared with the screens and outlive any one
     * service instance; each setter replaces the earlier listener, and setting null stops delivery
     * for that feature.
     */
    private static SnapShotListener snapListener;
    private static WifiListener wifiListener;
    private static ApListener apListener;
    private static DdnsListener ddnsListener;
    private static UserListener userListener;
    private static FtpListener ftpListener;
    private static AlarmListener alarmListener;
    private static EmailListener emailListener;
    private static SdCardListener sdcardListener;
    private static DateListener dateListener;
    private static AliasListener aliasListener;
    private static RecorderListener recorderListener;
    private static DeviceStatusListener deviceStatusListener;
    private static SettingsListener settingsListener;
    private static PlayListener playListener;

    /**
     * Starts true, so until the first screen-off broadcast arrives an alarm never auto-opens the
     * alarm screen.
     */
    private static boolean isScreenOn = true;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the two screen actions are in this receiver's filter, so one of the branches
            // always matches.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
                isScreenOn = false;
            else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON))
                isScreenOn = true;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        DeviceSDK.initialize("");
        // Registers this service as the object whose CallBack_* methods receive native events, so
        // callbacks can start arriving from here on.
        DeviceSDK.setCallback(this);//添加设备数据回调Callback
        DeviceSDK.networkDetect();//网络检测

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        // Screen on and off broadcasts can only be received by a receiver registered at runtime,
        // so isScreenOn is only updated while this service lives.
        registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        // Paired with the registration in onCreate; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(receiver);

        DeviceSDK.unInitSearchDevice();//取消初始化SDK搜索设备
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 设置设备 状态监听
     */
    public static void setDeviceStatusListener(DeviceStatusListener listener) {
        deviceStatusListener = listener;
    }

    /**
     * 设备 预览 监听
     */
    public static void setPlayListener(PlayListener listener) {
        playListener = listener;
    }

    /**
     * Unlike the other setters this is an instance method, so a caller needs a service instance,
     * though it still writes the shared static field.
     */
    public void setRecorderListener(RecorderListener listener) {
        recorderListener = listener;
    }

    public static void setSettingsListener(SettingsListener listener) {
        settingsListener = listener;
    }

    /*---------------------------------  下面是 native返回的状态  start  -------------------------*/
    public void CallBack_VideoData(long nUserID, byte[] data, int type, int size) {
    }

    /**
     * 设备状态事件的返回
     *
     * @param UserID 设备id
     * @param nType  事件参数
     */
    public void CallBack_Event(long UserID, long nType) {
        // The long event code is narrowed to int, keeping the low 32 bits; for example 4294967297L
        // becomes 1.
        int status = new Long(nType).intValue();

        if (deviceStatusListener != null)
            deviceStatusListener.receiveDeviceStatus(UserID, status);
    }

    public void VideoData(long UserID, byte[] VideoBuf, int h264Data, int nLen, int Width, int Height, int time) {
    }

    /**
     * 拍照的返回
     */
    public void CallBack_SnapShot(long UserID, byte[] buf, int nLen) {
        // Without a registered listener the snapshot buffer is dropped.
        if (snapListener != null)
            snapListener.snapImage(UserID, buf, nLen);
    }


    /**
     * 设置参数的返回
     */
    public void CallBack_SetParam(long UserID, long nCommand, int result) {

        // settingsListener sees every set result before the switch, so one command can reach two
        // listeners.
        if (settingsListener != null) {
            settingsListener.callBack_setParam(UserID, nCommand, result);
        }

        // Codes not listed reach only settingsListener; the same 32-bit narrowing as in
        // CallBack_Event applies to the command.
        switch (new Long(nCommand).intValue()) {

            case IpcParams.SET_PARAM_WIFI:
                if (wifiListener != null)
                    wifiListener.setWifiParamsResult(UserID, nCommand, result);
                break;
            case IpcParams.SET_PARAM_APWIFI:
                if (apListener != null)
                    apListener.setApParamsResult(UserID, nCommand, result);
                break;
            case IpcParams.SET_PARAM_USERINFO:
                if (userListener != null)
                    userListener.setUserParamsResult(UserID, result);
                break;
            case IpcParams.SET_PARAM_DDNS:
                if (ddnsListener != null)
                    ddnsListener.setDdnsParamsResult(UserID, result);
                break;
            case IpcParams.SET_PARAM_RECORDSCH:
                if (sdcardListener != null)
                    sdcardListener.setSdParamsResult(UserID, result);
                break;
            case IpcParams.SET_PARAM_SDFORMAT:
                // Record schedule and SD format results both go to sdcardListener, told apart only
                // by which method is called.
                if (sdcardListener != null)
                    sdcardListener.setSdFormatParamsResult(UserID, result);
                break;
            case IpcParams.SET_PARAM_FTP:
                if (ftpListener != null)
                    ftpListener.setFtpParamsResult(UserID, result);
                break;
            case IpcParams.SET_PARAM_MAIL:
                if (emailListener != null)
                    emailListener.setEmailParamsResult(UserID, result);
                break;
            case IpcParams.SET_PARAM_DATETIME:
                if (dateListener != null)
                    dateListener.setDateParamsResult(UserID, result);
                break;
            case IpcParams.SET_PARAM_ALARM:
                if (alarmListener != null)
                    alarmListener.setAlarmParamsResult(UserID, result);
                break;
            case IpcParams.SET_PARAM_ALIAS:
                if (aliasListener != null)
                    aliasListener.setAliasParamsResult(UserID, result);
                break;
            default:
                break;
        }
    }

    /**
     * 得到参数的返回
     */
    public void CallBack_GetParam(long UserID, long nCommand, String result) {

        // Same pattern as for set results: settingsListener first, then one feature listener
        // chosen by command.
        if (settingsListener != null) {
            settingsListener.callBack_getParam(UserID, nCommand, result);
        }
        //根据nCommand将数据交给对应的监听处理
        switch (new Long(nCommand).intValue()) {
            case IpcParams.GET_PARAM_WIFI:
                if (wifiListener != null)
                    wifiListener.WifiGetParamsResult(UserID, result);
                break;
            // wifiListener receives both the current Wi-Fi parameters and the scan list, each
            // through its own method.
            case IpcParams.GET_WIFI_LIST:
                if (wifiListener != null)
                    wifiListener.WifiScanResult(UserID, result);
                break;
            case IpcParams.GET_PARAM_USERINFO:
                if (userListener != null)
                    userListener.UserGetParamsResult(UserID, result);
                break;
            case IpcParams.GET_PARAM_DDNS:
                if (ddnsListener != null)
                    ddnsListener.DdnsGetParamsResult(UserID, result);
                break;
            case IpcParams.GET_PARAM_RECORDSCH:
                if (sdcardListener != null)
                    sdcardListener.sdGetParamsResult(UserID, result);
                break;
            case IpcParams.GET_PARAM_FTP:
                if (ftpListener != null)
                    ftpListener.ftpGetParamsResult(UserID, result);
                break;
            case IpcParams.GET_PARAM_MAIL:
                if (emailListener != null)
                    emailListener.emailGetParamsResult(UserID, result);
                break;
            case IpcParams.GET_PARAM_DATETIME:
                if (dateListener != null)
                    dateListener.dateGetParamsResult(UserID, result);
                break;
            case IpcParams.GET_PARAM_ALARM:
                if (alarmListener != null)
                    alarmListener.alarmGetParamsResult(UserID, result);
                break;
            case IpcParams.GET_PARAM_APWIFI:
                if (apListener != null)
                    apListener.apGetParamsResult(UserID, result);
                break;
            // The literal code 10003 is routed to playListener, which also receives the camera
            // parameters below; this switch has no default, so unmatched codes reach only
            // settingsListener.
            case 10003:
                if (playListener != null)
                    playListener.smartAlarmCodeGetParamsResult(UserID, result);
                break;
            case IpcParams.GET_PARAM_CAMERA:
                if (playListener != null)
                    playListener.cameraGetParamsResult(UserID, result);
                break;
        }
    }

    /**
     * 录像文件列表的返回
     */
    public void CallBack_RecordFileList(long userid, int filecount,
                                        String fname, String recordDate, int size) {
        // The record file list is forwarded only to settingsListener, with no per-feature routing.
        if (settingsListener != null)
            settingsListener.recordFileList(userid, filecount, fname, recordDate, size);
    }

    public void CallBack_RecordPlayPos(long userid, int pos) {

    }

    public void CallBack_P2PMode(long UserID, int nType) {

    }

    public void callBackAudioData(long userid, byte[] Data, int nLen) {
        // Audio goes to both the play and the recorder listener, so both get the same buffer when
        // both are set.
        if (playListener != null)
            playListener.callBackAudioData(userid, Data, nLen);
        if (recorderListener != null)
            recorderListener.callBackAudioData(userid, Data, nLen);
    }

    /**
     * 报警消息的返回，发出通知，熄屏时打开报警界面
     *
     * @param UserID 设备id
     * @param nType  报警类型
     */
    public void CallBack_AlarmMessage(long UserID, int nType) {
        // All three preferences default to true when unset, so without saved settings an alarm
        // sounds, vibrates and may auto-open the alarm screen.
        boolean isSound = T2App.sp.getBoolean("_ipc_1", true);
        boolean isVibrate = T2App.sp.getBoolean("_ipc_2", true);
        boolean isAutoOpen = T2App.sp.getBoolean("_ipc_3", true);
        String alarmType = "";
        int msg_type = 0;
        // The native alarm code picks msg_type and the notification text; for example 36 gives
        // msg_type 4 with the voice text, and any unlisted code gives 6 with the other text.
        switch (nType) {
            case 32:
                msg_type = 3;
                alarmType = getString(R.string.alarm_type_move);
                break;
            case 36:
                msg_type = 4;
                alarmType = getString(R.string.alarm_type_voice);
                break;
            case 33:
                msg_type = 5;
                alarmType = getString(R.string.alarm_type_gpio);
                break;
            default:
                msg_type = 6;
                alarmType = getString(R.string.alarm_type_other);
                break;
        }
        NotificationManager nManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Builds a bit mask of notification defaults in which lights are always on; with sound on
        // and vibration off it is DEFAULT_LIGHTS | DEFAULT_SOUND.
        int defaults = Notification.DEFAULT_LIGHTS;
        if (isSound) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (isVibrate) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        Intent playIntent = new Intent(this, IpcPlayActivity.class);
        String did = null;
        String alias = null;
        // Searches the device list for the first entry whose userId matches the alarm's UserID.
        List<Device> list = DeviceListFragment.mDeviceList;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getUserId() == UserID) {
                    did = list.get(i).getDid();
                    alias = list.get(i).getAlias();
                    break;
                }
            }
        }
        // With no match the first listed device is used instead; if the list is null or empty, did
        // and alias stay null and are sent as null extras.
        if (TextUtils.isEmpty(did) && (null != list && list.size() > 0)) {
            did = list.get(0).getDid();
            alias = list.get(0).getAlias();
        }

        playIntent.putExtra("_userId", UserID);
        playIntent.putExtra("_did", did);
        playIntent.putExtra("_alias", alias);
        playIntent.putExtra("_msg_type", msg_type);
        // The same resource id serves as the request code here and as the notification id below.
        // With FLAG_UPDATE_CURRENT, each alarm replaces the previous alarm notification and
        // updates its pending intent extras, so only the latest alarm is shown.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, R.layout.ipc_alarm_notification, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Title and text are both the alarm type string, and auto-cancel removes the notification
        // once it is tapped.
        Notification notification = new NotificationCompat.Builder(this).setSmallIcon(R.mipmap._ipc_icon).setContentTitle(alarmType)
                .setContentText(alarmType).setAutoCancel(true).setDefaults(defaults).setContentIntent(pendingIntent).build();
        nManager.notify(R.layout.ipc_alarm_notification, notification);

        // With the screen on only the notification is posted; the alarm screen opens on its own
        // only while the screen is off and auto-open is enabled.
        if (isAutoOpen && !isScreenOn) {
            //先关掉上一个报警界面
            if (IpcAlarmNotificationActivity.getInstance() != null) {
                // Finishing the open alarm screen first keeps at most one of them on top when
                // alarms come in a row.
                IpcAlarmNotificationActivity.getInstance().finish();
            }

            Intent intent = new Intent(this, IpcAlarmNotificationActivity.class);
            intent.putExtra("_userId", UserID);
            intent.putExtra("_did", did);
            intent.putExtra("_alias", alias);
            intent.putExtra("_msg_type", msg_type);
            // A service context is not an Activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /*---------------------------------  上面是 native返回的状态  end  -------------------------*/

    public void showNotification(final String info, final BluetoothClass.Device device, final int nType) {

        Log.i("aaaaa", "ccccccccc");

    }

    public static void setWifiListener(WifiListener listener) {
        wifiListener = listener;
    }

    public static void setApListener(ApListener listener) {
        apListener = listener;
    }

    public static void setDdnsListener(DdnsListener listener) {
        ddnsListener = listener;
    }

    public static void setUserListener(UserListener listener) {
        userListener = listener;
    }

    public static void setFtpListener(FtpListener listener) {
        ftpListener = listener;
    }

    public static void setAlarmListener(AlarmListener listener) {
        alarmListener = listener;
    }

    public static void setEmailListener(EmailListener listener) {
        emailListener = listener;
    }

    public static void setSdCardListener(SdCardListener listener) {
        sdcardListener = listener;
    }

    public static void setDateListener(DateListener listener) {
        dateListener = listener;
    }

    public static void setAliasListener(AliasListener listener) {
        aliasListener = listener;
    }

    /**
     * Setting null here makes CallBack_SnapShot drop incoming images.
     */
    public static void setSnapListener(SnapShotListener listener) {
        snapListener = listener;
    }
}
