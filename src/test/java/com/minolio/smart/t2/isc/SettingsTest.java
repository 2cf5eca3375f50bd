/*
 * Opens each settings screen from the host screen's menu, checks the values loaded from the host,
 * changes some of them, saves with menu_ok, then reads the host's stored settings. screen opens
 * the host screen and then a first settings screen; next opens further screens from any activity.
 * set, text, confirm and toast keep the tests short. Later tests stop the host and its relay to
 * check load and save failures, and drive a screen's lifecycle while replies are still on the way.
 * The last two change the host password and decode the QR code bitmap.
 */
package com.minolio.smart.t2.isc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.minolio.smart.t2.Phone;
import com.minolio.smart.t2.R;
import com.minolio.smart.t2.activity.MainActivity;
import com.minolio.smart.t2.activity.isc.IscMainActivity;
import com.minolio.smart.t2.dao.DeviceDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The host's settings screens, its password and its QR code, each from the host screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends HostRun {

    /**
     * The host screen set by screen or openHost; next and changePassword open further screens and
     * dialogs from it.
     */
    private IscMainActivity a;

    /** The host screen's menu entry, and the screen it opens with the host's answer. */
    private Activity screen(int entry) throws Exception {
        a = openHost();
        return next(a, entry);
    }

    private static Activity next(Activity from, int entry) throws Exception {
        from.onOptionsItemSelected(new RoboMenuItem(entry));
        // start returns the screen the menu entry launched; the 300 ms run lets it load its values
        // from the host before the caller reads them.
        Activity s = start(from);
        Phone.run(300);
        return s;
    }

    private static String text(Activity s, int id) {
        return ((TextView) s.findViewById(id)).getText().toString();
    }

    private static void set(Activity s, int id, String text) {
        ((TextView) s.findViewById(id)).setText(text);
    }

    private static void confirm(Activity s) throws Exception {
        s.onOptionsItemSelected(new RoboMenuItem(R.id.menu_ok));
        Phone.run(300);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void systemSettings() throws Exception {
        Activity s = screen(R.id.menu_sys);
        // Values loaded from the host's settings.
        assertEquals("3", text(s, R.id.et_siren));
        assertEquals("V1.0", text(s, R.id.tv_isc_version));
        assertEquals("22", text(s, R.id.et_arm_time_m));
        set(s, R.id.et_arm_delay, "300");
        // With et_arm_delay at 300, outside 0 to 255, confirm must set input_0_255 as the field's
        // error instead of saving.
        confirm(s);
        assertEquals(s.getString(R.string.input_0_255), ((EditText) s.findViewById(R.id.et_arm_delay)).getError());
        set(s, R.id.et_arm_delay, "45");
        ((CheckBox) s.findViewById(R.id.cb_time_auto)).setChecked(true);
        set(s, R.id.et_arm_time_m, "7");
        set(s, R.id.et_arm_time_s, "5");
        // With 45 and the auto time 7 and 5, the host stores delay 45, auto arm "7:5" and control
        // 1.
        confirm(s);
        assertEquals(s.getString(R.string.setting_ok), toast());
        assertEquals("45 7:5 1", host.getSetting("sa_delayexit") + " " + host.getSetting("sa_autoarm") + " " + host.getSetting("sa_autoarmdisarmctrl"));
    }

    @Test
    public void cmsSettingsAndTheExpertScreen() throws Exception {
        Activity s = screen(R.id.menu_cms);
        assertEquals("D3E4F5", text(s, R.id.et_id));
        s.findViewById(R.id.tv_ip).performClick();
        // Item 1 of the server list picks the ip_usa address; with port 7001 the host stores
        // ip_usa:7001.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        set(s, R.id.et_port, "7001");
        confirm(s);
        assertEquals(s.getString(R.string.setting_ok), toast());
        assertEquals(s.getString(R.string.ip_usa) + ":7001", host.getSetting("sa_cmsip") + ":" + host.getSetting("sa_cmsport"));
        s.findViewById(R.id.btn_expert_setting).performClick();
        Activity expert = start(s);
        Phone.run(300);
        // The expert screen loads the address just saved and can replace it with a free-form one.
        assertEquals(s.getString(R.string.ip_usa), text(expert, R.id.et_ip));
        set(expert, R.id.et_ip, "10.0.0.9");
        confirm(expert);
        assertEquals("10.0.0.9", host.getSetting("sa_cmsip"));
    }

    @Test
    public void phoneAndSmsNumbers() throws Exception {
        Activity s = screen(R.id.menu_tel);
        set(s, R.id.et_tel1, "5551234");
        set(s, R.id.et_sms2, "5559876");
        // Only tel1 and sms2 were filled, so the host's first phone number and second SMS number
        // are checked.
        confirm(s);
        assertEquals(s.getString(R.string.setting_ok), toast());
        assertEquals("5551234 5559876", host.getTele()[0] + " " + host.getSms()[1]);
        // Reopening the screen reads the numbers back from the host.
        Activity again = next(a, R.id.menu_tel);
        assertEquals("5551234", text(again, R.id.et_tel1));
    }

    @Test
    public void hostWifi() throws Exception {
        // The queued comm1001 answer is what the screen shows as the current network.
        host.answer("{\"command\":\"comm1001\",\"ssid\":\"Old\",\"password\":\"oldpass\"}");
        host.addNetwork("Home", -55);
        Activity s = screen(R.id.menu_wifi);
        assertEquals("Old", text(s, R.id.tv_ssid));
        s.findViewById(R.id.to_wifi).performClick();
        // to_wifi hands over to the system network picker through its intent action.
        assertEquals("android.net.wifi.PICK_WIFI_NETWORK", shadowOf(s).getNextStartedActivity().getAction());
        s.findViewById(R.id.btn_wifi).performClick();
        Phone.run(300);
        // btn_wifi lists the host's scanned networks in a dialog, where row 0 is "Home".
        ListView networks = (ListView) findView(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), ListView.class, null);
        networks.performItemClick(networks.getAdapter().getView(0, null, networks), 0, 0);
        set(s, R.id.et_pwd, "homepass");
        confirm(s);
        // A successful Wi-Fi save finishes the screen.
        assertTrue(s.isFinishing());
        assertEquals("Home homepass", host.getWifiSsid() + " " + host.getWifiPassword());
    }

    @Test
    public void accessPoint() throws Exception {
        host.checkModel(); // a request for the other model is refused
        Activity s = screen(R.id.menu_ap);
        // Defaults loaded from the host.
        assertEquals("ISC-E4F5 12345678", text(s, R.id.et_ssid) + " " + text(s, R.id.et_pwd));
        set(s, R.id.et_ssid, "MyAP");
        set(s, R.id.et_pwd, "short");
        // A 5-letter password is shorter than 8 and must be refused with wifi_pwd_is_8; 8 letters
        // pass.
        confirm(s);
        assertEquals(s.getString(R.string.wifi_pwd_is_8), toast());
        set(s, R.id.et_pwd, "abcdefgh");
        confirm(s);
        assertTrue(s.isFinishing());
        assertEquals("MyAP abcdefgh", host.getApSsid() + " " + host.getApPassword());
    }

    /** The host and its relay can no longer be reached: a request fails after the app's three UDP tries. */
    private void hostGone() {
        host.stop();
        server.stop();
    }

    /** Three UDP tries of 1 s each, and some room. */
    private static final long GIVE_UP = 4000;

    private static void assertLoadError(Activity s) {
        // Looks for the load_err text in the dialog shown under the tag simple_dialog.
        assertNotNull(findView(dialogView((FragmentActivity) s, "simple_dialog"), TextView.class, s.getString(R.string.load_err)));
    }

    private static void assertSaveFails(Activity s) throws Exception {
        // Clears earlier toasts so that only a toast from this save can match setting_err.
        ShadowToast.reset();
        s.onOptionsItemSelected(new RoboMenuItem(R.id.menu_ok));
        Phone.run(GIVE_UP);
        assertEquals(s.getString(R.string.setting_err), toast());
    }

    @Test
    public void cmsScreensTellWhenTheHostIsGone() throws Exception {
        Activity s = screen(R.id.menu_cms);
        s.findViewById(R.id.btn_expert_setting).performClick();
        Activity expert = start(s);
        Phone.run(300);
        hostGone();
        // The expert screen first, then the CMS screen below it: both saves must fail, and
        // reopening both must show the load error.
        assertSaveFails(expert);
        assertSaveFails(s);
        Activity again = next(a, R.id.menu_cms);
        Phone.run(GIVE_UP);
        assertLoadError(again);
        again.findViewById(R.id.btn_expert_setting).performClick();
        expert = start(again);
        Phone.run(GIVE_UP);
        assertLoadError(expert);
    }

    @Test
    public void systemAndPhoneScreensTellWhenTheHostIsGone() throws Exception {
        Activity s = screen(R.id.menu_sys);
        hostGone();
        assertSaveFails(s);
        Activity tel = next(a, R.id.menu_tel);
        Phone.run(GIVE_UP);
        assertLoadError(tel);
    }

    @Test
    public void phoneScreenTakesARefusal() throws Exception {
        host.refuse("comm4");
        Activity s = screen(R.id.menu_tel);
        assertEquals("", text(s, R.id.et_tel1));
    }

    @Test
    public void relayGoneShowsTheLoadError() throws Exception {
        host.stop(); // off the LAN: the login goes through the server's relay
        a = openHost();
        awaitBroadcasts();
        // The relay stops only after the login succeeded, so just the AP screen's load fails.
        server.stop();
        Activity s = next(a, R.id.menu_ap);
        Phone.run(GIVE_UP);
        assertLoadError(s);
        awaitBroadcasts();
    }

    /** The menu entry's screen, with its controller to play the phone's part when the user leaves it. */
    @SuppressWarnings("unchecked")
    private ActivityController<Activity> open(int entry) throws Exception {
        a.onOptionsItemSelected(new RoboMenuItem(entry));
        Intent i = shadowOf(a).getNextStartedActivity();
        // Builds the started screen through a controller, so the test can later pause, stop and
        // restart it.
        ActivityController<Activity> c = Robolectric.buildActivity((Class<Activity>) Class.forName(i.getComponent().getClassName()), i).setup();
        Phone.run(300);
        return c;
    }

    /** The user leaves (Home) while the Wi-Fi list, the Wi-Fi save and the access point save are under way. */
    @Test
    public void repliesAfterTheUserLeftDoNotCrash() throws Exception {
        host.addNetwork("Home", -55);
        a = openHost();
        ActivityController<Activity> wifi = open(R.id.menu_wifi);
        Activity s = wifi.get();
        s.findViewById(R.id.btn_wifi).performClick();
        // The screen is stopped and its state saved while the network scan is pending; the reply
        // arrives during the run, then the screen comes back.
        wifi.pause().stop().saveInstanceState(new Bundle());
        Phone.run(300);
        wifi.restart().resume();
        ListView networks = (ListView) findView(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), ListView.class, null);
        networks.performItemClick(networks.getAdapter().getView(0, null, networks), 0, 0);
        set(s, R.id.et_pwd, "homepass");
        s.onOptionsItemSelected(new RoboMenuItem(R.id.menu_ok));
        // The same for the Wi-Fi save, and below for the access point: the reply must still finish
        // the screen after it was stopped.
        wifi.pause().stop().saveInstanceState(new Bundle());
        Phone.run(300);
        assertTrue(s.isFinishing());
        ActivityController<Activity> ap = open(R.id.menu_ap);
        set(ap.get(), R.id.et_pwd, "abcdefgh");
        ap.get().onOptionsItemSelected(new RoboMenuItem(R.id.menu_ok));
        ap.pause().stop().saveInstanceState(new Bundle());
        Phone.run(300);
        assertTrue(ap.get().isFinishing());
    }

    private void changePassword(String old, String now) throws Exception {
        a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_pass));
        ((EditText) dialogView(a, "ModPassDialog").findViewById(R.id.et_old)).setText(old);
        ((EditText) dialogView(a, "ModPassDialog").findViewById(R.id.et_new)).setText(now);
        press(a, "ModPassDialog", R.string.confirm);
        Phone.run(300);
    }

    @Test
    public void passwordChangeThenLogin() throws Exception {
        a = openHost();
        // The wrong old password 0000 gives pass_error and the host keeps 1234; with 1234 both the
        // host and the stored device take 4321.
        changePassword("0000", "4321");
        assertEquals(a.getString(R.string.pass_error), toast());
        assertEquals("1234", host.getPassword());
        changePassword("1234", "4321");
        assertEquals(a.getString(R.string.mod_pass_ok), toast());
        assertEquals("4321", host.getPassword());
        assertEquals("4321", DeviceDao.getDeviceByDid(ID).getPass());
        // A fresh start of the app logs in with the stored 4321: tapping the first device must
        // open the host screen.
        MainActivity main = startApp();
        ((ListView) main.findViewById(R.id.list_view)).performItemClick(null, 0, 0);
        Phone.run(300);
        assertTrue(start(main) instanceof IscMainActivity);
    }

    @Test
    public void qrCodeScreenShowsIdAndPassword() throws Exception {
        Activity s = screen(R.id.menu_qr);
        assertEquals(ID, text(s, R.id.tv_did));
        Bitmap qr = ((BitmapDrawable) ((ImageView) s.findViewById(R.id.iv_qr)).getDrawable()).getBitmap();
        // Copies the shown bitmap's pixels into ZXing's luminance source and decodes the QR text.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        // The QR text is Base64 of the device id and password joined by a comma.
        assertEquals(ID + ",1234", new String(Base64.decode(text, Base64.DEFAULT)));
    }
}
