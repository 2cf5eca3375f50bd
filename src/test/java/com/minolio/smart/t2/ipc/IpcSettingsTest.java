package com.minolio.smart.t2.ipc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.minolio.smart.t2.Phone;
import com.minolio.smart.t2.R;
import com.minolio.smart.t2.activity.ipc.IpcDateActivity;
import com.minolio.smart.t2.activity.ipc.IpcSetListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import hsl.p2pipcam.nativecaller.LanCameras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera's settings list and its ten screens, opened from the gear of the camera's row: each
 * screen shows the camera's values, saves a change, and shows it again when opened anew.
 */
@RunWith(RobolectricTestRunner.class)
public class IpcSettingsTest {
    private Cameras cameras;
    /**
     * Set by every open and read by closes.
     */
    private IpcSetListActivity list;
    /**
     * Captured when the test object is built and restored in tearDown, since settings() changes
     * the default zone for the whole JVM.
     */
    private final TimeZone zone = TimeZone.getDefault();

    /**
     * One stage of a screen's check, given the freshly opened screen; each row's two stages run on
     * two separate openings.
     */
    interface Step {
        void on(Activity screen) throws Exception;
    }

    @Before
    public void setUp() throws Exception {
        cameras = new Cameras();
        // The camera must be running before any screen is opened.
        cameras.start();
    }

    @After
    public void tearDown() {
        // The zone is restored before the camera stops, so a failure in stop cannot leave the zone
        // changed.
        TimeZone.setDefault(zone);
        cameras.stop();
    }

