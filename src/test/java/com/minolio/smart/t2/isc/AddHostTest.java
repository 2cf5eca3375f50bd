package com.minolio.smart.t2.isc;

import android.app.Activity;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ListView;

import com.minolio.smart.t2.Phone;
import com.minolio.smart.t2.R;
import com.minolio.smart.t2.activity.DevWifiActivity;
import com.minolio.smart.t2.activity.MainActivity;
import com.minolio.smart.t2.activity.isc.IscAddActivity;
import com.minolio.smart.t2.bean.Device;
import com.minolio.smart.t2.dao.DeviceDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.SmartConfigDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Adding a host: typed, from the LAN search, a QR scan, the device's Wi-Fi setup and smart config. */
@RunWith(RobolectricTestRunner.class)
public class AddHostTest extends HostRun {

    /**
     * All three are set by openAddScreen; types is the host-type list between main and add.
     */
    private MainActivity main;
    private Activity types;
    private IscAddActivity add;

    /** Main screen, Add, the host type: the add screen. */
    private void openAddScreen() throws Exception {
        // The add menu item on main starts the type list, and its first row starts the add screen.
        main = startApp();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add_device));
        types = start(main);
        types.findViewById(R.id.text1).performClick();
        add = (IscAddActivity) start(types);
    }

    private void type(int id, String text) {
        ((EditText) add.findViewById(id)).setText(text);
    }

    private CharSequence error(int id) {
        return ((EditText) add.findViewById(id)).getError();
    }

    /** Confirm (comm1) and the host's answer. */
    private void confirm() throws Exception {
        // Confirming sends the check to the host, so each call waits 300 ms for the answer.
        add.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add_ok));
        Phone.run(300);
    }

    /** The LAN search (comm0): answers come in for 6.5 s, then the list of hosts found. */
    private void search() throws Exception {
        // The search runs for 6.5 s of looper time, then 100 ms lets the list dialog show.
        add.findViewById(R.id.lan).performClick();
        Phone.run(300);
        shadowOf(add.getMainLooper()).idleFor(Duration.ofMillis(6500));
        Phone.run(100);
    }

    /** The scanner screen reads that text and hands it back. */
    private void scan(String text) throws Exception {
        // The scanner's first EditText takes the text and its Confirm button sends it back;
        // finishTo delivers the result.
        add.findViewById(R.id.scan).performClick();
        Activity scanner = start(add);
        ((EditText) findView(scanner.getWindow().getDecorView(), EditText.class, null)).setText(text);
        findView(scanner.getWindow().getDecorView(), android.widget.Button.class, "Confirm").performClick();
        finishTo(scanner, add);
    }

    private void assertAdded() {
        // Alias "Home", password "1234" and type 1 are also what storeHost writes.
        Device d = DeviceDao.getDeviceByDid(ID);
        assertEquals("Home", d.getAlias());
        assertEquals("1234", d.getPass());
        assertEquals(1, d.getType());
    }

    @Test
    public void refusesEmptyFieldsAndAnAddedId() throws Exception {
        // The host is stored first, so the last confirm meets the duplicate check even with the id
        // typed in lower case.
        storeHost();
        openAddScreen();
        // Empty fields are reported one at a time in order: name, id, password.
        confirm();
        assertEquals(add.getString(R.string.input_dname), error(R.id.et_dname));
        type(R.id.et_dname, "Office");
        confirm();
        assertEquals(add.getString(R.string.input_did), error(R.id.et_did));
        type(R.id.et_did, ID.toLowerCase());
        confirm();
        assertEquals(add.getString(R.string.input_dpwd), error(R.id.et_dpwd));
        type(R.id.et_dpwd, "1234");
        confirm();
        assertEquals(add.getString(R.string.device_has_add), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }

    @Test
    public void addsATypedHostCheckedByItsPassword() throws Exception {
        openAddScreen();
        type(R.id.et_dname, "Home");
        type(R.id.et_did, ID);
        // A wrong password must be refused by the host and must store nothing.
        type(R.id.et_dpwd, "0000");
        confirm();
        assertEquals(add.getString(R.string.verif_host_err), ShadowToast.getTextOfLatestToast());
        assertNull(DeviceDao.getDeviceByDid(ID));
        type(R.id.et_dpwd, "1234");
        confirm();
        assertAdded();
        // No log line may hold either password after a password word or "pwd=".
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.matches("(?s).*(password\\W+|pwd=)(0000|1234).*"));
        }
        // After the add screen finishes, a main screen started from the type list must show the
        // new host first.
        finishTo(add, types);
        MainActivity again = (MainActivity) start(types);
        Phone.run(100);
        ListView list = (ListView) again.findViewById(R.id.list_view);
        assertEquals(ID, ((Device) list.getItemAtPosition(0)).getDid());
    }

    @Test
    public void lanSearchFillsTheId() throws Exception {
        Phone.joinWifi("Home", "00:11:22:33:44:55");
        openAddScreen();
        search();
        pick(add, ID);
        assertEquals(ID, ((EditText) add.findViewById(R.id.et_did)).getText().toString());
        type(R.id.et_dname, "Home");
        type(R.id.et_dpwd, "1234");
        confirm();
        assertAdded();
        assertEquals("127.0.0.1", DeviceDao.getDeviceByDid(ID).getIp());
    }

    @Test
    public void qrScanFillsIdAndPassword() throws Exception {
        openAddScreen();
        // A link leaves the id empty. The Base64 form of "id,1234" fills both id and password, so
        // only the name is typed.
        scan("http://example.com/");
        assertEquals("", ((EditText) add.findViewById(R.id.et_did)).getText().toString());
        scan(Base64.encodeToString((ID + ",1234").getBytes(), Base64.NO_WRAP));
        type(R.id.et_dname, "Home");
        confirm();
        assertAdded();
    }

    @Test
    public void deviceWifiSetupReturnsTheId() throws Exception {
        // The host sees the home network while the phone is joined to the device's own network.
        host.addNetwork("Home", -55);
        Phone.joinWifi("ISC-E4F5", "A0:B1:C2:D3:E4:F5");
        openAddScreen();
        add.findViewById(R.id.wifiset).performClick();
        DevWifiActivity wifi = (DevWifiActivity) start(add);
        wifi.findViewById(R.id.btn_wifi).performClick();
        Phone.run(300);
        ListView networks = (ListView) findView(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), ListView.class, null);
        // Item 0 of the network dialog is picked, and the host must receive its name and the typed
        // password.
        networks.performItemClick(networks.getAdapter().getView(0, null, networks), 0, 0);
        ((EditText) wifi.findViewById(R.id.et_pwd)).setText("homepass");
        wifi.onOptionsItemSelected(new RoboMenuItem(R.id.menu_ok));
        Phone.run(300);
        assertEquals("Home", host.getWifiSsid());
        assertEquals("homepass", host.getWifiPassword());
        finishTo(wifi, add);
        assertEquals(ID, ((EditText) add.findViewById(R.id.et_did)).getText().toString());
    }

    @Test
    public void smartConfigThenLanSearch() throws Exception {
        // The smart config device is stopped in finally, even when an assertion fails.
        SmartConfigDevice device = new SmartConfigDevice(ID, "homepass");
        device.start();
        try {
            Phone.joinWifi("Home", "00:11:22:33:44:55");
            openAddScreen();
            add.findViewById(R.id.esptouch).performClick();
            Activity config = start(add);
            ((EditText) config.findViewById(R.id.et_pwd)).setText("homepass");
            config.findViewById(R.id.btn_share).performClick();
            // Within a second the device must have joined the home network.
            Phone.run(1000);
            assertEquals("Home", device.getJoinedSsid());
            finishTo(config, add);
            // Back on the add screen a LAN search follows, given the same 6.5 s as search().
            Phone.run(300);
            shadowOf(add.getMainLooper()).idleFor(Duration.ofMillis(6500));
            Phone.run(100);
            pick(add, ID);
            assertEquals(ID, ((EditText) add.findViewById(R.id.et_did)).getText().toString());
        } finally {
            device.stop();
        }
    }
}
