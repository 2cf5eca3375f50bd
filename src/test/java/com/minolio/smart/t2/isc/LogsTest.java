/*
 * Exercises the alarm log list on the host screen, the lock-user list, the smart lock record
 * screen, and the push server's SOAP calls made directly through WebServiceCore. The list tests
 * seed the host with parts and alarms, open the screen, and then count rows, so most counts mix
 * data rows with the "more" footer. The SOAP tests run each call on a fresh thread, join it, and
 * then read what the Heard listener recorded, in call order.
 */
package com.minolio.smart.t2.isc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.minolio.smart.t2.Phone;
import com.minolio.smart.t2.R;
import com.minolio.smart.t2.activity.isc.IscMainActivity;
import com.minolio.smart.t2.activity.isc.UnlockLogsActivity;
import com.minolio.smart.t2.activity.isc.bean.Parts;
import com.minolio.smart.t2.activity.t6.SmartLockActivity;
import com.minolio.smart.t2.bean.IscAlarm2;
import com.minolio.smart.t2.core.WebServiceCore;
import com.minolio.smart.t2.dao.DeviceDao;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The host's alarm logs: pages, "more", pull to refresh, deleting; and the push server's SOAP calls. */
@RunWith(RobolectricTestRunner.class)
public class LogsTest extends HostRun {

    /**
     * Set by openLogs or by the lock-user test, then read by that same test's assertions.
     */
    private ListView list;

    /** The host screen's logs tab, with the first page loaded. */
    private IscMainActivity openLogs(int alarms) throws Exception {
        // One door part with id A1B2C3, then the given number of alarms raised by it, so every log
        // row names "Door".
        host.addPart(2, "A1B2C3", "Door", 1, 1);
        for (int i = 0; i < alarms; i++) {
            host.raiseAlarm("A1B2C3");
        }
        IscMainActivity a = openHost();
        // rb5 switches to the logs tab; its list is found by type inside the swipe layout.
        a.findViewById(R.id.rb5).performClick();
        Phone.run(500);
        list = (ListView) findView(a.findViewById(R.id.swipe), ListView.class, null);
        return a;
    }

    @Test
    public void logsComeInPagesWithMore() throws Exception {
        openLogs(12);
        // Worked counts: 12 alarms give a first page of 10 rows plus one footer; clicking the
        // footer at position 10 loads the last 2 and removes the footer, leaving 12.
        assertEquals(10, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertEquals(1, list.getFooterViewsCount());
        View more = list.getAdapter().getView(10, null, list);
        list.performItemClick(more, 10, 10);
        Phone.run(500);
        assertEquals(12, list.getCount());
        assertEquals(0, list.getFooterViewsCount());
        assertEquals("Door", ((IscAlarm2) list.getItemAtPosition(11)).getPartsAlias());
    }

    @Test
    public void pullRefreshesAndLongPressDeletes() throws Exception {
        IscMainActivity a = openLogs(2);
        // A queued state answer, then a pull: the refreshed list gains a third entry, with content
        // "Arm", at position 0.
        host.answer("{\"command\":\"comm6\",\"sa_ctrl\":\"2\"}");
        pull((SwipeRefreshLayout) a.findViewById(R.id.swipe));
        Phone.run(500);
        assertEquals(3, list.getCount());
        assertEquals("Arm", ((IscAlarm2) list.getItemAtPosition(0)).getContent());
        // A long press on row 0 opens a confirm dialog whose positive button deletes that entry,
        // leaving the two "Alarm" rows.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.run(0);
        assertEquals(2, list.getCount());
        assertEquals("Alarm", ((IscAlarm2) list.getItemAtPosition(0)).getContent());
    }

    @Test
    public void lockUsersComeInPagesWithMoreAndRefresh() throws Exception {
        // A lock part of type 21 with 12 users at indexes 0 to 11.
        host.addPart(21, "E1E2E3", "Gate", 0, 1);
        for (int i = 0; i < 12; i++) {
            host.addLockUser("E1E2E3", 1, "" + i, "User " + i);
        }
        storeHost();
        Intent lock = new Intent().putExtra("_device", DeviceDao.getDeviceByDid(ID)).putExtra("_part", new Parts(21, "Gate", "E1E2E3", 0, 1));
        UnlockLogsActivity users = Robolectric.buildActivity(UnlockLogsActivity.class, lock).setup().get();
        Phone.run(300);
        list = (ListView) users.findViewById(R.id.list_record);
        // Worked counts, footer included: the first page is 10 + 1 = 11, "more" gives 12 + 1 = 13,
        // and a pull goes back to the first page, 11, with the refresh indicator off again.
        assertEquals(1, list.getFooterViewsCount());
        list.performItemClick(list.getAdapter().getView(10, null, list), 10, 10);
        Phone.run(300);
        assertEquals(13, list.getCount());
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) users.findViewById(R.id.swipe);
        pull(swipe);
        Phone.run(300);
        assertEquals(11, list.getCount());
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void smartLockScreenTurnedKeepsOneRecordListAndItsRefreshStops() throws Exception {
        storeHost();
        Intent records = new Intent().putExtra("_device", DeviceDao.getDeviceByDid(ID)).putExtra("_hid", "");
        ActivityController<SmartLockActivity> c = Robolectric.buildActivity(SmartLockActivity.class, records).setup();
        // The turned screen must hold one record fragment, and right after a pull, with no time
        // run, its refresh indicator must already be off.
        c.recreate(); // the phone turned
        assertEquals(1, c.get().getSupportFragmentManager().getFragments().size());
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) c.get().findViewById(R.id.swipe);
        pull(swipe);
        assertFalse(swipe.isRefreshing());
    }