    @Test
    public void settings() throws Exception {
        // An afternoon hour on the phone's clock, where a 12-hour time would show.
        int x = (int) ((15 - System.currentTimeMillis() / 3600000 % 24 + 35) % 24 - 11);
        // currentTimeMillis / 3600000 % 24 is the UTC hour h, and x = (15 - h + 35) % 24 - 11 lies
        // in -11..12 with h + x ≡ 15 (mod 24). For example, h = 9 gives 41 % 24 = 17, so x = 6 and
        // the local hour is 15.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", x)));
        // Each row holds the list item's id, the step for the first opening, and the step that
        // checks the saved values after reopening.
        Object[][] screens = {
            {R.id.sd, (Step) a -> {
                assertEquals("7580 M", text(a, R.id.tv_total));
                assertEquals("5120 M", text(a, R.id.tv_residue));
                ((CheckBox) a.findViewById(R.id.cb1)).setChecked(false);
                save(a, R.string.setting_ok);
                // The layout click asks to format the card, and the dialog's positive button
                // confirms it.
                a.findViewById(R.id.layout).performClick();
                ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                Phone.run(200);
                assertEquals(a.getString(R.string.fat_sd_success), ShadowToast.getTextOfLatestToast());
            }, (Step) a -> {
                assertFalse(((CheckBox) a.findViewById(R.id.cb1)).isChecked());
                assertEquals("7580 M", text(a, R.id.tv_residue));
            }},
            {R.id.ftp, (Step) a -> {
                // The port comes from the camera; the user and interval are changed and must come
                // back.
                assertEquals("21", text(a, R.id.et_port));
                set(a, R.id.et_user, "cam");
                set(a, R.id.et_interval, "60");
                save(a, R.string.setting_ok);
            }, (Step) a -> {
                assertEquals("cam", text(a, R.id.et_user));
                assertEquals("60", text(a, R.id.et_interval));
            }},
            {R.id.alarm, (Step) a -> {
                // Motion alarm starts on; it is switched off and the image spinner moved to
                // position 3.
                assertTrue(((CheckBox) a.findViewById(R.id.cb_move)).isChecked());
                ((CheckBox) a.findViewById(R.id.cb_move)).setChecked(false);
                ((Spinner) a.findViewById(R.id.sp_img)).setSelection(3);
                save(a, R.string.setting_ok);
            }, (Step) a -> {
                assertFalse(((CheckBox) a.findViewById(R.id.cb_move)).isChecked());
                assertEquals(3, ((Spinner) a.findViewById(R.id.sp_img)).getSelectedItemPosition());
            }},
            {R.id.email, (Step) a -> {
                // Port and sender come from the camera; the first and fourth receivers are filled
                // and must be read back.
                assertEquals("25", text(a, R.id.et_port));
                set(a, R.id.et_sender, "porch@example.org");
                set(a, R.id.et_receiver1, "me@example.org");
                set(a, R.id.et_receiver4, "you@example.org");
                save(a, R.string.setting_ok);
            }, (Step) a -> {
                assertEquals("porch@example.org", text(a, R.id.et_sender));
                assertEquals("me@example.org", text(a, R.id.et_receiver1));
                assertEquals("you@example.org", text(a, R.id.et_receiver4));
            }},
            {R.id.ap, (Step) a -> {
                // The access point's name is read from the camera, then renamed.
                assertEquals("IPCAM-100001", text(a, R.id.et_ssid));
                set(a, R.id.et_ssid, "IPCAM-PORCH");
                save(a, R.string.setting_ok);
            }, (Step) a -> assertEquals("IPCAM-PORCH", text(a, R.id.et_ssid))},
            {R.id.ddns, (Step) a -> {
                // The DDNS port starts at 0; the provider spinner and host name are changed.
                assertEquals("0", text(a, R.id.et_port));
                ((Spinner) a.findViewById(R.id.sp_ddnsno)).setSelection(2);
                set(a, R.id.et_name, "porch.example.org");
                save(a, R.string.setting_ok);
            }, (Step) a -> {
                assertEquals(2, ((Spinner) a.findViewById(R.id.sp_ddnsno)).getSelectedItemPosition());
                assertEquals("porch.example.org", text(a, R.id.et_name));
            }},
            {R.id.alias, (Step) a -> {
                assertEquals("Front door", text(a, R.id.et_alias));
                set(a, R.id.et_alias, "Porch");
                save(a, R.string.setting_ok);
                // The new alias also shows in the camera's row in the main list without reopening
                // it.
                assertEquals("Porch", ((TextView) cameras.row().findViewById(R.id.tv_alias)).getText().toString());
            }, (Step) a -> assertEquals("Porch", text(a, R.id.et_alias))},
            {R.id.date, (Step) a -> {
                // The shown time begins with today's date and the current hour of the shifted
                // default zone, in 24-hour form.
                assertTrue(text(a, R.id.tv_time).startsWith(new SimpleDateFormat("yyyy-MM-dd HH").format(new Date())));
                assertEquals("time.nist.gov", ((Spinner) a.findViewById(R.id.sp_ntp)).getSelectedItem());
                ((Spinner) a.findViewById(R.id.sp_ntp)).setSelection(2);
                ((Spinner) a.findViewById(R.id.sp_zone)).setSelection(20);
                save(a, R.string.setting_ok);
                // Saving on this screen also finishes it.
                assertTrue(a.isFinishing());
            }, (Step) a -> {
                assertEquals("pool.ntp.org", ((Spinner) a.findViewById(R.id.sp_ntp)).getSelectedItem());
                assertEquals("UTC+05:30", ((Spinner) a.findViewById(R.id.sp_zone)).getSelectedItem());
                // Synced with the phone: its zone.
                a.findViewById(R.id.layout).performClick();
                Phone.run(200);
                assertEquals(a.getString(R.string.setting_ok), ShadowToast.getTextOfLatestToast());
                a = open(R.id.date);
                assertEquals(String.format("UTC%+03d:00", x), ((Spinner) a.findViewById(R.id.sp_zone)).getSelectedItem());
            }},
            {R.id.user, (Step) a -> {
                assertEquals("admin", text(a, R.id.et_user1));
                assertEquals("user", text(a, R.id.et_user2));
                set(a, R.id.et_pwd2, "op2024");
                // This screen confirms with a dialog instead of a toast; closes checks the dialog
                // and the finishing.
                shadowOf(a).clickMenuItem(R.id.menu_ok);
                Phone.run(200);
                closes(a, R.string.set_user_success);
            }, (Step) a -> assertEquals("op2024", text(a, R.id.et_pwd2))},
            {R.id.wifi, (Step) a -> {
                assertEquals("WEP-NONE", text(a, R.id.tv_safe));
                // btn_wifi lists the networks in a dialog; choosing item 1 fills the second name
                // and security fields.
                a.findViewById(R.id.btn_wifi).performClick();
                Phone.run(200);
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
                assertEquals("Workshop", text(a, R.id.tv_ssid2));
                assertEquals("WPA_PSK(AES)", text(a, R.id.tv_safe2));
                set(a, R.id.et_pwd, "workshop1");
                // Saving Wi-Fi must raise no toast at all, only the success dialog.
                int toasts = ShadowToast.shownToastCount();
                shadowOf(a).clickMenuItem(R.id.menu_ok);
                Phone.run(200);
                closes(a, R.string.set_wifi_success);
                assertEquals(toasts, ShadowToast.shownToastCount());
            }, (Step) a -> {
                assertEquals("Workshop", text(a, R.id.tv_ssid));
                assertEquals("11", text(a, R.id.tv_channel));
            }},
        };
        // Two separate openings per screen, so the second step sees what the camera stored, not
        // what the first screen still held.
        for (Object[] screen : screens) {
            ((Step) screen[1]).on(open((Integer) screen[0]));
            ((Step) screen[2]).on(open((Integer) screen[0]));
        }
    }

