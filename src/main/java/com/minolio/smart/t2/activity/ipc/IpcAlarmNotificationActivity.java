/*
 * Shows a lock-screen alarm popup for one camera. onCreate reads the camera ids from the intent,
 * wakes the screen, shows the current time and alias, schedules a close and asks the camera for a
 * snapshot. The snapshot comes back through snapImage, which decodes it on the UI thread, shows it
 * and saves it. Sliding the switch calls open(), which clears the notification, dismisses the
 * keyguard and hands the same ids to IpcPlayActivity. The close icon and the timer only finish the
 * popup.
 */
package com.minolio.smart.t2.activity.ipc;

import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.minolio.smart.t2.BaseActivity;
import com.minolio.smart.t2.R;
import com.minolio.smart.t2.activity.ipc.listener.SnapShotListener;
import com.minolio.smart.t2.core.IpcHelper;
import com.minolio.smart.t2.core.IpcParams;
import com.minolio.smart.t2.service.BridgeService;
import com.minolio.smart.t2.util.UIHelper;
import com.minolio.smart.t2.view.SlideSwitch;

import hsl.p2pipcam.nativecaller.NativeCaller;

import java.text.SimpleDateFormat;
import java.util.Date;

public class IpcAlarmNotificationActivity extends BaseActivity
        implements View.OnClickListener, SlideSwitch.SlideListener, SnapShotListener {

    /**
     * Set in onCreate, so getInstance returns the popup whose onCreate ran last, or null if none
     * has been created yet.
     */
    private static IpcAlarmNotificationActivity instance;
    private ImageView image;
    private long userId;
    /**
     * Passed to IpcHelper.savePicture with each snapshot, and defaults to 6 when the intent has no
     * "_msg_type" extra.
     */
    private int msgType;
    private String did;
    private String alias;

    public static IpcAlarmNotificationActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userId = getIntent().getLongExtra("_userId", 0);
        did = getIntent().getStringExtra("_did");
        alias = getIntent().getStringExtra("_alias");
        msgType = getIntent().getIntExtra("_msg_type", 6);

        instance = this;

        // 呼出消息
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.ipc_alarm_notification);
        findViewById(R.id.iv_close).setOnClickListener(this);
        ((SlideSwitch) findViewById(R.id.ss_open)).setSlideListener(this);
        ((TextView) findViewById(R.id.tv_date)).setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        ((TextView) findViewById(R.id.tv_alias)).setText(alias);
        image = (ImageView) findViewById(R.id.img);
        // 5秒后自动关闭
        new Handler().postDelayed(new Runnable() {
            public void run() {
                finish();
            }
        }, 1000 * 5);
        // The listener is set before GetParam so that the snapshot reply has somewhere to go,
        // namely snapImage.
        BridgeService.setSnapListener(this);
        NativeCaller.GetParam(userId, IpcParams.GET_IMAGE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void open() {
        // A player that is already open is finished first, with a toast, so the IpcPlayActivity
        // started below is the only one.
        if (IpcPlayActivity.getInstance() != null) {
            UIHelper.toastShort(this, R.string.install_suggestion);
            IpcPlayActivity.getInstance().finish();
        }
        // 解锁+删除消息
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The layout id is used as the notification id, so this cancels only a notification posted
        // under that same id.
        nm.cancel(R.layout.ipc_alarm_notification);
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock kl = km.newKeyguardLock("");
        kl.disableKeyguard();
        Intent intent = new Intent(this, IpcPlayActivity.class);
        intent.putExtra("_userId", userId);
        intent.putExtra("_did", did);
        intent.putExtra("_alias", alias);
        startActivity(intent);
        finish();
    }

    /**
     * Sliding the switch the other way does nothing here, and the popup still closes by its timer
     * or the close icon.
     */
    @Override
    public void close() {
    }

    @Override
    public void snapImage(long userId, final byte[] buff, final int len) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // decodeByteArray reads only the first len bytes of buff and returns null for
                // bytes it cannot decode, which then clears the image view.
                Bitmap bitmap = BitmapFactory.decodeByteArray(buff, 0, len);
                image.setImageBitmap(bitmap);
                IpcHelper.savePicture(IpcAlarmNotificationActivity.this, alias, did, bitmap, msgType);
            }
        });
    }

}
