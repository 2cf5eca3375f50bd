package com.minolio.smart.t2.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.minolio.smart.t2.Phone;
import com.minolio.smart.t2.R;
import com.minolio.smart.t2.T2App;
import com.minolio.smart.t2.activity.AppVersionActivity;
import com.minolio.smart.t2.activity.DeviceTypeActivity;
import com.minolio.smart.t2.activity.IscServerSetActivity;
import com.minolio.smart.t2.activity.IscSetActivity;
import com.minolio.smart.t2.activity.MainActivity;
import com.minolio.smart.t2.activity.ipc.IpcAddActivity;
import com.minolio.smart.t2.activity.ipc.IpcAlarmNotificationActivity;
import com.minolio.smart.t2.activity.ipc.IpcMsgActivity;
import com.minolio.smart.t2.activity.ipc.IpcPlayActivity;
import com.minolio.smart.t2.activity.isc.IscAddActivity;
import com.minolio.smart.t2.activity.isc.IscMainActivity;
import com.minolio.smart.t2.bean.Device;
import com.minolio.smart.t2.dao.DeviceDao;
import com.minolio.smart.t2.isc.HostRun;
import com.minolio.smart.t2.service.BridgeService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import hsl.p2pipcam.nativecaller.LanCameras;

/** The app shell's jobs (main screen, device list, About tab, pushes), each from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest extends HostRun {
    private static final String CAM = "IPCM-100001-ABCDE";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void resetCameras() {
        LanCameras.reset();
    }

    @Test
    public void startRegistersForPushesAndBackShowsExitHint() throws Exception {
        storeHost();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(BridgeService.class.getName(), shadowOf(app).peekNextStartedService().getComponent().getClassName());
        Phone.startRequestedServices();
        Phone.run(300);
        String cid = PushManager.getInstance().getClientid(app);
        assertEquals(Collections.singletonList(ID), server.getPushClients().get(cid));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(app.getString(R.string.is_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void listShowsDevicesAndTheirStatesAndRefreshes() throws Exception {
        host.answer("{\"command\":\"comm6\",\"sa_ctrl\":\"2\"}");
        storeHost();
        MainActivity main = start();
        ListView list = (ListView) main.findViewById(R.id.list_view);
        Phone.run(2500);
        Device stored = DeviceDao.getDeviceByDid(ID);
        assertEquals("127.0.0.1", stored.getIp());
        assertEquals(server.getPort(), stored.getPort());
        // The host's online check (comm1) brings its arm state to the listed device.
        assertEquals(2, ((Device) list.getItemAtPosition(0)).getState());
        addCamera();
        pull((SwipeRefreshLayout) main.findViewById(R.id.swipeView));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getChildCount());
        assertEquals("Home", text(row(list, ID), R.id.tv_alias));
        Phone.run(1000);
        assertEquals(app.getString(R.string.arming), text(row(list, ID), R.id.tv_state));
        assertEquals(app.getString(R.string.online), text(row(list, CAM), R.id.tv_state));
    }

    @Test
    public void addOpensTheTypeScreenAndTheListShowsTheNewCamera() throws Exception {
        MainActivity main = start();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add_device));
        DeviceTypeActivity types = Robolectric.buildActivity(DeviceTypeActivity.class, next(main)).setup().get();
        types.findViewById(R.id.text1).performClick();
        assertEquals(IscAddActivity.class.getName(), next(types).getComponent().getClassName());
        types.findViewById(R.id.text2).performClick();
        Intent addIntent = next(types);
        IpcAddActivity add = Robolectric.buildActivity(IpcAddActivity.class, addIntent).setup().get();
        type(add, R.id.et_dname, "Front door");
        type(add, R.id.et_did, CAM);
        type(add, R.id.et_duser, "admin");
        type(add, R.id.et_dpwd, "123456");
        add.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add_ok));
        Phone.run(800);
        assertTrue(add.isFinishing());
        shadowOf(types).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        assertTrue(main.isFinishing());
        MainActivity again = start(next(types));
        ListView list = (ListView) again.findViewById(R.id.list_view);
        assertEquals("Front door", text(row(list, CAM), R.id.tv_alias));
    }

    @Test
    public void longPressRenamesCopiesMacOpensMessagesAndDeletes() throws Exception {
        storeHost();
        addCamera();
        MainActivity main = start();
        ListView list = (ListView) main.findViewById(R.id.list_view);

        AlertDialog rename = pickAfterLongPress(list, ID, 1);
        ((EditText) shadowOf(rename).getView()).setText("Office");
        press(rename, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Office", DeviceDao.getDeviceByDid(ID).getAlias());
        assertEquals("Office", text(row(list, ID), R.id.tv_alias));

        pickAfterLongPress(list, ID, 2);
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("A0:B1:C2:D3:E4:F5", clip.getText().toString());

        pickAfterLongPress(list, CAM, 2);
        Intent msgs = next(main);
        assertEquals(IpcMsgActivity.class.getName(), msgs.getComponent().getClassName());
        assertEquals(CAM, msgs.getStringExtra("_did"));

        press(pickAfterLongPress(list, CAM, 0), DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, DeviceDao.getAllDevice().size());
        assertEquals(1, list.getChildCount());
    }

    @Test
    public void tapHostAsksForPasswordThenOpensHostScreenTapCameraOpensLiveView() throws Exception {
        storeHost();
        DeviceDao.modPwd(ID, "9999");
        addCamera();
        MainActivity main = start();
        ListView list = (ListView) main.findViewById(R.id.list_view);
        tap(list, ID);
        Phone.run(1500);
        ((EditText) dialogView(main, "InputPassDialog").findViewById(R.id.edit)).setText("1234");
        press(main, "InputPassDialog", R.string.confirm);
        Phone.run(1500);
        Intent hostScreen = next(main);
        assertEquals(IscMainActivity.class.getName(), hostScreen.getComponent().getClassName());
        assertEquals(ID, ((Device) hostScreen.getSerializableExtra("_device")).getDid());
        assertEquals("1234", DeviceDao.getDeviceByDid(ID).getPass());

        tap(list, CAM);
        Intent live = next(main);
        assertEquals(IpcPlayActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(CAM, live.getStringExtra("_did"));
        assertTrue(live.getLongExtra("_userId", -1) > 0);
    }

    @Test
    public void aboutTabOpensDescriptionCameraAlarmPushAndServerSettings() throws Exception {
        MainActivity main = start();
        View about = aboutTab(main);

        about.findViewById(R.id.about_desc).performClick();
        AppVersionActivity desc = Robolectric.buildActivity(AppVersionActivity.class, next(main)).setup().get();
        assertTrue(text(desc.getWindow().getDecorView(), R.id.text).contains("Manage your alarm hosts"));

        about.findViewById(R.id.about_ipc).performClick();
        AppVersionActivity.IpcSetActivity ipc = Robolectric.buildActivity(AppVersionActivity.IpcSetActivity.class, next(main)).setup().get();
        ipc.findViewById(R.id.cb_2).performClick();
        assertFalse(T2App.sp.getBoolean("_ipc_2", true));

        about.findViewById(R.id.about_isc).performClick();
        IscSetActivity push = Robolectric.buildActivity(IscSetActivity.class, next(main)).setup().get();
        push.findViewById(R.id.cb_1).performClick();
        push.findViewById(R.id.cb_2).performClick();
        assertFalse(PushManager.getInstance().isPushTurnedOn(app));
        assertTrue(T2App.sp.getBoolean("_isc_1", false));
        for (int i = 0; i < 5; i++) {
            push.findViewById(R.id.tv_server).performClick();
        }
        IscServerSetActivity servers = Robolectric.buildActivity(IscServerSetActivity.class, next(push)).setup().get();
        assertEquals("127.0.0.1", text(servers.getWindow().getDecorView(), R.id.server_ip));
        type(servers, R.id.push_port, "8016");
        servers.onOptionsItemSelected(new RoboMenuItem(R.id.menu_ok));
        assertTrue(servers.isFinishing());
        assertEquals("http://127.0.0.1:8016/WebPush.asmx?wsdl", T2App.getPushUrl());
    }

    @Test
    public void updateCheckShowsTheNewerVersionAndDownloadsIt() throws Exception {
        server.setAppVersion(2, "1.1", "", "Faster alarms");
        MainActivity main = start();
        aboutTab(main).findViewById(R.id.about_update).performClick();
        Phone.run(800);
        android.support.v7.app.AlertDialog offer = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals("Faster alarms", ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        press(offer, DialogInterface.BUTTON_NEGATIVE);
        Phone.run(800);
        File apk = new File(Environment.getExternalStorageDirectory(), "t2-1.1.apk");
        assertEquals("t2 1.1 (2)\n", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
        Intent install = next(main);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void pushesShowNotificationsThatOpenTheHostAndNoPayloadOpensCameraAlarm() throws Exception {
        storeHost();
        host.addPart(1, "0A0B0C", "Hall", 0, 0);
        start();
        Phone.run(300);
        String cid = PushManager.getInstance().getClientid(app);
        host.raiseAlarm("0A0B0C");
        host.answer("{\"command\":\"comm6\",\"sa_ctrl\":\"2\"}");
        List<String> pushes = server.takePushes(cid);
        assertEquals(2, pushes.size());
        for (String p : pushes) {
            push(p.getBytes("UTF-8"));
        }
        ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        assertEquals("Alarm", shadowOf(nm.getNotification(123)).getContentTitle().toString());
        assertEquals("Arm", shadowOf(nm.getNotification(1)).getContentTitle().toString());
        PendingIntent open = nm.getNotification(123).contentIntent;
        Intent hostScreen = shadowOf(open).getSavedIntent();
        IscMainActivity host = Robolectric.buildActivity(IscMainActivity.class, hostScreen).setup().get();
        assertEquals("Home", text(host.getWindow().getDecorView(), R.id.title));

        push(null);
        Intent popUp = shadowOf(app).getNextStartedActivity();
        assertEquals(IpcAlarmNotificationActivity.class.getName(), popUp.getComponent().getClassName());
        Robolectric.buildActivity(IpcAlarmNotificationActivity.class, popUp).setup();
    }

    private void push(byte[] payload) {
        Intent i = new Intent(PushManager.ACTION_PUSH_MESSAGE).setPackage(app.getPackageName());
        i.putExtra("action", 10001).putExtra("payload", payload);
        app.sendBroadcast(i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MainActivity start() throws Exception {
        return start(new Intent(app, MainActivity.class));
    }

    private MainActivity start(Intent intent) throws Exception {
        // The service comes up while the screen is shown, before its list is laid out.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).create();
        Phone.startRequestedServices();
        return c.start().postCreate(null).resume().visible().get();
    }

    private static View aboutTab(MainActivity main) {
        FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        return main.findViewById(R.id.about_desc).getRootView();
    }

    private static Intent next(android.app.Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private static void type(android.app.Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static void addCamera() {
        DeviceDao.add(new Device("Front door", CAM, "", "admin", "123456", "", 0, 1));
    }

    private static int position(ListView list, String did) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (did.equals(text(list.getChildAt(i), R.id.tv_did))) {
                return i;
            }
        }
        throw new AssertionError("no row for " + did);
    }

    private static View row(ListView list, String did) {
        return list.getChildAt(position(list, did));
    }

    private static void tap(ListView list, String did) {
        int i = position(list, did);
        list.performItemClick(list.getChildAt(i), i, i);
    }

    /** Holds a finger on the row until the menu comes up, then picks item n; returns the next dialog. */
    private static AlertDialog pickAfterLongPress(ListView list, String did, int n) {
        View r = row(list, did);
        long t = SystemClock.uptimeMillis();
        float x = r.getLeft() + r.getWidth() / 2f, y = r.getTop() + r.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(n);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps a button of an alert dialog; the dialog hands the click on through the main thread. */
    private static void press(Dialog d, int which) {
        Button b = d instanceof AlertDialog ? ((AlertDialog) d).getButton(which) : ((android.support.v7.app.AlertDialog) d).getButton(which);
        b.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