    /**
     * A camera whose answers lack a key (a firmware without that setting), then a camera that no
     * longer answers: confirming saves nothing.
     */
    @Test
    public void unanswered() throws Exception {
        // Each call drops one named key from one of the camera's answers for this camera's id, the
        // answer chosen by the number.
        LanCameras.leaveOut(Cameras.DID, 8216, "pirenable");
        LanCameras.leaveOut(Cameras.DID, 8201, "smtpupload");
        LanCameras.leaveOut(Cameras.DID, 8199, "upload_interval");
        LanCameras.leaveOut(Cameras.DID, 8197, "ddns_status");
        LanCameras.leaveOut(Cameras.DID, 8214, "timezone");
        // The first loop stops before the last item, sd, so five screens are tried with keys
        // missing; after reset all six are tried.
        int[] items = {R.id.alarm, R.id.email, R.id.ftp, R.id.ddns, R.id.date, R.id.sd};
        for (int i = 0; i < items.length - 1; i++) {
            savesNothing(open(items[i]));
        }
        LanCameras.reset();
        for (int item : items) {
            savesNothing(open(item));
        }
    }

    /** With a port typed in, confirm (on the date screen: the sync with the phone) sends no setting. */
    private static void savesNothing(Activity a) throws Exception {
        // Any new toast, success or error alike, fails the check.
        int toasts = ShadowToast.shownToastCount();
        // Where a port field exists, 21 is typed into it before confirming.
        if (a.findViewById(R.id.et_port) != null) {
            set(a, R.id.et_port, "21");
        }
        // The date screen has no save of its own, so its sync click stands in for confirming.
        if (a instanceof IpcDateActivity) {
            a.findViewById(R.id.layout).performClick();
        } else {
            shadowOf(a).clickMenuItem(R.id.menu_ok);
        }
        Phone.run(200);
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    /** The settings list from the gear of the camera's row, then its item: the screen, loaded. */
    private Activity open(int item) throws Exception {
        // A new settings list is built from the intent the gear click left on the main activity,
        // and the screen from the intent the list item left, by its class name.
        cameras.row().findViewById(R.id.iv_set).performClick();
        list = Robolectric.buildActivity(IpcSetListActivity.class, shadowOf(cameras.main).getNextStartedActivity()).setup().get();
        list.findViewById(item).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Activity screen = Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent)
                .setup().get();
        // Gives the screen 200 ms to load the camera's values before the steps read them.
        Phone.run(200);
        return screen;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void set(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Confirms through the menu and expects the given string as the latest toast.
     */
    private static void save(Activity a, int message) throws Exception {
        shadowOf(a).clickMenuItem(R.id.menu_ok);
        Phone.run(200);
        assertEquals(a.getString(message), ShadowToast.getTextOfLatestToast());
    }

    /** The progress is gone; the success dialog's OK closes the screen and the settings list. */
    private void closes(Activity a, int message) throws Exception {
        // Every dialog shown so far is checked, so no progress dialog may still be showing.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof ProgressDialog && d.isShowing());
        }
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(message), shadowOf(done).getMessage().toString());
        // Pressing OK must finish both the screen and the list opened with it.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.run(50);
        assertTrue(a.isFinishing());
        assertTrue(list.isFinishing());
    }
}
