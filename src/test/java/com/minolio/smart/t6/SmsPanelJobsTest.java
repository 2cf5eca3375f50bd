/*
 * Drives the alarm app in Robolectric from the splash screen onward. For each user job it checks
 * the text given to the shadow SmsManager and the host record read back from AppDB under MAC.
 * signIn() covers the welcome, login and SIM-number steps. openSetting() moves the main pager to a
 * fragment, taps a row and builds whichever activity the resulting intent names. Screens start
 * only when the helpers take the next started intent, so each step must take intents in the order
 * the app starts them, while replies are forged as raw SMS PDUs and the main looper is advanced by
 * hand.
 */
package com.minolio.smart.t6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.minolio.smart.t2.R;
import com.minolio.smart.t6.bean.Host;
import com.minolio.smart.t6.db.AppDB;
import com.minolio.smart.t6.fragment.Fragment1;
import com.minolio.smart.t6.fragment.Fragment2;
import com.minolio.smart.t6.fragment.Fragment3;
import com.minolio.smart.t6.widget.NumberPicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The SMS alarm panel's jobs, each from the splash screen; the tests play the phone network. */
@RunWith(RobolectricTestRunner.class)
public class SmsPanelJobsTest {
    /**
     * SIM is the destination assertSms requires of every checked message and the number entered at
     * sign-in; MAC is the host id typed at login and the key host() reads by.
     */
    private static final String SIM = "5550100", MAC = "PANEL-01";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Keeps only the last sent text, so assertSms clears it after each check and a later null
     * means nothing was sent since.
     */
    private final ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
    /**
     * Set by signIn(LoginActivity) so tests can return to the sign-in screen or check that it
     * finished.
     */
    private LoginActivity login;

    @Before
    public void setUp() {
        // Starts each test with no recorded message, so its first assertSms or assertNull sees
        // only its own sends.
        sms.clearLastSentTextMessageParams();
    }

    @After
    public void tearDown() {
        // mDb and mHost are static on MainActivity, so they are reset here rather than left for
        // the next test's sign-in.
        if (MainActivity.mDb != null) MainActivity.mDb.close();
        MainActivity.mHost = null; // as at the app's next start
    }

    @Test
    public void signInAsksForSimThenChangesIt() {
        MainActivity main = signIn();
        assertEquals("Home", ((TextView) main.findViewById(R.id.title)).getText().toString());
        // The right title button reopens the SIM dialog, which must come prefilled with the number
        // saved at sign-in.
        main.findViewById(R.id.right).performClick();
        View dlg = dialogView(main);
        assertEquals(SIM, ((EditText) dlg.findViewById(R.id.edit)).getText().toString());
        ((EditText) dlg.findViewById(R.id.edit)).setText("5550199");
        clickText(dlg, main.getString(R.string.confirm));
        assertEquals("5550199", ((TextView) main.findViewById(R.id.sub)).getText().toString());
        assertEquals("5550199", host().getNumber());
    }

    @Test
    public void backThenAnotherHostOpensThatHost() {
        // Back from the main screen returns to the sign-in activity kept in login, whose fields
        // are reused for a second host.
        signIn().onBackPressed();
        ((EditText) login.findViewById(R.id.edit1)).setText("Shop");
        ((EditText) login.findViewById(R.id.edit2)).setText("PANEL-02");
        login.findViewById(R.id.right).performClick();
        MainActivity main = open(MainActivity.class);
        assertEquals("PANEL-02", MainActivity.mHost.getMac());
        assertTrue(dialogView(main).isShown()); // the new host has no SIM number yet
    }

    @Test
    public void armHomeDisarmAndOneTapCommands() {
        MainActivity main = signIn();
        View page = page(main, Fragment1.class);
        // Parallel arrays: tap i must send sent[i] and leave hostState at state[i]; e.g. layout2
        // sends 2 and sets state 2, while text1 and text2 send 4 and 3 and leave the disarmed
        // state 0.
        int[] taps = {R.id.layout1, R.id.layout2, R.id.layout3, R.id.text1, R.id.text2};
        String[] sent = {"1", "2", "0", "4", "3"};
        int[] state = {1, 2, 0, 0, 0};
        for (int i = 0; i < taps.length; i++) {
            page.findViewById(taps[i]).performClick();
            assertSms(sent[i]);
            assertEquals(state[i], host().getHostState());
            assertTrue(MainActivity.mProgressDialog.isShowing());
        }
        page.findViewById(R.id.layout3).performClick(); // already disarmed: nothing sent
        // assertSms cleared the last record, so null proves the tap sent nothing.
        assertNull(sms.getLastSentTextMessageParams());
    }

