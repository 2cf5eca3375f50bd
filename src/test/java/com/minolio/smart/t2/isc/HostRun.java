package com.minolio.smart.t2.isc;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.minolio.smart.t2.Phone;
import com.minolio.smart.t2.R;
import com.minolio.smart.t2.activity.MainActivity;
import com.minolio.smart.t2.activity.isc.IscMainActivity;
import com.minolio.smart.t2.bean.Device;
import com.minolio.smart.t2.core.IscHelper;
import com.minolio.smart.t2.dao.DeviceDao;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import standin.AlarmHost;
import standin.SmartServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the host tests share: a "t2" host (A0B1C2D3E4F5, password 1234) and the server stand-in
 * running, the app pointed at them, no stored devices, and the user's moves on the screens.
 */
public abstract class HostRun {

    protected static final String ID = "A0B1C2D3E4F5";
    protected AlarmHost host;
    protected SmartServer server;

    @Before
    public void startHost() throws Exception {
        Phone.forgetDevices();
        IscHelper.mModel = null; // as at the app's start: the statics outlive a test
        IscHelper.failCount = 0;
        host = new AlarmHost(ID, "t2", "1234");
        host.start();
        server = new SmartServer(host);
        server.start();
        Phone.useServer(server);
    }

    @After
    public void stopHost() {
        server.stop();
        host.stop();
    }

    /** The host as the add screen stores it. */
    protected static void storeHost() {
        Device d = new Device();
        d.setDid(ID);
        d.setMac(ID);
        d.setAlias("Home");
        d.setPass("1234");
        d.setType(1);
        DeviceDao.add(d);
    }

    /** The app's start: its main screen, with the services it asked for. */
    static MainActivity startApp() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Phone.startRequestedServices();
        Phone.run(100);
        return main;
    }

    /** The app's start with the host already added: taps it in the list and logs in (comm1). */
    IscMainActivity openHost() throws Exception {
        storeHost();
        MainActivity main = startApp();
        ListView list = (ListView) main.findViewById(R.id.list_view);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Phone.run(300);
        return (IscMainActivity) start(main);
    }

    /**
     * Lets the app's unanswered broadcasts give up (their tries share one socket, one at a time), so
     * that none of them takes an answer meant for a later test.
     */
    static void awaitBroadcasts() throws InterruptedException {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement e : t.getStackTrace()) {
                if (e.getClassName().equals(IscHelper.class.getName())) {
                    t.join(15000);
                    break;
                }
            }
        }
    }

    /** Starts the screen the activity asked for, as the phone would. */
    static Activity start(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", next);
        @SuppressWarnings("unchecked")
        Class<Activity> c = (Class<Activity>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(c, next).setup().get();
    }

    /** The child screen has finished: the phone hands its result to the screen that started it. */
    static void finishTo(Activity child, Activity parent) {
        assertTrue("still open", child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Picks the item with that text in the list dialog the activity shows. */
    static void pick(FragmentActivity a, String text) {
        ListView list = (ListView) findView(dialogView(a, "list_dialog"), ListView.class, null);
        for (int i = 0; i < list.getCount(); i++) {
            if (text.equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }

    /** Taps the button with that text in the dialog fragment with that tag. */
    protected static void press(FragmentActivity a, String tag, int text) {
        findView(dialogView(a, tag), Button.class, a.getString(text)).performClick();
    }

    /** Pull to refresh: what the gesture calls. */
    protected static void pull(SwipeRefreshLayout swipe) throws ReflectiveOperationException {
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
    }

    /** The content of the dialog fragment with that tag. */
    protected static View dialogView(FragmentActivity a, String tag) {
        shadowOf(a.getMainLooper()).idle();
        Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("no dialog " + tag, f);
        return ((DialogFragment) f).getDialog().getWindow().getDecorView();
    }

    /** First view of that class (and text, if given) under root. */
    static View findView(View root, Class<?> type, String text) {
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = findView(((ViewGroup) root).getChildAt(i), type, text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }
}
