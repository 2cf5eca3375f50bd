/*
 * Drives the host screen under Robolectric against the test's alarm host. Each test reads results
 * from three places: the host's recorded state, the latest toast and the radio buttons. A test
 * opens the screen with openHost, acts on a view, then calls Phone.run so the exchange with the
 * host can finish before anything is asserted. The state codes used throughout are 2 after rb1, 3
 * after rb2, and 1 after rb3 or after a refused arm.
 */
package com.minolio.smart.t2.isc;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.RadioButton;

import com.minolio.smart.t2.Phone;
import com.minolio.smart.t2.R;
import com.minolio.smart.t2.activity.isc.IscMainActivity;
import com.minolio.smart.t2.bean.Device;
import com.minolio.smart.t2.dao.DeviceDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The host screen: arm, stay and disarm, its state, and the overflow menu. */
@RunWith(RobolectricTestRunner.class)
public class HostScreenTest extends HostRun {

    private boolean checked(IscMainActivity a, int id) {
        return ((RadioButton) a.findViewById(id)).isChecked();
    }

    /**
     * Clicks button id and, after 300 ms, checks three outcomes: the host reached state, the
     * latest toast is the toast string, and the button is both checked and enabled again, so a
     * button the screen leaves disabled fails here.
     */
    private void tap(IscMainActivity a, int id, int state, int toast) throws Exception {
        a.findViewById(id).performClick();
        Phone.run(300);
        assertEquals(state, host.getState());
        assertEquals(a.getString(toast), ShadowToast.getTextOfLatestToast());
        assertTrue(checked(a, id) && a.findViewById(id).isEnabled());
    }

    @Test
    public void armsStaysAndDisarms() throws Exception {
        IscMainActivity a = openHost();
        // Worked order: rb1 gives state 2 (arming), rb2 gives 3 (stay), rb3 returns to 1
        // (disarmed), each step starting from the previous one's state.
        tap(a, R.id.rb1, 2, R.string.do_arming_ok);
        tap(a, R.id.rb2, 3, R.string.do_bypass_ok);
        tap(a, R.id.rb3, 1, R.string.do_disarming_ok);
    }

    @Test
    public void armsThroughTheServerRelayAwayFromTheLan() throws Exception {
        host.stop(); // off the LAN: only the server's relay reaches it
        IscMainActivity a = openHost();
        tap(a, R.id.rb1, 2, R.string.do_arming_ok);
        awaitBroadcasts();
    }

    @Test
    public void showsTheStateOnOpeningAndAfterARefresh() throws Exception {
        // Answers queued before openHost set the state read when the screen opens: sa_ctrl 2 must
        // check rb1, and the later 3 must check rb2, matching the codes tap uses.
        host.answer("{\"command\":\"comm6\",\"sa_ctrl\":\"2\"}");
        IscMainActivity a = openHost();
        assertTrue(checked(a, R.id.rb1));
        host.answer("{\"command\":\"comm6\",\"sa_ctrl\":\"3\"}");
        pull((SwipeRefreshLayout) a.findViewById(R.id.swipeView));
        Phone.run(300);
        // Between the two runs the main looper is idled 1.5 s, so main-thread work that is posted
        // with a delay also runs before the final check.
        shadowOf(a.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Phone.run(300);
        assertTrue(checked(a, R.id.rb2));
    }

    @Test
    public void overflowMenuOpensItsNineEntries() throws Exception {
        IscMainActivity a = openHost();
        Menu menu = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
        assertEquals(9, menu.size());
        // Expected screen class per menu position; null marks the two positions for which no
        // started screen is checked.
        String[] screens = {"IscAddPartsActivity", "IscSysActivity", "IscCmsActivity", "IscTelActivity",
                "IscWifiActivity", "IscApActivity", null, null, "IscQRImageActivity"};
        for (int i = 0; i < 9; i++) {
            a.onOptionsItemSelected(menu.getItem(i));
            if (screens[i] != null) {
                // Each started screen must carry the host's Device under "_device" with the test's
                // ID, so the opened screen addresses the same host.
                Intent next = shadowOf(a).getNextStartedActivity();
                assertTrue(next.getComponent().getClassName().endsWith("." + screens[i]));
                assertEquals(ID, ((Device) next.getSerializableExtra("_device")).getDid());
            }
        }
        // After the loop the ModPassDialog must be showing, the latest toast must be dm_ok and the
        // host must have counted exactly one dm request.
        Phone.run(300);
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("ModPassDialog") != null);
        assertEquals(a.getString(R.string.dm_ok), ShadowToast.getTextOfLatestToast());
        assertEquals(1, host.getDmCount());
    }

    @Test
    public void aRefusedOrUnansweredArmIsShownAsFailed() throws Exception {
        IscMainActivity a = openHost();
        // The host refuses the next comm6 request, so the arm leaves state 1 and shows
        // setting_err; rb3 must be checked again while rb1 is usable.
        host.refuse("comm6");
        a.findViewById(R.id.rb1).performClick();
        Phone.run(500);
        assertEquals(1, host.getState());
        assertEquals(a.getString(R.string.setting_err), ShadowToast.getTextOfLatestToast());
        assertTrue(checked(a, R.id.rb3) && a.findViewById(R.id.rb1).isEnabled());
        // With no answer at all, 3500 ms covers the app's tries, after which rb1 must be enabled
        // again.
        host.stop(); // out of reach
        a.findViewById(R.id.rb1).performClick();
        Phone.run(3500);
        assertTrue(a.findViewById(R.id.rb1).isEnabled());
    }

    @Test
    public void keepsOneListWhenTurnedAndLeavesDuringARefresh() throws Exception {
        // Stores the host's device so DeviceDao can hand it to the intent below.
        storeHost();
        ActivityController<IscMainActivity> c = Robolectric.buildActivity(IscMainActivity.class,
                new Intent().putExtra("_device", DeviceDao.getDeviceByDid(ID))).setup();
        Phone.run(300);
        c.recreate(); // the phone turned
        Phone.run(300);
        // Recreation must reuse the list fragment rather than add a second one, so the count stays
        // 1.
        assertEquals(1, c.get().getSupportFragmentManager().getFragments().size());
        pull((SwipeRefreshLayout) c.get().findViewById(R.id.swipeView));
        // The screen is destroyed right after the pull; the runs that follow let the late reply
        // and delayed work arrive, and the test passes only if none of it throws.
        c.pause().stop().destroy(); // back, before the host answers
        Phone.run(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }
}