    /** What a listener hears. */
    private static class Heard implements WebServiceCore.AsyncListener {
        /**
         * Every callback appends one entry, so the list shows both order and count; a success adds
         * the status code, a space, then the body.
         */
        final List<String> calls = new ArrayList<>();

        public void onAsyncStart() { calls.add("start"); }
        public void onAsyncFinish() { calls.add("finish"); }
        public void onAsyncSuccess(int statusCode, Header[] headers, String responseString) { calls.add(statusCode + " " + responseString); }
        public void onAsyncFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) { calls.add("failure " + throwable); }
    }

    /** The SOAP calls block (SyncHttpClient): the app makes them off the main thread. */
    private static void offMainThread(Runnable call) throws InterruptedException {
        // join returns only after the blocking call and its callbacks have finished, so the test
        // thread then sees everything the listener recorded.
        Thread t = new Thread(call);
        t.start();
        t.join();
    }

    @Test
    public void soapCallsAnswerTheirListener() throws Exception {
        host.addPart(2, "A1B2C3", "Door", 1, 1);
        host.raiseAlarm("A1B2C3");
        host.raiseAlarm("A1B2C3");
        final Heard logs = new Heard(), del = new Heard();
        offMainThread(new Runnable() {
            public void run() {
                WebServiceCore.getAlarmLogs(RuntimeEnvironment.getApplication(), logs, ID, "", 1);
            }
        });
        // Expected sequence: start, one success entry, finish; the success entry at index 1 holds
        // the body after "200 ".
        assertEquals("start", logs.calls.get(0));
        assertEquals("finish", logs.calls.get(2));
        String reply = logs.calls.get(1);
        assertEquals("200 ", reply.substring(0, 4));
        // The body's "data" field is itself a JSON string; parsing it gives a "rows" array whose
        // first row names the part and carries the AlarmId used for deletion.
        JSONObject row = new JSONObject(new JSONObject(reply.substring(4)).getString("data")).getJSONArray("rows").getJSONObject(0);
        assertEquals("Door", row.getString("PartsAlias"));
        final String alarmId = row.getString("AlarmId");
        offMainThread(new Runnable() {
            public void run() {
                WebServiceCore.delAlarmById(RuntimeEnvironment.getApplication(), del, ID, alarmId);
            }
        });
        // Deleting one of the two alarms answers errcode 0, and the host keeps 1 log.
        assertEquals("[start, 200 {\"errcode\":0}, finish]", del.calls.toString());
        assertEquals(1, host.getLogs().size());
    }
}
