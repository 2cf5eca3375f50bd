/*
 * Drives the add-camera flow through the screens a user would pass: the main screen's add menu,
 * the device type screen, then the add screen, where each refusal is checked before the camera is
 * finally saved. Robolectric does not launch a started activity itself, so each screen is built
 * from the intent the one before it started, read with getNextStartedActivity. Id lookups and
 * password checks go to the SmartServer and LanCameras, and Phone.run gives their replies time to
 * arrive before a toast or the DeviceDao is read. The steps build on each other: the scanned id is
 * the one found unknown, and the LAN pick then overwrites both name and id.
 */
package com.minolio.smart.t2.ipc;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.minolio.smart.t2.Phone;
import com.minolio.smart.t2.R;
import com.minolio.smart.t2.activity.DeviceTypeActivity;
import com.minolio.smart.t2.activity.MainActivity;
import com.minolio.smart.t2.activity.ipc.IpcAddActivity;
import com.minolio.smart.t2.dao.DeviceDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.eiibio.api.zxing.CaptureActivity;
import hsl.p2pipcam.nativecaller.LanCameras;
import standin.SmartServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding a camera, from the device list's add menu, verified through the camera SDK. */
@RunWith(RobolectricTestRunner.class)
public class IpcAddTest {
    private SmartServer server;

    @Before
    public void setUp() throws Exception {
        // No camera is stored here, unlike in Cameras, so DeviceDao holds nothing for the id until
        // the add succeeds.
        LanCameras.reset();
        Phone.forgetDevices();
        server = new SmartServer();
        server.start();
        Phone.useServer(server);
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, whether it passed or failed, so the next test can
        // start its own server.
        server.stop();
    }

    @Test
    public void addCamera() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Phone.startRequestedServices();
        // The intent started here is consumed by getNextStartedActivity just below, so each
        // started screen is read once.
        shadowOf(main).clickMenuItem(R.id.menu_add_device);
        DeviceTypeActivity type = Robolectric.buildActivity(DeviceTypeActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // text2 on the type screen is the choice that leads to IpcAddActivity, as the next step
        // builds it from that intent.
        type.findViewById(R.id.text2).performClick();
        Intent toAdd = shadowOf(type).getNextStartedActivity();
        IpcAddActivity add = Robolectric.buildActivity(IpcAddActivity.class, toAdd).setup().get();
        EditText name = (EditText) add.findViewById(R.id.et_dname), did = (EditText) add.findViewById(R.id.et_did);
        EditText pwd = (EditText) add.findViewById(R.id.et_dpwd);

        // An empty name, then an empty id, is refused with its message.
        shadowOf(add).clickMenuItem(R.id.menu_add_ok);
        // With every field empty, only the name is flagged; the id error shows on the second
        // press, after a name is filled in, so the name is validated first.
        assertEquals(add.getString(R.string.input_dname), String.valueOf(name.getError()));
        name.setText("Porch");
        shadowOf(add).clickMenuItem(R.id.menu_add_ok);
        assertEquals(add.getString(R.string.input_did), String.valueOf(did.getError()));

        // The id from a QR scan.
        add.findViewById(R.id.scan).performClick();
        // The scan screen is started for a result; IntentForResult keeps the intent so
        // receiveResult can route the answer back to the add screen.
        ShadowActivity.IntentForResult scan = shadowOf(add).getNextStartedActivityForResult();
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        // The test types the code into the capture screen's second child and clicks its third,
        // which finishes with the code as its result.
        ViewGroup root = (ViewGroup) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) root.getChildAt(1)).setText("IPCM-100009-ZZZZZ");
        root.getChildAt(2).performClick();
        // Delivers the capture screen's result code and data to the add screen as its activity
        // result, which fills the id field.
        shadowOf(add).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertEquals("IPCM-100009-ZZZZZ", did.getText().toString());

        // That id is no camera's.
        shadowOf(add).clickMenuItem(R.id.menu_add_ok);
        // Lets the server's answer for the scanned id arrive before the toast is read.
        Phone.run(600);
        assertEquals(add.getString(R.string.err_id), ShadowToast.getTextOfLatestToast());

        // The LAN search list fills name and id.
        add.findViewById(R.id.lan).performClick();
        // Waits for the LAN search callbacks, then idles the main looper five seconds so posted
        // and delayed UI work runs and the result dialog shows.
        LanCameras.awaitCallbacks();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        ListView found = null;
        // Takes the ListView of whichever dialog fragment is showing; if none shows, found stays
        // null and the count check below throws.
        for (Fragment f : add.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().isShowing()) {
                found = Cameras.find(((DialogFragment) f).getDialog().getWindow().getDecorView(), ListView.class);
            }
        }
        // Three cameras answer the search; the first is the one with name Front door and id
        // IPCM-100001-ABCDE.
        assertEquals(3, found.getCount());
        found.performItemClick(null, 0, 0);
        assertEquals("Front door", name.getText().toString());
        assertEquals("IPCM-100001-ABCDE", did.getText().toString());

        // A wrong password.
        ((EditText) add.findViewById(R.id.et_duser)).setText("admin");
        pwd.setText("wrong");
        shadowOf(add).clickMenuItem(R.id.menu_add_ok);
        Phone.run(600);
        assertEquals(add.getString(R.string.user_pass_err), ShadowToast.getTextOfLatestToast());
        // A refused password stores nothing under the id.
        assertNull(DeviceDao.getDeviceByDid("IPCM-100001-ABCDE"));

        // The right one: saved, and listed online in the list the restarted main screen shows.
        pwd.setText("123456");
        shadowOf(add).clickMenuItem(R.id.menu_add_ok);
        Phone.run(600);
        // A successful save finishes the add screen.
        assertTrue(add.isFinishing());
        assertEquals("Front door", DeviceDao.getDeviceByDid("IPCM-100001-ABCDE").getAlias());
        // The add screen's result is handed to the type screen, which then finishes the first main
        // screen and starts a new one.
        shadowOf(type).receiveResult(toAdd, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        assertTrue(main.isFinishing());
        MainActivity main2 = Robolectric.buildActivity(MainActivity.class, shadowOf(type).getNextStartedActivity()).setup().get();
        // Gives the new main screen time to connect, so row 0 shows as online.
        Phone.run(600);
        ListView list = (ListView) main2.findViewById(R.id.list_view);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Front door", ((TextView) row.findViewById(R.id.tv_alias)).getText().toString());
        assertEquals(main2.getString(R.string.online), ((TextView) row.findViewById(R.id.tv_state)).getText().toString());
    }
}
