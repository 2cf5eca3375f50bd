/*
 * Checks what a stored camera's alarm leads to, depending on whether the screen is on or off and
 * on the pop-up setting, and what the messages screen then lists. Each test starts from a Cameras
 * fixture whose main screen is running, after a screen-on broadcast. The popUp helper sends a
 * screen-off broadcast, shifts the default time zone so local time reads an afternoon hour, raises
 * the alarm and builds the pop-up from the intent the app started, so both tests reach the pop-up
 * the same way. tearDown puts the saved time zone back and stops the server. Alarm type 32 gives
 * the motion title and a message of type 3; type 36 is listed under msg_alarm_log_4.
 */
package com.minolio.smart.t2.ipc;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.minolio.smart.t2.Phone;
import com.minolio.smart.t2.R;
import com.minolio.smart.t2.activity.AppVersionActivity;
import com.minolio.smart.t2.activity.ipc.IpcAlarmNotificationActivity;
import com.minolio.smart.t2.activity.ipc.IpcMsgActivity;
import com.minolio.smart.t2.activity.ipc.IpcPictureActivity;
import com.minolio.smart.t2.activity.ipc.IpcPlayActivity;
import com.minolio.smart.t2.activity.ipc.IpcVideoActivity;
import com.minolio.smart.t2.bean.IpcMsg;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import hsl.p2pipcam.nativecaller.LanCameras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A camera's alarm (notification, pop-up) and the messages screen. */
@RunWith(RobolectricTestRunner.class)
public class IpcAlarmTest {
    private Cameras cameras;
    private Application app;
    /**
     * Read when the test object is made, before popUp changes the default, so tearDown can restore
     * it for later tests in the same JVM.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        cameras = new Cameras();
        cameras.start();
        app = RuntimeEnvironment.getApplication();
        // With the screen on, the first alarm in alarm() takes the notification path rather than
        // the pop-up.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Phone.run(50);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        cameras.stop();
    }

    @Test
    public void alarm() throws Exception {
        // The About tab's camera settings: no sound, vibrate, pop-up on.
        ((FragmentTabHost) cameras.main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        Phone.run(100);
        cameras.main.findViewById(R.id.about_ipc).performClick();
        AppVersionActivity.IpcSetActivity set = Robolectric.buildActivity(AppVersionActivity.IpcSetActivity.class,
                shadowOf(cameras.main).getNextStartedActivity()).setup().get();
        // After this click the notification below has DEFAULT_SOUND clear and DEFAULT_VIBRATE set.
        set.findViewById(R.id.cb_1).performClick();

        // With the screen on, a notification that opens live view.
        assertEquals(1, LanCameras.raiseAlarm(Cameras.DID, 32));
        Phone.run(100);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The alarm's notification is the first one posted.
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.alarm_type_move), shadowOf(n).getContentTitle().toString());
        // Masking defaults with a flag gives 0 when the bit is clear and the flag itself when it
        // is set.
        assertEquals(0, n.defaults & Notification.DEFAULT_SOUND);
        assertEquals(Notification.DEFAULT_VIBRATE, n.defaults & Notification.DEFAULT_VIBRATE);
        // The saved intent is what the notification's PendingIntent would start: live view, with
        // the camera id as its _did extra.
        Intent toPlay = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(IpcPlayActivity.class.getName(), toPlay.getComponent().getClassName());
        assertEquals(Cameras.DID, toPlay.getStringExtra("_did"));
        // With the screen on, the app starts no screen directly; only the notification is posted.
        assertNull(shadowOf(app).getNextStartedActivity());
        // Live view is opened here so the slide later in the test can be seen to close it.
        IpcPlayActivity play = Robolectric.buildActivity(IpcPlayActivity.class, toPlay).setup().get();

        // With the pop-up setting off, none.
        set.findViewById(R.id.cb_3).performClick();
        // With the pop-up setting off, even a screen-off alarm starts nothing.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Phone.run(50);
        LanCameras.raiseAlarm(Cameras.DID, 32);
        assertNull(shadowOf(app).getNextStartedActivity());
        // The pop-up setting is turned back on so popUp below gets its pop-up.
        set.findViewById(R.id.cb_3).performClick();

        // With the screen off, the pop-up with the camera's snapshot, saved as a motion alarm.
        IpcAlarmNotificationActivity popup = popUp(32);
        assertEquals("Front door", ((TextView) popup.findViewById(R.id.tv_alias)).getText().toString());
        // popUp set the zone so the local hour is 15; the yyyy-MM-dd HH prefix therefore fails if
        // the pop-up shows a 12-hour time such as 03.
        assertTrue(((TextView) popup.findViewById(R.id.tv_date)).getText().toString()
                .startsWith(new SimpleDateFormat("yyyy-MM-dd HH").format(new Date())));
        assertNotNull(((ImageView) popup.findViewById(R.id.img)).getDrawable());
        IpcMsg msg = Cameras.newestMessage();
        // Alarm type 32 is saved as message type 3.
        assertEquals(3, msg.getType());
        assertEquals("Front door", msg.getAlias());
        assertTrue(new File(msg.getPath()).exists());

        // Sliding opens live view; the one open is closed first.
        View slide = popup.findViewById(R.id.ss_open);
        // A drag from x = 2 across the slider's whole width, down, move, up, each with the same
        // down time.
        long t = SystemClock.uptimeMillis();
        slide.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 5, 0));
        slide.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, slide.getWidth(), 5, 0));
        slide.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, slide.getWidth(), 5, 0));
        // The live view opened earlier is finished before the new one starts.
        assertTrue(play.isFinishing());
        assertEquals(app.getString(R.string.install_suggestion), ShadowToast.getTextOfLatestToast());
        Intent again = shadowOf(popup).getNextStartedActivity();
        assertEquals(IpcPlayActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(Cameras.DID, again.getStringExtra("_did"));
        assertTrue(popup.isFinishing());
        // Opening from the pop-up clears the alarm's notification.
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void messages() throws Exception {
        // Leaves an alarm message with a snapshot file, the older of the two rows checked below.
        popUp(36);
        File snapshot = new File(Cameras.newestMessage().getPath());
        IpcPlayActivity play = Robolectric.buildActivity(IpcPlayActivity.class, cameras.tapRow()).setup().get();
        // The first click starts a recording and the second stops it, leaving a video message
        // newer than the alarm.
        play.findViewById(R.id.ib_video).performClick();
        Phone.run(300);
        play.findViewById(R.id.ib_video).performClick();
        play.finish();

        // The camera row's long-press menu: its messages, newest first.
        ListView list = cameras.list();
        // Item 2 of the row's long-press menu opens the camera's messages.
        list.getOnItemLongClickListener().onItemLongClick(list, cameras.row(), 0, 0);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(2);
        IpcMsgActivity msgs = Robolectric.buildActivity(IpcMsgActivity.class,
                shadowOf(cameras.main).getNextStartedActivity()).setup().get();
        ListView rows = (ListView) msgs.findViewById(R.id.list);
        // Newest first: row 0 is the recording, row 1 the alarm.
        View video = rows.getAdapter().getView(0, null, rows), alarm = rows.getAdapter().getView(1, null, rows);
        assertEquals(msgs.getString(R.string.msg_alarm_log_2), ((TextView) video.findViewById(R.id.text3)).getText().toString());
        assertEquals(msgs.getString(R.string.msg_alarm_log_4), ((TextView) alarm.findViewById(R.id.text3)).getText().toString());

        video.findViewById(R.id.img2).performClick();
        Intent open = shadowOf(msgs).getNextStartedActivity();
        Robolectric.buildActivity(IpcVideoActivity.class, open).setup();
        assertTrue(open.getStringExtra("_path").endsWith(".3gp"));
        alarm.findViewById(R.id.img2).performClick();
        open = shadowOf(msgs).getNextStartedActivity();
        Robolectric.buildActivity(IpcPictureActivity.class, open).setup();
        assertEquals(snapshot.getPath(), open.getStringExtra("_path"));

        // Kept so that, after the file is deleted and the row bound again, the shown drawable can
        // be compared with it.
        Drawable shot = ((ImageView) alarm.findViewById(R.id.img2)).getDrawable();
        assertTrue(snapshot.delete());
        alarm.findViewById(R.id.img2).performClick();
        // With the snapshot deleted, the click starts no screen and shows the file_is_not_exists
        // toast.
        assertNull(shadowOf(msgs).getNextStartedActivity());
        assertEquals(msgs.getString(R.string.file_is_not_exists), ShadowToast.getTextOfLatestToast());
        // The row bound again, its file gone: the picture is no longer shown.
        rows.getAdapter().getView(1, alarm, rows);
        assertNotSame(shot, ((ImageView) alarm.findViewById(R.id.img2)).getDrawable());
    }

    /**
     * The camera's alarm of type nType with the screen off: the pop-up the app starts, with its
     * snapshot shown. The clock reads an afternoon hour, where a 12-hour time would show.
     */
    private IpcAlarmNotificationActivity popUp(int nType) throws Exception {
        // Screen off, so the alarm starts the pop-up instead of posting a notification.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Phone.run(50);
        // Milliseconds since the epoch divided by 3600000 give whole hours; modulo 24 is the
        // current UTC hour.
        int hour = (int) (System.currentTimeMillis() / 3600000 % 24);
        // The offset that makes local time 15: for UTC hour 10, (15 - 10 + 36) % 24 - 12 = 5,
        // giving GMT+5; for hour 20 it gives 31 % 24 - 12 = -5, GMT-5. The +36 keeps the left side
        // of % positive, and the result lies from -12 to 11; %+d always writes the sign.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", (15 - hour + 36) % 24 - 12)));
        assertEquals(1, LanCameras.raiseAlarm(Cameras.DID, nType));
        // The pop-up is read from the application, since the alarm starts it without a visible
        // screen.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(IpcAlarmNotificationActivity.class.getName(), intent.getComponent().getClassName());
        IpcAlarmNotificationActivity popup = Robolectric.buildActivity(IpcAlarmNotificationActivity.class, intent).setup().get();
        // Gives the pop-up time to fetch and show the camera's snapshot.
        Phone.run(300);
        return popup;
    }
}
