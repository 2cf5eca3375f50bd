/*
 * Drives the main screen and the screens it opens the way a user would, against the host, server,
 * ID and storeHost() inherited from HostRun. Each test builds MainActivity through controller,
 * which starts requested services before the screen resumes. The private helpers then tap rows,
 * long-press them, press dialog buttons, send push broadcasts and read the intents each screen
 * started. Phone.run and main-looper idling let background replies and posted UI work land before
 * the asserts.
 */
package com.minolio.smart.t2.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import com.minolio.smart.t2.esptouch.EsptouchActivity;
import com.minolio.smart.t2.isc.HostRun;
import com.minolio.smart.t2.service.BridgeService;
import com.minolio.smart.t2.util.AppVersionUpdate;
import com.sun.net.httpserver.HttpServer;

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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import hsl.p2pipcam.nativecaller.LanCameras;
import standin.SmartConfigDevice;

/** The app shell's jobs (main screen, device list, About tab, pushes), each from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest extends HostRun {
    /**
     * Did of the camera that addCamera stores and that the add form is filled with.
     */
    private static final String CAM = "IPCM-100001-ABCDE";
    /**
     * Did of a second host; storeHost also uses it as that host's mac and alias.
     */
    private static final String OTHER = "B0B1C2D3E4F5";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test so each one starts from the state LanCameras.reset leaves.
     */
    @Before
    public void resetCameras() {
        LanCameras.reset();
    }

    /**
     * After start, the first requested service must be BridgeService and the push client id must
     * be registered for exactly the stored host. One back press must then show the exit hint toast
     * while the screen stays open.
     */
    @Test
    public void startRegistersForPushesAndBackShowsExitHint() throws Exception {
        storeHost();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // peek leaves the request in the queue, so startRequestedServices below still starts the
        // service.
        assertEquals(BridgeService.class.getName(), shadowOf(app).peekNextStartedService().getComponent().getClassName());
        Phone.startRequestedServices();
        Phone.run(300);
        String cid = PushManager.getInstance().getClientid(app);
        // The server's entry for this client id must list the stored host's id and nothing else.
        assertEquals(Collections.singletonList(ID), server.getPushClients().get(cid));
        // Sends both halves of a back press, as the hardware key would.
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
        // The 2.5 s gives the address lookup time to store the server's ip and port on the device,
        // and the online check time to finish.
        Phone.run(2500);
        Device stored = DeviceDao.getDeviceByDid(ID);
        assertEquals("127.0.0.1", stored.getIp());
        assertEquals(server.getPort(), stored.getPort());
        // The host's online check (comm1) brings its arm state to the listed device.
        assertEquals(2, ((Device) list.getItemAtPosition(0)).getState());
        // The camera is stored only after the list was filled, so the pull must reload from the
        // database for two rows to appear.
        addCamera();
        pull((SwipeRefreshLayout) main.findViewById(R.id.swipeView));
        // Runs the refresh the pull posted before the row count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getChildCount());
        assertEquals("Home", text(row(list, ID), R.id.tv_alias));
        // A further second lets the per-row state queries answer and their texts be drawn.
        Phone.run(1000);
        assertEquals(app.getString(R.string.arming), text(row(list, ID), R.id.tv_state));
        assertEquals(app.getString(R.string.online), text(row(list, CAM), R.id.tv_state));
    }

    @Test
    public void addOpensTheTypeScreenAndTheListShowsTheNewCamera() throws Exception {
        MainActivity main = start();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add_device));
        DeviceTypeActivity types = Robolectric.buildActivity(DeviceTypeActivity.class, next(main)).setup().get();
        // text1 is expected to lead to the host add screen and text2 to the camera add screen;
        // next reads each tap's intent.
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
        // Robolectric does not deliver results by itself, so the add screen's result is handed to
        // the type screen, which must then finish main and start a new list screen.
        shadowOf(types).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        assertTrue(main.isFinishing());
        // The intent the type screen started next is used to build the new list screen.
        MainActivity again = start(next(types));
        ListView list = (ListView) again.findViewById(R.id.list_view);
        assertEquals("Front door", text(row(list, CAM), R.id.tv_alias));
    }

    /**
     * Menu items used below: 1 renames and 2 copies the mac for a host, and for a camera 2 opens
     * messages and 0 deletes after a confirmation.
     */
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
        // The copied mac is expected with a colon after every two characters.
        assertEquals("A0:B1:C2:D3:E4:F5", clip.getText().toString());

        pickAfterLongPress(list, CAM, 2);
        Intent msgs = next(main);
        assertEquals(IpcMsgActivity.class.getName(), msgs.getComponent().getClassName());
        assertEquals(CAM, msgs.getStringExtra("_did"));

        // Only the positive button of the confirmation removes the camera, leaving the host as the
        // single row.
        press(pickAfterLongPress(list, CAM, 0), DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, DeviceDao.getAllDevice().size());
        assertEquals(1, list.getChildCount());
    }

    /**
     * With 9999 stored, the tap must bring up InputPassDialog. Entering 1234 must save that
     * password and open IscMainActivity with the device as an extra, and neither password may
     * appear in log lines under that tag.
     */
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
        for (ShadowLog.LogItem line : ShadowLog.getLogsForTag("-----登录安防主机-----")) {
            assertFalse(line.msg, line.msg.contains("9999") || line.msg.contains("1234"));
        }

        tap(list, CAM);
        Intent live = next(main);
        assertEquals(IpcPlayActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(CAM, live.getStringExtra("_did"));
        // The live-view intent must carry a user id above 0; -1 is only the default returned when
        // the extra is absent.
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
        // The test taps the server text five times before it expects the server settings intent.
        for (int i = 0; i < 5; i++) {
            push.findViewById(R.id.tv_server).performClick();
        }
        IscServerSetActivity servers = Robolectric.buildActivity(IscServerSetActivity.class, next(push)).setup().get();
        assertEquals("127.0.0.1", text(servers.getWindow().getDecorView(), R.id.server_ip));
        type(servers, R.id.push_port, "8016");
        servers.onOptionsItemSelected(new RoboMenuItem(R.id.menu_ok));
        assertTrue(servers.isFinishing());
        // The push URL is built from the saved push ip and the new port 8016.
        assertEquals("http://127.0.0.1:8016/WebPush.asmx?wsdl", T2App.getPushUrl());
    }

    @Test
    public void updateCheckShowsTheNewerVersionAndDownloadsIt() throws Exception {
        // The fourth argument is the text the offer dialog is expected to show.
        server.setAppVersion(2, "1.1", "", "Faster alarms");
        MainActivity main = start();
        aboutTab(main).findViewById(R.id.about_update).performClick();
        Phone.run(800);
        android.support.v7.app.AlertDialog offer = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals("Faster alarms", ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        // Here the negative button is the one expected to start the download.
        press(offer, DialogInterface.BUTTON_NEGATIVE);
        Phone.run(800);
        Intent install = next(main);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The updater keeps the storage path of the test that first loaded it: the file is the one installed.
        File apk = new File(install.getData().getPath());
        assertEquals("t2-1.1.apk", apk.getName());
        // The file's bytes must equal what the server serves for version 1.1, code 2.
        assertEquals("t2 1.1 (2)\n", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
    }

    @Test
    public void pushesShowNotificationsThatOpenTheHostAndNoPayloadOpensCameraAlarm() throws Exception {
        storeHost();
        host.addPart(1, "0A0B0C", "Hall", 0, 0);
        start();
        Phone.run(300);
        String cid = PushManager.getInstance().getClientid(app);
        // The alarm from part 0A0B0C and the state answer must each make the server queue one push
        // for this client, giving the count of 2 below.
        host.raiseAlarm("0A0B0C");
        host.answer("{\"command\":\"comm6\",\"sa_ctrl\":\"2\"}");
        List<String> pushes = server.takePushes(cid);
        assertEquals(2, pushes.size());
        for (String p : pushes) {
            // Each queued push is fed to the app as the push broadcast it would receive.
            push(p.getBytes("UTF-8"));
        }
        ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Notification ids 123 and 1 are expected for the alarm push and the arm push.
        assertEquals("Alarm", shadowOf(nm.getNotification(123)).getContentTitle().toString());
        assertEquals("Arm", shadowOf(nm.getNotification(1)).getContentTitle().toString());
        PendingIntent open = nm.getNotification(123).contentIntent;
        Intent hostScreen = shadowOf(open).getSavedIntent();
        // The alarm notification's saved intent must build a host screen titled with the stored
        // alias.
        IscMainActivity host = Robolectric.buildActivity(IscMainActivity.class, hostScreen).setup().get();
        assertEquals("Home", text(host.getWindow().getDecorView(), R.id.title));

        // A broadcast with no payload must start IpcAlarmNotificationActivity, which is then built
        // to check that it starts up.
        push(null);
        Intent popUp = shadowOf(app).getNextStartedActivity();
        assertEquals(IpcAlarmNotificationActivity.class.getName(), popUp.getComponent().getClassName());
        Robolectric.buildActivity(IpcAlarmNotificationActivity.class, popUp).setup();
    }

    /**
     * OTHER is stored with port 0. ID's row must still get state 2 from its own check, whichever
     * position that row lands in.
     */
    @Test
    public void eachListedHostGetsItsOwnOnlineCheck() throws Exception {
        host.answer("{\"command\":\"comm6\",\"sa_ctrl\":\"2\"}");
        storeHost();
        storeHost(OTHER, 0);
        ListView list = (ListView) start().findViewById(R.id.list_view);
        Phone.run(2500);
        assertEquals(2, ((Device) list.getItemAtPosition(position(list, ID))).getState());
    }

    @Test
    public void aLateStateReplyStaysOutOfTheRowNowShowingAnotherHost() throws Exception {
        // Holds the web server's reply for ID until it is counted down, so the answer arrives
        // after the deletion.
        CountDownLatch answer = new CountDownLatch(1);
        // Port null places each host at the web server's own port; ID's state reply is 1 and every
        // other host's is 0.
        HttpServer web = web(null, "1," + ID, answer);
        storeHost(ID, web.getAddress().getPort());
        storeHost(OTHER, web.getAddress().getPort());
        MainActivity main = start();
        ListView list = (ListView) main.findViewById(R.id.list_view);
        // A pull asks each host's state again; the first host is deleted before its answer comes.
        pull((SwipeRefreshLayout) main.findViewById(R.id.swipeView));
        shadowOf(Looper.getMainLooper()).idle();
        press(pickAfterLongPress(list, ID, 0), DialogInterface.BUTTON_POSITIVE);
        answer.countDown();
        Phone.run(1000);
        // OTHER now fills the row ID had, and it must show the text for its own answer 0, not ID's
        // late answer.
        assertEquals(app.getString(R.string.disarming), text(row(list, OTHER), R.id.tv_state));
        web.stop(0);
    }

    @Test
    public void aServerErrorTextOrEmptyPortShowsTheHostOfflineWithoutCrashing() throws Exception {
        final List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
        // Records exceptions from any thread instead of letting them end the run; the old handler
        // is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            // The address lookup returns an empty port and the state reply is plain text. The row
            // must read offline, and no thread may throw.
            HttpServer web = web("", "Service busy", new CountDownLatch(0));
            storeHost(ID, web.getAddress().getPort());
            ListView list = (ListView) start().findViewById(R.id.list_view);
            Phone.run(1000);
            assertEquals(app.getString(R.string.disonline), text(row(list, ID), R.id.tv_state));
            assertEquals(Collections.emptyList(), crashes);
            web.stop(0);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(was);
        }
    }

    @Test
    public void aLoginReplyAfterLeavingTheListIsDropped() throws Exception {
        storeHost();
        ActivityController<MainActivity> c = controller(new Intent(app, MainActivity.class));
        tap((ListView) c.get().findViewById(R.id.list_view), ID);
        c.pause().stop().destroy(); // the user leaves before the host answers
        Phone.run(1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8)); // the no-answer timer
        // No host screen may start after the list screen was destroyed.
        assertNull(next(c.get()));
    }

    /**
     * Text carrying the prefix but no JSON after it must appear unchanged as the content of
     * notification 123.
     */
    @Test
    public void aPushWithThePrefixButNoJsonShowsItsText() throws Exception {
        push("小安警醒-host offline".getBytes("UTF-8"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("小安警醒-host offline", shadowOf(shadowOf(nm).getNotification(123)).getContentText().toString());
    }

    @Test
    public void smartConfigAsksToJoinWifiAndASecondTapStopsIt() throws Exception {
        // Wi-Fi is on but the phone has joined no network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        ActivityController<EsptouchActivity> c = Robolectric.buildActivity(EsptouchActivity.class).setup();
        EsptouchActivity config = c.get();
        // Looks up the dialog named simple_dialog that the screen brings up while no network is
        // joined.
        dialogView(config, "simple_dialog");
        Phone.joinWifi("Home", "00:11:22:33:44:55");
        // Pausing and resuming makes the screen read the network again, which fills the SSID
        // field.
        c.pause().resume();
        assertEquals("Home", text(config.getWindow().getDecorView(), R.id.et_ssid));
        // Started with the id and the Wi-Fi password typed below; it is stopped in finally even
        // when an assert fails.
        SmartConfigDevice device = new SmartConfigDevice(ID, "homepass");
        device.start();
        try {
            type(config, R.id.et_pwd, "homepass");
            View share = config.findViewById(R.id.btn_share);
            share.performClick();
            share.performClick(); // stopped before its answer is shown
            Phone.run(1000);
            // The stopped first run must leave the screen open; only the run from the third tap
            // finishes it.
            assertFalse(config.isFinishing());
            share.performClick();
            Phone.run(1000);
            assertTrue(config.isFinishing());
        } finally {
            device.stop();
        }
    }

    /**
     * Long non-ASCII update text must reach the offer dialog whole. The check is started directly
     * through AppVersionUpdate, with false as its second argument.
     */
    @Test
    public void updateWithoutCheckDialogShowsLongInfoWholeAndDownloads() throws Exception {
        String info = new String(new char[1100]).replace('\0', '警');
        server.setAppVersion(2, "1.1", info, info);
        MainActivity main = start();
        new AppVersionUpdate(main, false).exec("http://127.0.0.1:" + server.getPort() + "/api/Smart/AppVersion");
        Phone.run(800);
        android.support.v7.app.AlertDialog offer = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(info, ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        press(offer, DialogInterface.BUTTON_NEGATIVE);
        Phone.run(800);
        assertEquals(Intent.ACTION_VIEW, next(main).getAction());
    }

    /**
     * Sends the broadcast the push SDK would: action extra 10001 and the payload bytes, limited to
     * this app's package. It then idles so receivers run before the caller asserts.
     */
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
        return controller(intent).get();
    }

    private static ActivityController<MainActivity> controller(Intent intent) throws Exception {
        // The service comes up while the screen is shown, before its list is laid out.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).create();
        Phone.startRequestedServices();
        // Carries the lifecycle on to visible, so the list is laid out and its rows can be found.
        return c.start().postCreate(null).resume().visible();
    }

    /** A host at the web server on that port (as its address lookup left it; 0: none). */
    private static void storeHost(String did, int port) {
        Device d = new Device();
        d.setDid(did);
        // The did doubles as mac and alias, so rows and lookups use the same string.
        d.setMac(did);
        d.setAlias(did);
        d.setPass("1234");
        d.setType(1);
        d.setIp("127.0.0.1");
        d.setPort(port);
        DeviceDao.add(d);
    }

    /**
     * A web server the user set (server settings): it places each host at itself on port (its own when null)
     * and answers state queries "0,mac", the host ID's with idState once idAnswer is counted down.
     */
    private static HttpServer web(final String port, final String idState, final CountDownLatch idAnswer) throws IOException {
        // Bound to loopback on a free port. The cached pool lets the held ID reply wait without
        // blocking other requests.
        final HttpServer web = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        web.setExecutor(Executors.newCachedThreadPool());
        web.createContext("/", ex -> {
            // Takes the first mac= or macs= value made of word characters. A missing query becomes
            // the text null, which matches nothing and gives an empty mac.
            Matcher m = Pattern.compile("macs?=(\\w+)").matcher(String.valueOf(ex.getRequestURI().getQuery()));
            String mac = m.find() ? m.group(1) : "", reply = "0," + mac;
            if (ex.getRequestURI().getPath().endsWith("AccessServer")) {
                reply = "{\"errcode\":\"0\",\"data\":[{\"MAC\":\"" + mac + "\",\"Ip\":\"127.0.0.1\",\"ControlPort\":\""
                        + (port != null ? port : web.getAddress().getPort()) + "\"}]}";
            } else if (mac.equals(ID)) {
                try {
                    // Waits at most 10 s; after that the held reply is sent anyway.
                    idAnswer.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    return;
                }
                reply = idState;
            }
            byte[] b = reply.getBytes("UTF-8");
            // The length is the UTF-8 byte count, not the character count.
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        web.start();
        // Saves the server port setting so the app sends its requests here.
        T2App.sp.edit().putInt(T2App.SP_KEY_ISC_SERVER_PORT, web.getAddress().getPort()).commit();
        return web;
    }

    /**
     * Switches to tab 1 and idles so the About fragment is attached; the root view of about_desc
     * is then used to find its rows.
     */
    private static View aboutTab(MainActivity main) {
        FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        return main.findViewById(R.id.about_desc).getRootView();
    }

    /**
     * Pops the next started activity intent, or null when there is none.
     */
    private static Intent next(android.app.Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private static void type(android.app.Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static void addCamera() {
        DeviceDao.add(new Device("Front door", CAM, "", "admin", "123456", "", 0, 1));
    }

    /**
     * Matches the did text only among laid-out children, so rows scrolled out of view are not
     * found, and a missing row fails the test.
     */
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
        // Passes the row's index as both position and id.
        list.performItemClick(list.getChildAt(i), i, i);
    }

    /** Holds a finger on the row until the menu comes up, then picks item n; returns the next dialog. */
    private static AlertDialog pickAfterLongPress(ListView list, String did, int n) {
        View r = row(list, did);
        long t = SystemClock.uptimeMillis();
        // The touch point is the row's centre in list coordinates.
        float x = r.getLeft() + r.getWidth() / 2f, y = r.getTop() + r.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advances the main looper past the long-press timeout plus 200 ms, so the long press
        // fires while the finger is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(n);
        shadowOf(Looper.getMainLooper()).idle();
        // The latest alert after the pick is the dialog the item opened, or the menu itself when
        // the item opened none.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps a button of an alert dialog; the dialog hands the click on through the main thread. */
    private static void press(Dialog d, int which) {
        // Handles both the framework and the support AlertDialog; any other Dialog type fails the
        // cast.
        Button b = d instanceof AlertDialog ? ((AlertDialog) d).getButton(which) : ((android.support.v7.app.AlertDialog) d).getButton(which);
        b.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