    @Test
    public void delaysAndRing() {
        ArmSet arm = (ArmSet) openSetting(signIn(), Fragment2.class, R.id.layout1);
        ((NumberPicker) arm.findViewById(R.id.np1)).setValue(30);
        ((NumberPicker) arm.findViewById(R.id.np2)).setValue(60);
        arm.findViewById(R.id.right).performClick();
        // Both picker values go out in one message, one setting per line.
        assertSms("Alarm delay:30\nArm delay:60");
        arm.finish();
        // Finishing ArmSet leaves the main screen, taken again through MainActivity.getInstance()
        // for the next setting.
        RingSet ring = (RingSet) openSetting(MainActivity.getInstance(), Fragment2.class, R.id.layout4);
        ((NumberPicker) ring.findViewById(R.id.np1)).setValue(1);
        ((NumberPicker) ring.findViewById(R.id.np2)).setValue(5);
        ring.findViewById(R.id.right).performClick();
        assertSms("Siren volume:1\nRing time:5");
        // A fresh AppDB read proves the values were stored, not only sent.
        Host h = host();
        assertEquals(30, h.getAlarmDelay());
        assertEquals(60, h.getArmDelay());
        assertEquals(1, h.getVolume());
        assertEquals(5, h.getRingTime());
    }

    @Test
    public void zonesWithEmptyNameThenRfid() {
        ZoneSet zones = (ZoneSet) openSetting(signIn(), Fragment2.class, R.id.layout2);
        // An empty name must give the toast and no SMS.
        addEntry(zones, 5, "");
        assertEquals(app.getString(R.string.input_zone), ShadowToast.getTextOfLatestToast());
        assertNull(sms.getLastSentTextMessageParams());
        // Zone numbers are sent two digits wide: 5 becomes ZONE05.
        addEntry(zones, 5, "Kitchen");
        assertSms("ZONE05:Kitchen");
        addEntry(zones, 2, "Hall");
        // Re-adding zone 5 replaces its name, so the stored string keeps one entry per zone
        // (02=Hall;05=Back door) and the list has two rows.
        addEntry(zones, 5, "Back door");
        assertSms("ZONE05:Back door");
        assertEquals("02=Hall;05=Back door", host().getZones());
        ListView list = (ListView) zones.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0); // the row of zone 05 loads back for editing
        assertEquals(5, ((NumberPicker) zones.findViewById(R.id.np)).getValue());
        assertEquals("Back door", ((EditText) zones.findViewById(R.id.edit)).getText().toString());
        zones.finish();
        // RfidSet follows the zone flow with the same view ids, prefix RFID and its own stored
        // string.
        RfidSet rfids = (RfidSet) openSetting(MainActivity.getInstance(), Fragment2.class, R.id.layout3);
        addEntry(rfids, 7, "Key fob");
        assertSms("RFID07:Key fob");
        assertEquals("07=Key fob", host().getRfids());
    }

    @Test
    public void smsAndAlarmNumbers() {
        Activity smsSet = openSetting(signIn(), Fragment3.class, R.id.layout1);
        setNumbers(smsSet, "5550001", "5550002", "", "", "");
        // Empty fields still appear as numbered lines, so both messages list five slots.
        assertSms("SMS numbers:\n1.5550001\n2.5550002\n3.\n4.\n5.");
        smsSet.finish();
        Activity tel = openSetting(MainActivity.getInstance(), Fragment3.class, R.id.layout2);
        setNumbers(tel, "5550003", "", "", "", "5550007");
        assertSms("Alarm numbers:\n1.5550003\n2.\n3.\n4.\n5.5550007");
        Host h = host();
        // Each slot is stored on its own: sms2 and tel5 hold the second and fifth values.
        assertEquals("5550002", h.getSms2());
        assertEquals("5550007", h.getTel5());
    }

    @Test
    public void replyPathUpdatesDialogAndClosesScreen() throws Exception {
        Activity tel = openSetting(signIn(), Fragment3.class, R.id.layout2);
        setNumbers(tel, "5550003", "", "", "", "");
        ShadowSmsManager.TextSmsParams p = sms.getLastSentTextMessageParams();
        // Fires the sent PendingIntent with RESULT_OK as the radio would, then idles so the
        // receiver updates the dialog text.
        p.getSentIntent().send(app, Activity.RESULT_OK, null);
        idle(0);
        assertEquals(app.getString(R.string.send_ok), shadowOf(BaseOtherActivity.mProgressDialog).getMessage());
        p.getDeliveryIntent().send(app, Activity.RESULT_OK, null);
        idle(0);
        assertEquals(app.getString(R.string.receive_ok), shadowOf(BaseOtherActivity.mProgressDialog).getMessage());
        // A reply from a number other than SIM must leave the screen open.
        receiveSms("5550999", "spam");
        assertFalse(tel.isFinishing());
        // The panel's reply closes the setting screen, drops the static progress dialog and toasts
        // the reply text.
        receiveSms(SIM, "Set OK");
        assertTrue(tel.isFinishing());
        assertNull(BaseOtherActivity.mProgressDialog);
        assertEquals("Set OK", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void languageIsSentAndAppRestarts() {
        MainActivity main = signIn();
        Activity lang = openSetting(main, Fragment3.class, R.id.layout4);
        ListView list = (ListView) lang.findViewById(R.id.list);
        list.performItemClick(null, 2, 2); // French
        lang.findViewById(R.id.right).performClick();
        // Confirming shows an alert; its button2 sends the language and restarts the app.
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        // List position 2 goes out as 0002, is stored as host language 2 and saves fr in the
        // L8ALARM preferences.
        assertSms("0002");
        assertEquals("fr", app.getSharedPreferences("L8ALARM", 0).getString("language", null));
        assertTrue(main.isFinishing() && login.isFinishing() && lang.isFinishing());
        assertEquals(2, host().getLanguage());
        // All three screens finished and Welcome must be the next screen started.
        open(Welcome.class);
    }

    @Test
    public void pinIsSetThenAskedAtStart() {
        Activity pass = openSetting(signIn(), Fragment3.class, R.id.layout3);
        pass.findViewById(R.id.layout1).performClick();
        InputPass input = open(InputPass.class);
        // The first four digits move InputPass to its confirm step; the same four again save
        // sys_pass in the l8 preferences and close both screens.
        pin(input, "1234");
        assertEquals(app.getString(R.string.confirm_pass),
                ((TextView) input.findViewById(R.id.tv_pass_title)).getText().toString());
        pin(input, "1234");
        assertTrue(input.isFinishing() && pass.isFinishing());
        assertEquals("1234", app.getSharedPreferences("l8", 0).getString("sys_pass", null));
        // From a new start, with a PIN set, the splash screen must lead to InputPass.
        welcome();
        input = open(InputPass.class);
        // Two swapped digits give the error hint; the screen stays so the right PIN can still be
        // entered.
        pin(input, "1243");
        TextView hint = (TextView) input.findViewById(R.id.tv_hint);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(app.getString(R.string.pass_err), hint.getText().toString());
        pin(input, "1234");
        open(LoginActivity.class);
    }

    @Test
    public void pinIsRemoved() {
        // Seeds a PIN straight into the preferences so the start-up check applies without the
        // set-up flow.
        app.getSharedPreferences("l8", 0).edit().putString("sys_pass", "4321").commit();
        welcome();
        pin(open(InputPass.class), "4321");
        Activity pass = openSetting(signIn(open(LoginActivity.class)), Fragment3.class, R.id.layout3);
        // layout2 removes the PIN only after it is entered again, after which sys_pass is gone.
        pass.findViewById(R.id.layout2).performClick();
        pin(open(InputPass.class), "4321");
        assertNull(app.getSharedPreferences("l8", 0).getString("sys_pass", null));
    }

    // --- the user's steps

    private void welcome() {
        // setup() runs create, start and resume; idling 2000 ms lets any timed step of the splash
        // screen run before open() reads the next intent.
        Robolectric.buildActivity(Welcome.class).setup();
        idle(2000);
    }

    private MainActivity signIn() {
        welcome();
        return signIn(open(LoginActivity.class));
    }

    /** Name and id on the sign-in screen, then the SIM number the host screen asks for. */
    private MainActivity signIn(LoginActivity l) {
        login = l;
        // Tapping with an empty name must set the name field's error and start nothing.
        login.findViewById(R.id.right).performClick();
        assertEquals(app.getString(R.string.input_host_name), ((EditText) login.findViewById(R.id.edit1)).getError().toString());
        ((EditText) login.findViewById(R.id.edit1)).setText("Home");
        ((EditText) login.findViewById(R.id.edit2)).setText(MAC);
        login.findViewById(R.id.right).performClick();
        MainActivity main = open(MainActivity.class);
        // The new host has no SIM number, so MainActivity shows the number dialog at once.
        View dlg = dialogView(main);
        ((EditText) dlg.findViewById(R.id.edit)).setText(SIM);
        clickText(dlg, main.getString(R.string.confirm));
        assertEquals(SIM, ((TextView) main.findViewById(R.id.sub)).getText().toString());
        return main;
    }

    /** Swipes to the page of the given fragment and taps one of its rows. */
    private Activity openSetting(MainActivity main, Class<? extends Fragment> page, int row) {
        // The row's intent names the screen; building from that class name lets one helper serve
        // every settings screen, and a name that does not resolve fails the test.
        page(main, page).findViewById(row).performClick();
        Intent i = next();
        try {
            return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static View page(MainActivity main, Class<? extends Fragment> page) {
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(page == Fragment1.class ? 0 : page == Fragment2.class ? 1 : 2);
        // Lets the page change settle so the fragment's view is attached before the search.
        idle(0);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no page " + page);
    }

    private void addEntry(Activity a, int key, String name) {
        ((NumberPicker) a.findViewById(R.id.np)).setValue(key);
        ((EditText) a.findViewById(R.id.edit)).setText(name);
        // ZoneSet and RfidSet share the ids np, edit and right, so one helper fills either.
        a.findViewById(R.id.right).performClick();
    }

    private void setNumbers(Activity a, String... n) {
        int[] ids = {R.id.et1, R.id.et2, R.id.et3, R.id.et4, R.id.et5};
        // n must hold at least five values; et1 to et5 receive them in order.
        for (int i = 0; i < 5; i++) ((EditText) a.findViewById(ids[i])).setText(n[i]);
        a.findViewById(R.id.right).performClick();
    }

    private void pin(Activity input, String digits) {
        int[] keys = {R.id.n0, R.id.n1, R.id.n2, R.id.n3, R.id.n4, R.id.n5, R.id.n6, R.id.n7, R.id.n8, R.id.n9};
        // Character c picks keys[c - '0'], so digits must be 0 to 9.
        for (char c : digits.toCharArray()) input.findViewById(keys[c - '0']).performClick();
        // Gives delayed handling of the last digit time to run before the caller checks the
        // screen.
        idle(300);
    }

    // --- the network's and the system's part

    /** An SMS-DELIVER PDU (UCS-2 text) as the radio hands it to SMS_RECEIVED. */
    private void receiveSms(String from, String text) throws Exception {
        // Starts the header with the sender's length in digits; 5550100 has seven, giving 07.
        StringBuilder h = new StringBuilder(String.format("0004%02X81", from.length()));
        // An odd digit count is padded with F, so 5550100 becomes 5550100F.
        String d = from.length() % 2 == 1 ? from + "F" : from;
        // Swaps each digit pair: 55 50 10 0F is written as 55 05 01 F0.
        for (int i = 0; i < d.length(); i += 2) h.append(d.charAt(i + 1)).append(d.charAt(i));
        // UTF-16BE takes two bytes per character, and the length written after the fixed fields
        // counts bytes: Set OK gives 12, written 0C.
        byte[] ud = text.getBytes("UTF-16BE");
        h.append("000852111011000000").append(String.format("%02X", ud.length));
        for (byte b : ud) h.append(String.format("%02X", b));
        byte[] pdu = new byte[h.length() / 2];
        // Turns the hex string into bytes, two characters per byte.
        for (int i = 0; i < pdu.length; i++) pdu[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[]{pdu}));
        idle(0);
    }

    private void assertSms(String text) {
        ShadowSmsManager.TextSmsParams p = sms.getLastSentTextMessageParams();
        assertNotNull("no SMS sent", p);
        assertEquals(SIM, p.getDestinationAddress());
        assertEquals(text, p.getText());
        // Clearing lets a later null or assertSms refer only to newer sends.
        sms.clearLastSentTextMessageParams();
    }

    private Host host() {
        // A new AppDB each call returns what is stored now, not a cached Host.
        return new AppDB(app).getHost(MAC);
    }

    private static Intent next() {
        // Each call takes one started intent, so helpers must read them in the order the app
        // starts screens.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", i);
        return i;
    }

    private static <T extends Activity> T open(Class<T> c) {
        Intent i = next();
        // Fails when a different screen was started than the one the step expects.
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static void idle(long ms) {
        // Advances the paused main looper by ms, running posted tasks due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static View dialogView(MainActivity main) {
        idle(0);
        // The SIM dialog is found by its fragment tag; its decor view is searched for the field
        // and buttons.
        Dialog d = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("InputNumberDialog")).getDialog();
        assertTrue(d.isShowing());
        return d.getWindow().getDecorView();
    }

    /**
     * Depth-first search for the first Button whose text equals text; returns false when none
     * matches, and the call sites leave it to later asserts to notice a missed click.
     */
    private static boolean clickText(View v, CharSequence text) {
        if (v instanceof Button && text.equals(((Button) v).getText().toString())) return v.performClick();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (clickText(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
